package com.telmelix.android.kiosk.storage.sqlite;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogLanguageModel;
import com.telmelix.android.kiosk.model.db.DBCatalogVendorModel;
import com.telmelix.android.kiosk.model.db.DBFormAssetModel;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.db.DBKioskScreensaverBoxModel;
import com.telmelix.android.kiosk.model.db.DBKioskScreensaverModel;
import com.telmelix.android.kiosk.model.db.DBKioskUptimeModel;
import com.telmelix.android.kiosk.model.db.DBReferenceGroupModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBResourceTypeModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each reader maps the rows of one table to model objects and closes its cursor before returning.
 * A null or empty cursor produces an empty list or map rather than null. The description column is
 * named item_description in some tables and _description in others, so keep the per-table names.
 */
class DatabaseHelper extends DatabaseHelperBase implements AppConstants {

    // Questions grouped by form page id
    private HashMap<Integer, ArrayList<DBFormQuestionModel>> getFormQuestions(String whereClause, String[] whereArgs, String orderBy) {
        Cursor cursor = query("_form_questions", whereClause, whereArgs, orderBy);
        HashMap<Integer, ArrayList<DBFormQuestionModel>> mapItems = new HashMap<>();
        if (cursor != null && cursor.getCount() > 0) {
            // The cursor starts before the first row, so one moveToNext per counted row visits
            // each row exactly once.
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();
                DBFormQuestionModel item = new DBFormQuestionModel();
                item.id = getInt(cursor, "id");
                item.catalog_id = getInt(cursor, "catalog_id");
                item.form_id = getInt(cursor, "_form_id");
                item.form_page_id = getInt(cursor, "_form_page_id");
                item.form_question_version_id = getInt(cursor, "_version_id");
                item.form_question_archive_id = getInt(cursor, "_archive_id");
                item.form_question_type_id = getInt(cursor, "_form_question_type_id");
                item.title = getString(cursor, "title");
                // The question table stores its description under item_description, not
                // _description as the asset-type and vendor tables do.
                item.description = getString(cursor, "item_description");
                item.is_required = getBoolean(cursor, "_is_required", 1);
                item.config = getString(cursor, "_config");

                // The list for a page is created on first sight and then appended to. Questions
                // inside each page keep the cursor order given by orderBy, but the order of the
                // page keys is not defined.
                ArrayList<DBFormQuestionModel> listForm = mapItems.get(item.form_page_id);
                if (listForm == null) listForm = new ArrayList<>();
                listForm.add(item);
                mapItems.put(item.form_page_id, listForm);
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getFormQuestions", "Found [" + mapItems.size() + "]");
        return mapItems;
    }

    public HashMap<Integer, DBTypeModel> getFormQuestionTypes(int catalog_id) {
        // Keyed by type id; if two rows share an id, only the last one read is kept.
        return getFormQuestionTypes("catalog_id =?", new String[]{String.valueOf(catalog_id)});
    }

    private HashMap<Integer, DBTypeModel> getFormQuestionTypes(String whereClause, String[] whereArgs) {
        Cursor cursor = query("_form_question_types", whereClause, whereArgs);
        HashMap<Integer, DBTypeModel> mapItems = new HashMap<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();
                DBTypeModel item = new DBTypeModel();
                item.id = getInt(cursor, "id");
                item.catalog_id = getInt(cursor, "catalog_id");
                item.title = getString(cursor, "title");
                item.slug = getString(cursor, "slug");
                mapItems.put(item.id, item);
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getFormQuestionTypes", "Found [" + mapItems.size() + "]");
        return mapItems;
    }

    public HashMap<Integer, ArrayList<DBFormAssetModel>> getAllFormAssets(int catalog_id) {
        return getFormAssets("catalog_id =?", new String[]{String.valueOf(catalog_id)});
    }

    public HashMap<Integer, ArrayList<DBFormAssetModel>> getFormAssets(int catalog_id, int form_id) {
        // The argument order (form id, then catalog id) must match the placeholder order in the
        // clause.
        return getFormAssets("_form_id =? AND catalog_id =?", new String[]{String.valueOf(form_id), String.valueOf(catalog_id)});
    }

    // Assets grouped by asset type id
    private HashMap<Integer, ArrayList<DBFormAssetModel>> getFormAssets(String whereClause, String[] whereArgs) {
        Cursor cursor = query("_form_assets", whereClause, whereArgs);
        HashMap<Integer, ArrayList<DBFormAssetModel>> mapItems = new HashMap<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();
                DBFormAssetModel item = new DBFormAssetModel();
                item.id = getInt(cursor, "id");
                item.catalog_id = getInt(cursor, "catalog_id");
                item.form_id = getInt(cursor, "_form_id");
                item.form_asset_type_id = getInt(cursor, "_form_asset_type_id");
                item.uri = getString(cursor, "uri");
                item.ext = getString(cursor, "ext");
                item.checksum_sha256 = getString(cursor, "checksum_sha256");
                item._byte = getInt(cursor, "_byte");
                item.rank = getInt(cursor, "rank");
                item.metadata = getString(cursor, "_metadata");
                item.data = getString(cursor, "_data");

                // Assets are grouped by asset type, not by form. With the catalog-wide overload,
                // one type's list can hold assets from several forms.
                ArrayList<DBFormAssetModel> listForm = mapItems.get(item.form_asset_type_id);
                if (listForm == null) listForm = new ArrayList<>();
                listForm.add(item);
                mapItems.put(item.form_asset_type_id, listForm);
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getFormAssets", "Found [" + mapItems.size() + "]");
        return mapItems;
    }

    public HashMap<String, DBTypeModel> getFormAssetTypes(int catalog_id) {
        return getFormAssetTypes("catalog_id =?", new String[]{String.valueOf(catalog_id)});
    }

    // Asset types keyed by slug
    private HashMap<String, DBTypeModel> getFormAssetTypes(String whereClause, String[] whereArgs) {
        Cursor cursor = query("_form_asset_types", whereClause, whereArgs);
        HashMap<String, DBTypeModel> mapItems = new HashMap<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();
                DBTypeModel item = new DBTypeModel();
                item.id = getInt(cursor, "id");
                item.catalog_id = getInt(cursor, "catalog_id");
                item.title = getString(cursor, "title");
                item.description = getString(cursor, "_description");
                item.slug = getString(cursor, "slug");
                // Rows are keyed by slug, so two types sharing a slug leave only the last row
                // read. A null slug is stored under the null key.
                mapItems.put(item.slug, item);
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getFormAssetTypes", "Found [" + mapItems.size() + "]");
        return mapItems;
    }

    public DBResourceModel getResource(int catalog_id, int resource_id) throws SQLException {
        // Only resources flagged for the kiosk are matched, so one that exists but is not flagged
        // yields null. The limit of 1 with rank ASC keeps the lowest-ranked row if the id matches
        // more than one.
        ArrayList<DBResourceModel> list = getResources(
                "id =? AND catalog_id =? AND _is_available_for_kiosk =?",
                new String[]{String.valueOf(resource_id), String.valueOf(catalog_id), String.valueOf(1)},
                "rank ASC", "1");
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns an empty list, not null, when the product has no kiosk-available resources.
     */
    public ArrayList<DBResourceModel> getResources(int catalog_id, int product_id, int perPage) throws SQLException {
        return getResources(
                "product_id =? AND catalog_id =? AND _is_available_for_kiosk =?",
                new String[]{String.valueOf(product_id), String.valueOf(catalog_id), String.valueOf(1)},
                "rank ASC", (perPage < 1) ? null : String.valueOf(perPage));
    }

    private ArrayList<DBResourceModel> getResources(
            String whereClause, String[] whereArgs, String orderBy, String limit
    ) throws SQLException
    {
        Cursor cursor = query("resources", whereClause, whereArgs, orderBy, limit);
        ArrayList<DBResourceModel> listItems = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();
                DBResourceModel item = new DBResourceModel();
                item.id = getInt(cursor, "id");
                item.catalog_id = getInt(cursor, "catalog_id");
                item.created_at = getString(cursor, "created_at");
                item.creator_user_id = getInt(cursor, "creator_user_id");
                item.product_id = getInt(cursor, "product_id");
                item.resource_type_id = getInt(cursor, "resource_type_id");
                item.hash_id = getString(cursor, "hash_id");
                item.is_url_action_external = getBoolean(cursor, "_is_url_action_external", 1);
                item.rank = getInt(cursor, "rank");
                item.title = getString(cursor, "title");
                item.url = getString(cursor, "url");
                item.url_scheme = getString(cursor, "url_scheme");
                item.url_user = getString(cursor, "url_user");
                item.url_pass = getString(cursor, "url_pass");
                item.url_host = getString(cursor, "url_host");
                item.url_port = getString(cursor, "url_port");
                item.url_query = getString(cursor, "url_query");
                item.url_fragment = getString(cursor, "url_fragment");
                item.is_available_for_kiosk = getBoolean(cursor, "_is_available_for_kiosk", 1);
                item.is_printable = getBoolean(cursor, "_is_printable", 1);
                item.config = getString(cursor, "_config");
                item.button = getString(cursor, "_btn_data");
                listItems.add(item);
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getResources", "Found [" + listItems.size() + "]");
        return listItems;
    }

    public DBResourceTypeModel getResourceType(int resource_type_id) throws SQLException {
        HashMap<Integer, DBResourceTypeModel> map = getResourceTypes(
                "id =?",
                new String[]{String.valueOf(resource_type_id)});
        if (map != null && !map.isEmpty())
            return map.get(resource_type_id);
        return null;
    }

    public HashMap<Integer, DBResourceTypeModel> getResourceTypes() throws SQLException {
        // With no where clause, this returns every resource type from the table, regardless of
        // catalog.
        return getResourceTypes(null, null);
    }

    private HashMap<Integer, DBResourceTypeModel> getResourceTypes(
            String whereClause, String[] whereArgs
    ) throws SQLException
    {
        Cursor cursor = query("resource_types", whereClause, whereArgs);
        HashMap<Integer, DBResourceTypeModel> mapItems = new HashMap<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();
                DBResourceTypeModel item = new DBResourceTypeModel();
                item.id = getInt(cursor, "id");
                item.title = getString(cursor, "title");
                item.slug = getString(cursor, "slug");
                // Resource types also use item_description for this field.
                item.description = getString(cursor, "item_description");
                item.icon = getString(cursor, "_icon");
                mapItems.put(item.id, item);
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getResourceTypes", "Found [" + mapItems.size() + "]");
        return mapItems;
    }

    public ArrayList<DBReferenceGroupModel> getReferenceGroups(int catalog_id) throws SQLException {
        return getReferenceGroups(
                "catalog_id =?",
                new String[]{String.valueOf(catalog_id)},
                "rank ASC");
    }

    private ArrayList<DBReferenceGroupModel> getReferenceGroups(
            String whereClause, String[] whereArgs, String orderBy
    ) throws SQLException
    {
        Cursor cursor = query("reference_groups", whereClause, whereArgs, orderBy);
        ArrayList<DBReferenceGroupModel> listItems = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();
                DBReferenceGroupModel item = new DBReferenceGroupModel();
                item.id = getInt(cursor, "id");
                item.catalog_id = getInt(cursor, "catalog_id");
                item.title = getString(cursor, "title");
                item.config = getString(cursor, "_config");
                item.rank = getInt(cursor, "rank");
                listItems.add(item);
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getReferenceGroups", "Found [" + listItems.size() + "]");
        return listItems;
    }

    public DBKioskScreensaverModel getKioskScreensaver(
            int screensaverId, int catalogId, boolean availableForKiosk
    ) throws SQLException {
        String whereClause = "id =? AND catalog_id =?";
        String[] whereArgs = new String[]{String.valueOf(screensaverId), String.valueOf(catalogId)};
        if (availableForKiosk) {
            // Rebuilds the argument array so its values line up with the placeholders in order.
            // Under SQL comparison rules, a row whose _enabled_at is NULL fails this test as well,
            // so only rows with a non-empty, non-NULL _enabled_at are returned.
            whereClause += " AND _enabled_at !=?";
            whereArgs = new String[]{String.valueOf(screensaverId), String.valueOf(catalogId), ""};
        }
        ArrayList<DBKioskScreensaverModel> list = getKioskScreensavers(
                whereClause, whereArgs);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    private ArrayList<DBKioskScreensaverModel> getKioskScreensavers(
            String whereClause, String[] whereArgs
    ) throws SQLException
    {
        Cursor cursor = query("_kiosk_screensaver", whereClause, whereArgs);
        ArrayList<DBKioskScreensaverModel> listItems = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();
                DBKioskScreensaverModel item = new DBKioskScreensaverModel();
                item.id = getInt(cursor, "id");
                item.catalog_id = getInt(cursor, "catalog_id");
                item.title = getString(cursor, "title");
                item.enabled_at = getString(cursor, "_enabled_at");
                item.config = getString(cursor, "_config");
                listItems.add(item);
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getKioskScreensavers", "Found [" + listItems.size() + "]");
        return listItems;
    }

    public ArrayList<DBKioskScreensaverBoxModel> getKioskScreensaverBoxes(
            int screensaverId, int catalogId, boolean availableForKiosk
    ) throws SQLException {
        String whereClause = "_kiosk_screensaver_id =? AND catalog_id =?";
        String[] whereArgs = new String[]{String.valueOf(screensaverId), String.valueOf(catalogId)};
        if (availableForKiosk) {
            // This filter applies to each box's own _enabled_at, not the parent screensaver's.
            // Rows with an empty or NULL value are dropped, and the argument array is rebuilt to
            // match the extra placeholder.
            whereClause += " AND _enabled_at !=?";
            whereArgs = new String[]{String.valueOf(screensaverId), String.valueOf(catalogId), ""};
        }
        return getKioskScreensaverBoxes(
                whereClause, whereArgs, "rank ASC");
    }

    private ArrayList<DBKioskScreensaverBoxModel> getKioskScreensaverBoxes(
            String whereClause, String[] whereArgs, String orderBy
    ) throws SQLException
    {
        Cursor cursor = query("_kiosk_screensaver_box", whereClause, whereArgs, orderBy);
        ArrayList<DBKioskScreensaverBoxModel> listItems = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();
                DBKioskScreensaverBoxModel item = new DBKioskScreensaverBoxModel();
                item.id = getInt(cursor, "id");
                item.catalog_id = getInt(cursor, "catalog_id");
                item.product_id = getInt(cursor, "product_id");
                item.kiosk_screensaver_id = getInt(cursor, "_kiosk_screensaver_id");
                item.rank = getInt(cursor, "rank");
                item.enabled_at = getString(cursor, "_enabled_at");
                item.config = getString(cursor, "_config");
                listItems.add(item);
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getKioskScreensaverBoxes", "Found [" + listItems.size() + "]");
        return listItems;
    }

    public Map<Integer, DBCatalogVendorModel> getMapCatalogVendors(
            int catalog_id
    ) throws SQLException {
        return getMapCatalogVendors(
                "catalog_id =?", new String[]{String.valueOf(catalog_id)},
                "rank ASC", null);
    }

    private Map<Integer, DBCatalogVendorModel> getMapCatalogVendors(
            String whereClause, String[] whereArgs, String orderBy, String limit
    ) throws SQLException
    {
        Cursor cursor = query("_catalog_vendors", whereClause, whereArgs, orderBy, limit);
        // A HashMap does not keep the rank ASC order of the query, so iterating it gives no rank
        // order. The list form in getCatalogVendors keeps that order. A repeated id keeps the last
        // row read.
        Map<Integer, DBCatalogVendorModel> mapItems = new HashMap<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();
                // The map and list readers both build vendors through the same row mapper, so any
                // column change only needs to be made there.
                DBCatalogVendorModel item = getCatalogVendor(cursor);
                mapItems.put(item.id, item);
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getMapCatalogVendors", "Found [" + mapItems.size() + "]");
        return mapItems;
    }

    public ArrayList<DBCatalogVendorModel> getCatalogVendors(
            int catalog_id
    ) throws SQLException {
        return getCatalogVendors(
                "catalog_id =?", new String[]{String.valueOf(catalog_id)},
                "rank ASC", null);
    }

    public DBCatalogVendorModel getCatalogVendor (
            int catalog_id, int vendor_id) throws SQLException
    {
        ArrayList<DBCatalogVendorModel> listItems = getCatalogVendors(
                "catalog_id =? AND id =?",
                new String[]{String.valueOf(catalog_id), String.valueOf(vendor_id)},
                null, "1");

        if (listItems != null && listItems.size() > 0) {
            return listItems.get(0);
        }
        return null;
    }

    private ArrayList<DBCatalogVendorModel> getCatalogVendors(
            String whereClause, String[] whereArgs, String orderBy, String limit
    ) throws SQLException
    {
        Cursor cursor = query("_catalog_vendors", whereClause, whereArgs, orderBy, limit);
        ArrayList<DBCatalogVendorModel> listItems = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();
                DBCatalogVendorModel item = getCatalogVendor(cursor);
                listItems.add(item);
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getCatalogVendors", "Found [" + listItems.size() + "]");
        return listItems;
    }

    // Reads the vendor at the cursor's current row
    private DBCatalogVendorModel getCatalogVendor(
            Cursor cursor
    )
    {
        DBCatalogVendorModel item = new DBCatalogVendorModel();
        item.id = getInt(cursor, "id");
        item.catalog_id = getInt(cursor, "catalog_id");
        item.hash_key = getString(cursor, "_hash_key");
        item.rank = getInt(cursor, "rank");
        item.title = getString(cursor, "title");
        item.description = getString(cursor, "_description");
        item.config = getString(cursor, "_config");
        return item;
    }

    public DBCatalogLanguageModel getCatalogLanguage(
            int languageId, int catalogId, boolean availableForKiosk
    ) throws SQLException {
        String whereClause = "id =? AND catalog_id =?";
        String[] whereArgs = new String[]{String.valueOf(languageId), String.valueOf(catalogId)};
        if (availableForKiosk) {
            // Only languages with a non-empty, non-NULL _enabled_at pass. The three arguments must
            // stay in the same order as the three placeholders.
            whereClause += " AND _enabled_at !=?";
            whereArgs = new String[]{String.valueOf(languageId), String.valueOf(catalogId), ""};
        }
        Map<Integer, DBCatalogLanguageModel> map = getMapCatalogLanguages(
                whereClause, whereArgs);
        if (map != null && !map.isEmpty()) {
            // The map is keyed by id, so this returns the one requested language, or null when it
            // is filtered out by catalog or _enabled_at.
            return map.get(languageId);
        }
        return null;
    }

    public Map<Integer, DBCatalogLanguageModel> getMapCatalogLanguages(
            int catalogId, boolean availableForKiosk
    ) throws SQLException {
        String whereClause = "catalog_id =?";
        String[] whereArgs = new String[]{String.valueOf(catalogId)};
        if (availableForKiosk) {
            // The argument array is replaced rather than appended to, so it keeps exactly two
            // values for the two placeholders.
            whereClause += " AND _enabled_at !=?";
            whereArgs = new String[]{String.valueOf(catalogId), ""};
        }
        return getMapCatalogLanguages(whereClause, whereArgs);
    }

    private Map<Integer, DBCatalogLanguageModel> getMapCatalogLanguages(
            String whereClause, String[] whereArgs
    ) throws SQLException
    {
        Cursor cursor = query("_catalog_languages", whereClause, whereArgs);
        Map<Integer, DBCatalogLanguageModel> mapItems = new HashMap<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();
                DBCatalogLanguageModel item = new DBCatalogLanguageModel();
                item.id = getInt(cursor, "id");
                item.catalog_id = getInt(cursor, "catalog_id");
                item.enabled_at = getString(cursor, "_enabled_at");
                item.title = getString(cursor, "title");
                item.config = getString(cursor, "_config");
                mapItems.put(item.id, item);
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getMapCatalogLanguages", "Found [" + mapItems.size() + "]");
        return mapItems;
    }

    // Latest uptime record
    public DBKioskUptimeModel getKioskUptime() {
        // There is no where clause, so this reads across every catalog and returns the row with
        // the highest id. It returns null when the table is empty.
        ArrayList<DBKioskUptimeModel> list = getKioskUptimeList(
                null, null, "id DESC", "1");
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    // When isSuccess is set, records with status "success" are left out
    public ArrayList<DBKioskUptimeModel> getKioskUptimeList(
            int catalogId, boolean isSuccess, String limit
    ) {
        String whereClause = "catalog_id =?";
        String[] whereArgs = new String[]{String.valueOf(catalogId)};
        if (isSuccess) {
            // Under SQL comparison rules, rows whose _status is NULL are also dropped by this
            // test, not just those equal to "success".
            whereClause += " AND _status !=?";
            whereArgs = new String[]{String.valueOf(catalogId), "success"};
        }
        return getKioskUptimeList(
                whereClause, whereArgs, "id DESC",
                (TextUtils.isEmpty(limit)) ? null : limit);
    }

    private ArrayList<DBKioskUptimeModel> getKioskUptimeList(
            String whereClause, String[] whereArgs, String orderBy, String limit
    ) throws SQLException
    {
        Cursor cursor = query("_kiosk_uptime", whereClause, whereArgs, orderBy, limit);
        ArrayList<DBKioskUptimeModel> listItems = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();
                DBKioskUptimeModel item = new DBKioskUptimeModel();
                item.id = getInt(cursor, "id");
                item.catalog_id = getInt(cursor, "catalog_id");
                item.created_at = getString(cursor, "created_at");
                item.updated_at = getString(cursor, "updated_at");
                item.config = getString(cursor, "_config");
                item.status = getString(cursor, "_status");
                item.message = getString(cursor, "message");
                listItems.add(item);
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getKioskUptimeList", "Found [" + listItems.size() + "]");
        return listItems;
    }
}
