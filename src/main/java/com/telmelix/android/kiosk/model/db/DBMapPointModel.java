/*
 * Record for a single point on a map: the owning map id, integer x and y, a hash id and a config
 * string. clone makes a field-by-field copy, and print hands each field and its name to
 * ModelUtils, labelled by catalog_id.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBMapPointModel {
    private static final String LOG_CLASS = "DBMapPointModel";

    public int id;
    public int catalog_id;

    public String created_at = "";
    public String updated_at = "";
    public String hash_id = "";

    public int creator_user_id;

    public int map_id;
    /**
     * The coordinates are ints, so positions are held as whole units.
     */
    public int map_x;
    public int map_y;

    public String config = "";

    public DBMapPointModel(){

    }

    /**
     * Every field is copied by value or shares an immutable string, so the clone can be changed
     * freely without affecting the original.
     */
    public DBMapPointModel clone(){
        DBMapPointModel new_object = new DBMapPointModel();
        new_object.id = id;

        new_object.catalog_id = catalog_id;

        new_object.created_at = created_at;
        new_object.updated_at = updated_at;
        new_object.hash_id = hash_id;

        new_object.creator_user_id = creator_user_id;

        new_object.map_id = map_id;
        new_object.map_x = map_x;
        new_object.map_y = map_y;

        new_object.config = config;

        return new_object;
    }

    public void print(String tag, String title){
        ModelUtils utils = new ModelUtils(tag, title, LOG_CLASS, catalog_id);

        utils.print("id", id);
        utils.print("catalog_id", catalog_id);

        utils.print("created_at", created_at);
        utils.print("updated_at", updated_at);
        utils.print("hash_id", hash_id);

        utils.print("creator_user_id", creator_user_id);

        utils.print("map_id", map_id);
        utils.print("map_x", map_x);
        utils.print("map_y", map_y);

        utils.print("config", config);
    }
}
