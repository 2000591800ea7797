/*
 * Wraps a catalog that the server marks as featured, along with the featured entry's own id and
 * rank; the catalog itself is parsed by ServerCatalogModel. parse returns null only for a null
 * object. parses turns a JSON array into a list, skipping null elements and returning an empty
 * list when there is no array.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerFeaturedCatalogModel {

    public int id;
    public int rank;
    public ServerCatalogModel catalog;

    public static ServerFeaturedCatalogModel parse(JSONObject object, String key) {
        return parse(JSONReader.getJSONObject(object, key));
    }

    public static ServerFeaturedCatalogModel parse(JSONObject object) {
        ServerFeaturedCatalogModel item = null;

        if (object != null) {
            item = new ServerFeaturedCatalogModel();
            item.id = JSONReader.getInt(object, "id");
            item.rank = JSONReader.getInt(object, "rank");
            item.catalog = ServerCatalogModel.parse(object, "catalog");
        }

        return item;
    }

    public static ArrayList<ServerFeaturedCatalogModel> parses(JSONObject object, String key) {
        return parses(JSONReader.getJSONArray(object, key));
    }

    public static ArrayList<ServerFeaturedCatalogModel> parses(JSONArray jsonArray) {
        ArrayList<ServerFeaturedCatalogModel> items = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);

                if (jsonObject != null) {
                    ServerFeaturedCatalogModel item = parse(jsonObject);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }

        return items;
    }

    /**
     * Starts from an empty DBCatalogModel and replaces it with the nested catalog's own DB model
     * when one was parsed, so this method never returns null. The result is built from catalog
     * alone.
     */
    public DBCatalogModel getDBModel () {
        DBCatalogModel dbCatalogModel = new DBCatalogModel();

        if (catalog != null) {
            dbCatalogModel = catalog.getDBModel();
        }

        return dbCatalogModel;
    }

}
