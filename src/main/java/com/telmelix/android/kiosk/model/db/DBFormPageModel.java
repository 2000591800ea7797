/*
 * Holds one form page row as public fields and is typed as an ExpandableGridModel, so pages can be
 * handed to code that takes that interface. It offers a field-by-field copy and a ModelUtils log
 * dump keyed by catalog id.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;

public class DBFormPageModel implements ExpandableGridModel {

    private static final String LOG_CLASS = "DBFormPageModel";

    public int id;
    public int catalog_id;
    public int form_id;
    public int form_page_version_id;
    public int form_page_archive_id;
    public String title = "";
    public String description = "";

    @Override
    public DBFormPageModel clone() {
        DBFormPageModel model = new DBFormPageModel();

        model.id = id;
        model.catalog_id = catalog_id;
        model.form_id = form_id;
        model.form_page_version_id = form_page_version_id;
        model.form_page_archive_id = form_page_archive_id;
        model.title = title;
        model.description = description;

        return model;
    }

    /**
     * Logs each field by name in declaration order. The ModelUtils instance is built with the tag,
     * caller, class name and catalog id.
     */
    public void print(String tag, String callFrom) {
        ModelUtils modelUtils = new ModelUtils(tag, callFrom, LOG_CLASS, catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("form_id", form_id);
        modelUtils.print("form_page_version_id", form_page_version_id);
        modelUtils.print("form_page_archive_id", form_page_archive_id);
        modelUtils.print("title", title);
        modelUtils.print("description", description);
    }
}
