/*
 * Carries one point of a map from JSON into ServerMapPointModel, then into DBMapPointModel. Unlike
 * the other fields, catalog_id is never read from the JSON: the caller supplies it to parses or
 * parse, and it is stamped onto every point. This is how ServerMapModel gives its points the
 * parent map's catalog. getDBModel copies each field one to one.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerMapPointModel {

    /**
     * Set from the caller's argument, not from the JSON.
     */
    public int catalog_id;

    public int creator_user_id;

    public int id;

    public int map_id;

    /**
     * Integer position on the map, read from map_x and map_y with no range check.
     */
    public int map_x;

    public int map_y;

    public String created_at;

    public String updated_at;

    public String hash_id;

    public String config;

    public DBMapPointModel getDBModel() {
        DBMapPointModel result = new DBMapPointModel();

        result.id = id;
        result.catalog_id = catalog_id;
        result.created_at = created_at;
        result.updated_at = updated_at;
        result.hash_id = hash_id;
        result.creator_user_id = creator_user_id;
        result.map_id = map_id;
        result.map_x = map_x;
        result.map_y = map_y;
        result.config = config;

        return result;
    }

    public static ArrayList<ServerMapPointModel> parses(JSONObject jObject, String name, int catalog_id) {
        return parses(JSONReader.getJSONArray(jObject, name), catalog_id);
    }

    /**
     * Returns an empty list, never null, for a null array. Entries JSONReader cannot return as
     * objects are skipped, and every kept point gets the same catalog_id.
     */
    public static ArrayList<ServerMapPointModel> parses(JSONArray jArray, int catalog_id) {
        ArrayList<ServerMapPointModel> result = new ArrayList<>();

        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = JSONReader.getJSONObject(jArray, i);

                if (jObject != null) {
                    ServerMapPointModel model = parse(jObject, catalog_id);

                    if (model != null) {
                        result.add(model);
                    }
                }
            }
        }

        return result;
    }

    public static ServerMapPointModel parse(JSONObject jObject, String name, int catalog_id) {
        return parse(JSONReader.getJSONObject(jObject, name), catalog_id);
    }

    /**
     * Returns null only for a null object.
     */
    public static ServerMapPointModel parse(JSONObject jObject, int catalog_id) {
        if (jObject != null) {
            ServerMapPointModel result = new ServerMapPointModel();
            result.id = JSONReader.getInt(jObject, "id");
            // Taken from the parameter, so each point matches the catalog passed by its caller
            // whatever the JSON holds.
            result.catalog_id = catalog_id;
            result.created_at = JSONReader.getString(jObject, "created_at");
            result.updated_at = JSONReader.getString(jObject, "updated_at");
            result.hash_id = JSONReader.getString(jObject, "hash_id");
            result.creator_user_id = JSONReader.getInt(jObject, "creator_user_id");
            result.map_id = JSONReader.getInt(jObject, "map_id");
            result.map_x = JSONReader.getInt(jObject, "map_x");
            result.map_y = JSONReader.getInt(jObject, "map_y");
            result.config = JSONReader.getString(jObject, "config");
            return result;
        }

        return null;
    }
}
