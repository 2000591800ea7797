/*
 * Parses form question types (id, title, slug) from JSON and copies them into
 * DBFormQuestionTypeModel rows. Unlike the other form models, this one carries no catalog_id. The
 * tag overloads resolve a nested value and delegate to the object and array parsers.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBFormQuestionTypeModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerFormQuestionTypeModel {
    public int id;
    public String title;
    public String slug;

    /**
     * Copies id, title and slug straight into a new DB row.
     */
    public DBFormQuestionTypeModel getDBModel() {
        DBFormQuestionTypeModel res = new DBFormQuestionTypeModel();
        res.id = this.id;
        res.title = this.title;
        res.slug = this.slug;
        return res;
    }

    public static ArrayList<ServerFormQuestionTypeModel> parses(JSONObject jsonObject, String tag) {
        return ServerFormQuestionTypeModel.parses(JSONReader.getJSONArray(jsonObject, tag));
    }

    /**
     * Builds a non-null list and skips array entries that are not JSON objects. A null array gives
     * an empty list.
     */
    public static ArrayList<ServerFormQuestionTypeModel> parses(JSONArray jsonArray) {
        ArrayList<ServerFormQuestionTypeModel> res = new ArrayList<>();
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (null != jsonObject) {
                    ServerFormQuestionTypeModel item = parse(jsonObject);
                    if (null != item) {
                        res.add(item);
                    }
                }
            }
        }
        return res;
    }

    public static ServerFormQuestionTypeModel parse(JSONObject jsonObject, String tag) {
        return ServerFormQuestionTypeModel.parse(JSONReader.getJSONObject(jsonObject, tag));
    }

    /**
     * Returns null for a null object; otherwise all three fields are read from the JSON.
     */
    public static ServerFormQuestionTypeModel parse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }
        ServerFormQuestionTypeModel res = new ServerFormQuestionTypeModel();
        res.id = JSONReader.getInt(jsonObject, "id");
        res.title = JSONReader.getString(jsonObject, "title");
        res.slug = JSONReader.getString(jsonObject, "slug");
        return res;
    }
}
