/*
 * Reads a user's profile record (ids, timestamps, date of birth, gender) from server JSON into a
 * plain holder; unlike the sibling models it has no DB conversion.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ServerUserProfile {

    public int id;

    public String created_at;

    public String updated_at;

    public int user_id;

    public String dob;

    public String gender;

    public static ServerUserProfile parse(JSONObject json, String profileKey) {
        return parse(JSONReader.getJSONObject(json, profileKey));
    }

    /**
     * Returns null for a null object; dates and timestamps stay as the raw strings the server
     * sends.
     */
    public static ServerUserProfile parse(JSONObject json) {
        if (json != null) {
            ServerUserProfile model = new ServerUserProfile();
            model.id = JSONReader.getInt(json, "id");
            model.created_at = JSONReader.getString(json, "created_at");
            model.updated_at = JSONReader.getString(json, "updated_at");
            model.user_id = JSONReader.getInt(json, "user_id");
            model.dob = JSONReader.getString(json, "dob");
            model.gender = JSONReader.getString(json, "gender");

            return model;
        }

        return null;
    }

}
