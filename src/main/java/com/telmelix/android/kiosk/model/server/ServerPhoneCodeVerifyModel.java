/*
 * Holds the server's reply to a phone code check: status, message and otp strings. The private
 * constructor leaves parse, which reads only those three keys, as the only way to build one.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ServerPhoneCodeVerifyModel {

    public String message;

    public String otp;

    public String status;

    private ServerPhoneCodeVerifyModel() {}

    public static ServerPhoneCodeVerifyModel parse(JSONObject jObject) {
        ServerPhoneCodeVerifyModel result = new ServerPhoneCodeVerifyModel();
        result.status = JSONReader.getString(jObject, "status");
        result.message = JSONReader.getString(jObject, "message");
        result.otp = JSONReader.getString(jObject, "otp");
        return result;
    }
}
