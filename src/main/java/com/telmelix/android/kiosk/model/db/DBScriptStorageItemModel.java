/*
 * Holds one stored key and value tied to a catalog and a script, with a field-by-field copy and a
 * log dump.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBScriptStorageItemModel {
    private static final String LOG_CLASS="DBScriptStorageItemModel";
    /*
    * id
    * catalog_id
    * script_id
    * key
    * value
    */
    public int id;
    public int catalog_id;
    public int script_id;
    public String key="";
    public String value="";

    /* Clone */
    @SuppressWarnings("WeakerAccess")
    public DBScriptStorageItemModel clone() {
        // Copies all five fields into a new instance; key and value Strings are shared.
        DBScriptStorageItemModel clone = new DBScriptStorageItemModel();
        clone.id=id;
        clone.catalog_id=catalog_id;
        clone.script_id=script_id;
        clone.key=key;
        clone.value=value;
        return clone;
    }

    @SuppressWarnings({"unused", "SameParameterValue"})
    public void print(String tag, String subTag) {
        // ModelUtils receives LOG_CLASS as its fourth argument rather than catalog_id.
        ModelUtils modelUtils=new ModelUtils(tag, subTag, LOG_CLASS, LOG_CLASS);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("script_id", script_id);
        modelUtils.print("key", key);
        modelUtils.print("value", value);
    }
}
