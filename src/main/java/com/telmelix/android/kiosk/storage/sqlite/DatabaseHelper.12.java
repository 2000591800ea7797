package com.telmelix.android.kiosk.storage.sqlite;
import android.database.Cursor;
import android.database.SQLException;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCloudFileModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBMapConnectorModel;
import com.telmelix.android.kiosk.model.db.DBMapConnectorPointModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.ui.AssetImageSlug;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads catalog tables into model objects. Readers that return many rows give an empty collection,
 * never null, when nothing matches. The single-row getters return null instead. The int-taking
 * overloads scope each query by catalog_id, binding ids as decimal strings; for example, catalogId
 * 42 binds as "42".
 */
class DatabaseHelper extends DatabaseHelperBase implements AppConstants {


    /**
     * No order is given, so rows come back in whatever order the query yields them.
     */
    private ArrayList<DBCloudFileModel> getCloudFile(String where, String[] whereArgs) throws SQLException {
        Cursor cursor = query("_cloud_file", where, whereArgs);
        ArrayList<DBCloudFileModel> data = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // The cursor starts before the first row, so the moveToNext at the top of each
                // pass lands on row i. The loop count limits the reads, not the return value of
                // moveToNext. Every reader below uses the same pattern. A null or empty cursor
                // gives an empty result.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBCloudFileModel d = new DBCloudFileModel();
                    d.id = getInt(cursor, "id");
                    d.catalog_id = getInt(cursor, "catalog_id");
                    d.status = getString(cursor, "_status");
                    d.hash_id = getString(cursor, "hash_id");
                    d.uri = getString(cursor, "uri");
                    d.ext = getString(cursor, "ext");
                    d.byte_count = getLong(cursor, "_byte");
                    d.metadata = getString(cursor, "_metadata");
                    d.trigger_from = getString(cursor, "_trigger_from");
                    data.add(d);
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getCloudFile", "Found [" + data.size() + "]");
        return data;
    }

    public HashMap<Integer, DBTypeModel> getMapConnectorTypes(int catalogId) throws SQLException {
        return getMapConnectorTypes("catalog_id =?",
                new String[]{String.valueOf(catalogId)});
    }

    /**
     * Keyed by id. If two rows share an id, the later row replaces the earlier one.
     */
    private HashMap<Integer, DBTypeModel> getMapConnectorTypes(String where, String[] whereArgs) throws SQLException {
        Cursor cursor = query("_map_connector_types", where, whereArgs);
        HashMap<Integer, DBTypeModel> data = new HashMap<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBTypeModel d = new DBTypeModel();
                    d.id = getInt(cursor, "id");
                    d.catalog_id = getInt(cursor, "catalog_id");
                    d.title = getString(cursor, "title");
                    d.slug = getString(cursor, "slug");
                    data.put(d.id, d);
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getMapConnectorTypes", "Found [" + data.size() + "]");
        return data;
    }

