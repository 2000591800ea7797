/*
 * Parses map facilities, each with its published points, from server JSON and converts a facility
 * into a DBMapFacilityModel. parses loops over an array and hands each object entry to parse.
 * parse fills the scalar fields, then reads the "published_map_facility_points" array through
 * ServerMapFacilityPointModel.parses, passing the facility's catalog_id so that each point
 * inherits it. getDBModel copies only the scalar fields, and the points list stays on this object.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerMapFacilityModel {

    public int id;

    public String created_at;
    public String updated_at;

    public int creator_user_id;

    public int catalog_id;
    public String title;

    public String published_at;
    public int rank;

    /**
     * Stored as the raw string from the JSON and copied unchanged into the database model.
     */
    public String map_facility_logo;
    public String config;

    /**
     * Built from the "published_map_facility_points" key; never null after parse.
     */
    public ArrayList<ServerMapFacilityPointModel> published_map_facility_points;

    public static ArrayList<ServerMapFacilityModel> parses(JSONObject jsonObject, String name) {
        return parses(JSONReader.getJSONArray(jsonObject, name));
    }

    /**
     * Returns an empty list for a null array and drops entries that yield no JSONObject.
     */
    public static ArrayList<ServerMapFacilityModel> parses(JSONArray jsonArray) {
        ArrayList<ServerMapFacilityModel> serverMapFacilityModels = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (jsonObject != null) {
                    ServerMapFacilityModel serverMapFacilityModel = ServerMapFacilityModel.parse(jsonObject);
                    if (serverMapFacilityModel != null) {
                        serverMapFacilityModels.add(serverMapFacilityModel);
                    }
                }
            }
        }

        return serverMapFacilityModels;
    }

    public static ServerMapFacilityModel parse(JSONObject jsonObject, String name) {
        return parse(JSONReader.getJSONObject(jsonObject, name));
    }

    public static ServerMapFacilityModel parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            ServerMapFacilityModel model = new ServerMapFacilityModel();

            model.id = JSONReader.getInt(jsonObject, "id");
            model.created_at = JSONReader.getString(jsonObject, "created_at");
            model.updated_at = JSONReader.getString(jsonObject, "updated_at");
            model.creator_user_id = JSONReader.getInt(jsonObject, "creator_user_id");
            model.catalog_id = JSONReader.getInt(jsonObject, "catalog_id");
            model.title = JSONReader.getString(jsonObject, "title");
            model.published_at = JSONReader.getString(jsonObject, "published_at");
            model.rank = JSONReader.getInt(jsonObject, "rank");
            model.map_facility_logo = JSONReader.getString(jsonObject, "map_facility_logo");
            model.config = JSONReader.getString(jsonObject, "config");

            // Runs after catalog_id is read so that the points receive it. Example: a facility
            // with catalog_id 4 yields points whose catalog_id is 4, even if their own JSON holds
            // a different value.
            model.published_map_facility_points = ServerMapFacilityPointModel.parses(jsonObject, "published_map_facility_points", model.catalog_id);
            return model;
        }

        return null;
    }

    public DBMapFacilityModel getDBModel() {
        DBMapFacilityModel model = new DBMapFacilityModel();
        model.id = id;
        model.created_at = created_at;
        model.updated_at = updated_at;
        model.creator_user_id = creator_user_id;
        model.catalog_id = catalog_id;
        model.title = title;
        model.published_at = published_at;
        model.rank = rank;
        model.map_facility_logo = map_facility_logo;
        model.config = config;
        return model;
    }
}
