/*
 * Holds one script response row with the same seven fields as the script log model: three ids plus
 * session, group, status and response text.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBScriptResponseModel {
    private static final String LOG_CLASS="DBScriptResponseModel";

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

    @SuppressWarnings("SameParameterValue")
    public void print(String tag, String subTag) {
        // Logs the ids first, then the text fields, under a ModelUtils keyed by the catalog id.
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
    public DBScriptResponseModel clone() {
        // Copies all seven fields into a new instance, sharing String references.
        DBScriptResponseModel clone = new DBScriptResponseModel();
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
