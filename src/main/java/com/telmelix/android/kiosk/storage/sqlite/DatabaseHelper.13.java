package com.telmelix.android.kiosk.storage.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.misc.util.ScriptUtils;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBFormPageModel;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.db.DBFormResponseModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapTrackModel;
import com.telmelix.android.kiosk.model.db.DBOrderPrintStatusResponseModel;
import com.telmelix.android.kiosk.model.db.DBScriptLogModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBScriptResponseModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Table readers for maps, forms, scripts and their queued responses and logs. Each mapper reads
 * every cursor row into a model, closes the cursor and logs the count. It returns an empty list,
 * never null, when nothing matches.
 */
class DatabaseHelper extends DatabaseHelperBase implements AppConstants {

    /**
     * Start | Map Section
     */
    public ArrayList<DBMapFacilityPointModel> getPinMappedFacilityPoints(int catalog_id, int pin_code) throws SQLException {
        // Stays null when no points match, so callers get null rather than an empty list and must
        // check for it.
        ArrayList<DBMapFacilityPointModel> list = null;

        // pin_code is matched against _map_point_id. No order is given, and the rows are then
        // regrouped by facility.
        HashMap<Integer, ArrayList<DBMapFacilityPointModel>> facility_points = getMapFacilityPoints("_map_facility_points", null, "catalog_id =? AND _map_point_id =?", new String[]{String.valueOf(catalog_id), String.valueOf(pin_code)}, null, null);
        if (null != facility_points && !facility_points.isEmpty()) {
            list = new ArrayList<>();
            // Points are flattened in HashMap key order, so the result follows no database order
            // and facilities are not kept in rank order.
            for (int key : facility_points.keySet()) {
                ArrayList<DBMapFacilityPointModel> p = facility_points.get(key);
                if (null != p && !p.isEmpty()) {
                    list.addAll(p);
                }
            }
        }

        return list;
    }

