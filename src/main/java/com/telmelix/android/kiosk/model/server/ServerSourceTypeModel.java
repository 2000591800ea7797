/*
 * Reads one source type object, an id with a title and description, from the server's JSON; unlike
 * the other models here, it has no DB conversion and no list parser.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ServerSourceTypeModel {
    public int id;
    public String title, description;

    public ServerSourceTypeModel(){

    }

    public static ServerSourceTypeModel parse(JSONObject parent, String key){
        return parse(JSONReader.getJSONObject(parent,key));
    }

    /**
     * Returns null when the object is null, so callers must check the result.
     */
    public static ServerSourceTypeModel parse(JSONObject object){
        if(object != null){
            ServerSourceTypeModel model = new ServerSourceTypeModel();
            model.id = JSONReader.getInt(object,"id");
            model.title = JSONReader.getString(object,"title");
            model.description = JSONReader.getString(object,"description");
            return model;
        }
        return null;
    }
}
