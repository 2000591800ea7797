package com.telmelix.android.kiosk.storage.sqlite;

import android.content.ContentValues;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.db.DBFormAssetModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBFormPageModel;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.db.DBOrderPrintStatusResponseModel;
import com.telmelix.android.kiosk.model.db.DBScriptLogModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBScriptResponseModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;

import java.util.ArrayList;

/**
 * Table-specific insert, update and delete helpers built on DatabaseHelperBase. Every bulk insert
 * goes through BatchInsertionHelper with a column list and a per-row value list that must line up
 * with it.
 */
class DatabaseHelper extends DatabaseHelperBase implements AppConstants {

    public void updateFormResponse(int catalog_id, int id, String status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_status", status);
        // Both id and catalog_id must match, so an id belonging to another catalog updates
        // nothing. The argument array puts id first to follow the placeholder order.
        update("_form_response", contentValues, "id =? AND catalog_id =?", new String[]{String.valueOf(id), String.valueOf(catalog_id)});
        LogUtils.d("DatabaseHelper", "updateFormResponse", "Update Status [" + id + "] [submitted / " + status + "]");
    }

    /**
     * Returns nothing, so callers cannot tell whether a row matched. removeScriptResponse, by
     * contrast, returns the delete count.
     */
    public void removeFormResponse(int catalog_id, int id) {
        delete("_form_response", "id =? AND catalog_id =?", new String[]{String.valueOf(id), String.valueOf(catalog_id)});
    }

    public int insertOrderPrintStatusResponse(DBOrderPrintStatusResponseModel model) {

        // A one-element list sends the single row through the same batch path as bulk inserts, so
        // the column order and logging stay in one place.
        ArrayList<DBOrderPrintStatusResponseModel> models = new ArrayList<>(1);
        models.add(model);
        return insertOrderPrintStatusResponses(models);
    }

    public int insertOrderPrintStatusResponses(final ArrayList<DBOrderPrintStatusResponseModel> models) {

        int row_count = 0, added_count = 0;

        // A null list skips the database entirely and returns 0. An empty list still reaches
        // insertBatch, with row_count 0.
        if (models != null) {
            row_count = models.size();
            added_count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBOrderPrintStatusResponseModel>() {

                @Override
                public String getTableName() {
                    return "_order_print_status_response";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"catalog_id", "order_id", "_status", "_data", "_config"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> list, DBOrderPrintStatusResponseModel model) {
                    list.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    list.add(new BatchInsertionHelper.BindData(model.order_id));
                    list.add(new BatchInsertionHelper.BindData(model.status));
                    list.add(new BatchInsertionHelper.BindData(model.data));
                    list.add(new BatchInsertionHelper.BindData(model.config));
                }

                @Override
                public ArrayList<DBOrderPrintStatusResponseModel> getRows() {
                    // Returns the caller's list itself rather than a copy made here, so the rows
                    // inserted are whatever that list holds when insertBatch reads it.
                    return models;
                }
            });
        }

