/*
 * Extracts the "verification" object from an API response and passes it to
 * ServerVerificationCodeGetModel.parse, keeping the result in the verification field. Instances
 * come only from the static parse factory, because the constructor is private.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.server.ServerVerificationCodeGetModel;

import org.json.JSONObject;

public class APIVerificationCodeGetModel extends APIBaseModel {
    public ServerVerificationCodeGetModel verification;

    private APIVerificationCodeGetModel(String response) {
        super(response, true);
    }

    public static APIVerificationCodeGetModel parse(String response) {
        return new APIVerificationCodeGetModel(response);
    }

    @Override
    protected void parse() {
        JSONObject jVerification = JSONReader.getJSONObject(jResult, "verification");

        verification = ServerVerificationCodeGetModel.parse(jVerification);
    }
}
