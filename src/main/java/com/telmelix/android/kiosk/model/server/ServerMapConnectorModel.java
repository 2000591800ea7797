/*
 * Parses map connectors, each with its list of connector points, from server JSON and converts a
 * connector into a DBMapConnectorModel. parses applies parse to each object in an array. parse
 * reads the scalar fields, then passes the connector's catalog_id and map_connector_type_id down
 * to ServerMapConnectorPointModel.parses for the "map_connector_points" array. The points stay on
 * this object, and getDBModel does not include them.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBMapConnectorModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerMapConnectorModel {

    public int id;
    // Timestamp
    public String created_at;
    // Timestamp
    public String updated_at;

    public int creator_user_id;

    public int catalog_id;
    public int map_connector_type_id;

    public String title;
    public String published_at;

    public int rank;
    public String config;

    /**
     * Never null after parse; it is empty when the JSON holds no usable point objects.
     */
    public ArrayList<ServerMapConnectorPointModel> map_connector_points;

    /**
     * Copies the ten scalar fields, so callers that store points must convert map_connector_points
     * separately.
     */
    public DBMapConnectorModel getDBModel() {
        DBMapConnectorModel model = new DBMapConnectorModel();
        model.id = id;
        model.created_at = created_at;
        model.updated_at = updated_at;
        model.creator_user_id = creator_user_id;
        model.catalog_id = catalog_id;
        model.map_connector_type_id = map_connector_type_id;
        model.title = title;
        model.published_at = published_at;
        model.rank = rank;
        model.config = config;
        return model;
    }

    public static ArrayList<ServerMapConnectorModel> parses(JSONObject jsonObject, String name) {
        return parses(JSONReader.getJSONArray(jsonObject, name));
    }

    /**
     * Returns a new list, possibly empty, and skips entries that yield neither a JSONObject nor a
     * parsed model.
     */
    public static ArrayList<ServerMapConnectorModel> parses(JSONArray jsonArray) {
        ArrayList<ServerMapConnectorModel> serverMapFacilityModels = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (jsonObject != null) {
                    ServerMapConnectorModel serverMapFacilityModel = ServerMapConnectorModel.parse(jsonObject);
                    if (serverMapFacilityModel != null) {
                        serverMapFacilityModels.add(serverMapFacilityModel);
                    }
                }
            }
        }

        return serverMapFacilityModels;
    }

    public static ServerMapConnectorModel parse(JSONObject jsonObject, String name) {
        return parse(JSONReader.getJSONObject(jsonObject, name));
    }

    public static ServerMapConnectorModel parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            ServerMapConnectorModel model = new ServerMapConnectorModel();

            model.id = JSONReader.getInt(jsonObject, "id");
            model.created_at = JSONReader.getString(jsonObject, "created_at");
            model.updated_at = JSONReader.getString(jsonObject, "updated_at");
            model.creator_user_id = JSONReader.getInt(jsonObject, "creator_user_id");
            model.catalog_id = JSONReader.getInt(jsonObject, "catalog_id");
            model.map_connector_type_id = JSONReader.getInt(jsonObject, "map_connector_type_id");
            model.title = JSONReader.getString(jsonObject, "title");
            model.published_at = JSONReader.getString(jsonObject, "published_at");
            model.rank = JSONReader.getInt(jsonObject, "rank");
            model.config = JSONReader.getString(jsonObject, "config");

            // This call must come after catalog_id and map_connector_type_id are read, because
            // their current values are passed as arguments. Example: catalog_id 7 and type 2 give
            // every point catalog_id 7 and type 2.
            model.map_connector_points = ServerMapConnectorPointModel.parses(jsonObject, "map_connector_points", model.catalog_id, model.map_connector_type_id);
            return model;

        }

        return null;
    }
}
