/*
 * After APIBaseModel has read the common status fields, parse passes the nested otp object from
 * jResult to ServerPhoneCodeGetModel to build otp.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.server.ServerPhoneCodeGetModel;

public class APIPhoneCodeGetModel extends APIBaseModel {

    public ServerPhoneCodeGetModel otp;

    private APIPhoneCodeGetModel(String response) {
        super(response, true);
    }

    public static APIPhoneCodeGetModel parse(String response) {
        return new APIPhoneCodeGetModel(response);
    }

    @Override
    protected void parse() {
        otp = ServerPhoneCodeGetModel.parse(JSONReader.getJSONObject(jResult, "otp"));
    }
}
