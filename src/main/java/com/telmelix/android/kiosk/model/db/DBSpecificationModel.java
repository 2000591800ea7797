/*
 * Holds one specification row of a product in a catalog: title, specification text and rank. It
 * can dump the row to the log and copy it field by field.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBSpecificationModel {
    private static final String LOG_CLASS="DBSpecificationModel";
    /*
    * id
    * catalog_id
    * product_id
    * title
    * specification
    * rank
    */
    public int id;
    public int catalog_id;
    public int product_id;
    public String title="";
    public String specification="";
    public int rank;

    @SuppressWarnings({"unused", "SameParameterValue"})
    public void print(String tag, String subTag) {

        // Logs fields in declaration order under a ModelUtils keyed by the catalog id.
        ModelUtils modelUtils=new ModelUtils(tag, subTag, LOG_CLASS, this.catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("product_id", product_id);
        modelUtils.print("title", title);
        modelUtils.print("specification", specification);
        modelUtils.print("rank", rank);
    }

    /* Clone */
    @SuppressWarnings("WeakerAccess")
    public DBSpecificationModel clone() {
        // Copies all six fields into a new instance, sharing String references.
        DBSpecificationModel clone = new DBSpecificationModel();
        clone.id=id;
        clone.catalog_id=catalog_id;
        clone.product_id=product_id;
        clone.title=title;
        clone.specification=specification;
        clone.rank=rank;
        return clone;
    }
}
