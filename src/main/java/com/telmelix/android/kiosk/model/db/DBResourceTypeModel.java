/*
 * Holds one resource type row (id, title, slug, description, icon), which it can dump to the log
 * and copy field by field.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBResourceTypeModel {
    private static final String LOG_CLASS="DBResourceTypeModel";

    /*
    * id
    * title
    * slug
    * description
    * icon
    * */
    public int id;
    public String title="";
    public String slug="";
    public String description="";
    public String icon="";

    /**
     * ModelUtils receives LOG_CLASS as both its third and fourth arguments; this class has no
     * catalog_id field to pass.
     */
    @SuppressWarnings({"unused", "SameParameterValue"})
    public void print(String tag, String subTag) {

        ModelUtils modelUtils=new ModelUtils(tag, subTag, LOG_CLASS, LOG_CLASS);
        modelUtils.print("id", id);
        modelUtils.print("title", title);
        modelUtils.print("slug", slug);
        modelUtils.print("description", description);
        modelUtils.print("icon", icon);
    }

    /* Clone */
    @SuppressWarnings("WeakerAccess")
    public DBResourceTypeModel clone() {
        // Copies all five fields into a new instance, sharing String references.
        DBResourceTypeModel clone = new DBResourceTypeModel();
        clone.id=id;
        clone.title=title;
        clone.slug=slug;
        clone.description=description;
        clone.icon=icon;
        return clone;
    }
}
