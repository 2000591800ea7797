/*
 * Record linking a map connector and a map point, with a type id, rank, config and two separate
 * direction flags. clone copies every field, and print hands each field and its name to
 * ModelUtils, labelled by catalog_id.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBMapConnectorPointModel {
    private static final String LOG_CLASS = "DBMapConnectorPointModel";

    public int id;
    public int catalog_id;
    public String created_at = "";
    public String updated_at = "";

    public int creator_user_id;

    public int map_connector_type_id;
    public int map_connector_id;
    public int map_point_id;
    /**
     * The two flags are stored independently, so both, either or neither may be true; nothing in
     * this class ties them together.
     */
    public boolean is_map_to_connector_track;
    public boolean is_connector_to_map_track;

    public int rank;

    public String config = "";

    public DBMapConnectorPointModel(){

    }

    /**
     * Shallow copy: every field is an int, a boolean or an immutable string, so the clone shares
     * no mutable state with the original.
     */
    public DBMapConnectorPointModel clone(){
        DBMapConnectorPointModel new_object = new DBMapConnectorPointModel();
        new_object.id = id;
        new_object.catalog_id = catalog_id;
        new_object.created_at = created_at;
        new_object.updated_at = updated_at;

        new_object.creator_user_id = creator_user_id;
        new_object.map_connector_type_id = map_connector_type_id;
        new_object.map_connector_id = map_connector_id;
        new_object.map_point_id = map_point_id;
        new_object.is_map_to_connector_track = is_map_to_connector_track;
        new_object.is_connector_to_map_track = is_connector_to_map_track;

        new_object.rank = rank;

        new_object.config = config;

        return new_object;
    }

    /**
     * catalog_id is passed to ModelUtils as the label and is also printed as a field below.
     */
    public void print(String tag, String title){
        ModelUtils utils = new ModelUtils(tag, title, LOG_CLASS, catalog_id);

        utils.print("id", id);
        utils.print("catalog_id", catalog_id);
        utils.print("created_at", created_at);
        utils.print("updated_at", updated_at);

        utils.print("creator_user_id", creator_user_id);

        utils.print("map_connector_type_id", map_connector_type_id);
        utils.print("map_connector_id", map_connector_id);
        utils.print("map_point_id", map_point_id);
        utils.print("is_map_to_connector_track", is_map_to_connector_track);
        utils.print("is_connector_to_map_track", is_connector_to_map_track);
        utils.print("rank", rank);

        utils.print("config", config);
    }
}
