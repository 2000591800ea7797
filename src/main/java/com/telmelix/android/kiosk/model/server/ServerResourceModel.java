/*
 * Converts resource objects from the server's JSON into ServerResourceModel, then into
 * DBResourceModel. parse fills each field from the key of the same name, except catalog_id, which
 * the caller supplies. The URL is kept twice: whole in url, and split into scheme, user, password,
 * host, port, path, query and fragment strings. getDBModel copies every one of these. The array
 * overloads skip entries that give no object and return an empty list for a null array.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBResourceModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerResourceModel {
    /**
     * catalog_id comes from the parse argument; the other ints come from the JSON.
     */
    public int id, catalog_id, creator_user_id, product_id, resource_type_id, rank;
    public boolean is_url_action_external, is_available_for_kiosk, is_printable;
    /**
     * url_port is a String like the other URL parts, so no number parsing happens here.
     */
    public String created_at, hash_id, title, url, url_scheme, url_user, url_pass, url_host, url_port, url_path, url_query, url_fragment, config, button;

    public ServerResourceModel(){

    }

    /**
     * Copies every field with no conversion, so a field added to this class must be added here as
     * well to reach the DB model.
     */
    public DBResourceModel getDBModel(){
        DBResourceModel model = new DBResourceModel();
        model.id = id;
        model.catalog_id = catalog_id;
        model.created_at = created_at;
        model.creator_user_id = creator_user_id;
        model.product_id = product_id;
        model.resource_type_id = resource_type_id;
        model.hash_id = hash_id;
        model.is_url_action_external = is_url_action_external;
        model.rank = rank;
        model.title = title;
        model.url = url;
        model.url_scheme = url_scheme;
        model.url_user = url_user;
        model.url_pass = url_pass;
        model.url_host = url_host;
        model.url_port = url_port;
        model.url_path = url_path;
        model.url_query = url_query;
        model.url_fragment = url_fragment;
        model.is_available_for_kiosk = is_available_for_kiosk;
        model.is_printable = is_printable;
        model.config = config;
        model.button = button;
        return model;
    }

    public static ServerResourceModel parse(JSONObject parent, String key, int catalog_id){
        return parse(JSONReader.getJSONObject(parent,key), catalog_id);
    }

    /**
     * Returns null for a null object, and the list parser below drops such results.
     */
    public static ServerResourceModel parse(JSONObject object, int catalog_id){
        if(object != null){
            ServerResourceModel model = new ServerResourceModel();
            model.id = JSONReader.getInt(object,"id");
            model.catalog_id = catalog_id;
            model.created_at = JSONReader.getString(object,"created_at");
            model.creator_user_id = JSONReader.getInt(object,"creator_user_id");
            model.product_id = JSONReader.getInt(object,"product_id");
            model.resource_type_id = JSONReader.getInt(object,"resource_type_id");
            model.hash_id = JSONReader.getString(object,"hash_id");
            // Only this flag passes an explicit fallback, false. is_available_for_kiosk and
            // is_printable use the two-argument getBoolean.
            model.is_url_action_external = JSONReader.getBoolean(object,"is_url_action_external", false);
            model.rank = JSONReader.getInt(object,"rank");
            model.title = JSONReader.getString(object,"title");
            model.url = JSONReader.getString(object,"url");
            model.url_scheme = JSONReader.getString(object,"url_scheme");
            model.url_user = JSONReader.getString(object,"url_user");
            model.url_pass = JSONReader.getString(object,"url_pass");
            model.url_host = JSONReader.getString(object,"url_host");
            model.url_port = JSONReader.getString(object,"url_port");
            model.url_path = JSONReader.getString(object,"url_path");
            model.url_query = JSONReader.getString(object,"url_query");
            model.url_fragment = JSONReader.getString(object,"url_fragment");
            model.is_available_for_kiosk = JSONReader.getBoolean(object,"is_available_for_kiosk");
            model.is_printable = JSONReader.getBoolean(object,"is_printable");
            model.config = JSONReader.getString(object,"config");
            model.button = JSONReader.getString(object,"button");
            return model;
        }
        return null;
    }

    public static ArrayList<ServerResourceModel> parses(JSONObject parent, String key, int catalog_id){
        return parses(JSONReader.getJSONArray(parent,key), catalog_id);
    }

    /**
     * Entries keep their array order, and each is tagged with the same catalog_id.
     */
    public static ArrayList<ServerResourceModel> parses(JSONArray array, int catalog_id){
        ArrayList<ServerResourceModel> models = new ArrayList<>();
        if(array != null){
            for (int n = 0; n < array.length(); n++){
                JSONObject object = JSONReader.getJSONObject(array,n);
                if(object != null){
                    ServerResourceModel model = ServerResourceModel.parse(object, catalog_id);
                    if(model != null){
                        models.add(model);
                    }
                }
            }
        }
        return models;
    }
}
