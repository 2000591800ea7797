/*
 * Parses link records between an owning item and a video, with the owner's id key chosen by the
 * caller, so one class serves pivots of any owner type. The catalog id and id key pass unchanged
 * through the keyed and array overloads down to the single-object parse, then getDBModel copies
 * the three ids into a DBVideoPivotModel.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBVideoPivotModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerVideoPivotModel {

    public int catalog_id;

    public int owner_id;

    public int video_id;

    public static ServerVideoPivotModel parse(JSONObject json, String pivotKey, int catalog_id, String idKey) {
        return parse(JSONReader.getJSONObject(json, pivotKey), catalog_id, idKey);
    }

    /**
     * owner_id is read from the key named by idKey; with idKey "product_id",
     * {"product_id":7,"video_id":3} gives owner_id 7 and video_id 3, and catalog_id is the
     * argument.
     */
    public static ServerVideoPivotModel parse(JSONObject json, int catalog_id, String idKey) {
        if (json != null) {
            ServerVideoPivotModel model = new ServerVideoPivotModel();
            model.catalog_id = catalog_id;
            model.owner_id = JSONReader.getInt(json, idKey);
            model.video_id = JSONReader.getInt(json, "video_id");

            return model;
        }

        return null;
    }

    public static ArrayList<ServerVideoPivotModel> parses(JSONObject json, String videosPivotsKey, int catalog_id, String idKey) {
        return parses(JSONReader.getJSONArray(json, videosPivotsKey), catalog_id, idKey);
    }

    /**
     * A missing array yields an empty list; elements with no object are skipped.
     */
    public static ArrayList<ServerVideoPivotModel> parses(JSONArray jsonArray, int catalog_id, String idKey) {
        ArrayList<ServerVideoPivotModel> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject pivotObj = JSONReader.getJSONObject(jsonArray, i);
                if (pivotObj != null) {
                    ServerVideoPivotModel pivot = parse(pivotObj, catalog_id, idKey);
                    if (pivot != null) {
                        list.add(pivot);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Copies the three ids; idKey is not kept, so the owner kind is not recorded in the model.
     */
    public DBVideoPivotModel getDBModel() {
        DBVideoPivotModel m = new DBVideoPivotModel();
        m.catalog_id = catalog_id;
        m.owner_id = owner_id;
        m.video_id = video_id;

        return m;
    }
}
