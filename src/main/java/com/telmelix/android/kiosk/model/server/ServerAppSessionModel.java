/*
 * Reads an app session record from JSON: id from the top level and ip from a nested metadata
 * object.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ServerAppSessionModel {

    public int id;
    public String ip;

    public static ServerAppSessionModel parse(JSONObject responses, String key) {
        return parse(JSONReader.getJSONObject(responses, key));
    }

    /**
     * Null data gives a null result; without a metadata object, id is still read and ip stays
     * null.
     */
    public static ServerAppSessionModel parse(JSONObject data) {
        ServerAppSessionModel ret = null;
        if (data != null) {
            ret = new ServerAppSessionModel();
            ret.id = JSONReader.getInt(data, "id");
            JSONObject meta = JSONReader.getJSONObject(data, "metadata");
            if (meta != null) {
                ret.ip = JSONReader.getString(meta, "ip");
            }
        }
        return ret;
    }
}
