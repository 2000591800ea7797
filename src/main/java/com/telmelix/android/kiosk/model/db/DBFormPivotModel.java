/*
 * Links a product to a form within a catalog through three ids, with a copy and a ModelUtils log
 * dump of just those ids; it has no id field of its own.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBFormPivotModel {

    private static final String LOG_CLASS = "DBFormPivotModel";

    public int product_id;
    public int catalog_id;
    public int form_id;

    @Override
    public DBFormPivotModel clone() {
        DBFormPivotModel model = new DBFormPivotModel();

        model.product_id = product_id;
        model.catalog_id = catalog_id;
        model.form_id = form_id;

        return model;
    }

    public void print(String tag, String callFrom) {
        ModelUtils modelUtils = new ModelUtils(tag, callFrom, LOG_CLASS, catalog_id);
        modelUtils.print("product_id", product_id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("form_id", form_id);
    }
}
