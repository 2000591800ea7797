/*
 * Reads an app version's id and change log from a JSON object, or from the object under a key; a
 * null object gives a null result, so callers must check before use.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ServerAppVersionModel {
    public int id;
    public String change_log;

    public static ServerAppVersionModel parse(JSONObject communicator, String key) {
        return parse(JSONReader.getJSONObject(communicator, key));
    }

    public static ServerAppVersionModel parse(JSONObject obj) {
        ServerAppVersionModel ret = null;
        if (obj != null) {
            ret = new ServerAppVersionModel();
            ret.id = JSONReader.getInt(obj, "id");
            ret.change_log = JSONReader.getString(obj, "change_log");
        }
        return ret;
    }
}
