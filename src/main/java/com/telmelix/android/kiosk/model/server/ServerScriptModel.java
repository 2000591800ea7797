/*
 * Reads script objects from the server's JSON into ServerScriptModel and copies them into
 * DBScriptModel. Each script carries its own catalog id, rank, publish time, code string, slug,
 * hash key, config and two flags. The keyed overloads look up the object or array and pass it to
 * the matching overload. parse returns null for a null object, and the list overloads skip such
 * entries and never return null.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBScriptModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerScriptModel {
    public int id, catalog_id, rank;
    public String published_at, title, code, slug, hash_key, config;
    /**
     * Both flags use the two-argument getBoolean, with no explicit fallback.
     */
    public boolean is_available_for_kiosk, is_online;

    public ServerScriptModel(){

    }

    /**
     * Copies every field. slug and hash_key are assigned in the opposite order from parse, which
     * has no effect.
     */
    public DBScriptModel getDBModel(){
        DBScriptModel model = new DBScriptModel();
        model.id = id;
        model.published_at = published_at;
        model.catalog_id = catalog_id;
        model.rank = rank;
        model.title = title;
        model.code = code;
        model.is_available_for_kiosk = is_available_for_kiosk;
        model.is_online = is_online;
        model.slug = slug;
        model.hash_key = hash_key;
        model.config = config;
        return model;
    }

    public static ArrayList<ServerScriptModel> parses(JSONObject parent, String key){
        return parses(JSONReader.getJSONArray(parent,key));
    }

    /**
     * A null array gives an empty list, and array order is kept.
     */
    public static ArrayList<ServerScriptModel> parses(JSONArray array){
        ArrayList<ServerScriptModel> models = new ArrayList<>();
        if(array != null){
            for(int n = 0; n < array.length(); n++){
                JSONObject object = JSONReader.getJSONObject(array,n);
                if(object != null){
                    ServerScriptModel model = parse(object);
                    if(model != null)
                        models.add(model);
                }
            }
        }
        return models;
    }

    public static ServerScriptModel parse(JSONObject parent, String key){
        return parse(JSONReader.getJSONObject(parent,key));
    }

    /**
     * catalog_id comes from the JSON object here, whereas ServerScriptPivotModel takes it from its
     * caller.
     */
    public static ServerScriptModel parse(JSONObject object){
        if(object != null){
            ServerScriptModel model = new ServerScriptModel();
            model.id = JSONReader.getInt(object,"id");
            model.published_at = JSONReader.getString(object,"published_at");
            model.catalog_id = JSONReader.getInt(object,"catalog_id");
            model.rank = JSONReader.getInt(object,"rank");
            model.title = JSONReader.getString(object,"title");
            // code is kept as the raw string from the JSON; nothing here runs or checks it.
            model.code = JSONReader.getString(object,"code");
            model.is_available_for_kiosk = JSONReader.getBoolean(object,"is_available_for_kiosk");
            model.is_online = JSONReader.getBoolean(object,"is_online");
            model.hash_key = JSONReader.getString(object,"hash_key");
            model.slug = JSONReader.getString(object,"slug");
            model.config = JSONReader.getString(object,"config");

            return model;
        }
        return null;
    }
}
