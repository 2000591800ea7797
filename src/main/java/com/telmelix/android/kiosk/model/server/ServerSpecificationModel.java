/*
 * Turns server JSON for product specifications into ServerSpecificationModel objects and copies
 * them into DBSpecificationModel rows for local storage. The keyed parse and parses overloads only
 * look up a nested object or array by key and hand it to the JSONObject or JSONArray overload,
 * which reads the fields. The catalog id is never read from the JSON: every path takes it from the
 * caller and stamps it on each model, so one call covers one catalog.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBSpecificationModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerSpecificationModel {

    public int id;

    public int catalog_id;

    public int product_id;

    public String title;

    public String specification;

    public int rank;

    /**
     * Copies each field one-to-one into a new DB model; a field added to the class needs a line
     * here and in parse, or the row gets 0 or null for it.
     */
    public DBSpecificationModel getDBModel() {
        DBSpecificationModel m = new DBSpecificationModel();
        m.id = id;
        m.catalog_id = catalog_id;
        m.product_id = product_id;
        m.title = title;
        m.specification = specification;
        m.rank = rank;

        return m;
    }

    public static ServerSpecificationModel parse(JSONObject json, String specificationKey, int catalog_id) {
        return parse(JSONReader.getJSONObject(json, specificationKey), catalog_id);
    }

    /**
     * Returns null for a null object so the list parser can drop it; catalog_id is the argument,
     * the rest comes from the object.
     */
    public static ServerSpecificationModel parse(JSONObject json, int catalog_id) {
        if (json != null) {
            ServerSpecificationModel model = new ServerSpecificationModel();
            model.id = JSONReader.getInt(json, "id");
            model.catalog_id = catalog_id;
            model.product_id = JSONReader.getInt(json, "product_id");
            model.title = JSONReader.getString(json, "title");
            model.specification = JSONReader.getString(json, "specification");
            model.rank = JSONReader.getInt(json, "rank");

            return model;
        }

        return null;
    }

    public static ArrayList<ServerSpecificationModel> parses(JSONObject json, String tableName, int catalog_id) {
        return parses(JSONReader.getJSONArray(json, tableName), catalog_id);
    }

    /**
     * Never returns null: a missing array gives an empty list, and elements for which JSONReader
     * yields no object are skipped, so three elements with one null give two models.
     */
    public static ArrayList<ServerSpecificationModel> parses(JSONArray jsonArray, int catalog_id) {
        ArrayList<ServerSpecificationModel> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject specificationObj = JSONReader.getJSONObject(jsonArray, i);
                if (specificationObj != null) {
                    ServerSpecificationModel specification = parse(specificationObj, catalog_id);
                    if (specification != null) {
                        list.add(specification);
                    }
                }
            }
        }

        return list;
    }
}
