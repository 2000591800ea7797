/*
 * Record for a kiosk theme with title, code, design, rank and a KioskThemeGroupModel reference.
 * clone copies the scalar fields, and print sends them to ModelUtils under a label built from the
 * id.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.model.ui.KioskThemeGroupModel;

public class DBKioskThemeModel {
    private static final String LOG_CLASS = "DBKioskThemeModel";

    public int id;

    public String title = "";
    public String code = "";
    public String design = "";

    public int rank;

    public KioskThemeGroupModel group;

    public DBKioskThemeModel(){

    }

    /**
     * group is not assigned here, so a clone's group is null until something sets it.
     */
    public DBKioskThemeModel clone(){
        DBKioskThemeModel new_object = new DBKioskThemeModel();
        new_object.id = id;

        new_object.title = title;
        new_object.code = code;
        new_object.design = design;

        new_object.rank = rank;

        return new_object;
    }

    public void print(String tag, String title){
        // The label uses the id rather than catalog_id; for example, id 7 gives "STATE_ID[7]".
        ModelUtils utils = new ModelUtils(tag, title, LOG_CLASS, "STATE_ID["+id+"]");

        utils.print("id", id);
        utils.print("title", this.title);
        utils.print("code", code);
        utils.print("design", design);
        utils.print("rank", rank);
    }
}
