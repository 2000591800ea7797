/*
 * Turns the server's JSON for form page versions into plain models and then into DBFormPageModel
 * rows. The public parse and parses entry points feed into parse(JSONObject, int, int). That
 * method reads the page's own id and archive block, then parses the nested questions. The caller
 * supplies catalog_id and form_id, which are stamped onto every page and passed down to each
 * question. The archive's form_page_id becomes the page key of those questions, so the archive
 * must be parsed before them. getDBModel flattens the page and its archive into one row; the
 * question list is not part of that row.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBFormPageModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerFormPageVersionModel {
    public int id;
    public int catalog_id;
    public int form_id;
    /**
     * Nested page archive block; it is null when the JSON has no "form_page_archive" object.
     */
    public ServerFormPageArchiveModel form_page_archive;
    /**
     * Child questions, already tagged with this page's catalog, form and form_page_id.
     */
    public ArrayList<ServerFormQuestionVersionModel> form_question_versions;

    /**
     * Builds a DB row in which id is the archive's form_page_id and form_page_version_id is this
     * version's id. With no archive, id, form_page_archive_id, title and description stay as the
     * new DBFormPageModel leaves them. form_question_versions is not carried over, so its
     * questions have to be stored through their own getDBModel.
     */
    public DBFormPageModel getDBModel() {
        DBFormPageModel res = new DBFormPageModel();
        res.form_page_version_id = this.id;
        res.catalog_id = this.catalog_id;
        res.form_id = this.form_id;
        if (null != this.form_page_archive) {
            res.id = this.form_page_archive.form_page_id;
            res.form_page_archive_id = this.form_page_archive.id;
            res.title = this.form_page_archive.title;
            res.description = this.form_page_archive.description;
        }
        return res;
    }

    /**
     * Looks up the array under tag and hands it to the array overload.
     */
    public static ArrayList<ServerFormPageVersionModel> parses(JSONObject jsonObject, String tag, int catalog_id, int form_id) {
        return ServerFormPageVersionModel.parses(JSONReader.getJSONArray(jsonObject, tag), catalog_id, form_id);
    }

    /**
     * Always returns a list, even when the array is missing or empty. Entries that are not JSON
     * objects are skipped, so the result can be shorter than the array.
     */
    public static ArrayList<ServerFormPageVersionModel> parses(JSONArray jsonArray, int catalog_id, int form_id) {
        ArrayList<ServerFormPageVersionModel> res = new ArrayList<>();
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (null != jsonObject) {
                    ServerFormPageVersionModel item = parse(jsonObject, catalog_id, form_id);
                    if (null != item) {
                        res.add(item);
                    }
                }
            }
        }
        return res;
    }

    public static ServerFormPageVersionModel parse(JSONObject jsonObject, String tag, int catalog_id, int form_id) {
        return ServerFormPageVersionModel.parse(JSONReader.getJSONObject(jsonObject, tag), catalog_id, form_id);
    }

    /**
     * Returns null for a null object. catalog_id and form_id come from the arguments, not from the
     * JSON.
     */
    public static ServerFormPageVersionModel parse(JSONObject jsonObject, int catalog_id, int form_id) {
        if (null == jsonObject) {
            return null;
        }
        ServerFormPageVersionModel res = new ServerFormPageVersionModel();
        res.id = JSONReader.getInt(jsonObject, "id");
        res.catalog_id = catalog_id;
        res.form_id = form_id;
        res.form_page_archive = ServerFormPageArchiveModel.parse(jsonObject, "form_page_archive");
        // The page key passed to the questions is the archive's form_page_id, or 0 when the
        // archive is absent. This line depends on form_page_archive having been set on the line
        // above.
        res.form_question_versions = ServerFormQuestionVersionModel.parses(jsonObject, "form_question_versions", catalog_id, form_id, (null == res.form_page_archive ? 0 : (res.form_page_archive.form_page_id)));
        return res;
    }

    /**
     * Holds the fields of the "form_page_archive" object; only this outer class uses it.
     */
    private static class ServerFormPageArchiveModel {
        public int id;
        public String title;
        public String description;
        public int form_page_id;

        public static ServerFormPageArchiveModel parse(JSONObject jsonObject, String tag) {
            return ServerFormPageArchiveModel.parse(JSONReader.getJSONObject(jsonObject, tag));
        }

        public static ServerFormPageArchiveModel parse(JSONObject jsonObject) {
            if (null == jsonObject) {
                return null;
            }
            ServerFormPageArchiveModel res = new ServerFormPageArchiveModel();
            res.id = JSONReader.getInt(jsonObject, "id");
            res.title = JSONReader.getString(jsonObject, "title");
            res.description = JSONReader.getString(jsonObject, "description");
            res.form_page_id = JSONReader.getInt(jsonObject, "form_page_id");
            return res;
        }
    }
}
