/*
 * Parses the points attached to a map facility from server JSON and converts each one into a
 * DBMapFacilityPointModel. parses walks an array and calls parse for each object entry with a
 * catalog_id from the caller; ServerMapFacilityModel fills that argument with the facility's own
 * value. parse reads every other field from the point's JSON, including map_facility_id and
 * map_point_id. getDBModel then copies all eleven fields one to one.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerMapFacilityPointModel {

    public int id;

    /**
     * Taken from the parse argument; any "catalog_id" key in the point JSON is not read.
     */
    public int catalog_id;

    public String created_at;
    public String updated_at;

    public int creator_user_id;

    /**
     * Read from the point JSON rather than supplied by the parent facility.
     */
    public int map_facility_id;
    public int map_point_id;

    public String title;
    public String published_at;
    public int rank;

    public String config;

    /**
     * Returns a fresh database model on each call.
     */
    public DBMapFacilityPointModel getDBModel() {
        DBMapFacilityPointModel model = new DBMapFacilityPointModel();
        model.id = id;
        model.catalog_id = catalog_id;
        model.created_at = created_at;
        model.updated_at = updated_at;
        model.creator_user_id = creator_user_id;
        model.map_facility_id = map_facility_id;
        model.map_point_id = map_point_id;
        model.title = title;
        model.published_at = published_at;
        model.rank = rank;
        model.config = config;
        return model;
    }

    public static ArrayList<ServerMapFacilityPointModel> parses(JSONObject jsonObject, String name, int catalog_id) {
        return parses(JSONReader.getJSONArray(jsonObject, name), catalog_id);
    }

    /**
     * The result is a new list, empty for a null array. Null entries and null parse results are
     * skipped, so the list can be shorter than the array.
     */
    public static ArrayList<ServerMapFacilityPointModel> parses(JSONArray jsonArray, int catalog_id) {
        ArrayList<ServerMapFacilityPointModel> serverMapFacilityPointModels = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (jsonObject != null) {
                    ServerMapFacilityPointModel serverMapFacilityModel = ServerMapFacilityPointModel.parse(jsonObject, catalog_id);
                    if (serverMapFacilityModel != null) {
                        serverMapFacilityPointModels.add(serverMapFacilityModel);
                    }
                }
            }
        }

        return serverMapFacilityPointModels;
    }

    public static ServerMapFacilityPointModel parse(JSONObject jsonObject, String name, int catalog_id) {
        return parse(JSONReader.getJSONObject(jsonObject, name), catalog_id);
    }

    /**
     * A null jsonObject gives null; any non-null object yields a model, whatever keys it holds.
     */
    public static ServerMapFacilityPointModel parse(JSONObject jsonObject, int catalog_id) {
        if (jsonObject != null) {
            ServerMapFacilityPointModel model = new ServerMapFacilityPointModel();

            model.id = JSONReader.getInt(jsonObject, "id");
            model.catalog_id = catalog_id;
            model.created_at = JSONReader.getString(jsonObject, "created_at");
            model.updated_at = JSONReader.getString(jsonObject, "updated_at");
            model.creator_user_id = JSONReader.getInt(jsonObject, "creator_user_id");
            model.map_facility_id = JSONReader.getInt(jsonObject, "map_facility_id");
            model.map_point_id = JSONReader.getInt(jsonObject, "map_point_id");
            model.title = JSONReader.getString(jsonObject, "title");
            model.published_at = JSONReader.getString(jsonObject, "published_at");
            model.rank = JSONReader.getInt(jsonObject, "rank");
            model.config = JSONReader.getString(jsonObject, "config");

            return model;
        }

        return null;
    }
}