    public HashMap<Integer, ArrayList<DBMapFacilityPointModel>> getMapFacilityPoints(String from, String[] projection, String whereClause, String[] whereArgs, String orderBy, String limit) throws SQLException {
        Cursor c = query(from, projection, whereClause, whereArgs, orderBy, limit);
        HashMap<Integer, ArrayList<DBMapFacilityPointModel>> items = new HashMap<>();
        if (null != c && c.getCount() > 0) {
            // The cursor starts before the first row, so one moveToNext per pass visits rows 0 to
            // getCount() - 1. The same pattern is used in every mapper below.
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToNext();

                DBMapFacilityPointModel item = new DBMapFacilityPointModel();
                item.id = getInt(c, "id");
                item.catalog_id = getInt(c, "catalog_id");

                item.created_at = getString(c, "created_at");
                item.updated_at = getString(c, "updated_at");
                item.creator_user_id = getInt(c, "creator_user_id");

                item.map_facility_id = getInt(c, "_map_facility_id");
                item.map_point_id = getInt(c, "_map_point_id");

                item.title = getString(c, "title");

                item.published_at = getString(c, "published_at");
                item.rank = getInt(c, "rank");
                item.config = getString(c, "_config");

                // Rows are grouped by map_facility_id, and a facility's list is created on its
                // first row. For example, rows for facilities 7, 7, 9 give {7: [a, b], 9: [c]}.
                ArrayList<DBMapFacilityPointModel> p = items.get(item.map_facility_id);
                if (null == p) {
                    p = new ArrayList<>();
                    items.put(item.map_facility_id, p);
                }
                p.add(item);
            }
        }
        // This is reached even when the query returned no cursor, so c may be null here.
        closeCursor(c);
        // The count logged is the number of facilities, not points. Three rows across two
        // facilities log "Found [2]".
        LogUtils.d("DatabaseHelper", "getMapFacilityPoints", "Found [" + items.size() + "]");
        return items;
    }

    public ArrayList<DBMapTrackModel> getAllMapTracks(int catalog_id) throws SQLException {
        return getMapTracks("catalog_id =?", new String[]{String.valueOf(catalog_id)}, "rank ASC");
    }

    public ArrayList<DBMapTrackModel> getMapTracks(int map_id) throws SQLException {
        // A track belongs to a map when either endpoint is one of that map's points, so a track
        // joining two maps is returned for both. map_id is passed twice, once for each
        // placeholder.
        return getMapTracks("_start_map_point_id IN (SELECT id FROM _map_points WHERE _map_id =?) OR _end_map_point_id IN (SELECT id FROM _map_points WHERE _map_id =?)", new String[]{String.valueOf(map_id), String.valueOf(map_id)}, "rank ASC");
    }

    public ArrayList<DBMapTrackModel> getMapTracks(String whereClause, String[] whereArgs, String orderBy) throws SQLException {
        Cursor c = query("_map_tracks", whereClause, whereArgs, orderBy);
        ArrayList<DBMapTrackModel> items = new ArrayList<>();
        if (null != c && c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToNext();

                DBMapTrackModel item = new DBMapTrackModel();
                item.id = getInt(c, "id");
                item.created_at = getString(c, "created_at");
                item.updated_at = getString(c, "updated_at");
                item.creator_user_id = getInt(c, "creator_user_id");

                item.catalog_id = getInt(c, "catalog_id");

                item.start_map_point_id = getInt(c, "_start_map_point_id");
                item.end_map_point_id = getInt(c, "_end_map_point_id");

                item.published_at = getString(c, "published_at");
                item.is_oneway = getBoolean(c, "_is_one_way", 1);
                item.rank = getInt(c, "rank");
                item.config = getString(c, "_config");

                items.add(item);
            }
        }
        closeCursor(c);
        LogUtils.d("DatabaseHelper", "getMapTracks", "Found [" + items.size() + "]");
        return items;
    }
    /**
     * End | Map Section
     */

    /**
     * Start | Cloud File Section
     */
    public void removeCloudFile(int catalog_id, String trigger_from) {
        // Removes only the catalog's cloud file rows recorded for the given trigger source.
        delete("_cloud_file", "catalog_id =? AND _trigger_from =?", new String[]{String.valueOf(catalog_id), trigger_from});
    }

    public void removeCloudFiles(int catalog_id) {
        // Removes every cloud file row of the catalog, whatever its trigger source.
        delete("_cloud_file", "catalog_id =?", new String[]{String.valueOf(catalog_id)});
    }
    /**
     * End | Cloud File Section
     */

    /**
     * Start | Form Section
     */
    public DBFormModel getForm(int catalog_id, int form_id) {
        // A form is returned only if it is available for kiosk and has a positive _version_id.
        // Null means it is missing or not usable.
        ArrayList<DBFormModel> forms = getForms("catalog_id =? AND id =? AND _is_available_for_kiosk =? AND _version_id > 0 ", new String[]{String.valueOf(catalog_id), String.valueOf(form_id), String.valueOf(1)}, "rank ASC", "1");
        return (forms != null && forms.size() != 0) ? forms.get(0) : null;
    }

    public ArrayList<DBFormModel> getProductForms(int catalog_id, int product_id, int product_forms_limit) {
        // Arguments follow placeholder order, so product_id comes first for the subquery. A limit
        // below 1 means no limit: 0 returns all linked forms, 3 returns at most 3.
        return getForms("id IN ( SELECT _form_id FROM _form_product_pivots WHERE product_id =? ) AND catalog_id =? AND _is_available_for_kiosk =? AND _version_id > 0 ", new String[]{String.valueOf(product_id), String.valueOf(catalog_id), String.valueOf(1)}, "rank ASC", product_forms_limit < 1 ? null : String.valueOf(product_forms_limit));
    }

    private ArrayList<DBFormModel> getForms(String selection, String[] selectionArgs, String sortOrder, String limit) {

        Cursor c = query("_forms", selection, selectionArgs, sortOrder, limit);
        ArrayList<DBFormModel> items = new ArrayList<>();
        if (c != null && c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToNext();
                DBFormModel item = new DBFormModel();
                item.id = getInt(c, "id");
                item.catalog_id = getInt(c, "catalog_id");
                item.rank = getInt(c, "rank");

                item.version_id = getInt(c, "_version_id");
                item.form_archive_id = getInt(c, "_archive_id");

                item.title = getString(c, "title");
                // The stored column is item_description, not description.
                item.description = getString(c, "item_description");

                item.button_submit = getString(c, "_button_submit");
                item.button_restart = getString(c, "_button_restart");

                item.thankyou_title = getString(c, "_thank_you_title");
                item.thankyou_message = getString(c, "_thank_you_message");

                item.is_title_visible = getBoolean(c, "_is_title_visible", 1);

                item.footer_title = getString(c, "_footer_title");
                item.footer_description = getString(c, "_footer_desc");

                item.is_available_for_kiosk = getBoolean(c, "_is_available_for_kiosk", 1);

                item.action_product_id = getInt(c, "_action_product_id");
                item.action_category_id = getInt(c, "_action_category_id");

                item.config = getString(c, "_config");

                items.add(item);
            }
        }
        closeCursor(c);
        LogUtils.d("DatabaseHelper", "getForms", "Found [" + items.size() + "]");
        return items;
    }

    public ArrayList<DBFormPageModel> getFormPages(int catalog_id, int form_id) {
        // Pages are ordered by _version_id ascending, which is the order callers receive them in.
        return getFormPages("_form_id =? AND catalog_id =?", new String[]{String.valueOf(form_id), String.valueOf(catalog_id)}, "_version_id ASC");
    }

    private ArrayList<DBFormPageModel> getFormPages(String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = query("_form_pages", selection, selectionArgs, sortOrder);
        ArrayList<DBFormPageModel> items = new ArrayList<>();
        if (c != null && c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToNext();
                DBFormPageModel item = new DBFormPageModel();
                item.id = getInt(c, "id");
                item.catalog_id = getInt(c, "catalog_id");

                item.form_id = getInt(c, "_form_id");

                item.form_page_version_id = getInt(c, "_version_id");
                item.form_page_archive_id = getInt(c, "_archive_id");

                item.title = getString(c, "title");
                item.description = getString(c, "item_description");

                items.add(item);
            }
        }
        closeCursor(c);
        LogUtils.d("DatabaseHelper", "getFormPages", "Found [" + items.size() + "]");
        return items;
    }

    public HashMap<Integer, ArrayList<DBFormQuestionModel>> getFormQuestions(int catalog_id, int form_id) {
        return getFormQuestions("_form_id =? AND catalog_id =?", new String[]{String.valueOf(form_id), String.valueOf(catalog_id)}, "_version_id ASC");
    }

    public DBFormResponseModel getLastFormResponse(int catalog_id) {
        // The newest response is taken by highest id. The result is null when the catalog has
        // none.
        ArrayList<DBFormResponseModel> items = getFormResponses("catalog_id =?", new String[]{String.valueOf(catalog_id)}, "id DESC", "1");
        return (null != items && 1 == items.size()) ? items.get(0) : null;
    }

    public ArrayList<DBFormResponseModel> getPendingFormResponses(int catalog_id) {
        // Every response row of the catalog counts as pending here, with no status filter and no
        // ordering.
        return getFormResponses("catalog_id =?", new String[]{String.valueOf(catalog_id)}, null, null);
    }

    private ArrayList<DBFormResponseModel> getFormResponses(String selection, String[] selectionArgs, String sortOrder, String limit) {
        Cursor c = query("_form_response", selection, selectionArgs, sortOrder, limit);
        ArrayList<DBFormResponseModel> items = new ArrayList<>();
        if (c != null && c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToNext();
                DBFormResponseModel item = new DBFormResponseModel();
                item.id = getInt(c, "id");
                item.catalog_id = getInt(c, "catalog_id");

                item.form_id = getInt(c, "_form_id");

                item.status = getString(c, "_status");
                item.response = getString(c, "_response");

                items.add(item);
            }
        }
        closeCursor(c);
        LogUtils.d("DatabaseHelper", "getFormResponses", "Found [" + items.size() + "]");
        return items;
    }
    /**
     * End | Form Section
     */

    /**
     * Start | Order Status Print Section
     */
    public ArrayList<DBOrderPrintStatusResponseModel> getPendingOrderPrintStatusResponses(int catalog_id) {
        // Every row of the catalog is returned, unordered. There is no status filter.
        return getOrderPrintStatusResponses("catalog_id =?", new String[]{String.valueOf(catalog_id)});
    }

    private ArrayList<DBOrderPrintStatusResponseModel> getOrderPrintStatusResponses(String selection, String[] selectionArgs) {
        Cursor c = query("_order_print_status_response", selection, selectionArgs);
        ArrayList<DBOrderPrintStatusResponseModel> items = new ArrayList<>();
        if (c != null && c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToNext();
                DBOrderPrintStatusResponseModel item = new DBOrderPrintStatusResponseModel();
                item.id = getInt(c, "id");
                item.catalog_id = getInt(c, "catalog_id");

                item.order_id = getInt(c, "order_id");

                item.status = getString(c, "_status");
                item.data = getString(c, "_data");
                item.config = getString(c, "_config");

                items.add(item);
            }
        }
        closeCursor(c);
        LogUtils.d("DatabaseHelper", "getOrderPrintStatusResponses", "Found [" + items.size() + "]");
        return items;
    }
    /**
     * End | Order Status Print Section
     */

    /**
     * Start | Script Section
     */
    public DBScriptModel getScript(int catalog_id, int script_id) {
        DBScriptModel item = null;
        // Only scripts available for kiosk are found. No sort order is given, so with limit 1 any
        // single match is returned.
        ArrayList<DBScriptModel> items = getScripts("id =? AND catalog_id =? AND _is_available_for_kiosk =?", new String[]{String.valueOf(script_id), String.valueOf(catalog_id), String.valueOf(1)}, null, "1");
        if (null != items && !items.isEmpty()) {
            item = items.get(0);
        }
        return item;
    }

    public DBScriptModel getScript(int catalog_id, String slug) {
        DBScriptModel item = null;
        // The same lookup by slug. A null result means no kiosk-available script has that slug in
        // the catalog.
        ArrayList<DBScriptModel> items = getScripts("slug =? AND catalog_id =? AND _is_available_for_kiosk =?", new String[]{slug, String.valueOf(catalog_id), String.valueOf(1)}, null, "1");
        if (null != items && !items.isEmpty()) {
            item = items.get(0);
        }
        return item;
    }

    public DBScriptModel getProductFirstScript(int catalog_id, int product_id) {
        DBScriptModel item = null;
        // The product's lowest-ranked linked script that is available for kiosk, or null when none
        // is linked.
        ArrayList<DBScriptModel> items = getScripts("catalog_id =? AND id IN ( SELECT _script_id FROM _product_script_pivots WHERE product_id =? ) AND _is_available_for_kiosk =?", new String[]{String.valueOf(catalog_id), String.valueOf(product_id), String.valueOf(1)}, "rank ASC", "1");
        if (null != items && !items.isEmpty()) {
            item = items.get(0);
        }
        return item;
    }

    public ArrayList<DBScriptModel> getProductScripts(int catalog_id, int product_id, int product_scripts_limit) {
        // product_id is passed first to match the subquery placeholder. A limit below 1 returns
        // all linked scripts.
        return getScripts("id IN ( SELECT _script_id FROM _product_script_pivots WHERE product_id =? ) AND catalog_id =? AND _is_available_for_kiosk =?", new String[]{String.valueOf(product_id), String.valueOf(catalog_id), String.valueOf(1)}, "rank ASC", product_scripts_limit < 1 ? null : String.valueOf(product_scripts_limit));
    }

    private ArrayList<DBScriptModel> getScripts(String selection, String[] selectionArgs) {
        Cursor cursor = rawQuery("SELECT * FROM _scripts" + selection, selectionArgs, false);
        return getScripts(cursor);
    }

    private ArrayList<DBScriptModel> getScripts(String selection, String[] selectionArgs, String sortOrder, String limit) {
        Cursor cursor = query("_scripts", selection, selectionArgs, sortOrder, limit);
        return getScripts(cursor);
    }

    /**
     * Shared mapper for both query paths. It closes the cursor it is given, so callers must not
     * use the cursor afterwards.
     */
    private ArrayList<DBScriptModel> getScripts(Cursor c) {
        ArrayList<DBScriptModel> items = new ArrayList<>();

        if (c != null && c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToNext();

                DBScriptModel item = new DBScriptModel();
                item.id = getInt(c, "id");
                item.published_at = getString(c, "published_at");
                item.catalog_id = getInt(c, "catalog_id");
                item.rank = getInt(c, "rank");
                item.title = getString(c, "title");
                item.code = getString(c, "_code");
                item.is_available_for_kiosk = getBoolean(c, "_is_available_for_kiosk", 1);
                item.is_online = getBoolean(c, "_is_online", 1);
                item.hash_key = getString(c, "_hash_key");
                item.slug = getString(c, "slug");
                item.config = getString(c, "_config");

                items.add(item);
            }
        }
        closeCursor(c);
        LogUtils.d("DatabaseHelper", "getScripts", "Found [" + items.size() + "]");
        return items;
    }
    /**
     * End | Script Section
     */

    /**
     * Start | Script Response Section
     */
    public DBScriptResponseModel getScriptResponse(int catalog_id, int script_id, String script_session, String script_group) {
        DBScriptResponseModel item = null;

        String selection = "catalog_id =? AND _script_id =? AND _session =?";
        String[] selection_args = {String.valueOf(catalog_id), String.valueOf(script_id), script_session};
        // The group filter is added only for a non-empty group, so a null or empty group matches
        // rows of any group. The argument array is rebuilt each time so its length matches the
        // placeholders.
        if (!TextUtils.isEmpty(script_group)) {
            selection = "catalog_id =? AND _script_id =? AND _session =? AND _group =?";
            selection_args = new String[]{String.valueOf(catalog_id), String.valueOf(script_id), script_session, script_group};
        }

        ArrayList<DBScriptResponseModel> items = getScriptResponses(selection, selection_args, null, "1");
        if (null != items && !items.isEmpty()) {
            item = items.get(0);
        }
        return item;
    }

    public ArrayList<DBScriptResponseModel> getPendingScriptResponses(int catalog_id, int scripts_responses_limit, String notin) {
        // Pending rows exclude the current session. When there is no current session, the session
        // filter is dropped and every row of the catalog qualifies.
        String session = ScriptUtils.getCurrentSession();
        String query = "catalog_id =?";
        String[] selection_args = {String.valueOf(catalog_id)};
        if (!TextUtils.isEmpty(session)) {
            query += " AND _session !=?";
            selection_args = new String[]{String.valueOf(catalog_id), session};
        }

        // notin is concatenated into the SQL text, not bound as an argument, so it must already be
        // a comma-separated id list; for example "4,9" becomes " AND id NOT IN ( 4,9 )". An empty
        // or null value adds no filter.
        String notin_str = TextUtils.isEmpty(notin) ? "" : (" AND id NOT IN ( " + notin + " )");

        return getScriptResponses(query + notin_str, selection_args, null, (scripts_responses_limit < 1) ? null : String.valueOf(scripts_responses_limit));
    }

    private ArrayList<DBScriptResponseModel> getScriptResponses(String selection, String[] selectionArgs, String sortOrder, String limit) {
        Cursor c = query("_script_response", selection, selectionArgs, sortOrder, limit);
        ArrayList<DBScriptResponseModel> items = new ArrayList<>();
        if (c != null && c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToNext();
                DBScriptResponseModel item = new DBScriptResponseModel();
                item.id = getInt(c, "id");

                item.catalog_id = getInt(c, "catalog_id");

                item.script_id = getInt(c, "_script_id");
                item.session = getString(c, "_session");
                item.group = getString(c, "_group");

                item.status = getString(c, "_status");
                item.response = getString(c, "_response");

                items.add(item);
            }
        }
        closeCursor(c);
        LogUtils.d("DatabaseHelper", "getScriptResponses", "Found [" + items.size() + "]");
        return items;
    }
    /**
     * End | Script Response Section
     */


    /**
     * Start | Script Log Section
     */
    public ArrayList<Integer> getScriptLogScriptIds(int catalog_id) {
        // Each script id that has log rows in the catalog is returned once.
        String raw_sql = "SELECT DISTINCT _script_id FROM _script_log WHERE catalog_id =? ORDER BY id ASC";
        String[] selection_args = {String.valueOf(catalog_id)};
        Cursor c = rawQuery(raw_sql, selection_args, false);
        ArrayList<Integer> items = new ArrayList<>();
        if (c != null && c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToNext();
                items.add(getInt(c, "_script_id"));
            }
        }
        closeCursor(c);
        LogUtils.d("DatabaseHelper", "getScriptLogScriptIds", "Found [" + items.size() + "]");
        return items;
    }

    public DBScriptLogModel getScriptLog(int catalog_id, int script_id, String script_session, String script_group) {
        DBScriptLogModel item = null;

        String query = "catalog_id =? AND _script_id =? AND _session =?";
        String[] selection_args = {String.valueOf(catalog_id), String.valueOf(script_id), script_session};
        // As in getScriptResponse, an empty group leaves the group unfiltered and the argument
        // array keeps three entries.
        if (!TextUtils.isEmpty(script_group)) {
            query = "catalog_id =? AND _script_id =? AND _session =? AND _group =?";
            selection_args = new String[]{String.valueOf(catalog_id), String.valueOf(script_id), script_session, script_group};
        }

        // This reuses the pending-log mapper only as a generic query on _script_log. The session
        // here is matched exactly, not excluded.
        ArrayList<DBScriptLogModel> items = getPendingScriptLogs(query, selection_args, null, "1");
        if (null != items && !items.isEmpty()) {
            item = items.get(0);
        }
        return item;
    }

    public ArrayList<DBScriptLogModel> getPendingScriptLogs(int catalog_id, int scripts_log_limit, String notin) {
        // Same rule as for script responses: rows of the current session are left out unless no
        // session is active.
        String session = ScriptUtils.getCurrentSession();
        String query = "catalog_id =?";
        String[] selection_args = {String.valueOf(catalog_id)};
        if (!TextUtils.isEmpty(session)) {
            query += " AND _session !=?";
            selection_args = new String[]{String.valueOf(catalog_id), session};
        }

        String notin_str = TextUtils.isEmpty(notin) ? "" : (" AND id NOT IN ( " + notin + " )");

        // Logs come back oldest first by id, while pending script responses have no sort order. A
        // limit below 1 means no limit, so 0 returns every pending log.
        return getPendingScriptLogs(query + notin_str, selection_args, "id ASC", (scripts_log_limit < 1) ? null : String.valueOf(scripts_log_limit));
    }

    private ArrayList<DBScriptLogModel> getPendingScriptLogs(String selection, String[] selectionArgs, String sortOrder, String limit) {
        Cursor c = query("_script_log", selection, selectionArgs, sortOrder, limit);
        ArrayList<DBScriptLogModel> items = new ArrayList<>();
        if (c != null && c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToNext();
                DBScriptLogModel item = new DBScriptLogModel();
                item.id = getInt(c, "id");

                item.catalog_id = getInt(c, "catalog_id");

                item.script_id = getInt(c, "_script_id");
                item.session = getString(c, "_session");
                item.group = getString(c, "_group");

                item.status = getString(c, "_status");
                item.response = getString(c, "_response");

                items.add(item);
            }
        }
        closeCursor(c);
        // Log lines from this method appear under the tag "getScriptLogs".
        LogUtils.d("DatabaseHelper", "getScriptLogs", "Found [" + items.size() + "]");
        return items;
    }
    /**
     * End | Script Log Section
     */
}
