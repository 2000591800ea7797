/*
 * Maps reference group objects from the server's JSON to ServerReferenceGroupModel, each one an
 * id, catalog id, rank, title and config, and copies them into DBReferenceGroupModel. The keyed
 * overloads look up the object or array and pass it to the matching overload. parse returns null
 * for a null object, and the list overloads drop such entries, so they always return a list,
 * possibly empty.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBReferenceGroupModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerReferenceGroupModel {
    public int id, catalog_id, rank;
    public String title, config;

    public ServerReferenceGroupModel(){

    }

    /**
     * Copies all five fields unchanged; nothing is derived.
     */
    public DBReferenceGroupModel getDBModel(){
        DBReferenceGroupModel dbModel = new DBReferenceGroupModel();
        dbModel.id = id;
        dbModel.catalog_id = catalog_id;
        dbModel.title = title;
        dbModel.config = config;
        dbModel.rank = rank;
        return dbModel;
    }

    public static ArrayList<ServerReferenceGroupModel> parses(JSONObject parent, String key){
        return parses(JSONReader.getJSONArray(parent,key));
    }

    /**
     * Keeps array order. A null array gives an empty list, never null.
     */
    public static ArrayList<ServerReferenceGroupModel> parses(JSONArray array){
        ArrayList<ServerReferenceGroupModel> models = new ArrayList<>();
        if(array != null){
            for(int n = 0; n < array.length(); n++){
                JSONObject object = JSONReader.getJSONObject(array,n);
                if(object != null){
                    ServerReferenceGroupModel model = parse(object);
                    if(model != null)
                        models.add(model);
                }
            }
        }
        return models;
    }

    public static ServerReferenceGroupModel parse(JSONObject parent, String key){
        return parse(JSONReader.getJSONObject(parent,key));
    }

    /**
     * Unlike the page and pivot models, this reads catalog_id from the object itself instead of
     * taking it from the caller.
     */
    public static ServerReferenceGroupModel parse(JSONObject object){
        if(object != null){
            ServerReferenceGroupModel model = new ServerReferenceGroupModel();
            model.id = JSONReader.getInt(object,"id");
            model.catalog_id = JSONReader.getInt(object,"catalog_id");
            model.title = JSONReader.getString(object,"title");
            model.config = JSONReader.getString(object,"config");
            model.rank = JSONReader.getInt(object,"rank");
            return model;
        }
        return null;
    }
}
