package com.telmelix.android.kiosk.storage.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCategoryProductPivotModel;
import com.telmelix.android.kiosk.model.db.DBCloudFileModel;
import com.telmelix.android.kiosk.model.db.DBCountryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBReferencePageModel;
import com.telmelix.android.kiosk.model.db.DBStateModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads and writes the kiosk's catalog tables. Each list or map reader turns every cursor row into
 * a model, closes the cursor and returns an empty collection, not null, when nothing matches or
 * the cursor is null.
 */
class DatabaseHelper extends DatabaseHelperBase implements AppConstants {

    /* ***** CATALOG FILES ***** */

    private ArrayList<DBCatalogFileModel> getCatalogFiles(String where, String[] whereArgs) throws SQLException {
        Cursor cursor = query("_catalog_files", where, whereArgs);
        ArrayList<DBCatalogFileModel> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // The cursor starts before the first row, so the first moveToNext lands on row 0
                // and the loop visits exactly getCount() rows.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBCatalogFileModel model = getDbCatalogFileModel(cursor);
                    list.add(model);
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getCatalogFiles", "Found [" + list.size() + "]");
        return list;
    }

    private static DBCatalogFileModel getDbCatalogFileModel(Cursor cursor) {
        DBCatalogFileModel model = new DBCatalogFileModel();
        model.id = getInt(cursor, "id");
        model.catalog_id = getInt(cursor, "catalog_id");
        model.published_at = getString(cursor, "published_at");
        model.hash_key = getString(cursor, "_hash_key");
        model.title = getString(cursor, "title");
        model.uri = getString(cursor, "uri");
        model.ext = getString(cursor, "ext");
        model.type = getString(cursor, "_type");
        model.checksum_sha256 = getString(cursor, "checksum_sha256");
        model._byte = getInt(cursor, "_byte");
        model.metadata = getString(cursor, "_metadata");
        model.properties = getString(cursor, "_properties");
        model.slug = getString(cursor, "slug");
        model.config = getString(cursor, "_config");
        return model;
    }

    public HashMap<Integer, DBCatalogFileModel> getCatalogFilesMapByProductId(int catalogId, int productId) throws SQLException {
        // catalog_id is bound twice, once for the outer table and once for the pivot subquery, so
        // whereArgs must stay in the order catalogId, catalogId, productId.
        String where = "catalog_id =? AND id IN ( " +
                "SELECT _catalog_file_id FROM _product_catalog_file WHERE catalog_id =? AND product_id =?" +
                ")";
        String[] whereArgs = new String[]{String.valueOf(catalogId), String.valueOf(catalogId), String.valueOf(productId)};
        return getCatalogFilesMap(where, whereArgs);
    }

    public HashMap<Integer, DBCatalogFileModel> getCatalogFilesMapByCategoryId(int catalogId, int categoryId) throws SQLException {
        // Same argument order as the product variant: catalogId, catalogId, categoryId.
        String where = "catalog_id =? AND id IN ( " +
                "SELECT _catalog_file_id FROM _category_catalog_file WHERE catalog_id =? AND category_id =?" +
                ")";
        String[] whereArgs = new String[]{String.valueOf(catalogId), String.valueOf(catalogId), String.valueOf(categoryId)};
        return getCatalogFilesMap(where, whereArgs);
    }

    /**
     * With null or empty ids the only filter is catalog_id, so every catalog file of the catalog
     * is returned.
     */
    public HashMap<Integer, DBCatalogFileModel> getCatalogFilesMapByPackageIds(int catalogId, String ids) throws SQLException {
        // ids is a comma separated list of package ids; only their logo files are selected
        String where = "catalog_id =?" +
                (TextUtils.isEmpty(ids) ? "" : (" AND id IN ( " +
                "SELECT _logo_catalog_file_id FROM packages WHERE id IN (" + ids + ") " +
                ")"));

        // Only catalog_id is a placeholder; the package ids are written into the SQL text itself.
        String[] whereArgs = new String[]{String.valueOf(catalogId)};

        return getCatalogFilesMap(where, whereArgs);
    }

