/*
 * Holds one script log row: numeric ids for the row, catalog and script, plus session, group,
 * status and response text. It can dump these to the log and copy them field by field.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBScriptLogModel {
    private static final String LOG_CLASS="DBScriptLogModel";

    /*
    * id
    * session
    * catalog_id
    * group
    * script_id
    * status
    * response
    */
    public int id, catalog_id, script_id;
    public String session="", group="", status="", response="";

    /**
     * Logs the three ids first, then the four text fields, under a ModelUtils keyed by the catalog
     * id.
     */
    @SuppressWarnings({"unused", "SameParameterValue"})
    public void print(String tag, String subTag) {

        ModelUtils modelUtils=new ModelUtils(tag, subTag, LOG_CLASS, this.catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("script_id", script_id);
        modelUtils.print("session", session);
        modelUtils.print("group", group);
        modelUtils.print("status", status);
        modelUtils.print("response", response);
    }

    /* Clone */
    @SuppressWarnings("WeakerAccess")
    public DBScriptLogModel clone() {
        // Copies all seven fields into a new instance; Strings are shared, not duplicated.
        DBScriptLogModel clone = new DBScriptLogModel();
        clone.id=id;
        clone.catalog_id=catalog_id;
        clone.script_id=script_id;
        clone.session=session;
        clone.group=group;
        clone.status=status;
        clone.response=response;
        return clone;
    }
}
