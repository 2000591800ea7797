/*
 * Parses catalog languages from JSON, either as a single object or as an array, and copies each
 * into a DBCatalogLanguageModel. Unlike the catalog file parser, catalog_id is read from the JSON
 * itself instead of from an argument. The keyed overloads only look up the object or array under a
 * key before delegating.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBCatalogLanguageModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerCatalogLanguageModel {
    public int id;
    public int catalog_id;
    public String enabled_at;
    public String title;
    public String config;

    public static ArrayList<ServerCatalogLanguageModel> parses(JSONObject communicator, String key) {
        return parses(JSONReader.getJSONArray(communicator, key));
    }

    /**
     * A null array gives an empty list; elements for which JSONReader yields null are skipped, and
     * the order of the remaining ones is kept.
     */
    public static ArrayList<ServerCatalogLanguageModel> parses(JSONArray arr) {
        ArrayList<ServerCatalogLanguageModel> ret = new ArrayList<>();
        if (arr != null) {
            JSONObject obj;
            ServerCatalogLanguageModel tmp;
            for(int i=0; i<arr.length(); i++){
                obj = JSONReader.getJSONObject(arr, i);
                if (obj != null) {
                    tmp = parse(obj);
                    if (tmp != null) {
                        ret.add(tmp);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns null when nothing is found under the key, because the object overload returns null
     * for null input.
     */
    public static ServerCatalogLanguageModel parse(JSONObject communicator, String key) {
        return parse(JSONReader.getJSONObject(communicator, key));
    }

    public static ServerCatalogLanguageModel parse(JSONObject obj) {
        ServerCatalogLanguageModel ret = null;

        if (obj != null) {
            ret = new ServerCatalogLanguageModel();

            ret.id = JSONReader.getInt(obj, "id");
            ret.catalog_id = JSONReader.getInt(obj, "catalog_id");
            ret.enabled_at = JSONReader.getString(obj, "enabled_at");
            ret.title = JSONReader.getString(obj, "title");
            ret.config = JSONReader.getString(obj, "config");
        }

        return ret;
    }

    /**
     * Copies all five fields; a new field must be set in parse as well, or it arrives here empty.
     */
    public DBCatalogLanguageModel getDBModel() {
        DBCatalogLanguageModel ret = new DBCatalogLanguageModel();

        ret.id = id;
        ret.catalog_id = catalog_id;
        ret.enabled_at = enabled_at;
        ret.title = title;
        ret.config = config;

        return ret;
    }
}