    /**
     * Keyed by catalog file id; a repeated id keeps the last row read.
     */
    private HashMap<Integer, DBCatalogFileModel> getCatalogFilesMap(String where, String[] whereArgs) throws SQLException {
        Cursor cursor = query("_catalog_files", where, whereArgs);
        HashMap<Integer, DBCatalogFileModel> map = new HashMap<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBCatalogFileModel model = getDbCatalogFileModel(cursor);
                    map.put(model.id, model);
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getCatalogFilesMap", "Found [" + map.size() + "]");
        return map;
    }

    /* ***** VIDEOS ***** */

    public DBVideoModel getVideo(int catalogId, int id) throws SQLException {
        String where = "id =? AND catalog_id =?";
        String[] whereArgs = new String[]{String.valueOf(id), String.valueOf(catalogId)};
        // Asks for one row; returns null when the video is not in this catalog.
        ArrayList<DBVideoModel> list = getVideos(where, whereArgs, null, "1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<DBVideoModel> getVideos(int catalogId) throws SQLException {
        return getVideos("catalog_id =?", new String[]{String.valueOf(catalogId)}, "rank ASC", null);
    }

    public ArrayList<DBVideoModel> getProductVideos(int catalogId, int productId, int limit) throws SQLException {
        String where = "catalog_id =? AND id IN ( " +
                "SELECT video_id FROM product_video_pivots WHERE owner_id =? " +
                ")";
        String[] whereArgs = new String[]{String.valueOf(catalogId), String.valueOf(productId)};
        // A limit below 1 means no limit: 0 or -1 returns every linked video, while 3 becomes "3".
        String query_limit = limit < 1 ? null : String.valueOf(limit);
        return getVideos(where, whereArgs, "rank ASC", query_limit);
    }

    public ArrayList<DBVideoModel> getVideosByCategoryId(int catalogId, int categoryId) throws SQLException {
        String where = "catalog_id =? AND id IN ( " +
                "SELECT video_id FROM category_video_pivots WHERE owner_id =? " +
                ")";
        String[] whereArgs = new String[]{String.valueOf(catalogId), String.valueOf(categoryId)};
        return getVideos(where, whereArgs, "rank ASC", null);
    }

    private ArrayList<DBVideoModel> getVideos(String where, String[] whereArgs, String orderBy, String limit) throws SQLException {
        Cursor cursor = query("videos", where, whereArgs, orderBy, limit);
        ArrayList<DBVideoModel> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBVideoModel model = new DBVideoModel();
                    model.id = getInt(cursor, "id");
                    model.created_at = getString(cursor, "created_at");
                    model.updated_at = getString(cursor, "updated_at");
                    model.published_at = getString(cursor, "published_at");
                    model.hash_id = getString(cursor, "hash_id");
                    model.creator_user_id = getInt(cursor, "creator_user_id");
                    model.catalog_id = getInt(cursor, "catalog_id");
                    model.uri = getString(cursor, "uri");
                    model.ext = getString(cursor, "ext");
                    model.config = getString(cursor, "_config");
                    model.original_file_name = getString(cursor, "original_file_name");
                    model.checksum_sha256 = getString(cursor, "checksum_sha256");
                    model.width = getInt(cursor, "width");
                    model.height = getInt(cursor, "height");
                    model.video_byte = getInt(cursor, "_byte");
                    model.rank = getInt(cursor, "rank");
                    model.title = getString(cursor, "title");
                    model.description = getString(cursor, "item_description");
                    // video_state is stored as an int and turned into a VideoState through
                    // getStateById.
                    model.state = VideoHelper.VideoState.getStateById(getInt(cursor, "video_state"));
                    list.add(model);
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getVideos", "Found [" + list.size() + "]");
        return list;
    }

    /**
     * Filtering on catalog_id as well means a video with the same id in another catalog is left
     * unchanged.
     */
    public void setVideoState(int catalogId, int id, int state) {
        ContentValues values = new ContentValues();
        values.put("video_state", state);
        update("videos", values, "id =? AND catalog_id =?", new String[]{String.valueOf(id), String.valueOf(catalogId)});
        LogUtils.d("DatabaseHelper", "setVideoState", "Update Video State Video Id : [" + id + "] [state / " + state + "]");
    }

    /* ***** IMAGES ***** */

    public ArrayList<DBImageModel> getCategoryBanners(int catalogId, int categoryId) throws SQLException {
        // For banners, owner_id holds the category id; the args follow the placeholder order:
        // owner first, then catalog.
        return getImages("category_banners", "owner_id =? AND catalog_id =?", new String[]{String.valueOf(categoryId), String.valueOf(catalogId)}, "rank ASC", null, false);
    }

    public ArrayList<DBImageModel> getSSCategoryBanners(int catalogId) throws SQLException {
        // RANDOM() is passed to SQLite as the ORDER BY, so every call returns the catalog's
        // banners in a new order.
        return getImages("category_banners", "catalog_id =?", new String[]{String.valueOf(catalogId)}, "RANDOM()", null, false);
    }

    public DBImageModel getProductFirstBanner(int catalogId, int productId) throws SQLException {
        // First banner by rank, or null when the product has none.
        ArrayList<DBImageModel> list = getImages("product_banners", "owner_id =? AND catalog_id =?", new String[]{String.valueOf(productId), String.valueOf(catalogId)}, "rank ASC", "1", false);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<DBImageModel> getProductBanners(int catalogId, int productId) throws SQLException {
        return getImages("product_banners", "owner_id =? AND catalog_id =?", new String[]{String.valueOf(productId), String.valueOf(catalogId)}, "rank ASC", null, false);
    }

    public ArrayList<DBImageModel> getSSProductBanners(int catalogId) throws SQLException {
        return getImages("product_banners", "catalog_id =?", new String[]{String.valueOf(catalogId)}, "RANDOM()", null, false);
    }

    public DBImageModel getProductFirstImage(int catalogId, int productId) throws SQLException {
        // Only product image queries pass hasTitle true; the banner queries never read a title, so
        // their model title is left unset.
        ArrayList<DBImageModel> list = getImages("product_images", "owner_id =? AND catalog_id =?", new String[]{String.valueOf(productId), String.valueOf(catalogId)}, "rank ASC", "1", true);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<DBImageModel> getProductImages(int catalogId, int productId) throws SQLException {
        return getImages("product_images", "owner_id =? AND catalog_id =?", new String[]{String.valueOf(productId), String.valueOf(catalogId)}, "rank ASC", null, true);
    }

    /**
     * orderBy and limit go straight to the query; null means no ordering and no limit.
     */
    private ArrayList<DBImageModel> getImages(String table, String where, String[] whereArgs, String orderBy, String limit, boolean hasTitle) throws SQLException {
        Cursor cursor = query(table, where, whereArgs, orderBy, limit);
        ArrayList<DBImageModel> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBImageModel model = new DBImageModel();
                    model.id = getInt(cursor, "id");
                    model.catalog_id = getInt(cursor, "catalog_id");
                    model.owner_id = getInt(cursor, "owner_id");
                    if (hasTitle) {
                        model.title = getString(cursor, "title");
                    }
                    model.uri = getString(cursor, "uri");
                    model.ext = getString(cursor, "ext");
                    model.color_left = getString(cursor, "color_left");
                    model.color_right = getString(cursor, "color_right");
                    model.color_top = getString(cursor, "color_top");
                    model.color_bottom = getString(cursor, "color_bottom");
                    model.original_file_name = getString(cursor, "original_file_name");
                    model.checksum_sha256 = getString(cursor, "checksum_sha256");
                    // Image size is read as a long here, while video and catalog file sizes are
                    // read with getInt.
                    model._byte = getLong(cursor, "_byte");
                    model.rank = getInt(cursor, "rank");
                    model.metadata = getString(cursor, "_metadata");
                    list.add(model);
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getImages", "Found [" + list.size() + "] [" + where + "]");
        return list;
    }

    /* ***** REFERENCE PAGES ***** */

    private HashMap<Integer, ArrayList<DBReferencePageModel>> getReferencePages(String table, String where, String[] whereArgs, String orderBy) throws SQLException {
        Cursor cursor = query(table, where, whereArgs, orderBy);
        HashMap<Integer, ArrayList<DBReferencePageModel>> map = new HashMap<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBReferencePageModel model = new DBReferencePageModel();
                    model.id = getInt(cursor, "id");
                    model.catalog_id = getInt(cursor, "catalog_id");
                    model.reference_group_id = getInt(cursor, "_reference_group_id");
                    model.product_id = getInt(cursor, "product_id");
                    model.reference_id = getInt(cursor, "_reference_id");
                    model.rank = getInt(cursor, "rank");

                    ArrayList<DBReferencePageModel> list = map.get(model.reference_group_id);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(model);
                    // Putting the list back is needed the first time a group appears; later puts
                    // store the same list again.
                    map.put(model.reference_group_id, list);

                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getReferencePages", "Found [" + map.size() + "] [" + table + "]");
        return map;
    }

    /* ***** CATEGORY PRODUCT PIVOTS ***** */

    public ArrayList<DBCategoryProductPivotModel> getCategoryProductPivots(int catalogId, int categoryId) throws SQLException {
        String where = "category_id =? AND catalog_id =?";
        String[] whereArgs = new String[]{String.valueOf(categoryId), String.valueOf(catalogId)};
        return getCategoryProductPivots(where, whereArgs);
    }

    private ArrayList<DBCategoryProductPivotModel> getCategoryProductPivots(String where, String[] whereArgs) throws SQLException {
        Cursor cursor = query("category_product_pivots", where, whereArgs);
        ArrayList<DBCategoryProductPivotModel> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBCategoryProductPivotModel model = new DBCategoryProductPivotModel();
                    model.id = getInt(cursor, "id");
                    model.catalog_id = getInt(cursor, "catalog_id");
                    model.category_id = getInt(cursor, "category_id");
                    model.product_id = getInt(cursor, "product_id");
                    list.add(model);
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getCategoryProductPivots", "Found [" + list.size() + "]");
        return list;
    }

    /* ***** COUNTRIES ***** */

    public ArrayList<DBCountryModel> getCountries() throws SQLException {
        // No filter: every country, sorted by title.
        return getCountries(null, null, "title ASC");
    }

    private ArrayList<DBCountryModel> getCountries(String where, String[] whereArgs, String orderBy) throws SQLException {
        Cursor cursor = query("countries", where, whereArgs, orderBy);
        ArrayList<DBCountryModel> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBCountryModel model = new DBCountryModel();
                    model.id = getInt(cursor, "id");
                    model.title = getString(cursor, "title");
                    model.country_codes_iso2 = getString(cursor, "country_codes_iso2");
                    model.country_codes_iso3 = getString(cursor, "country_codes_iso3");
                    model.dial_code = getString(cursor, "dial_code");
                    list.add(model);
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getCountries", "Found [" + list.size() + "]");
        return list;
    }

    /* ***** STATES ***** */

    public ArrayList<DBStateModel> getStates(int countryId) throws SQLException {
        // States of one country only, sorted by title.
        return getStates("country_id =?", new String[]{String.valueOf(countryId)}, "title ASC");
    }

    private ArrayList<DBStateModel> getStates(String where, String[] whereArgs, String orderBy) throws SQLException {
        Cursor cursor = query("states", where, whereArgs, orderBy);
        ArrayList<DBStateModel> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBStateModel model = new DBStateModel();
                    model.id = getInt(cursor, "id");
                    model.country_id = getInt(cursor, "country_id");
                    model.title = getString(cursor, "title");
                    list.add(model);
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getStates", "Found [" + list.size() + "]");
        return list;
    }

    private String escapeString(String string) {
        return string.replaceAll("'", "'");
    }

    public ArrayList<Integer> getIds(String tableName, int catalogId) {
        return getIds(tableName, "catalog_id =?", new String[]{String.valueOf(catalogId)});
    }

    public ArrayList<Integer> getIds(String tableName, String where, String[] whereArgs) {
        // Only the id column is selected, so getInt(cursor, "id") is the only read the rows
        // support.
        Cursor cursor = query(tableName, new String[]{"id"}, where, whereArgs, null, null);
        ArrayList<Integer> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    list.add(getInt(cursor, "id"));
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getIds", "Found [" + list.size() + "]");
        return list;
    }

    public void updateCategoryRecentView(int id, String timeStamp) {
        String columnName = "recent_view";
        String columnValue = timeStamp;
        String methodName = "updateCategoryRecentView";
        updateOrInsert(methodName, "categories_recent_info", columnName, columnValue, id);
    }


    public void updateCategoryEnquired(int id, String date) {
        String columnName = "enquired_items";
        String columnValue = date;
        String methodName = "updateCategoryEnquired";
        updateOrInsert(methodName, "categories_recent_info", columnName, columnValue, id);
    }

    public void addCategoryInFavourites(int id, String timeStamp) {
        String columnName = "favourite";
        String columnValue = timeStamp;
        String methodName = "addCategoryInFavourites";
        updateOrInsert(methodName, "categories_recent_info", columnName, columnValue, id);
    }

    public void updateProductRecentView(int id, String timeStamp) {
        String columnName = "recent_view";
        String columnValue = timeStamp;
        String methodName = "updateProductRecentView";
        updateOrInsert(methodName, "products_recent_info", columnName, columnValue, id);
    }

    public void addProductInFavourites(int id, String timeStamp) {
        String columnName = "favourite";
        String columnValue = timeStamp;
        String methodName = "addProductInFavourites";
        updateOrInsert(methodName, "products_recent_info", columnName, columnValue, id);
    }

    /**
     * Tries an update keyed on id first and inserts only when no row was changed. The new row
     * carries rowId as its id and only this one column; its other columns get the table defaults.
     * A constraint error from the update is logged and not rethrown.
     */
    public void updateOrInsert(String methodName, String table, String columnName, String columnValue, int rowId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put(columnName, columnValue);
            long value = update(table, values, "id =?", new String[]{String.valueOf(rowId)});
            // Zero means no row has this id yet.
            if (value < 1) {
                /** Create New Row / Entry */
                values.put("id", rowId);
                db.insert(table, null, values);
                LogUtils.d("DatabaseHelper", methodName, "inserted [COLUMN NAME : " + columnName + " , COLUMN VALUE : " + columnValue + "]");
                return;
            }
        } catch (SQLiteConstraintException e) {
            LogUtils.ex("DatabaseHelper", methodName, e);
        }
        LogUtils.d("DatabaseHelper", methodName, "updated [COLUMN NAME : " + columnName + " , COLUMN VALUE : " + columnValue + "]");
    }

    /**
     * Builds only the FROM/WHERE/ORDER part; the caller supplies the column list and binds two
     * arguments in order: the catalog id, then the value to exclude. Example: ("products", 3,
     * "products_recent_info", "recent_view", 5) gives "products LEFT JOIN products_recent_info ON
     * (products_recent_info.id = products.id) WHERE products.catalog_id =? AND
     * products_recent_info.recent_view !=? ORDER BY products_recent_info.recent_view DESC LIMIT
     * 5". A limit of -1 drops the LIMIT clause.
     */
    public String getRecentQuery(String table, int catalogId, String recentInfoTable, String columnName, int limit) {
        // Rows with no matching info row have a NULL column, and NULL compared with != is never
        // true in SQL, so they are dropped despite the LEFT JOIN. The DESC sort compares the
        // stored text, so the newest entries come first only if the timestamps sort correctly as
        // text.
        String query = table + " LEFT JOIN " + recentInfoTable + " ON (" + recentInfoTable + ".id = " + table + ".id) WHERE "
                + table + ".catalog_id =? AND " + recentInfoTable + "." + columnName + " !=? ORDER BY " + recentInfoTable + "." + columnName + " DESC"
                + (limit == -1 ? "" : " LIMIT " + limit);
        return query;
    }

    /**
     * Builds a comma-separated id list in list order, e.g. ids 4, 7, 9 give "4,7,9", and a map
     * keyed by id. If two models share an id, the map keeps the later one.
     */
    private void setFavourites(ArrayList<DBProductModel> list) {
        HashMap<Integer, DBProductModel> map = new HashMap<>();
        String csv = "";
        int len = list.size();
        for (int i = 0; i < len; i++) {
            DBProductModel model = list.get(i);
            if (i == 0) {
                csv += model.id;
            } else {
                csv += "," + model.id;
            }
            map.put(model.id, model);
        }
        setFavourites(map, csv);
    }


    /**
     * Sets isFavourite on products whose row in products_recent_info has a non-empty favourite
     * value. Products with no row there keep their current flag. A null or empty map returns at
     * once with no query.
     */
    private void setFavourites(HashMap<Integer, DBProductModel> map, String productIds) {
        if (map == null || map.isEmpty()) {
            return;
        }

        // With no id list given, it is built from the map keys; for keys 4 and 9 this gives "4,9"
        // in HashMap iteration order.
        if (TextUtils.isEmpty(productIds)) {
            for (int id : map.keySet()) {
                if (TextUtils.isEmpty(productIds)) {
                    productIds = "" + id;
                } else {
                    productIds += ("," + id);
                }
            }
        }

        try {
            String where = "";
            if (!TextUtils.isEmpty(productIds)) {
                where = "id IN ( " + productIds + " )";
            }
            Cursor cursor = query("products_recent_info", new String[]{"id", "favourite"}, where, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    int len = cursor.getCount();
                    for (int i = 0; i < len; i++) {
                        cursor.moveToNext();
                        int id = getInt(cursor, "id");
                        String value = getString(cursor, "favourite");
                        DBProductModel model = map.get(id);
                        model.isFavourite = !TextUtils.isEmpty(value);
                    }
                }
            }
            closeCursor(cursor);
        } catch (SQLiteConstraintException e) {
            LogUtils.ex("DatabaseHelper", "setFavourites", e);
        }
        LogUtils.d("DatabaseHelper", "setFavourites", "setFavourites [Count : 0]");
    }


    /* ***** PERMISSIONS ***** */

    public ArrayList<DBTypeModel> getPermissions(int catalogId) throws SQLException {
        return getPermissions("catalog_id =?", new String[]{String.valueOf(catalogId)});
    }

    private ArrayList<DBTypeModel> getPermissions(String where, String[] whereArgs) throws SQLException {
        Cursor cursor = query("permissions", where, whereArgs);
        ArrayList<DBTypeModel> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBTypeModel model = new DBTypeModel();
                    model.catalog_id = getInt(cursor, "catalog_id");
                    model.title = getString(cursor, "_name");
                    model.slug = getString(cursor, "slug");
                    list.add(model);
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getPermissions", "Found [" + list.size() + "]");
        return list;
    }


    /* ***** CLOUD FILE ***** */

    public DBCloudFileModel getCloudFile(int catalogId, String triggerFrom) throws SQLException {
        // Matches on both the catalog and the trigger source; returns the first match or null.
        String where = "catalog_id =? AND _trigger_from =?";
        String whereArgs[] = new String[]{String.valueOf(catalogId), triggerFrom};
        ArrayList<DBCloudFileModel> list = getCloudFile(where, whereArgs);
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
