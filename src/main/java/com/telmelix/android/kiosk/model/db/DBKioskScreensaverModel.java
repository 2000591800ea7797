/*
 * Plain record for a kiosk screensaver: ids, a title, an enabled_at string and a config string.
 * clone makes a field-by-field copy, and print hands each field and its name to ModelUtils,
 * labelled by catalog_id.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBKioskScreensaverModel {
    private static final String LOG_CLASS = "DBKioskScreensaverModel";

    public int id;
    public int catalog_id;

    public String title = "";
    public String enabled_at = "";

    public String config = "";

    /**
     * Copies all five fields into a new object. Strings are shared, which is harmless because Java
     * strings are immutable.
     */
    public DBKioskScreensaverModel clone(){
        DBKioskScreensaverModel new_object = new DBKioskScreensaverModel();
        new_object.id = id;
        new_object.catalog_id = catalog_id;

        new_object.title = title;
        new_object.enabled_at = enabled_at;

        new_object.config = config;

        return new_object;
    }

    public void print(String tag, String title){
        ModelUtils utils = new ModelUtils(tag, title, LOG_CLASS, catalog_id);

        utils.print("id", id);
        utils.print("catalog_id", catalog_id);

        // The title parameter shadows the field, so this.title is needed to print the stored
        // value.
        utils.print("title", this.title);
        utils.print("enabled_at", enabled_at);

        utils.print("config", config);
    }
}
