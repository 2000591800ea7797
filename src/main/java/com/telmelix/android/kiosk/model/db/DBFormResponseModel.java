/*
 * Holds one stored form response, with its id, catalog, form, a status string and the response
 * text, plus a full field copy and a ModelUtils log dump.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBFormResponseModel {

    private static final String LOG_CLASS = "DBFormResponseModel";

    public int id;
    public int catalog_id;
    public int form_id;
    /**
     * status and response start empty and are kept as plain strings; nothing in this class checks
     * or parses them.
     */
    public String status = "";
    public String response = "";

    @Override
    public DBFormResponseModel clone() {
        DBFormResponseModel model = new DBFormResponseModel();

        model.id = id;
        model.catalog_id = catalog_id;
        model.form_id = form_id;
        model.status = status;
        model.response = response;

        return model;
    }

    public void print(String tag, String callFrom) {
        ModelUtils modelUtils = new ModelUtils(tag, callFrom, LOG_CLASS, catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("form_id", form_id);
        modelUtils.print("status", status);
        modelUtils.print("response", response);
    }
}
