/*
 * Reads product-to-script pairs from the server's JSON into ServerScriptPivotModel and copies them
 * into DBScriptPivotModel. Only the two ids come from each entry; the catalog id is passed in by
 * the caller and stamped on every pair. The array overloads skip entries that give no object and
 * return an empty list for a null array.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBScriptPivotModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerScriptPivotModel {
    public int product_id, catalog_id, script_id;

    public ServerScriptPivotModel(){

    }

    public DBScriptPivotModel getDBModel(){
        DBScriptPivotModel model = new DBScriptPivotModel();
        model.product_id = product_id;
        model.catalog_id = catalog_id;
        model.script_id = script_id;
        return model;
    }

    public static ArrayList<ServerScriptPivotModel> parses(JSONObject parent, String key, int catalog_id){
        return parses(JSONReader.getJSONArray(parent,key),catalog_id);
    }

    /**
     * catalog_id goes unchanged to each entry's parse, and array order is kept.
     */
    public static ArrayList<ServerScriptPivotModel> parses(JSONArray array, int catalog_id){
        ArrayList<ServerScriptPivotModel> models = new ArrayList<>();
        if(array != null){
            for (int n = 0; n < array.length(); n++){
                JSONObject object = JSONReader.getJSONObject(array,n);
                if(object != null){
                    ServerScriptPivotModel model = ServerScriptPivotModel.parse(object, catalog_id);
                    if(model != null){
                        models.add(model);
                    }
                }
            }
        }
        return models;
    }

    public static ServerScriptPivotModel parse(JSONObject parent, String key, int catalog_id){
        return parse(JSONReader.getJSONObject(parent,key),catalog_id);
    }

    /**
     * Only product_id and script_id come from the JSON. catalog_id is the argument, so a pivot
     * list parsed by ServerProductModel carries that product's catalog id.
     */
    public static ServerScriptPivotModel parse(JSONObject object, int catalog_id){
        if(object != null){
            ServerScriptPivotModel model = new ServerScriptPivotModel();
            model.product_id = JSONReader.getInt(object,"product_id");
            model.catalog_id = catalog_id;
            model.script_id = JSONReader.getInt(object,"script_id");
            return model;
        }
        return null;
    }
}
