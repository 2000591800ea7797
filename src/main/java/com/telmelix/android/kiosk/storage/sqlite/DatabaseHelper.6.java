package com.telmelix.android.kiosk.storage.sqlite;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.db.DBKioskScreensaverBoxModel;
import com.telmelix.android.kiosk.model.db.DBKioskScreensaverModel;
import com.telmelix.android.kiosk.model.db.DBMapConnectorModel;
import com.telmelix.android.kiosk.model.db.DBMapConnectorPointModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;
import com.telmelix.android.kiosk.model.db.DBMapTrackModel;
import com.telmelix.android.kiosk.model.db.DBReferenceGroupModel;

import java.util.ArrayList;

/**
 * Batch insert methods that write lists of map-related and screensaver-related database models
 * into their tables, logging how many rows were added for each.
 */
class DatabaseHelper extends DatabaseHelperBase implements AppConstants {

    /**
     * Writes every map in the list to "_maps" through one call to BatchInsertionHelper.insertBatch
     * and returns the count that call reports. A null list is treated like an empty one: nothing
     * is written and 0 is returned.
     */
    public int insertMaps(final ArrayList<DBMapModel> list) {
        int size = 0, insertedSize = 0;
        // The null check also keeps getWritableDatabase() from being called when there is nothing
        // to insert. Both counters then stay at 0 and the log reads "Added [0/0]".
        if (list != null) {
            size = list.size();
            // The anonymous BatchInterface reads list through getRows(), which is why the
            // parameter is declared final.
            insertedSize = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBMapModel>() {
                @Override
                public String getTableName() {
                    return "_maps";
                }

                @Override
                public String[] getColumns() {
                    // The columns are matched to bound values by position only. Each name here
                    // must line up with the value added at the same place in
                    // addValuesIntoBindDataList. There are 28 names here and 28 values there.
                    // Inserting, removing or reordering one on only one side shifts every later
                    // value into the wrong column.
                    return new String[]{"id", "created_at", "updated_at", "hash_id", "creator_user_id", "catalog_id", "title", "rank",
                            "_map_normalization", "_is_multi_story", "_map_logo_uri", "_map_logo_ext",
                            "_map_logo_color_left", "_map_logo_color_right", "_map_logo_color_top", "_map_logo_color_bottom", "_map_logo_metadata",
                            "_map_layout_uri", "_map_layout_ext", "_map_layout_color_left", "_map_layout_color_right",
                            "_map_layout_color_top", "_map_layout_color_bottom", "_map_layout_metadata", "_layout_90_catalog_file_id",
                            "_layout_180_catalog_file_id", "_layout_270_catalog_file_id", "_config"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataArrayList, DBMapModel item) {
                    // Keep this order identical to getColumns(). Each call adds exactly one value
                    // per column, 28 in all, so a row starts with id and ends with config.
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.created_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.updated_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.hash_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.creator_user_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.catalog_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.title));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.rank));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_normalization));
                    // Booleans are bound as 1L or 0L, so "_is_multi_story" holds an integer flag
                    // rather than a boolean.
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.is_multi_story ? 1L : 0L));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_logo_uri));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_logo_ext));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_logo_color_left));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_logo_color_right));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_logo_color_top));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_logo_color_bottom));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_logo_metadata));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_layout_uri));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_layout_ext));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_layout_color_left));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_layout_color_right));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_layout_color_top));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_layout_color_bottom));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_layout_metadata));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.layout_90_catalog_file_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.layout_180_catalog_file_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.layout_270_catalog_file_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.config));
                }

                @Override
                public ArrayList<DBMapModel> getRows() {
                    // Hands back the caller's list as given. The rows written are whatever the
                    // list holds when insertBatch reads it.
                    return list;
                }
            });
        }
        // The log shows inserted over requested. For example, "Added [8/10]" means insertBatch
        // reported 8 for a 10-item list.
        LogUtils.d("DatabaseHelper", "insertMaps", "Added [" + insertedSize + "/" + size + "]");
        return insertedSize;
    }

    /**
     * Writes map points to "_map_points". Null handling and the return value are the same as in
     * insertMaps.
     */
    public int insertMapPoints(final ArrayList<DBMapPointModel> list) {
        int size = 0, insertedSize = 0;
        if (list != null) {
            size = list.size();
            insertedSize = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBMapPointModel>() {
                @Override
                public String getTableName() {
                    return "_map_points";
                }

                @Override
                public String[] getColumns() {
                    // Here catalog_id comes second, unlike in "_maps". Every table has its own
                    // column order, so copy the order from this list rather than from another
                    // method. There are 10 columns, matched by the 10 values below.
                    return new String[]{"id", "catalog_id", "created_at", "updated_at", "hash_id", "creator_user_id", "_map_id", "_map_x", "_map_y", "_config"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataArrayList, DBMapPointModel item) {
                    // Same positional order as getColumns(): id, catalog_id, then the timestamps,
                    // then the map reference and coordinates.
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.catalog_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.created_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.updated_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.hash_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.creator_user_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_x));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_y));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.config));
                }

                @Override
                public ArrayList<DBMapPointModel> getRows() {
                    return list;
                }
            });
        }
        LogUtils.d("DatabaseHelper", "insertMapPoints", "Added [" + insertedSize + "/" + size + "]");
        return insertedSize;
    }

    /**
     * Writes map facilities to "_map_facilities". A null list writes nothing and returns 0.
     */
    public int insertMapFacilities(final ArrayList<DBMapFacilityModel> list) {
        int size = 0, insertedSize = 0;
        if (list != null) {
            size = list.size();
            insertedSize = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBMapFacilityModel>() {
                @Override
                public String getTableName() {
                    return "_map_facilities";
                }

                @Override
                public String[] getColumns() {
                    // There are 10 columns, matched one-to-one by position with the values added
                    // below.
                    return new String[]{"id", "created_at", "updated_at", "creator_user_id", "catalog_id", "title", "published_at", "rank",
                            "_map_facility_logo", "_config"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataArrayList, DBMapFacilityModel item) {
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.created_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.updated_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.creator_user_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.catalog_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.title));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.published_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.rank));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_facility_logo));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.config));
                }

                @Override
                public ArrayList<DBMapFacilityModel> getRows() {
                    return list;
                }
            });
        }
        LogUtils.d("DatabaseHelper", "insertMapFacilities", "Added [" + insertedSize + "/" + size + "]");
        return insertedSize;
    }

    /**
     * Writes facility points to "_map_facility_points". A null list writes nothing and returns 0.
     */
    public int insertMapFacilityPoints(final ArrayList<DBMapFacilityPointModel> list) {
        int size = 0, insertedSize = 0;
        if (list != null) {
            size = list.size();
            insertedSize = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBMapFacilityPointModel>() {
                @Override
                public String getTableName() {
                    return "_map_facility_points";
                }

                @Override
                public String[] getColumns() {
                    // There are 11 columns. "_map_facility_id" and "_map_point_id" sit between
                    // creator_user_id and title, and the values below follow the same order.
                    return new String[]{"id", "catalog_id", "created_at", "updated_at", "creator_user_id", "_map_facility_id",
                            "_map_point_id", "title", "published_at", "rank", "_config"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataArrayList, DBMapFacilityPointModel item) {
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.catalog_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.created_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.updated_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.creator_user_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_facility_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_point_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.title));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.published_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.rank));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.config));
                }

                @Override
                public ArrayList<DBMapFacilityPointModel> getRows() {
                    return list;
                }
            });
        }
        LogUtils.d("DatabaseHelper", "insertMapFacilityPoints", "Added [" + insertedSize + "/" + size + "]");

        return insertedSize;
    }

    /**
     * Writes map connectors to "_map_connectors". A null list writes nothing and returns 0.
     */
    public int insertMapConnectors(final ArrayList<DBMapConnectorModel> list) {
        int size = 0, insertedSize = 0;
        if (list != null) {
            size = list.size();
            insertedSize = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBMapConnectorModel>() {
                @Override
                public String getTableName() {
                    return "_map_connectors";
                }

                @Override
                public String[] getColumns() {
                    // There are 10 columns, matched by position with the 10 values below.
                    return new String[]{"id", "created_at", "updated_at", "creator_user_id", "catalog_id", "_map_connector_type_id",
                            "title", "published_at", "rank", "_config"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataArrayList, DBMapConnectorModel item) {
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.created_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.updated_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.creator_user_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.catalog_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_connector_type_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.title));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.published_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.rank));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.config));
                }

                @Override
                public ArrayList<DBMapConnectorModel> getRows() {
                    return list;
                }
            });
        }
        LogUtils.d("DatabaseHelper", "insertMapConnectors", "Added [" + insertedSize + "/" + size + "]");
        return insertedSize;
    }

    /**
     * Writes connector points to "_map_connector_points". A null list writes nothing and returns
     * 0.
     */
    public int insertMapConnectorPoints(final ArrayList<DBMapConnectorPointModel> list) {
        int size = 0, insertedSize = 0;
        if (list != null) {
            size = list.size();
            insertedSize = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBMapConnectorPointModel>() {
                @Override
                public String getTableName() {
                    return "_map_connector_points";
                }

                @Override
                public String[] getColumns() {
                    // There are 12 columns. The two track flags are adjacent, map-to-connector
                    // first. Swapping them here or below would store each flag in the other's
                    // column without any error.
                    return new String[]{"id", "catalog_id", "created_at", "updated_at", "creator_user_id",
                            "_map_connector_type_id", "_map_connector_id", "_map_point_id", "_is_map_to_connector_track", "_is_connector_to_map_track", "rank", "_config"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataArrayList, DBMapConnectorPointModel item) {
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.catalog_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.created_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.updated_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.creator_user_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_connector_type_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_connector_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.map_point_id));
                    // Both direction flags are stored as 1L or 0L, in the same order as their
                    // column names.
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.is_map_to_connector_track ? 1L : 0L));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.is_connector_to_map_track ? 1L : 0L));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.rank));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.config));
                }

                @Override
                public ArrayList<DBMapConnectorPointModel> getRows() {
                    return list;
                }
            });
        }
        LogUtils.d("DatabaseHelper", "insertMapConnectorPoints", "Added [" + insertedSize + "/" + size + "]");
        return insertedSize;
    }

    /**
     * Writes map tracks to "_map_tracks". A null list writes nothing and returns 0.
     */
    public int insertMapTracks(final ArrayList<DBMapTrackModel> list) {
        int size = 0, insertedSize = 0;
        if (list != null) {
            size = list.size();
            insertedSize = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBMapTrackModel>() {
                @Override
                public String getTableName() {
                    return "_map_tracks";
                }

                @Override
                public String[] getColumns() {
                    // There are 11 columns. "_is_one_way" is filled from the model field
                    // is_oneway, so the two names differ.
                    return new String[]{"id", "created_at", "updated_at", "creator_user_id", "catalog_id", "_start_map_point_id",
                            "_end_map_point_id", "published_at", "_is_one_way", "rank", "_config"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataArrayList, DBMapTrackModel item) {
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.created_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.updated_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.creator_user_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.catalog_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.start_map_point_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.end_map_point_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.published_at));
                    // Stored as 1L or 0L. Its position, after published_at and before rank,
                    // matches "_is_one_way" in getColumns().
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.is_oneway ? 1L : 0L));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.rank));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.config));
                }

                @Override
                public ArrayList<DBMapTrackModel> getRows() {
                    return list;
                }
            });
        }
        LogUtils.d("DatabaseHelper", "insertMapTracks", "Added [" + insertedSize + "/" + size + "]");
        return insertedSize;
    }

    /**
     * Writes reference groups to "reference_groups". This is the only table here whose name has no
     * leading underscore. A null list writes nothing and returns 0.
     */
    public int insertReferenceGroups(final ArrayList<DBReferenceGroupModel> list) {
        int size = 0, insertedSize = 0;
        if (list != null) {
            size = list.size();
            insertedSize = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBReferenceGroupModel>() {
                @Override
                public String getTableName() {
                    return "reference_groups";
                }

                @Override
                public String[] getColumns() {
                    // In this table "_config" comes before rank, the reverse of the other tables.
                    // The values below follow this order, config then rank.
                    return new String[]{"id", "catalog_id", "title", "_config", "rank"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataArrayList, DBReferenceGroupModel item) {
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.catalog_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.title));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.config));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.rank));
                }

                @Override
                public ArrayList<DBReferenceGroupModel> getRows() {
                    return list;
                }
            });
        }
        LogUtils.d("DatabaseHelper", "insertReferenceGroups", "Added [" + insertedSize + "/" + size + "]");
        return insertedSize;
    }

    /**
     * Writes kiosk screensavers to "_kiosk_screensaver". A null list writes nothing and returns 0.
     */
    public int insertKioskScreensavers(final ArrayList<DBKioskScreensaverModel> list) {
        int size = 0, insertedSize = 0;
        if (list != null) {
            size = list.size();
            insertedSize = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBKioskScreensaverModel>() {
                @Override
                public String getTableName() {
                    return "_kiosk_screensaver";
                }

                @Override
                public String[] getColumns() {
                    // There are 5 columns. "_enabled_at" is filled from enabled_at and sits
                    // between title and "_config".
                    return new String[]{"id", "catalog_id", "title", "_enabled_at",
                            "_config"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataArrayList, DBKioskScreensaverModel item) {
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.catalog_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.title));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.enabled_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.config));
                }

                @Override
                public ArrayList<DBKioskScreensaverModel> getRows() {
                    return list;
                }
            });
        }
        // Logs inserted over requested for the screensaver list, using the same "Added [n/m]"
        // format as the other methods.
        LogUtils.d("DatabaseHelper", "insertCommands", "Added [" + insertedSize + "/" + size + "]");
        return insertedSize;
    }

    /**
     * Writes screensaver boxes to "_kiosk_screensaver_box". A null list writes nothing and returns
     * 0.
     */
    public int insertKioskScreensaverBoxes(final ArrayList<DBKioskScreensaverBoxModel> list) {
        int size = 0, insertedSize = 0;
        if (list != null) {
            size = list.size();
            insertedSize = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBKioskScreensaverBoxModel>() {
                @Override
                public String getTableName() {
                    return "_kiosk_screensaver_box";
                }

                @Override
                public String[] getColumns() {
                    // There are 7 columns. "_kiosk_screensaver_id" is filled from
                    // kiosk_screensaver_id, and the values below follow this exact order.
                    return new String[]{"id", "catalog_id", "product_id", "_kiosk_screensaver_id",
                            "rank", "_enabled_at", "_config"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataArrayList, DBKioskScreensaverBoxModel item) {
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.catalog_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.product_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.kiosk_screensaver_id));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.rank));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.enabled_at));
                    bindDataArrayList.add(new BatchInsertionHelper.BindData(item.config));
                }

                @Override
                public ArrayList<DBKioskScreensaverBoxModel> getRows() {
                    return list;
                }
            });
        }
        LogUtils.d("DatabaseHelper", "insertKioskScreensaverBoxes", "Added [" + insertedSize + "/" + size + "]");
        return insertedSize;
    }
}
