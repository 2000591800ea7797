/*
 * Links a user to a catalog. parse reads the link's ids and its added flag and delegates the
 * nested "catalog" object to ServerCatalogModel.parse. getDBModel reuses that catalog's row and
 * marks it as new or shared. parses builds a list from an array, skipping null entries.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerCatalogUserModel implements AppConstants {
    public int id;
    public int catalog_id;
    public int user_id;
    /**
     * Read from "sharedby_user_id", which has no underscore between shared and by.
     */
    public int shared_by_user_id;
    public boolean is_added;
    public ServerCatalogModel catalog;

    /**
     * Starts from an empty row and replaces it with the catalog's own row when a catalog was
     * parsed. A link without a catalog still yields a row carrying only catalog_status.
     */
    public DBCatalogModel getDBModel(){
        DBCatalogModel catalogModel = new DBCatalogModel();
        if(catalog != null){
            catalogModel = catalog.getDBModel();
        }
        // is_added true gives "new", false gives "shared".
        catalogModel.catalog_status = is_added ? "new" : "shared";
        return catalogModel;
    }

    public static ServerCatalogUserModel parse(JSONObject jsonObject, String key){
        return parse(JSONReader.getJSONObject(jsonObject, key));
    }

    public static ServerCatalogUserModel parse(JSONObject jsonObject){
        if(jsonObject != null){
            ServerCatalogUserModel serverCatalogUserModel = new ServerCatalogUserModel();
            serverCatalogUserModel.id = JSONReader.getInt(jsonObject, "id");
            serverCatalogUserModel.catalog_id = JSONReader.getInt(jsonObject, "catalog_id");
            serverCatalogUserModel.user_id = JSONReader.getInt(jsonObject, "user_id");
            serverCatalogUserModel.shared_by_user_id = JSONReader.getInt(jsonObject, "sharedby_user_id");
            serverCatalogUserModel.is_added = JSONReader.getBoolean(jsonObject, "is_added");
            // Null when the lookup of "catalog" yields null; getDBModel handles that case.
            serverCatalogUserModel.catalog = ServerCatalogModel.parse(jsonObject, "catalog");
            return serverCatalogUserModel;
        }
        return null;
    }

    public static ArrayList<ServerCatalogUserModel> parses(JSONObject jsonObject, String key){
        return parses(JSONReader.getJSONArray(jsonObject, key));
    }

    /**
     * Same loop as ServerCatalogModel.parses: a null array gives an empty list, and elements that
     * give null are skipped.
     */
    public static ArrayList<ServerCatalogUserModel> parses(JSONArray jsonArray){
        ArrayList<ServerCatalogUserModel> localCataloges = new ArrayList<>();
        if(jsonArray != null){
            for(int i = 0 ; i < jsonArray.length() ; i++){
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if(jsonObject != null){
                    ServerCatalogUserModel serverCatalogUserModel = parse(jsonObject);
                    if(serverCatalogUserModel != null){
                        localCataloges.add(serverCatalogUserModel);
                    }
                }
            }
        }
        return localCataloges;
    }



}
