/*
 * After APIBaseModel has read the common status fields, parse passes the nested otp object from
 * jResult to ServerPhoneCodeVerifyModel to build otp.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.server.ServerPhoneCodeVerifyModel;

public class APIPhoneCodeVerifyModel extends APIBaseModel {

    public ServerPhoneCodeVerifyModel otp;

    private APIPhoneCodeVerifyModel(String response) {
        super(response, true);
    }

    public static APIPhoneCodeVerifyModel parse(String response) {
        return new APIPhoneCodeVerifyModel(response);
    }

    @Override
    protected void parse() {
        otp = ServerPhoneCodeVerifyModel.parse(JSONReader.getJSONObject(jResult, "otp"));
    }
}
