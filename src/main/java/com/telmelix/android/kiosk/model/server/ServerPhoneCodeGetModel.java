/*
 * Holds the server's reply to a phone code request: status, message, reference id, and the length
 * and characters of the expected code. The private constructor means only the static parse creates
 * instances.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ServerPhoneCodeGetModel {

    public String message;

    public String status;

    public int code_length;

    public String code_char;

    public String reference_id;

    private ServerPhoneCodeGetModel() {}

    public static ServerPhoneCodeGetModel parse(JSONObject jObject) {
        ServerPhoneCodeGetModel result = new ServerPhoneCodeGetModel();
        result.status = JSONReader.getString(jObject, "status");
        result.message = JSONReader.getString(jObject, "message");
        result.reference_id = JSONReader.getString(jObject, "reference_id");
        // 6 is passed as the extra argument here, unlike the other reads.
        result.code_length = JSONReader.getInt(jObject, "code_length", 6);
        result.code_char = JSONReader.getString(jObject, "code_char");
        return result;
    }
}
