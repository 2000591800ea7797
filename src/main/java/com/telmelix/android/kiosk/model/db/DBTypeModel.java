/*
 * Holds one catalog-scoped type row (id, title, description, slug), with a log dump, a
 * field-by-field copy and a readable toString.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBTypeModel {
    private static final String LOG_CLASS="DBTypeModel";

    /*
    * id
    * catalog_id
    * title ""
    * description ""
    * slug ""
    */
    public int id;
    public int catalog_id;
    public String title="";
    public String description="";
    public String slug="";

    @SuppressWarnings("SameParameterValue")
    public void print(String tag, String subTag) {
        // Logs slug before description, which differs from the declaration order.
        ModelUtils modelUtils=new ModelUtils(tag, subTag, LOG_CLASS, this.catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("title", title);
        modelUtils.print("slug", slug);
        modelUtils.print("description", description);
    }

    /* Clone */
    @SuppressWarnings("WeakerAccess")
    public DBTypeModel clone() {
        // Copies all five fields into a new instance, sharing String references.
        DBTypeModel clone = new DBTypeModel();
        clone.id=id;
        clone.catalog_id=catalog_id;
        clone.title=title;
        clone.slug=slug;
        clone.description=description;
        return clone;
    }

    @Override
    public String toString() {
        // Quotes each text field in single quotes, so an empty title shows as title=''.
        return "DBTypeModel{" +
                "id=" + id +
                ", catalog_id=" + catalog_id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", slug='" + slug + '\'' +
                '}';
    }
}
