/*
 * Represents the link between a category and a catalog file, with its rank, enabled flag and
 * config. The owning catalog's id is supplied by the caller instead of read from each element;
 * ServerCategoryModel passes its own catalog_id when parsing "category_catalog_files". getDBModel
 * copies every field into a new DBCategoryCatalogFileModel.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBCategoryCatalogFileModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerCategoryCatalogFileModel {

    public int id;
    /**
     * Set from the catalogId argument of parse, never from the JSON.
     */
    public int catalog_id;
    public int category_id;
    public int catalog_file_id;
    public int rank;
    public boolean is_enabled;

    public String config;

    public ServerCategoryCatalogFileModel(){
    }

    public DBCategoryCatalogFileModel getDBModel(){
        DBCategoryCatalogFileModel categoryCatalogFileModel = new DBCategoryCatalogFileModel();
        categoryCatalogFileModel.id = id;
        categoryCatalogFileModel.catalog_id = catalog_id;
        categoryCatalogFileModel.category_id = category_id;
        categoryCatalogFileModel.catalog_file_id = catalog_file_id;
        categoryCatalogFileModel.rank = rank;
        categoryCatalogFileModel.is_enabled = is_enabled;
        categoryCatalogFileModel.config = config;
        return categoryCatalogFileModel;
    }

    public static ArrayList<ServerCategoryCatalogFileModel> parses(JSONObject jsonObject,
                                                                   String key, int catalogId){
        return parses(JSONReader.getJSONArray(jsonObject, key), catalogId);
    }

    /**
     * Passes the same catalogId to every element. A null array gives an empty list, and elements
     * that give null are skipped.
     */
    public static ArrayList<ServerCategoryCatalogFileModel> parses(JSONArray jsonArray,
                                                                   int catalogId){
        ArrayList<ServerCategoryCatalogFileModel> arrayList = new ArrayList<>();
        if(jsonArray != null){
            for(int i = 0 ; i < jsonArray.length() ; i++){
                JSONObject jsonObject1 = JSONReader.getJSONObject(jsonArray, i);
                if(jsonObject1 != null) {
                    ServerCategoryCatalogFileModel parse = parse(jsonObject1, catalogId);
                    if(parse != null){
                        arrayList.add(parse);
                    }
                }
            }
        }
        return arrayList;
    }

    public static ServerCategoryCatalogFileModel parse(JSONObject jsonObject, String key,
                                                  int catalogId){
        return parse(JSONReader.getJSONObject(jsonObject, key), catalogId);
    }

    public static ServerCategoryCatalogFileModel parse(JSONObject jsonObject, int catalogId){
        ServerCategoryCatalogFileModel object = null;
        if(jsonObject != null){
            object = new ServerCategoryCatalogFileModel();
            object.id = JSONReader.getInt(jsonObject, "id");
            // Any catalog_id key in the element is ignored. For example, catalogId 7 gives
            // catalog_id 7 for every file in the list.
            object.catalog_id = catalogId;
            object.category_id = JSONReader.getInt(jsonObject, "category_id");
            object.catalog_file_id = JSONReader.getInt(jsonObject, "catalog_file_id");
            object.rank = JSONReader.getInt(jsonObject, "rank");
            object.is_enabled = JSONReader.getBoolean(jsonObject, "is_enabled");
            object.config = JSONReader.getString(jsonObject, "config");
        }
        return object;
    }
}
