/*
 * Builds type records for one catalog from server JSON and maps them to DBTypeModel rows. The
 * array parser walks each element and reuses the single-object parse, which gets the catalog id
 * from the caller rather than from the JSON.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBTypeModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerTypeModel {

    public int id;

    public int catalog_id;

    public String title;

    public String slug;

    public String description;

    /**
     * Copies every parsed field; catalog_id here is whatever the caller passed to parse.
     */
    public DBTypeModel getDBModel() {
        DBTypeModel m = new DBTypeModel();
        m.id = id;
        m.catalog_id = catalog_id;
        m.title = title;
        m.slug = slug;
        m.description = description;

        return m;
    }

    public static ArrayList<ServerTypeModel> parses(JSONObject json, String typeKey, int catalog_id) {
        return parses(JSONReader.getJSONArray(json, typeKey), catalog_id);
    }

    /**
     * Returns an empty list, not null, when the array is missing; skipped elements shift
     * positions, so a null at index 1 puts index 2's type at position 1.
     */
    public static ArrayList<ServerTypeModel> parses(JSONArray jsonArray, int catalog_id) {
        ArrayList<ServerTypeModel> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject typeObj = JSONReader.getJSONObject(jsonArray, i);
                if (typeObj != null) {
                    ServerTypeModel type = parse(typeObj, catalog_id);
                    if (type != null) {
                        list.add(type);
                    }
                }
            }
        }

        return list;
    }

    public static ServerTypeModel parse(JSONObject json, String typeKey, int catalog_id) {
        return parse(JSONReader.getJSONObject(json, typeKey), catalog_id);
    }

    public static ServerTypeModel parse(JSONObject json, int catalog_id) {
        if (json != null) {
            ServerTypeModel model = new ServerTypeModel();
            model.id = JSONReader.getInt(json, "id");
            model.catalog_id = catalog_id;
            // Accepts two spellings of the title: if the object has "name" that key wins even when
            // "title" is also present, so {"name":"A","title":"B"} gives "A" and {"title":"B"}
            // gives "B".
            model.title = JSONReader.getString(json, (json.has("name") ? "name" : "title"));
            model.slug = JSONReader.getString(json, "slug");
            model.description = JSONReader.getString(json, "description");
            return model;
        }

        return null;
    }
}
