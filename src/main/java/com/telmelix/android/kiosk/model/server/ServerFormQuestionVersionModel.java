/*
 * Parses the form question versions nested under a page and turns each one into a
 * DBFormQuestionModel row. The JSON supplies only the version id and a nested archive block
 * holding the question's content. catalog_id, form_id and form_page_id all come from the caller,
 * in practice the page parser, so each question is tied to its page without reading those keys
 * from the question JSON. getDBModel merges the version and archive into one row.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerFormQuestionVersionModel {
    public int id;
    public int catalog_id;
    public int form_id;
    /**
     * Set from the caller's form_page_id, which the page parser passes as 0 when the page has no
     * archive.
     */
    public int form_page_id;
    /**
     * Null when the JSON has no "form_question_archive" object.
     */
    public ServerFormQuestionArchiveModel form_question_archive;

    /**
     * In the DB row, id is the archive's form_question_id and form_question_version_id is this
     * version's id. The type, title, description, is_required, config and archive id are filled
     * only when the archive exists. Otherwise they stay as the new DBFormQuestionModel leaves
     * them.
     */
    public DBFormQuestionModel getDBModel() {
        DBFormQuestionModel res = new DBFormQuestionModel();
        res.form_question_version_id = this.id;
        res.catalog_id = this.catalog_id;
        res.form_id = this.form_id;
        res.form_page_id = this.form_page_id;
        if (null != this.form_question_archive) {
            res.form_question_archive_id = this.form_question_archive.id;
            res.id = this.form_question_archive.form_question_id;
            res.form_question_type_id = this.form_question_archive.form_question_type_id;
            res.title = this.form_question_archive.title;
            res.description = this.form_question_archive.description;
            res.is_required = this.form_question_archive.is_required;
            res.config = this.form_question_archive.config;
        }
        return res;
    }

    public static ArrayList<ServerFormQuestionVersionModel> parses(JSONObject jsonObject, String tag, int catalog_id, int form_id, int form_page_id) {
        return ServerFormQuestionVersionModel.parses(JSONReader.getJSONArray(jsonObject, tag), catalog_id, form_id, form_page_id);
    }

    /**
     * Always returns a list and skips non-object entries. Every question gets the same catalog_id,
     * form_id and form_page_id.
     */
    public static ArrayList<ServerFormQuestionVersionModel> parses(JSONArray jsonArray, int catalog_id, int form_id, int form_page_id) {
        ArrayList<ServerFormQuestionVersionModel> res = new ArrayList<>();
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (null != jsonObject) {
                    ServerFormQuestionVersionModel item = parse(jsonObject, catalog_id, form_id, form_page_id);
                    if (null != item) {
                        res.add(item);
                    }
                }
            }
        }
        return res;
    }

    public static ServerFormQuestionVersionModel parse(JSONObject jsonObject, String tag, int catalog_id, int form_id, int form_page_id) {
        return ServerFormQuestionVersionModel.parse(JSONReader.getJSONObject(jsonObject, tag), catalog_id, form_id, form_page_id);
    }

    /**
     * Returns null for a null object. Only "id" and the archive come from the JSON; the three
     * parent keys come from the arguments.
     */
    public static ServerFormQuestionVersionModel parse(JSONObject jsonObject, int catalog_id, int form_id, int form_page_id) {
        if (null == jsonObject) {
            return null;
        }
        ServerFormQuestionVersionModel res = new ServerFormQuestionVersionModel();
        res.id = JSONReader.getInt(jsonObject, "id");
        res.catalog_id = catalog_id;
        res.form_id = form_id;
        res.form_page_id = form_page_id;
        res.form_question_archive = ServerFormQuestionArchiveModel.parse(jsonObject, "form_question_archive");
        return res;
    }

    /**
     * Holds the question content read from the "form_question_archive" object; only this outer
     * class uses it.
     */
    private static class ServerFormQuestionArchiveModel {
        public int id;
        public int form_question_type_id;
        public String title;
        public String description;
        public boolean is_required;
        public String config;
        public int form_question_id;

        public static ServerFormQuestionArchiveModel parse(JSONObject jsonObject, String tag) {
            return ServerFormQuestionArchiveModel.parse(JSONReader.getJSONObject(jsonObject, tag));
        }

        public static ServerFormQuestionArchiveModel parse(JSONObject jsonObject) {
            if (null == jsonObject) {
                return null;
            }
            ServerFormQuestionArchiveModel res = new ServerFormQuestionArchiveModel();
            res.id = JSONReader.getInt(jsonObject, "id");
            res.form_question_type_id = JSONReader.getInt(jsonObject, "form_question_type_id");
            res.title = JSONReader.getString(jsonObject, "title");
            res.description = JSONReader.getString(jsonObject, "description");
            // Read as a boolean and copied unchanged to the DB row's is_required.
            res.is_required = JSONReader.getBoolean(jsonObject, "is_required");
            // config is kept as a raw string and not parsed any further here.
            res.config = JSONReader.getString(jsonObject, "config");
            res.form_question_id = JSONReader.getInt(jsonObject, "form_question_id");
            return res;
        }
    }
}
