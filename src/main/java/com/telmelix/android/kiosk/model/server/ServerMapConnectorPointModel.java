/*
 * Parses the points of a map connector from server JSON and converts each one into a
 * DBMapConnectorPointModel. parses walks an array and hands each object entry to parse together
 * with catalog_id and map_connector_type_id, which come from the caller rather than from the point
 * JSON; ServerMapConnectorModel supplies its own values for both. The overloads that take a name
 * first fetch the array or object under that key and then delegate. getDBModel copies all twelve
 * fields, including the two direction flags.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBMapConnectorPointModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerMapConnectorPointModel {

    public int id;

    /**
     * Set from the caller's argument, not from JSON.
     */
    public int catalog_id;

    // Timestamp
    public String created_at;
    // Timestamp
    public String updated_at;

    public int creator_user_id;

    /**
     * Also supplied by the caller, while map_connector_id next to it is read from the point's own
     * JSON.
     */
    public int map_connector_type_id;
    public int map_connector_id;
    public int map_point_id;

    /**
     * These are two separate flags rather than one direction value, so a point can be marked for
     * both directions or for neither.
     */
    public boolean is_map_to_connector_track;
    public boolean is_connector_to_map_track;

    public int rank;
    public String config;

    public DBMapConnectorPointModel getDBModel() {
        DBMapConnectorPointModel model = new DBMapConnectorPointModel();
        model.id = id;
        model.catalog_id = catalog_id;
        model.created_at = created_at;
        model.updated_at = updated_at;
        model.creator_user_id = creator_user_id;
        model.map_connector_type_id = map_connector_type_id;
        model.map_connector_id = map_connector_id;
        model.map_point_id = map_point_id;

        model.is_map_to_connector_track = is_map_to_connector_track;
        model.is_connector_to_map_track = is_connector_to_map_track;

        model.rank = rank;
        model.config = config;
        return model;
    }

    public static ArrayList<ServerMapConnectorPointModel> parses(JSONObject jsonObject, String name, int catalog_id, int map_connector_type_id) {
        return parses(JSONReader.getJSONArray(jsonObject, name), catalog_id, map_connector_type_id);
    }

    /**
     * A null jsonArray gives an empty list, and the same catalog_id and map_connector_type_id are
     * applied to every parsed point.
     */
    public static ArrayList<ServerMapConnectorPointModel> parses(JSONArray jsonArray, int catalog_id, int map_connector_type_id) {
        ArrayList<ServerMapConnectorPointModel> serverMapConnectorPointModels = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (jsonObject != null) {
                    ServerMapConnectorPointModel serverMapConnectorPointModel = ServerMapConnectorPointModel.parse(jsonObject, catalog_id, map_connector_type_id);
                    if (serverMapConnectorPointModel != null) {
                        serverMapConnectorPointModels.add(serverMapConnectorPointModel);
                    }
                }
            }
        }

        return serverMapConnectorPointModels;
    }

    public static ServerMapConnectorPointModel parse(JSONObject jsonObject, String name, int catalog_id, int map_connector_type_id) {
        return parse(JSONReader.getJSONObject(jsonObject, name), catalog_id, map_connector_type_id );
    }

    /**
     * Returns null only for a null jsonObject; otherwise a model is built even when keys are
     * absent, holding whatever values JSONReader returns for them.
     */
    public static ServerMapConnectorPointModel parse(JSONObject jsonObject, int catalog_id, int map_connector_type_id) {
        if (jsonObject != null) {
            ServerMapConnectorPointModel model = new ServerMapConnectorPointModel();

            model.id = JSONReader.getInt(jsonObject, "id");
            model.catalog_id = catalog_id;
            model.created_at = JSONReader.getString(jsonObject, "created_at");
            model.updated_at = JSONReader.getString(jsonObject, "updated_at");
            model.creator_user_id = JSONReader.getInt(jsonObject, "creator_user_id");
            model.map_connector_type_id = map_connector_type_id;
            model.map_connector_id = JSONReader.getInt(jsonObject, "map_connector_id");
            model.map_point_id = JSONReader.getInt(jsonObject, "map_point_id");

            // Each flag is read from its own key with JSONReader.getBoolean.
            model.is_map_to_connector_track = JSONReader.getBoolean(jsonObject, "is_map_to_connector_track");
            model.is_connector_to_map_track = JSONReader.getBoolean(jsonObject, "is_connector_to_map_track");

            model.rank = JSONReader.getInt(jsonObject, "rank");
            model.config = JSONReader.getString(jsonObject, "config");
            return model;
        }

        return null;
    }
}
