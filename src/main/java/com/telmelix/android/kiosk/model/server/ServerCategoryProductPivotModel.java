/*
 * Records which product belongs to which category within a catalog. Only category_id and
 * product_id are read from each JSON element. catalog_id comes from the caller and is the same for
 * every pivot in one parses call. getDBModel copies the three ids into a new
 * DBCategoryProductPivotModel.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBCategoryProductPivotModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerCategoryProductPivotModel{

    public int catalog_id;
    public int category_id;
    public int product_id;

    public ServerCategoryProductPivotModel(){
    }

    public DBCategoryProductPivotModel getDBModel(){
        DBCategoryProductPivotModel localModel = new DBCategoryProductPivotModel();
        localModel.catalog_id = catalog_id;
        localModel.category_id = category_id;
        localModel.product_id = product_id;
        return localModel;
    }

    public static ArrayList<ServerCategoryProductPivotModel> parses(JSONObject jsonObject, String key,
                                                                    int catalogId){
        return parses(JSONReader.getJSONArray(jsonObject, key), catalogId);
    }

    /**
     * Returns an empty list, never null, for a null array. Elements that give null are skipped, so
     * the result can be shorter than the array.
     */
    public static ArrayList<ServerCategoryProductPivotModel> parses(JSONArray jsonArray,
                                                                    int catalogId){
        ArrayList<ServerCategoryProductPivotModel> arrayList = new ArrayList<>();
        if(jsonArray != null){
            for(int i = 0 ; i < jsonArray.length() ; i++){
                JSONObject jsonObject1 = JSONReader.getJSONObject(jsonArray, i);
                if(jsonObject1 != null) {
                    ServerCategoryProductPivotModel parse = parse(jsonObject1, catalogId);
                    if(parse != null){
                        arrayList.add(parse);
                    }
                }
            }
        }
        return arrayList;
    }

    public static ServerCategoryProductPivotModel parse(JSONObject jsonObject, String key,
                                                  int catalogId){
        return parse(JSONReader.getJSONObject(jsonObject, key), catalogId);
    }

    /**
     * Returns null only when jsonObject is null. For example, catalogId 12 with
     * {"category_id":3,"product_id":40} gives a pivot of catalog 12, category 3 and product 40.
     */
    public static ServerCategoryProductPivotModel parse(JSONObject jsonObject, int catalogId){
        ServerCategoryProductPivotModel object = null;
        if(jsonObject != null){
            object = new ServerCategoryProductPivotModel();
            object.catalog_id = catalogId;
            object.category_id = JSONReader.getInt(jsonObject, "category_id");
            object.product_id = JSONReader.getInt(jsonObject, "product_id");
        }
        return object;
    }
}