        // row_count is how many rows were offered and added_count is what insertBatch reports. The
        // log shows both, for example "Added [3/5]" when they differ.
        LogUtils.d("DatabaseHelper", "insertOrderPrintStatusResponses", "Added [" + added_count + "/" + row_count + "]");
        return added_count;
    }

    /**
     * Status-only update, matched on both id and catalog_id like the form response update.
     */
    public void updateOrderPrintStatusResponse(int catalog_id, int id, String status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_status", status);
        update("_order_print_status_response", contentValues, "id =? AND catalog_id =?",
                new String[]{String.valueOf(id), String.valueOf(catalog_id)});
        LogUtils.d("DatabaseHelper", "updateOrderPrintStatusResponse", "Update Status [" + id + "] [submitted / " + status + "]");
    }

    /**
     * Deletes by id and catalog_id together and, like removeFormResponse, gives no count back.
     */
    public void removeOrderPrintStatusResponse(int catalog_id, int id) {
        delete("_order_print_status_response", "id =? AND catalog_id =?",
                new String[]{String.valueOf(id), String.valueOf(catalog_id)});
    }


    /**
     * Single-row wrapper, the same as insertOrderPrintStatusResponse.
     */
    public int insertScriptResponse(DBScriptResponseModel model) {
        ArrayList<DBScriptResponseModel> script_responses = new ArrayList<>(1);
        script_responses.add(model);
        return insertScriptResponses(script_responses);
    }

    /**
     * Inserts script responses without an id column, and returns the count reported by
     * insertBatch, or 0 for a null list.
     */
    public int insertScriptResponses(final ArrayList<DBScriptResponseModel> script_responses) {

        int row_count = 0, added_count = 0;

        if (script_responses != null) {
            row_count = script_responses.size();
            added_count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBScriptResponseModel>() {

                @Override
                public String getTableName() {
                    return "_script_response";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"catalog_id", "_script_id", "_session", "_group", "_status", "_response"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> list, DBScriptResponseModel model) {
                    list.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    list.add(new BatchInsertionHelper.BindData(model.script_id));
                    list.add(new BatchInsertionHelper.BindData(model.session));
                    list.add(new BatchInsertionHelper.BindData(model.group));
                    list.add(new BatchInsertionHelper.BindData(model.status));
                    list.add(new BatchInsertionHelper.BindData(model.response));
                }

                @Override
                public ArrayList<DBScriptResponseModel> getRows() {
                    return script_responses;
                }
            });
        }

        LogUtils.d("DatabaseHelper", "insertScriptResponses", "Added [" + added_count + "/" + row_count + "]");
        return added_count;
    }

    /**
     * Overwrites both _response and _status from the model. The row is chosen by model.id and
     * model.catalog_id, and the matched-row count is only logged, never returned.
     */
    public void updateScriptResponse(DBScriptResponseModel model) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("_response", model.response);
        contentValues.put("_status", model.status);

        int count = update("_script_response", contentValues, "id =? AND catalog_id =?",
                new String[]{String.valueOf(model.id), String.valueOf(model.catalog_id)});

        LogUtils.d("DatabaseHelper", "updateScriptResponse", "Update Count = [" + count + "]");
    }

    /**
     * Changes only _status and leaves _response as stored.
     */
    public void updateScriptResponse(int catalog_id, int id, String status) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("_status", status);

        update("_script_response", contentValues, "id =? AND catalog_id =?",
                new String[]{String.valueOf(id), String.valueOf(catalog_id)});

        LogUtils.d("DatabaseHelper", "updateScriptResponse", "Update Status [" + id + "] [submitted / " + status + "]");
    }

    /**
     * Returns the number of rows deleted, which is 0 when no row has both this id and this
     * catalog_id.
     */
    public int removeScriptResponse(int catalog_id, int id) {
        return delete("_script_response", "id =? AND catalog_id =?", new String[]{String.valueOf(id), String.valueOf(catalog_id)});
    }

    /**
     * Single-row wrapper that reuses the batch path of insertScriptLogs.
     */
    public int insertScriptLog(DBScriptLogModel model) {
        ArrayList<DBScriptLogModel> script_logs = new ArrayList<>(1);
        script_logs.add(model);
        return insertScriptLogs(script_logs);
    }

    public int insertScriptLogs(final ArrayList<DBScriptLogModel> script_logs) {

        int row_count = 0, added_count = 0;

        if (script_logs != null) {
            row_count = script_logs.size();
            added_count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBScriptLogModel>() {

                @Override
                public String getTableName() {
                    return "_script_log";
                }

                @Override
                public String[] getColumns() {
                    // Uses the same six columns as _script_response, so log rows and response rows
                    // have the same shape.
                    return new String[]{"catalog_id", "_script_id", "_session", "_group", "_status", "_response"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> list, DBScriptLogModel model) {
                    list.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    list.add(new BatchInsertionHelper.BindData(model.script_id));
                    list.add(new BatchInsertionHelper.BindData(model.session));
                    list.add(new BatchInsertionHelper.BindData(model.group));
                    list.add(new BatchInsertionHelper.BindData(model.status));
                    list.add(new BatchInsertionHelper.BindData(model.response));
                }

                @Override
                public ArrayList<DBScriptLogModel> getRows() {
                    return script_logs;
                }
            });
        }

        LogUtils.d("DatabaseHelper", "insertScriptLogs", "Added [" + added_count + "/" + row_count + "]");
        return added_count;
    }

    /**
     * Overwrites both _response and _status for the row matching model.id and model.catalog_id.
     * The count is logged only.
     */
    public void updateScriptLog(DBScriptLogModel model) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("_response", model.response);
        contentValues.put("_status", model.status);

        int count = update("_script_log", contentValues, "id =? AND catalog_id =?",
                new String[]{String.valueOf(model.id), String.valueOf(model.catalog_id)});

        LogUtils.d("DatabaseHelper", "updateScriptLog", "Update Count = [" + count + "]");
    }

    /**
     * Status-only update of _script_log, matched on both id and catalog_id.
     */
    public void updateStatusScriptLog(int catalog_id, int id, String status) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("_status", status);

        update("_script_log", contentValues, "id =? AND catalog_id =?", new String[]{String.valueOf(id), String.valueOf(catalog_id)});

        LogUtils.d("DatabaseHelper", "updateStatusScriptLog", "Update [" + id + "] Status [" + status + "]");
    }

    /**
     * Returns the number of rows deleted, 0 when none match.
     */
    public int removeScriptLog(int catalog_id, int id) {
        // Unlike the other removes, this clause names catalog_id first, so the argument array
        // follows that order. Swapping one without the other would compare each value against the
        // wrong column.
        return delete("_script_log", "catalog_id =? AND id =?", new String[]{String.valueOf(catalog_id), String.valueOf(id)});
    }

    /**
     * Inserts scripts with their ids taken from the models, unlike the response and log tables,
     * which do not list id. A null list returns 0.
     */
    public int insertScripts(final ArrayList<DBScriptModel> scripts) {

        int row_count = 0, added_count = 0;

        if (scripts != null) {
            row_count = scripts.size();
            added_count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBScriptModel>() {

                @Override
                public String getTableName() {
                    return "_scripts";
                }

                @Override
                public String[] getColumns() {
                    // Eleven columns. The value list below must keep this exact order, including
                    // the two boolean flags in the middle.
                    return new String[]{"id", "published_at", "catalog_id", "rank", "title", "_code",
                            "_is_available_for_kiosk", "_is_online", "_hash_key", "slug", "_config"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> list, DBScriptModel model) {
                    list.add(new BatchInsertionHelper.BindData(model.id));
                    list.add(new BatchInsertionHelper.BindData(model.published_at));
                    list.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    list.add(new BatchInsertionHelper.BindData(model.rank));
                    list.add(new BatchInsertionHelper.BindData(model.title));
                    list.add(new BatchInsertionHelper.BindData(model.code));
                    // Booleans are stored as the integers 1 or 0, so readers of
                    // _is_available_for_kiosk and _is_online must compare against those values.
                    list.add(new BatchInsertionHelper.BindData(model.is_available_for_kiosk ? 1L : 0L));
                    list.add(new BatchInsertionHelper.BindData(model.is_online ? 1L : 0L));
                    list.add(new BatchInsertionHelper.BindData(model.hash_key));
                    list.add(new BatchInsertionHelper.BindData(model.slug));
                    list.add(new BatchInsertionHelper.BindData(model.config));
                }

                @Override
                public ArrayList<DBScriptModel> getRows() {
                    return scripts;
                }
            });
        }

        LogUtils.d("DatabaseHelper", "insertScripts", "Added [" + added_count + "/" + row_count + "]");
        return added_count;
    }

    /**
     * Inserts forms with model-supplied ids. A null list returns 0 without touching the database.
     */
    public int insertForms(final ArrayList<DBFormModel> forms) {

        int row_count = 0, added_count = 0;

        if (forms != null) {
            row_count = forms.size();
            added_count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBFormModel>() {

                @Override
                public String getTableName() {
                    return "_forms";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"id", "catalog_id", "rank", "_version_id", "_archive_id", "title", "item_description",
                            "_button_submit", "_button_restart", "_thank_you_title", "_thank_you_message", "_is_title_visible",
                            "_footer_title", "_footer_desc", "_is_available_for_kiosk", "_action_product_id", "_action_category_id", "_config"};
                }

                // Column names differ from field names in places. _archive_id takes
                // form_archive_id, item_description takes description, _thank_you_title and
                // _thank_you_message take the thankyou_* fields, and _footer_desc takes
                // footer_description.
                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> list, DBFormModel model) {
                    list.add(new BatchInsertionHelper.BindData(model.id));
                    list.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    list.add(new BatchInsertionHelper.BindData(model.rank));
                    list.add(new BatchInsertionHelper.BindData(model.version_id));
                    list.add(new BatchInsertionHelper.BindData(model.form_archive_id));
                    list.add(new BatchInsertionHelper.BindData(model.title));
                    list.add(new BatchInsertionHelper.BindData(model.description));
                    list.add(new BatchInsertionHelper.BindData(model.button_submit));
                    list.add(new BatchInsertionHelper.BindData(model.button_restart));
                    list.add(new BatchInsertionHelper.BindData(model.thankyou_title));
                    list.add(new BatchInsertionHelper.BindData(model.thankyou_message));
                    // _is_title_visible and _is_available_for_kiosk are stored as 1 or 0.
                    list.add(new BatchInsertionHelper.BindData(model.is_title_visible ? 1L : 0L));
                    list.add(new BatchInsertionHelper.BindData(model.footer_title));
                    list.add(new BatchInsertionHelper.BindData(model.footer_description));
                    list.add(new BatchInsertionHelper.BindData(model.is_available_for_kiosk ? 1L : 0L));
                    list.add(new BatchInsertionHelper.BindData(model.action_product_id));
                    list.add(new BatchInsertionHelper.BindData(model.action_category_id));
                    list.add(new BatchInsertionHelper.BindData(model.config));
                }

                @Override
                public ArrayList<DBFormModel> getRows() {
                    return forms;
                }
            });
        }

        LogUtils.d("DatabaseHelper", "insertForms", "Added [" + added_count + "/" + row_count + "]");

        return added_count;
    }

    /**
     * Inserts form pages. _form_id links each page to its form.
     */
    public int insertFormPages(final ArrayList<DBFormPageModel> form_pages) {

        int row_count = 0, added_count = 0;

        if (form_pages != null) {
            row_count = form_pages.size();
            added_count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBFormPageModel>() {

                @Override
                public String getTableName() {
                    return "_form_pages";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"id", "catalog_id", "_form_id", "_version_id", "_archive_id",
                            "title", "item_description"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> list, DBFormPageModel model) {
                    list.add(new BatchInsertionHelper.BindData(model.id));
                    list.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    list.add(new BatchInsertionHelper.BindData(model.form_id));
                    // _version_id and _archive_id take the form_page_* fields of the model.
                    list.add(new BatchInsertionHelper.BindData(model.form_page_version_id));
                    list.add(new BatchInsertionHelper.BindData(model.form_page_archive_id));
                    list.add(new BatchInsertionHelper.BindData(model.title));
                    list.add(new BatchInsertionHelper.BindData(model.description));
                }

                @Override
                public ArrayList<DBFormPageModel> getRows() {
                    return form_pages;
                }
            });
        }

        LogUtils.d("DatabaseHelper", "insertFormPages", "Added [" + added_count + "/" + row_count + "]");
        return added_count;
    }

    /**
     * Inserts form questions, each tied to both a form and a page through _form_id and
     * _form_page_id.
     */
    public int insertFormQuestions(final ArrayList<DBFormQuestionModel> form_questions) {

        int row_count = 0, added_count = 0;

        if (form_questions != null) {
            row_count = form_questions.size();
            added_count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBFormQuestionModel>() {

                @Override
                public String getTableName() {
                    return "_form_questions";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"id", "catalog_id", "_form_id", "_form_page_id", "_version_id", "_archive_id",
                            "_form_question_type_id", "title", "item_description", "_is_required", "_config"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> list, DBFormQuestionModel model) {
                    list.add(new BatchInsertionHelper.BindData(model.id));
                    list.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    list.add(new BatchInsertionHelper.BindData(model.form_id));
                    list.add(new BatchInsertionHelper.BindData(model.form_page_id));
                    // _version_id and _archive_id take the form_question_* fields. Keep these two
                    // in this order to match the column list.
                    list.add(new BatchInsertionHelper.BindData(model.form_question_version_id));
                    list.add(new BatchInsertionHelper.BindData(model.form_question_archive_id));
                    list.add(new BatchInsertionHelper.BindData(model.form_question_type_id));
                    list.add(new BatchInsertionHelper.BindData(model.title));
                    list.add(new BatchInsertionHelper.BindData(model.description));
                    // _is_required is stored as 1 or 0.
                    list.add(new BatchInsertionHelper.BindData(model.is_required ? 1L : 0L));
                    list.add(new BatchInsertionHelper.BindData(model.config));
                }

                @Override
                public ArrayList<DBFormQuestionModel> getRows() {
                    return form_questions;
                }
            });
        }

        LogUtils.d("DatabaseHelper", "insertFormQuestions", "Added [" + added_count + "/" + row_count + "]");
        return added_count;
    }

    /**
     * Inserts form asset rows, each tied to a form through _form_id and to a type through
     * _form_asset_type_id.
     */
    public int insertFormAssets(final ArrayList<DBFormAssetModel> form_assets) {

        int row_count = 0, added_count = 0;

        if (form_assets != null) {
            row_count = form_assets.size();
            added_count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBFormAssetModel>() {

                @Override
                public String getTableName() {
                    return "_form_assets";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"id", "catalog_id", "_form_id", "_form_asset_type_id", "uri", "ext",
                            "checksum_sha256", "_byte", "rank", "_metadata", "_data"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> list, DBFormAssetModel model) {
                    list.add(new BatchInsertionHelper.BindData(model.id));
                    list.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    list.add(new BatchInsertionHelper.BindData(model.form_id));
                    list.add(new BatchInsertionHelper.BindData(model.form_asset_type_id));
                    list.add(new BatchInsertionHelper.BindData(model.uri));
                    list.add(new BatchInsertionHelper.BindData(model.ext));
                    list.add(new BatchInsertionHelper.BindData(model.checksum_sha256));
                    // The _byte column takes the model field of the same name; its leading
                    // underscore sets it apart from the Java keyword.
                    list.add(new BatchInsertionHelper.BindData(model._byte));
                    list.add(new BatchInsertionHelper.BindData(model.rank));
                    list.add(new BatchInsertionHelper.BindData(model.metadata));
                    list.add(new BatchInsertionHelper.BindData(model.data));
                }

                @Override
                public ArrayList<DBFormAssetModel> getRows() {
                    return form_assets;
                }
            });
        }

        LogUtils.d("DatabaseHelper", "insertFormAssets", "Added [" + added_count + "/" + row_count + "]");
        return added_count;
    }

    /**
     * Inserts asset type rows, read from generic DBTypeModel objects, into _form_asset_types. A
     * null list returns 0.
     */
    public int insertFormAssetTypes(final ArrayList<DBTypeModel> formAssetTypeModels) {

        int row_count = 0, added_count = 0;

        if (formAssetTypeModels != null) {
            row_count = formAssetTypeModels.size();
            added_count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBTypeModel>() {

                @Override
                public String getTableName() {
                    return "_form_asset_types";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"id", "catalog_id", "title", "_description", "slug"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> list, DBTypeModel model) {
                    list.add(new BatchInsertionHelper.BindData(model.id));
                    list.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    list.add(new BatchInsertionHelper.BindData(model.title));
                    // This table's column is _description, while the form tables use
                    // item_description for the same model field name.
                    list.add(new BatchInsertionHelper.BindData(model.description));
                    list.add(new BatchInsertionHelper.BindData(model.slug));
                }

                @Override
                public ArrayList<DBTypeModel> getRows() {
                    return formAssetTypeModels;
                }
            });
        }

        LogUtils.d("DatabaseHelper", "insertFormAssetTypes", "Added [" + added_count + "/" + row_count + "]");
        return added_count;

    }

}
