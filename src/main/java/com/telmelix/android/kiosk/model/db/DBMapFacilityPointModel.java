/*
 * Record tying a map facility to a map point, with title, publish time, rank and config. clone
 * gives an independent copy of every field, and print sends each field and its name to ModelUtils
 * under catalog_id.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;

public class DBMapFacilityPointModel implements ExpandableGridModel {
    private static final String LOG_CLASS = "DBMapFacilityPointModel";

    public int id;
    public int catalog_id;
    public String created_at = "";
    public String updated_at = "";

    public int creator_user_id;

    /**
     * These are ids only; the facility and point objects are not held or loaded here.
     */
    public int map_facility_id;
    public int map_point_id;

    public String title = "";
    public String published_at = "";

    public int rank;

    public String config = "";

    public DBMapFacilityPointModel(){

    }

    /**
     * Every field is a primitive or an immutable string, so changing the copy never changes the
     * original.
     */
    public DBMapFacilityPointModel clone(){
        DBMapFacilityPointModel new_object = new DBMapFacilityPointModel();
        new_object.id = id;
        new_object.catalog_id = catalog_id;
        new_object.created_at = created_at;
        new_object.updated_at = updated_at;

        new_object.creator_user_id = creator_user_id;
        new_object.map_facility_id = map_facility_id;
        new_object.map_point_id = map_point_id;
        new_object.title = title;
        new_object.published_at = published_at;

        new_object.rank = rank;

        new_object.config = config;

        return new_object;
    }

    public void print(String tag, String title){
        ModelUtils utils = new ModelUtils(tag, title, LOG_CLASS, catalog_id);

        utils.print("id", id);
        utils.print("catalog_id", catalog_id);
        utils.print("created_at", created_at);
        utils.print("updated_at", updated_at);

        utils.print("creator_user_id", creator_user_id);

        utils.print("map_facility_id", map_facility_id);
        utils.print("map_point_id", map_point_id);
        // this.title is the stored field; plain title here would be the method's parameter.
        utils.print("title", this.title);
        utils.print("published_at", published_at);

        utils.print("rank", rank);

        utils.print("config", config);
    }
}
