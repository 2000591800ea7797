/*
 * Record for a map connector with audit times, creator, catalog, type id, title, publish time,
 * rank and config. clone copies every field into a new object, and print hands each field to
 * ModelUtils. getTitle returns the title after LocalizeStringUtils processing rather than the raw
 * field.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBMapConnectorModel {
    private static final String LOG_CLASS = "DBMapConnectorModel";

    public int id;

    public String created_at = "";
    public String updated_at = "";

    public int creator_user_id;
    public int catalog_id;

    public int map_connector_type_id;

    public String title = "";
    public String published_at = "";

    public int rank;

    public String config = "";

    /**
     * Builds the copy through the constructor, one field at a time, so a new field is carried over
     * only if it is also added here.
     */
    public DBMapConnectorModel clone(){
        DBMapConnectorModel new_object = new DBMapConnectorModel();
        new_object.id = id;

        new_object.created_at = created_at;
        new_object.updated_at = updated_at;

        new_object.creator_user_id = creator_user_id;
        new_object.catalog_id = catalog_id;

        new_object.map_connector_type_id = map_connector_type_id;

        new_object.title = title;
        new_object.published_at = published_at;

        new_object.rank = rank;

        new_object.config = config;

        return new_object;
    }

    /**
     * The title parameter shadows the field, so this.title is used for the stored value.
     */
    public void print(String tag, String title){
        ModelUtils utils = new ModelUtils(tag, title, LOG_CLASS, catalog_id);

        utils.print("id", id);

        utils.print("created_at", created_at);
        utils.print("updated_at", updated_at);

        utils.print("creator_user_id", creator_user_id);
        utils.print("catalog_id", catalog_id);

        utils.print("map_connector_type_id", map_connector_type_id);

        utils.print("title", this.title);
        utils.print("published_at", published_at);

        utils.print("rank", rank);

        utils.print("config", config);
    }

    /**
     * print shows the raw title; this accessor is the one that passes it through
     * getStringFromCustomStrings.
     */
    public String getTitle(){
        return LocalizeStringUtils.getStringFromCustomStrings(title);
    }
}
