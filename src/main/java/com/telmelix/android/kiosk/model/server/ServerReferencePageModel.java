/*
 * Reads reference entries, each holding a reference group id, a product id and a reference id,
 * from the server's JSON and copies them into DBReferencePageModel. One class serves two kinds of
 * list: the caller names the JSON key that fills reference_id, so a single parser covers different
 * reference kinds. catalog_id is not read from the entry; it is passed down from the caller, as
 * ServerProductModel does with its own catalog id.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBReferencePageModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerReferencePageModel {
    /**
     * reference_id holds the value read under whichever key the caller names.
     */
    public int id, catalog_id, rank, reference_group_id, product_id, reference_id;

    public ServerReferencePageModel(){

    }

    public static ArrayList<ServerReferencePageModel> parses(JSONObject parent, String key, int catalog_id, String reference_key){
        return parses(JSONReader.getJSONArray(parent,key), catalog_id, reference_key);
    }

    /**
     * catalog_id and reference_key are passed unchanged to every entry. A null array gives an
     * empty list.
     */
    public static ArrayList<ServerReferencePageModel> parses(JSONArray array, int catalog_id, String reference_key){
        ArrayList<ServerReferencePageModel> models = new ArrayList<>();
        if(array != null){
            for(int n = 0; n < array.length(); n++){
                JSONObject object = JSONReader.getJSONObject(array,n);
                if(object != null){
                    ServerReferencePageModel model = parse(object, catalog_id, reference_key);
                    if(model != null)
                        models.add(model);
                }
            }
        }
        return models;
    }

    public static ServerReferencePageModel parse(JSONObject parent, String key, int catalog_id, String reference_key){
        return parse(JSONReader.getJSONObject(parent,key), catalog_id, reference_key);
    }

    public static ServerReferencePageModel parse(JSONObject object, int catalog_id, String reference_key){
        if(object != null){
            ServerReferencePageModel model = new ServerReferencePageModel();
            model.id = JSONReader.getInt(object,"id");
            // This comes from the argument, so every entry parsed in one call shares the caller's
            // catalog id.
            model.catalog_id = catalog_id;
            model.reference_group_id = JSONReader.getInt(object,"reference_group_id");
            model.product_id = JSONReader.getInt(object,"product_id");
            // With reference_key set to product_reference_id, an entry holding
            // product_reference_id 7 gives reference_id 7. A category_reference_id in that same
            // entry would be ignored.
            model.reference_id = JSONReader.getInt(object, reference_key);
            model.rank = JSONReader.getInt(object,"rank");
            return model;
        }
        return null;
    }

    /**
     * Copies all six ints one to one.
     */
    public DBReferencePageModel getDBModel(){
        DBReferencePageModel model = new DBReferencePageModel();
        model.id = id;
        model.catalog_id = catalog_id;
        model.reference_group_id = reference_group_id;
        model.product_id = product_id;
        model.reference_id = reference_id;
        model.rank = rank;
        return model;
    }
}
