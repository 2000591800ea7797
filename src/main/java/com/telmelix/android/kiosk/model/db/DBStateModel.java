/*
 * Holds one state row (id, country id, title) with a log dump and a field-by-field copy.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBStateModel {
    private static final String LOG_CLASS="DBStateModel";
    /*
    * id
    * country_id
    * title ""
    */
    public int id;
    public int country_id;
    public String title="";

    @SuppressWarnings({"unused", "SameParameterValue"})
    public void print(String tag, String subTag) {
        // The fourth ModelUtils argument is built from the id, so id 5 gives "STATE_ID[5]". The
        // logged names carry a trailing space.
        ModelUtils modelUtils=new ModelUtils(tag, subTag, LOG_CLASS, "STATE_ID[" + id + "]");
        modelUtils.print("id ", id);
        modelUtils.print("country_id ", country_id);
        modelUtils.print("title ", title);
    }

    /* Clone */
    @SuppressWarnings("WeakerAccess")
    public DBStateModel clone() {
        // Copies all three fields into a new instance.
        DBStateModel clone = new DBStateModel();
        clone.id=id;
        clone.country_id=country_id;
        clone.title=title;
        return clone;
    }
}
