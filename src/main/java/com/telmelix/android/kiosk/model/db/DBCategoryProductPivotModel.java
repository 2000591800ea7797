/*
 * Holds one row that links a category to a product within a catalog, and logs its four ids through
 * ModelUtils; print is its only behaviour.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBCategoryProductPivotModel {
    private static final String LOG_CLASS = "DBCategoryProductPivotModel";

    public int id;
    public int catalog_id;
    public int category_id;
    public int product_id;

    //@formatter:off
    public void print(String LOG_TAG, String arg) {
        ModelUtils utils = new ModelUtils(LOG_TAG, arg, LOG_CLASS, catalog_id);
        utils.print("id", id);
        utils.print("catalog_id", catalog_id);
        utils.print("category_id", category_id);
        utils.print("product_id", product_id);
    }
    //@formatter:on
}
