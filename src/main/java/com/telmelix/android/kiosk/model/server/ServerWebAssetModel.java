/*
 * Parses web asset records (URL, SHA-256 hash, size, enable time, config) from server JSON and
 * maps them to DBWebAssetModel rows. The constructor is private, so instances come only from
 * parse, which the array overload calls for each element. catalog_id is read from each object
 * rather than passed in.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBWebAssetModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerWebAssetModel {

    public int id;

    public int catalog_id;

    public String url;

    public String sha256;

    /**
     * Size read from the server key "byte"; the underscore avoids the Java keyword.
     */
    public int _byte;

    public String enabled_at;

    public String config;


    private ServerWebAssetModel() {

    }

    /**
     * Field-for-field copy; a field added to the class needs a line here and in parse, or the row
     * gets 0 or null for it.
     */
    public DBWebAssetModel getDBModel() {
        DBWebAssetModel m = new DBWebAssetModel();
        m.id = id;
        m.catalog_id = catalog_id;
        m.url = url;
        m.sha256 = sha256;
        m._byte = _byte;
        m.enabled_at = enabled_at;
        m.config = config;

        return m;
    }

    public static ServerWebAssetModel parse(JSONObject json, String videoKey) {
        return parse(JSONReader.getJSONObject(json, videoKey));
    }

    /**
     * Returns null for a null object; enabled_at and config stay raw strings.
     */
    public static ServerWebAssetModel parse(JSONObject json) {
        if (json != null) {
            ServerWebAssetModel model = new ServerWebAssetModel();
            model.id = JSONReader.getInt(json, "id");
            model.catalog_id = JSONReader.getInt(json, "catalog_id");
            model.url = JSONReader.getString(json, "url");
            model.sha256 = JSONReader.getString(json, "sha256");
            model._byte = JSONReader.getInt(json, "byte");
            model.enabled_at = JSONReader.getString(json, "enabled_at");
            model.config = JSONReader.getString(json, "config");

            return model;
        }

        return null;
    }

    public static ArrayList<ServerWebAssetModel> parses(JSONObject json, String videoListKey) {
        return parses(JSONReader.getJSONArray(json, videoListKey));
    }

    /**
     * Never returns null: a missing array gives an empty list, and elements with no object or a
     * null parse are skipped, so the list may be shorter than the array.
     */
    public static ArrayList<ServerWebAssetModel> parses(JSONArray jsonArray) {
        ArrayList<ServerWebAssetModel> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject videoObj = JSONReader.getJSONObject(jsonArray, i);
                if (videoObj != null) {
                    ServerWebAssetModel video = parse(videoObj);
                    if (video != null) {
                        list.add(video);
                    }
                }
            }
        }

        return list;
    }
}
