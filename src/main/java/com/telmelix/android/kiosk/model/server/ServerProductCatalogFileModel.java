/*
 * Parses links between a product and a catalog file from JSON and converts them to
 * DBProductCatalogFileModel rows. catalog_id comes from the caller and is stamped on every link.
 * product_id, catalog_file_id, rank, is_enabled and config come from the JSON. The parses
 * overloads skip non-object array entries and return an empty list, never null, for a null array.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBProductCatalogFileModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerProductCatalogFileModel {

    public int catalog_file_id;

    public int catalog_id;

    public int id;

    public int product_id;

    public int rank;

    /**
     * Copied to the DB model as read; nothing here filters out links where it is false.
     */
    public boolean is_enabled;

    public String config;

    /**
     * Copies all seven fields one to one.
     */
    public DBProductCatalogFileModel getDBModel() {
        DBProductCatalogFileModel result = new DBProductCatalogFileModel();

        result.id = id;
        result.catalog_id =catalog_id;
        result.product_id = product_id;
        result.catalog_file_id = catalog_file_id;
        result.rank = rank;
        result.is_enabled = is_enabled;
        result.config = config;

        return result;
    }

    public static ServerProductCatalogFileModel parse(JSONObject jObject, String name, int catalog_id) {
        return parse(JSONReader.getJSONObject(jObject, name), catalog_id);
    }

    /**
     * Returns null only for a null object. catalog_id comes from the argument, and the other
     * fields come from keys of the same name.
     */
    public static ServerProductCatalogFileModel parse(JSONObject jObject, int catalog_id) {
        if (jObject != null) {
            ServerProductCatalogFileModel result = new ServerProductCatalogFileModel();
            result.id = JSONReader.getInt(jObject, "id");
            result.catalog_id = catalog_id;
            result.product_id = JSONReader.getInt(jObject, "product_id");
            result.catalog_file_id = JSONReader.getInt(jObject, "catalog_file_id");
            result.rank = JSONReader.getInt(jObject, "rank");
            result.is_enabled = JSONReader.getBoolean(jObject, "is_enabled");
            result.config = JSONReader.getString(jObject, "config");
            return result;
        }

        return null;
    }

    public static ArrayList<ServerProductCatalogFileModel> parses(JSONObject jObject, String name, int catalog_id) {
        return parses(JSONReader.getJSONArray(jObject, name), catalog_id);
    }

    /**
     * Each kept entry receives the same catalog_id argument; entries JSONReader does not return as
     * objects are dropped.
     */
    public static ArrayList<ServerProductCatalogFileModel> parses(JSONArray jArray, int catalog_id) {
        ArrayList<ServerProductCatalogFileModel> result = new ArrayList<>();

        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = JSONReader.getJSONObject(jArray, i);

                if (jObject != null) {
                    ServerProductCatalogFileModel model = parse(jObject, catalog_id);

                    if (model != null) {
                        result.add(model);
                    }
                }
            }
        }

        return result;
    }
}
