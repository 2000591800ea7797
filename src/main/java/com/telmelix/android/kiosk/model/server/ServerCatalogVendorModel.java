/*
 * Maps one catalog vendor entry between server JSON and DBCatalogVendorModel. It copies id,
 * hash_key, rank, catalog_id, title, description and config one to one in both directions of the
 * pipeline: parse fills them from JSON, and getDBModel copies them out.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBCatalogVendorModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerCatalogVendorModel{

    public int id;
    public String hash_key;
    public int rank;
    public int catalog_id;
    public String title;
    public String description;

    public String config;

    public ServerCatalogVendorModel(){
    }

    public DBCatalogVendorModel getDBModel(){
        DBCatalogVendorModel catalogVendorModel = new DBCatalogVendorModel();
        catalogVendorModel.id = id;
        catalogVendorModel.hash_key = hash_key;
        catalogVendorModel.rank = rank;
        catalogVendorModel.catalog_id = catalog_id;
        catalogVendorModel.title = title;
        catalogVendorModel.description = description;
        catalogVendorModel.config = config;
        return catalogVendorModel;
    }

    public static ArrayList<ServerCatalogVendorModel> parses(JSONObject jsonObject, String key){
        return parses(JSONReader.getJSONArray(jsonObject, key));
    }

    /**
     * Unlike the other list parsers here, this returns null for a null array, so callers must
     * check before iterating. With an array, the list is presized to its length and every index
     * adds parse's result, keeping nulls, so the list length always equals the array length.
     */
    public static ArrayList<ServerCatalogVendorModel> parses(JSONArray jsonArray){
        ArrayList<ServerCatalogVendorModel> result = null;
        if(jsonArray != null){
            int arraySize = jsonArray.length();
            result = new ArrayList<ServerCatalogVendorModel>(arraySize);
            for(int i = 0 ; i < arraySize ; i++){
                ServerCatalogVendorModel item = ServerCatalogVendorModel.parse(JSONReader.getJSONObject(jsonArray, i));
                result.add(item);
            }
        }
        return result;
    }

    public static ServerCatalogVendorModel parse(JSONObject jsonObject, String key){
        return parse(JSONReader.getJSONObject(jsonObject, key));
    }

    /**
     * Returns null for a null object. catalog_id is read from the JSON, not passed in by the
     * caller as in the category file and pivot models.
     */
    public static ServerCatalogVendorModel parse(JSONObject jsonObject){
        ServerCatalogVendorModel serverObject = null;
        if(jsonObject != null){
            serverObject = new ServerCatalogVendorModel();
            serverObject.id = JSONReader.getInt(jsonObject, "id");
            serverObject.hash_key = JSONReader.getString(jsonObject, "hash_key");
            serverObject.rank = JSONReader.getInt(jsonObject, "rank");
            serverObject.catalog_id = JSONReader.getInt(jsonObject, "catalog_id");
            serverObject.title = JSONReader.getString(jsonObject, "title");
            serverObject.description = JSONReader.getString(jsonObject, "description");
            serverObject.config = JSONReader.getString(jsonObject, "config");
        }
        return serverObject;
    }

}
