/*
 * Holds one form question row: its place in a form and page, its version, archive and type ids,
 * its text, whether an answer is required, and a raw config string. It offers a full field copy
 * and a ModelUtils log dump keyed by catalog id.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBFormQuestionModel {

    private static final String LOG_CLASS = "DBFormQuestionModel";

    public int id;
    public int catalog_id;
    public int form_id;
    public int form_page_id;
    public int form_question_archive_id;
    public int form_question_version_id;
    public int form_question_type_id;
    public String title = "";
    public String description = "";
    public boolean is_required;
    /**
     * Raw config text, kept as a string; unlike DBFormModel, nothing in this class parses it.
     */
    public String config = "";

    @Override
    public DBFormQuestionModel clone() {
        DBFormQuestionModel model = new DBFormQuestionModel();

        model.id = id;
        model.catalog_id = catalog_id;
        model.form_id = form_id;
        model.form_page_id = form_page_id;
        model.form_question_archive_id = form_question_archive_id;
        model.form_question_version_id = form_question_version_id;
        model.form_question_type_id = form_question_type_id;
        model.title = title;
        model.description = description;
        model.is_required = is_required;
        model.config = config;

        return model;
    }

    /**
     * Logs every field except form_question_archive_id and form_question_version_id, even though
     * clone copies both.
     */
    public void print(String tag, String callFrom) {
        ModelUtils modelUtils = new ModelUtils(tag, callFrom, LOG_CLASS, catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("form_id", form_id);
        modelUtils.print("form_page_id", form_page_id);
        modelUtils.print("form_question_type_id", form_question_type_id);
        modelUtils.print("title", title);
        modelUtils.print("description", description);
        modelUtils.print("is_required", is_required);
        modelUtils.print("config", config);
    }
}
