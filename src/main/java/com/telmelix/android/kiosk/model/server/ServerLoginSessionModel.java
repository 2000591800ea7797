/*
 * Parses a login session from server JSON into public fields, taking the client IP from a nested
 * "metadata" object.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ServerLoginSessionModel {
    public int id;

    public int user_id;
    public String api_token;
    public String ip;

    public static ServerLoginSessionModel parse(JSONObject jsonObject, String name) {
        return parse(JSONReader.getJSONObject(jsonObject, name));
    }

    public static ServerLoginSessionModel parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            ServerLoginSessionModel model = new ServerLoginSessionModel();
            model.id = JSONReader.getInt(jsonObject, "id");

            model.user_id = JSONReader.getInt(jsonObject, "user_id");
            model.api_token = JSONReader.getString(jsonObject, "api_token");

            // When the response has no "metadata" object, ip keeps Java's default of null while
            // the other fields are still filled.
            JSONObject metadataJSONObject = JSONReader.getJSONObject(jsonObject, "metadata");
            if (metadataJSONObject != null) {
                model.ip = JSONReader.getString(metadataJSONObject, "ip");
            }

            return model;
        }

        return null;
    }
}
