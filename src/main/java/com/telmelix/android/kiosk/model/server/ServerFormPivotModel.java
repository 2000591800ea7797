/*
 * Parses JSON entries that link a product_id to a form_id and copies them into DBFormPivotModel
 * rows. The JSON supplies product_id and form_id, while the caller supplies catalog_id for every
 * entry. The tag overloads look up a nested value and delegate to the object and array parsers.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBFormPivotModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerFormPivotModel {
    public int product_id;
    public int catalog_id;
    public int form_id;

    /**
     * Copies the three fields one to one into a new DB row.
     */
    public DBFormPivotModel getDBModel() {
        DBFormPivotModel res = new DBFormPivotModel();
        res.product_id = this.product_id;
        res.catalog_id = this.catalog_id;
        res.form_id = this.form_id;
        return res;
    }

    public static ArrayList<ServerFormPivotModel> parses(JSONObject jsonObject, String tag, int catalog_id) {
        return ServerFormPivotModel.parses(JSONReader.getJSONArray(jsonObject, tag), catalog_id);
    }

    /**
     * Returns a non-null list, which is empty when the array is null. Non-object entries are
     * skipped.
     */
    public static ArrayList<ServerFormPivotModel> parses(JSONArray jsonArray, int catalog_id) {
        ArrayList<ServerFormPivotModel> res = new ArrayList<>();
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (null != jsonObject) {
                    ServerFormPivotModel item = parse(jsonObject, catalog_id);
                    if (null != item) {
                        res.add(item);
                    }
                }
            }
        }
        return res;
    }

    public static ServerFormPivotModel parse(JSONObject jsonObject, String tag, int catalog_id) {
        return ServerFormPivotModel.parse(JSONReader.getJSONObject(jsonObject, tag), catalog_id);
    }

    /**
     * Returns null for a null object. catalog_id is taken from the argument and never from the
     * JSON.
     */
    public static ServerFormPivotModel parse(JSONObject jsonObject, int catalog_id) {
        if (null == jsonObject) {
            return null;
        }
        ServerFormPivotModel res = new ServerFormPivotModel();
        res.product_id = JSONReader.getInt(jsonObject, "product_id");
        res.catalog_id = catalog_id;
        res.form_id = JSONReader.getInt(jsonObject, "form_id");
        return res;
    }
}
