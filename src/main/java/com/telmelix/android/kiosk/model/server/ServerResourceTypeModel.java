/*
 * Reads resource type objects, each an id with title, slug, description and icon strings, from the
 * server's JSON and copies them into DBResourceTypeModel. The keyed overloads look up the object
 * or array and pass it to the matching overload. parse returns null for a null object, and the
 * list overloads drop such entries, returning an empty list for a null array.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBResourceTypeModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerResourceTypeModel {
    public int id;
    public String title, slug, description, icon;

    public ServerResourceTypeModel(){

    }

    /**
     * All five fields are copied one to one; nothing here is derived.
     */
    public DBResourceTypeModel getDBModel(){
        DBResourceTypeModel dbModel = new DBResourceTypeModel();
        dbModel.id = id;
        dbModel.title = title;
        dbModel.slug = slug;
        dbModel.description = description;
        dbModel.icon = icon;
        return dbModel;
    }

    public static ServerResourceTypeModel parse(JSONObject parent, String key){
        return parse(JSONReader.getJSONObject(parent,key));
    }

    /**
     * Neither reads nor takes a catalog id, unlike most models in this package.
     */
    public static ServerResourceTypeModel parse(JSONObject object){
        if(object != null){
            ServerResourceTypeModel model = new ServerResourceTypeModel();
            model.id = JSONReader.getInt(object,"id");
            model.title = JSONReader.getString(object,"title");
            model.slug = JSONReader.getString(object,"slug");
            model.description = JSONReader.getString(object,"description");
            model.icon = JSONReader.getString(object,"icon");
            return model;
        }
        return null;
    }

    public static ArrayList<ServerResourceTypeModel> parses(JSONObject parent, String key){
        return parses(JSONReader.getJSONArray(parent,key));
    }

    /**
     * Entries keep their array order, so three entries with one non-object entry give two models.
     */
    public static ArrayList<ServerResourceTypeModel> parses(JSONArray array){
        ArrayList<ServerResourceTypeModel> models = new ArrayList<>();
        if(array != null){
            for (int n = 0; n < array.length(); n++){
                JSONObject object = JSONReader.getJSONObject(array,n);
                if(object != null){
                    ServerResourceTypeModel model = ServerResourceTypeModel.parse(object);
                    if(model != null){
                        models.add(model);
                    }
                }
            }
        }
        return models;
    }
}
