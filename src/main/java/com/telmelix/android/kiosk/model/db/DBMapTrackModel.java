/*
 * Record for a map track from a start point id to an end point id, with a one-way flag, publish
 * time, rank and config. clone copies every field into a new object, and print hands each field
 * and its name to ModelUtils, labelled by catalog_id.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBMapTrackModel {
    private static final String LOG_CLASS = "DBMapTrackModel";

    public int id;

    public String created_at = "";
    public String updated_at = "";

    public int creator_user_id;
    public int catalog_id;

    /**
     * Only the ids are stored; the point records themselves are not kept here.
     */
    public int start_map_point_id;
    public int end_map_point_id;

    public String published_at = "";

    /**
     * false unless set, since a boolean field defaults to false.
     */
    public boolean is_oneway;

    public int rank;

    public String config = "";

    /**
     * A new field must be added here as well as to print, or copies will carry its default value.
     */
    public DBMapTrackModel clone(){
        DBMapTrackModel new_object = new DBMapTrackModel();
        new_object.id = id;

        new_object.created_at = created_at;
        new_object.updated_at = updated_at;

        new_object.creator_user_id = creator_user_id;
        new_object.catalog_id = catalog_id;

        new_object.start_map_point_id = start_map_point_id;
        new_object.end_map_point_id = end_map_point_id;

        new_object.published_at = published_at;

        new_object.is_oneway = is_oneway;

        new_object.rank = rank;

        new_object.config = config;

        return new_object;
    }

    public void print(String tag, String title){
        ModelUtils utils = new ModelUtils(tag, title, LOG_CLASS, catalog_id);

        utils.print("id", id);

        utils.print("created_at", created_at);
        utils.print("updated_at", updated_at);

        utils.print("creator_user_id", creator_user_id);
        utils.print("catalog_id", catalog_id);

        utils.print("start_map_point_id", start_map_point_id);
        utils.print("end_map_point_id", end_map_point_id);

        utils.print("published_at", published_at);

        utils.print("is_oneway", is_oneway);

        utils.print("rank", rank);

        utils.print("config", config);
    }
}
