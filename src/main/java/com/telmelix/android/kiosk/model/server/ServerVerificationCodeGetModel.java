/*
 * Holds the reply to a verification-code request: a masked secret, a reference id and the expected
 * code length.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ServerVerificationCodeGetModel {

    public String secret_masked;

    public String reference_id;

    public int code_length;

    private ServerVerificationCodeGetModel() {

    }

    /**
     * Always returns a new model, never null; 6 is passed to JSONReader as the default
     * code_length.
     */
    public static ServerVerificationCodeGetModel parse(JSONObject json) {
        ServerVerificationCodeGetModel m = new ServerVerificationCodeGetModel();
        m.secret_masked = JSONReader.getString(json, "secret_masked");
        m.reference_id = JSONReader.getString(json, "reference_id");
        m.code_length = JSONReader.getInt(json, "code_length", 6);

        return m;
    }
}
