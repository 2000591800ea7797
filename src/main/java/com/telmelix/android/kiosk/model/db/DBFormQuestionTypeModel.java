/*
 * Holds one question type row, an id with its title and slug within a catalog. It offers a full
 * copy and a ModelUtils dump of all four fields.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBFormQuestionTypeModel {

    private static final String LOG_CLASS = "DBFormQuestionTypeModel";

    public int id;
    public int catalog_id;
    public String title = "";
    public String slug = "";

    @Override
    public DBFormQuestionTypeModel clone() {
        DBFormQuestionTypeModel model = new DBFormQuestionTypeModel();

        model.id = id;
        model.catalog_id = catalog_id;
        model.title = title;
        model.slug = slug;

        return model;
    }

    public void print(String tag, String callFrom) {
        ModelUtils modelUtils = new ModelUtils(tag, callFrom, LOG_CLASS, catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("title", title);
        modelUtils.print("slug", slug);
    }

}