    public DBCurrencyModel getCurrency(int catalogId) throws SQLException {
        // The limit is "1" but there is no orderBy, so if a catalog has several currency rows, the
        // query does not fix which one is returned.
        ArrayList<DBCurrencyModel> list = getCurrencies("catalog_id =?", new String[]{String.valueOf(catalogId)}, null, "1");
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    public ArrayList<DBCurrencyModel> getCurrencies(String where, String[] whereArgs, String orderBy, String limit) throws SQLException {
        Cursor cursor = query("currency", where, whereArgs, orderBy, limit);
        ArrayList<DBCurrencyModel> data = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBCurrencyModel d = new DBCurrencyModel();
                    d.id = getInt(cursor, "currency_id");
                    d.catalog_id = getInt(cursor, "catalog_id");
                    d.title = getString(cursor, "title");
                    d.currency_code_iso = getString(cursor, "currency_code_iso");
                    d.unicodes_hex = d.getUnicodesHex(getString(cursor, "unicodes_hex"));
                    d.published_at = getString(cursor, "published_at");
                    d.preferred_rank = getString(cursor, "preferred_rank");
                    d.country_codes_iso2 = getString(cursor, "country_codes_iso2");
                    data.add(d);
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getCurrencies", "Found [" + data.size() + "]");
        return data;
    }

    public DBAssetImage getAssetImage(int catalogId, AssetImageSlug slug) throws SQLException {
        ArrayList<DBAssetImage> list = getAssetImages(catalogId, slug);
        // The images arrive sorted by rank ASC, so this returns the lowest-ranked image for the
        // slug. It returns null if there is none.
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * slug.slug is read before the query runs, so a null slug throws NullPointerException instead
     * of matching nothing.
     */
    public ArrayList<DBAssetImage> getAssetImages(int catalogId, AssetImageSlug slug) throws SQLException {
        return getAssetImages("catalog_id =? AND slug =?",
                new String[]{String.valueOf(catalogId), slug.slug}, "rank ASC", null);
    }

    public ArrayList<DBAssetImage> getAssetImages(int catalogId) throws SQLException {
        return getAssetImages("catalog_id =?",
                new String[]{String.valueOf(catalogId)}, "rank ASC", null);
    }

    public ArrayList<DBAssetImage> getAssetImages(String where, String[] whereArgs, String orderBy, String limit) throws SQLException {
        Cursor cursor = query("asset_images", where, whereArgs, orderBy, limit);
        ArrayList<DBAssetImage> data = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBAssetImage d = new DBAssetImage();
                    d.id = getInt(cursor, "id");
                    d.created_at = getString(cursor, "created_at");
                    d.creator_user_id = getString(cursor, "creator_user_id");
                    d.catalog_asset_image_type_id = getInt(cursor, "_catalog_asset_image_type_id");
                    d.catalog_id = getInt(cursor, "catalog_id");
                    d.uri = getString(cursor, "uri");
                    d.ext = getString(cursor, "ext");
                    d.color_left = getString(cursor, "color_left");
                    d.color_right = getString(cursor, "color_right");
                    d.color_top = getString(cursor, "color_top");
                    d.color_bottom = getString(cursor, "color_bottom");
                    d.original_file_name = getString(cursor, "original_file_name");
                    d.checksum_sha256 = getString(cursor, "checksum_sha256");
                    d._byte = getLong(cursor, "_byte");
                    d.rank = getInt(cursor, "rank");
                    d.metadata = getString(cursor, "_metadata");
                    d.data = getString(cursor, "_data");
                    d.slug = getString(cursor, "slug");
                    data.add(d);
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getAssetImages", "Found [" + data.size() + "]");
        return data;
    }

    public DBMapModel getMap(int catalogId, int mapId) throws SQLException {
        // Both the id and the catalog must match. With no limit or order, only the first row read
        // is returned.
        ArrayList<DBMapModel> list = getMaps("id =? AND catalog_id =?",
                new String[]{String.valueOf(mapId), String.valueOf(catalogId)}, null, null);
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    public DBMapModel getMapByPointId(int catalogId, int pointId) throws SQLException {
        // If pointId matches no map point, the subquery gives NULL and "id = NULL" matches no map,
        // so null is returned. The subquery has no catalog filter. Only the outer catalog_id test
        // stops a point from another catalog from resolving to a map.
        ArrayList<DBMapModel> list = getMaps("catalog_id =? AND id = (SELECT _map_id FROM _map_points WHERE id =? )",
                new String[]{String.valueOf(catalogId), String.valueOf(pointId)}, null, "1");
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    public ArrayList<DBMapModel> getMaps(int catalogId) throws SQLException {
        return getMaps("catalog_id =?",
                new String[]{String.valueOf(catalogId)}, "rank ASC", null);
    }

    public ArrayList<DBMapModel> getMaps(String where, String[] whereArgs, String orderBy, String limit) throws SQLException {
        Cursor cursor = query("_maps", where, whereArgs, orderBy, limit);
        ArrayList<DBMapModel> data = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBMapModel d = new DBMapModel();
                    d.id = getInt(cursor, "id");
                    d.created_at = getString(cursor, "created_at");
                    d.updated_at = getString(cursor, "updated_at");
                    d.hash_id = getString(cursor, "hash_id");
                    d.creator_user_id = getInt(cursor, "creator_user_id");
                    d.catalog_id = getInt(cursor, "catalog_id");
                    d.title = getString(cursor, "title");
                    d.rank = getInt(cursor, "rank");
                    d.map_normalization = getDouble(cursor, "_map_normalization");
                    d.is_multi_story = getBoolean(cursor, "_is_multi_story", 1);
                    d.map_logo_uri = getString(cursor, "_map_logo_uri");
                    d.map_logo_ext = getString(cursor, "_map_logo_ext");
                    d.map_logo_color_left = getString(cursor, "_map_logo_color_left");
                    d.map_logo_color_right = getString(cursor, "_map_logo_color_right");
                    d.map_logo_color_top = getString(cursor, "_map_logo_color_top");
                    d.map_logo_color_bottom = getString(cursor, "_map_logo_color_bottom");
                    d.map_logo_metadata = getString(cursor, "_map_logo_metadata");
                    d.map_layout_uri = getString(cursor, "_map_layout_uri");
                    d.map_layout_ext = getString(cursor, "_map_layout_ext");
                    d.map_layout_color_left = getString(cursor, "_map_layout_color_left");
                    d.map_layout_color_right = getString(cursor, "_map_layout_color_right");
                    d.map_layout_color_top = getString(cursor, "_map_layout_color_top");
                    d.map_layout_color_bottom = getString(cursor, "_map_layout_color_bottom");
                    d.map_layout_metadata = getString(cursor, "_map_layout_metadata");
                    d.layout_90_catalog_file_id = getInt(cursor, "_layout_90_catalog_file_id");
                    d.layout_180_catalog_file_id = getInt(cursor, "_layout_180_catalog_file_id");
                    d.layout_270_catalog_file_id = getInt(cursor, "_layout_270_catalog_file_id");
                    d.config = getString(cursor, "_config");
                    data.add(d);
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getMaps", "Found [" + data.size() + "]");
        return data;
    }

    public HashMap<Integer, DBMapPointModel> getAllMapPoints(int catalogId) throws SQLException {
        return getMapPoints("catalog_id =?",
                new String[]{String.valueOf(catalogId)}, null);
    }

    public HashMap<Integer, DBMapPointModel> getMapPoints(int catalogId, int mapId) throws SQLException {
        // The whereArgs follow placeholder order: mapId binds to _map_id first, then catalogId.
        // Swapping the array entries would quietly query the wrong rows.
        return getMapPoints("_map_id =? AND catalog_id =?",
                new String[]{String.valueOf(mapId), String.valueOf(catalogId)}, null);
    }

    public DBMapPointModel getMapPoint(int catalogId, int pointId) throws SQLException {
        // Results are keyed by id, so the point is fetched by pointId rather than by position. An
        // absent row gives null.
        HashMap<Integer, DBMapPointModel> list = getMapPoints("id =? AND catalog_id =?",
                new String[]{String.valueOf(pointId), String.valueOf(catalogId)}, null);
        return list != null && !list.isEmpty() ? list.get(pointId) : null;
    }

    /**
     * Keyed by point id, so rank or other ordering is lost in the result. A duplicate id keeps the
     * last row read.
     */
    public HashMap<Integer, DBMapPointModel> getMapPoints(String where, String[] whereArgs, String orderBy) throws SQLException {
        Cursor cursor = query("_map_points", where, whereArgs, orderBy);
        HashMap<Integer, DBMapPointModel> data = new HashMap<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBMapPointModel d = new DBMapPointModel();
                    d.id = getInt(cursor, "id");
                    d.created_at = getString(cursor, "created_at");
                    d.updated_at = getString(cursor, "updated_at");
                    d.hash_id = getString(cursor, "hash_id");
                    d.creator_user_id = getInt(cursor, "creator_user_id");
                    d.catalog_id = getInt(cursor, "catalog_id");
                    d.map_id = getInt(cursor, "_map_id");
                    d.map_x = getInt(cursor, "_map_x");
                    d.map_y = getInt(cursor, "_map_y");
                    d.config = getString(cursor, "_config");
                    data.put(d.id, d);
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getMapPoints", "Found [" + data.size() + "]");
        return data;
    }

    public HashMap<Integer, DBMapConnectorModel> getMapConnectors(int catalogId) throws SQLException {
        return getMapConnectors("catalog_id =?", new String[]{String.valueOf(catalogId)}, "rank ASC");
    }

    /**
     * orderBy only sets the order in which rows are read. The HashMap result does not keep it, so
     * a caller that needs rank order has to sort again. A later row with the same id replaces an
     * earlier one.
     */
    public HashMap<Integer, DBMapConnectorModel> getMapConnectors(String where, String[] whereArgs, String orderBy) throws SQLException {
        Cursor cursor = query("_map_connectors", where, whereArgs, orderBy);
        HashMap<Integer, DBMapConnectorModel> data = new HashMap<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBMapConnectorModel d = new DBMapConnectorModel();
                    d.id = getInt(cursor, "id");
                    d.created_at = getString(cursor, "created_at");
                    d.updated_at = getString(cursor, "updated_at");
                    d.creator_user_id = getInt(cursor, "creator_user_id");
                    d.catalog_id = getInt(cursor, "catalog_id");
                    d.map_connector_type_id = getInt(cursor, "_map_connector_type_id");
                    d.title = getString(cursor, "title");
                    d.published_at = getString(cursor, "published_at");
                    d.rank = getInt(cursor, "rank");
                    d.config = getString(cursor, "_config");
                    data.put(d.id, d);
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getMapConnectors", "Found [" + data.size() + "]");
        return data;
    }

    public HashMap<Integer, ArrayList<DBMapConnectorPointModel>> getAllMapConnectorPoints(int catalogId) throws SQLException {
        return getAllMapConnectorPoints("catalog_id =?", new String[]{String.valueOf(catalogId)}, "rank ASC");
    }

    /**
     * Points are grouped under their _map_connector_id. Each group list keeps the cursor order, so
     * with "rank ASC" every list is sorted by rank. The outer HashMap has no order.
     */
    public HashMap<Integer, ArrayList<DBMapConnectorPointModel>> getAllMapConnectorPoints(String where, String[] whereArgs, String orderBy) throws SQLException {
        Cursor cursor = query("_map_connector_points", where, whereArgs, orderBy);
        HashMap<Integer, ArrayList<DBMapConnectorPointModel>> data = new HashMap<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBMapConnectorPointModel d = new DBMapConnectorPointModel();
                    d.id = getInt(cursor, "id");
                    d.catalog_id = getInt(cursor, "catalog_id");
                    d.created_at = getString(cursor, "created_at");
                    d.updated_at = getString(cursor, "updated_at");
                    d.creator_user_id = getInt(cursor, "creator_user_id");
                    d.map_connector_type_id = getInt(cursor, "_map_connector_type_id");
                    d.map_connector_id = getInt(cursor, "_map_connector_id");
                    d.map_point_id = getInt(cursor, "_map_point_id");
                    d.is_map_to_connector_track = getBoolean(cursor, "_is_map_to_connector_track", 1);
                    d.is_connector_to_map_track = getBoolean(cursor, "_is_connector_to_map_track", 1);
                    d.rank = getInt(cursor, "rank");
                    d.config = getString(cursor, "_config");
                    // Group the points by their connector
                    ArrayList<DBMapConnectorPointModel> temp = data.get(d.map_connector_id);
                    if (temp == null) {
                        temp = new ArrayList<>();
                        data.put(d.map_connector_id, temp);
                    }
                    temp.add(d);
                }
            }
        }
        closeCursor(cursor);
        // This counts connectors, not points. For example, five points spread over two connectors
        // log "Found [2]".
        LogUtils.d("DatabaseHelper", "getAllMapConnectorPoints", "Found [" + data.size() + "]");
        return data;
    }

    public DBMapFacilityModel getFacility(int catalogId, int facilityId) throws SQLException {
        ArrayList<DBMapFacilityModel> list = getFacilities("id =? AND catalog_id =?",
                new String[]{String.valueOf(facilityId), String.valueOf(catalogId)}, null);
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    public ArrayList<DBMapFacilityModel> getFacilities(int catalogId) throws SQLException {
        return getFacilities("catalog_id =?", new String[]{String.valueOf(catalogId)}, "rank ASC");
    }

    public HashMap<Integer, DBMapFacilityModel> getMapFacilities(int catalogId) throws SQLException {
        return getMapFacilities("catalog_id =?", new String[]{String.valueOf(catalogId)}, "rank ASC");
    }

    public ArrayList<DBMapFacilityModel> getFacilities(String where, String[] whereArgs, String orderBy) throws SQLException {
        Cursor cursor = query("_map_facilities", where, whereArgs, orderBy);
        ArrayList<DBMapFacilityModel> data = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    data.add(getFacility(cursor));
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getMapFacilities", "Found [" + data.size() + "]");
        return data;
    }

    /**
     * Unlike getFacilities, this keys rows by id and drops the cursor order, including the "rank
     * ASC" passed by the catalog overload.
     */
    public HashMap<Integer, DBMapFacilityModel> getMapFacilities(String where, String[] whereArgs, String orderBy) throws SQLException {
        Cursor cursor = query("_map_facilities", where, whereArgs, orderBy);
        HashMap<Integer, DBMapFacilityModel> data = new HashMap<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DBMapFacilityModel d = getFacility(cursor);
                    data.put(d.id, d);
                }
            }
        }
        closeCursor(cursor);
        LogUtils.d("DatabaseHelper", "getMapFacilities", "Found [" + data.size() + "]");
        return data;
    }

    /**
     * Both facility readers share this so that the list form and the map form read columns the
     * same way. It reads the row the cursor is on and does not move the cursor.
     */
    private static DBMapFacilityModel getFacility(Cursor cursor) {
        DBMapFacilityModel d = new DBMapFacilityModel();
        d.id = getInt(cursor, "id");
        d.created_at = getString(cursor, "created_at");
        d.updated_at = getString(cursor, "updated_at");
        d.creator_user_id = getInt(cursor, "creator_user_id");
        d.catalog_id = getInt(cursor, "catalog_id");
        d.title = getString(cursor, "title");
        d.published_at = getString(cursor, "published_at");
        d.rank = getInt(cursor, "rank");
        d.map_facility_logo = getString(cursor, "_map_facility_logo");
        d.config = getString(cursor, "_config");
        return d;
    }

    public HashMap<Integer, ArrayList<DBMapFacilityPointModel>> getMapFacilityPoints(int catalogId) throws SQLException {
        return getMapFacilityPoints("_map_facility_points", null, "catalog_id =?",
                new String[]{String.valueOf(catalogId)}, "rank ASC", null);
    }

    /**
     * Every column is prefixed with its table because both tables have id, catalog_id, created_at
     * and other shared names, which would be ambiguous in the join. Results are sorted by title,
     * while the catalog-wide overload sorts by rank.
     */
    public HashMap<Integer, ArrayList<DBMapFacilityPointModel>> getMapFacilityPoints(int catalogId, int mapId) throws SQLException {
        // The WHERE clause tests _map_points columns, so a facility point with no matching map
        // point has NULL there and is dropped. In effect the LEFT JOIN returns only points placed
        // on this map. The catalog is checked on the map point row, not on the facility point row.
        return getMapFacilityPoints("_map_facility_points LEFT JOIN _map_points ON (_map_points.id = _map_facility_points._map_point_id)",
                new String[]{
                        "_map_facility_points.id",
                        "_map_facility_points.catalog_id",
                        "_map_facility_points.created_at",
                        "_map_facility_points.updated_at",
                        "_map_facility_points.creator_user_id",
                        "_map_facility_points._map_facility_id",
                        "_map_facility_points._map_point_id",
                        "_map_facility_points.title",
                        "_map_facility_points.published_at",
                        "_map_facility_points.rank",
                        "_map_facility_points._config"
                },
                "_map_points.catalog_id =? AND _map_points._map_id =?",
                new String[]{String.valueOf(catalogId), String.valueOf(mapId)}, "_map_facility_points.title ASC", null);
    }

    public ArrayList<DBMapFacilityPointModel> getFacilityPoints(int catalogId, int facilityId) throws SQLException {
        HashMap<Integer, ArrayList<DBMapFacilityPointModel>> list = getMapFacilityPoints("_map_facility_points", null,
                "catalog_id =? AND _map_facility_id =?",
                new String[]{String.valueOf(catalogId), String.valueOf(facilityId)}, null, null);
        // The result map is looked up with facilityId as the key. If the map has no entry under
        // that key, the result is null even when rows matched. An empty map also gives null, not
        // an empty list.
        return list != null && !list.isEmpty() ? list.get(facilityId) : null;
    }

    /**
     * HashMap key order is not defined, so if more than one row matched, which point comes back is
     * not fixed. Returns null when nothing matched or every group is empty.
     */
    public DBMapFacilityPointModel getFacilityPoint(int catalogId, int pointId) throws SQLException {
        HashMap<Integer, ArrayList<DBMapFacilityPointModel>> list = getMapFacilityPoints("_map_facility_points", null,
                "id =? AND catalog_id =?",
                new String[]{String.valueOf(pointId), String.valueOf(catalogId)}, null, null);
        if (list != null && !list.isEmpty()) {
            for (Integer integer : list.keySet()) {
                ArrayList<DBMapFacilityPointModel> data = list.get(integer);
                if (data != null && !data.isEmpty()) {
                    return data.get(0);
                }
            }
        }
        return null;
    }

}
