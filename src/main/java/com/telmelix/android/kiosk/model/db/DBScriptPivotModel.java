/*
 * Holds a product id, catalog id and script id together, with a log dump keyed by catalog id and a
 * field-by-field copy.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBScriptPivotModel {
    private static final String LOG_CLASS="DBScriptPivotModel";
    /*
    * product_id
    * catalog_id
    * script_id
    */
    public int product_id;
    public int catalog_id;
    public int script_id;

    @SuppressWarnings({"unused", "SameParameterValue"})
    public void print(String tag, String subTag) {
        ModelUtils modelUtils=new ModelUtils(tag, subTag, LOG_CLASS, this.catalog_id);
        modelUtils.print("product_id", product_id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("script_id", script_id);
    }

    /* Clone */
    @SuppressWarnings("WeakerAccess")
    public DBScriptPivotModel clone() {
        // Copies all three ids into a new instance.
        DBScriptPivotModel clone = new DBScriptPivotModel();
        clone.product_id=product_id;
        clone.catalog_id=catalog_id;
        clone.script_id=script_id;
        return clone;
    }
}
