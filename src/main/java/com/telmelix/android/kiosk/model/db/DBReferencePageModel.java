/*
 * Holds one reference page row: ids for the catalog, the row itself, a reference group, a product
 * and a reference, plus a rank. It has no parsed config. clone copies all six int fields into a
 * new instance, and print logs each of them through ModelUtils tagged with catalog_id.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBReferencePageModel {
    private static final String LOG_CLASS = "DBReferencePageModel";

    public int catalog_id;
    public int id;
    public int reference_group_id;
    public int product_id;
    public int reference_id;
    public int rank;

    public DBReferencePageModel clone() {
        DBReferencePageModel model = new DBReferencePageModel();
        model.id = id;
        model.catalog_id = catalog_id;
        model.reference_group_id = reference_group_id;

        model.product_id = product_id;
        model.reference_id = reference_id;
        model.rank = rank;

        return model;
    }

    public void print(String tag, String message) {
        ModelUtils modelUtils = new ModelUtils(tag, message, LOG_CLASS, catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("reference_group_id", reference_group_id);

        modelUtils.print("product_id", product_id);
        modelUtils.print("reference_id", reference_id);
        modelUtils.print("rank", rank);
    }
}
