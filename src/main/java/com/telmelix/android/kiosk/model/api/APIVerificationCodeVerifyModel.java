/*
 * Extracts the "verification" object from an API response and passes it to
 * ServerVerificationCodeVerifyModel.parse, keeping the result in the verification field. Instances
 * come only from the static parse factory, because the constructor is private.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.server.ServerVerificationCodeVerifyModel;

import org.json.JSONObject;

public class APIVerificationCodeVerifyModel extends APIBaseModel {
    public ServerVerificationCodeVerifyModel verification;

    private APIVerificationCodeVerifyModel(String response) {
        super(response, true);
    }

    public static APIVerificationCodeVerifyModel parse(String response) {
        return new APIVerificationCodeVerifyModel(response);
    }

    @Override
    protected void parse() {
        JSONObject jVerification = JSONReader.getJSONObject(jResult, "verification");

        verification = ServerVerificationCodeVerifyModel.parse(jVerification);
    }
}
