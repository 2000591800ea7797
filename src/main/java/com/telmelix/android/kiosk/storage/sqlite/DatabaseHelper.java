package com.telmelix.android.kiosk.storage.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBKioskFlashBannerModel;
import com.telmelix.android.kiosk.model.db.DBKioskFloatingButton;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.db.DBWebAssetModel;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;

import java.util.ArrayList;

class DatabaseHelper extends DatabaseHelperBase implements AppConstants {

    private static final String LOG_CLASS = "DatabaseHelper";

    private static DatabaseHelper instance = null;

    /**
     * The first Context passed creates the one shared instance. Contexts passed on later calls are
     * ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) instance = new DatabaseHelper(context);
        return instance;
    }

    private DatabaseHelper(Context context) {
        // The file name is fixed, so every caller works on the same database file. The schema
        // version is 58.
        super(context, "telmelix-kiosk.db", null, 58);
    }

    public boolean isEmpty(String table, String where, String[] whereArgs) throws android.database.SQLException {
        // A limit of "1" stops the query after the first row. A null cursor counts as 0, so it
        // also reports empty.
        return getCount(table, where, whereArgs, "1") < 1;
    }

    public int getCount(String table, String where, String[] whereArgs, String limit) throws SQLException {
        Cursor cursor = query(table, where, whereArgs, null, limit);
        // A null cursor is treated as no rows, not as an error.
        if (cursor == null) return 0;
        // This counts only the rows returned, so a non-null limit caps the result. With limit "1"
        // the result is at most 1.
        int totalFound = cursor.getCount();
        closeCursor(cursor);
        return totalFound;
    }

    public ArrayList<Integer> getRowIds(String table, String where, String[] whereArgs) throws SQLException {
        ArrayList<Integer> ids = null;
        int totalFound = 0;

        // Only the id column is read. A null where selects every row.
        Cursor cursor = query(table, new String[]{"id"}, where, whereArgs, null, null);
        // When the query returns no cursor, the result is null rather than an empty list, so
        // callers must check for null.
        if (cursor != null) {
            totalFound = cursor.getCount();
            ids = new ArrayList<>(totalFound);
            // The loop moves exactly getCount() times from before the first row, so each id is
            // read once, in cursor order.
            for (int i = 0; i < totalFound; i++) {
                cursor.moveToNext();
                ids.add(getInt(cursor, "id"));
            }
        }

        closeCursor(cursor);
        LogUtils.d(LOG_CLASS, "getRowIds", "count [" + totalFound + "]");
        return ids;
    }

    public int insertCatalogLastSync(int catalogId, long lastSync) {
        ContentValues values = new ContentValues();
        values.put("last_synced_at", String.valueOf(lastSync));

        // Despite the name, this only updates an existing row matched on id and never inserts. The
        // result is 0 when no catalog has that id. The time is stored as decimal text, so 12345
        // becomes "12345".
        int totalUpdate = update("catalogs", values, "id =?", new String[]{String.valueOf(catalogId)});
        LogUtils.d(LOG_CLASS, "insertCatalogLastSync", "Updated [" + totalUpdate + "]");
        return totalUpdate;
    }

    public int insertCatalog(DBCatalogModel catalogModel) {
        // A null model writes nothing and returns 0.
        if (catalogModel == null) return 0;

        // The model's own updated_at is discarded. It is replaced by the value already stored for
        // this id, or by "" when none is stored. The caller's model is changed in place, so a new
        // catalog starts with an empty updated_at.
        String updatedAt = getCatalogUpdateAt(catalogModel.id);
        if (TextUtils.isEmpty(updatedAt)) catalogModel.updated_at = "";
        else catalogModel.updated_at = updatedAt;

        // A single catalog goes through the same batch path as a list, so both use one column
        // mapping.
        ArrayList<DBCatalogModel> models = new ArrayList<>();
        models.add(catalogModel);

        return insertCatalogs(models);
    }

    /**
     * Writes every model in the list to catalogs through the batch helper and returns the number
     * it reports as added. A null list writes nothing and returns 0.
     */
    public int insertCatalogs(final ArrayList<DBCatalogModel> models) {
        int countBefore, added = 0;
        if (models != null) {
            countBefore = models.size();

            BatchInsertionHelper.BatchInterface<DBCatalogModel> batchInterface = new BatchInsertionHelper.BatchInterface<DBCatalogModel>() {
                @Override
                public String getTableName() {
                    return "catalogs";
                }

                @Override
                public String[] getColumns() {
                    // This list and addValuesIntoBindDataList must stay in the same order and have
                    // the same length. Values are bound by position, so adding, removing or
                    // reordering one side alone shifts every later value into the wrong column.
                    return new String[]{
                            "id",
                            "catalog_id",
                            "_is_account_for_demo",
                            "hash_id",
                            "uid",
                            "published_at",
                            "is_enterprise",
                            "title",
                            "item_description",
                            "root_category_id",
                            "theme",
                            "calling_hours",
                            "phone",
                            "email",
                            "social_facebook",
                            "social_twitter",
                            "social_google_plus",
                            "social_linkedin",
                            "social_youtube",
                            "social_pinterest",
                            "social_instagram",
                            "social_tumblr",
                            "social_digg",
                            "migration_app_id",
                            "_headings",
                            "logo_uri",
                            "logo_ext",
                            "color_logo_left",
                            "color_logo_right",
                            "color_logo_top",
                            "color_logo_bottom",
                            "logo_metadata",
                            "banner_uri",
                            "banner_ext",
                            "color_banner_left",
                            "color_banner_right",
                            "color_banner_top",
                            "color_banner_bottom",
                            "banner_metadata",
                            "shared_by_user_name",
                            "shared_by_user_mobile",
                            "shared_by_user_email",
                            "default_logo_uri",
                            "default_logo_ext",
                            "color_default_logo_left",
                            "color_default_logo_right",
                            "color_default_logo_top",
                            "color_default_logo_bottom",
                            "default_logo_metadata",
                            "updated_at",
                            "last_synced_at",
                            "sync_started_at",
                            "catalog_status",
                            "_sections_order",
                            "_specification_configs",
                            "_package_configs",
                            "_image_configs",
                            "_map_configs",
                            "_language_code",
                            "_country_code",
                            "_kiosk_screen_saver_text",
                            "_order_business_note",
                            "_web",
                            "_config",
                            "_map_qr_bg_catalog_file_id",
                            "_font_regular_catalog_file_id",
                            "_font_bold_catalog_file_id",
                            "_font_italic_catalog_file_id",
                            "_font_bold_italic_catalog_file_id",
                            "_btn_data"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDatas, DBCatalogModel catalogModel) {
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.id));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.catalog_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.is_account_for_demo ? 1L : 0L));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.hash_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.uid));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.published_at));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.is_enterprise ? 1L : 0L));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.title));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.item_description));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.root_category_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.theme));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.calling_hours));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.phone));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.email));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.social_facebook));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.social_twitter));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.social_google_plus));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.social_linkedin));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.social_youtube));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.social_pinterest));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.social_instagram));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.social_tumblr));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.social_digg));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.migration_app_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.headings));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.logo_uri));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.logo_ext));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.color_logo_left));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.color_logo_right));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.color_logo_top));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.color_logo_bottom));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.logo_metadata));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.banner_uri));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.banner_ext));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.color_banner_left));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.color_banner_right));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.color_banner_top));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.color_banner_bottom));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.banner_metadata));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.shared_by_user_name));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.shared_by_user_mobile));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.shared_by_user_email));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.default_logo_uri));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.default_logo_ext));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.color_default_logo_left));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.color_default_logo_right));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.color_default_logo_top));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.color_default_logo_bottom));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.default_logo_metadata));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.updated_at));
                    // last_synced_at never takes a value from the model; each written row is
                    // stamped with the current time in milliseconds as decimal text. An inserted
                    // catalog therefore always looks freshly synced.
                    bindDatas.add(new BatchInsertionHelper.BindData(String.valueOf(System.currentTimeMillis())));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.sync_started_at));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.catalog_status));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.sections_order));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.specification_configs));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.package_configs));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.image_configs));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.map_configs));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.language_code));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.country_code));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.kiosk_screensaver_text));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.order_business_note));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.web));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.config));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.map_qr_bg_catalog_file_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.font_regular_catalog_file_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.font_bold_catalog_file_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.font_italic_catalog_file_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.font_bold_italic_catalog_file_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(catalogModel.resource_button));
                }

                @Override
                public ArrayList<DBCatalogModel> getRows() {
                    return models;
                }
            };

            added = BatchInsertionHelper.insertBatch(getWritableDatabase(), batchInterface);
        } else {
            countBefore = 0;
        }

        // Logged as added over offered, for example "Added [3/5]" when 3 of 5 rows went in. A null
        // list logs "Added [0/0]".
        LogUtils.d(LOG_CLASS, "insertCatalogs", "Added [" + added + "/" + countBefore + "]");
        return added;
    }

    /**
     * Batch-writes flash banners to _table_kiosk_flash_banners and returns the added count. A null
     * list returns 0.
     */
    public int insertKioskFlashBanners(final ArrayList<DBKioskFlashBannerModel> models) {
        int countBefore, added = 0;
        if (models != null) {
            countBefore = models.size();

            BatchInsertionHelper.BatchInterface<DBKioskFlashBannerModel> batchInterface = new BatchInsertionHelper.BatchInterface<DBKioskFlashBannerModel>() {
                @Override
                public String getTableName() {
                    return "_table_kiosk_flash_banners";
                }

                @Override
                public String[] getColumns() {
                    // The 15 columns here must match the 15 binds below, position for position.
                    return new String[]{
                            "id",
                            "_enabled_at",
                            "catalog_id",
                            "_kiosk_flash_banner_type_id",
                            "_location",
                            "_size",
                            "_weight",
                            "_text",
                            "url",
                            "product_id",
                            "category_id",
                            "_script_id",
                            "_form_id",
                            "_data",
                            "rank"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDatas, DBKioskFlashBannerModel model) {
                    bindDatas.add(new BatchInsertionHelper.BindData(model.id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.enabled_at));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.kiosk_flash_banner_type_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.location));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.size));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.weight));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.text));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.url));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.product_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.category_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.script_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.form_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.data));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.rank));
                }

                @Override
                public ArrayList<DBKioskFlashBannerModel> getRows() {
                    return models;
                }
            };

            added = BatchInsertionHelper.insertBatch(getWritableDatabase(), batchInterface);
        } else {
            countBefore = 0;
        }

        LogUtils.d(LOG_CLASS, "insertKioskFlashBanners", "Added [" + added + "/" + countBefore + "]");
        return added;
    }

    /**
     * Batch-writes banner types to _kiosk_flash_banner_types and returns the added count. A null
     * list returns 0.
     */
    public int insertKioskFlashBannerTypes(final ArrayList<DBTypeModel> models) {
        int countBefore, added = 0;
        if (models != null) {
            countBefore = models.size();

            BatchInsertionHelper.BatchInterface<DBTypeModel> batchInterface = new BatchInsertionHelper.BatchInterface<DBTypeModel>() {
                @Override
                public String getTableName() {
                    return "_kiosk_flash_banner_types";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{
                            "id",
                            "catalog_id",
                            "title",
                            "slug",
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDatas, DBTypeModel model) {
                    bindDatas.add(new BatchInsertionHelper.BindData(model.id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.title));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.slug));
                }

                @Override
                public ArrayList<DBTypeModel> getRows() {
                    return models;
                }
            };

            added = BatchInsertionHelper.insertBatch(getWritableDatabase(), batchInterface);
        } else {
            countBefore = 0;
        }

        LogUtils.d(LOG_CLASS, "insertKioskFlashBannerTypes", "Added [" + added + "/" + countBefore + "]");
        return added;
    }

    /**
     * Batch-writes floating buttons to _kiosk_floating_buttons and returns the added count. A null
     * list returns 0.
     */
    public int insertKioskFloatingButtons(final ArrayList<DBKioskFloatingButton> models) {
        int countBefore, added = 0;
        if (models != null) {
            countBefore = models.size();

            BatchInsertionHelper.BatchInterface<DBKioskFloatingButton> batchInterface = new BatchInsertionHelper.BatchInterface<DBKioskFloatingButton>() {
                @Override
                public String getTableName() {
                    return "_kiosk_floating_buttons";
                }

                @Override
                public String[] getColumns() {
                    // The 11 columns here must match the 11 binds below, position for position.
                    return new String[]{
                            "id",
                            "_enabled_at",
                            "catalog_id",
                            "product_id",
                            "_catalog_language_id",
                            "category_id",
                            "_map_id",
                            "_map_facility_id",
                            "rank",
                            "_kiosk_floating_button_logo",
                            "_config"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDatas, DBKioskFloatingButton model) {
                    bindDatas.add(new BatchInsertionHelper.BindData(model.id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.enabled_at));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.product_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.catalog_language_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.category_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.map_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.map_facility_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.rank));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.kiosk_floating_button_logo));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.config));
                }

                @Override
                public ArrayList<DBKioskFloatingButton> getRows() {
                    return models;
                }
            };

            added = BatchInsertionHelper.insertBatch(getWritableDatabase(), batchInterface);
        } else {
            countBefore = 0;
        }

        LogUtils.d(LOG_CLASS, "insertKioskFloatingButtons", "Added [" + added + "/" + countBefore + "]");
        return added;
    }

    /**
     * Batch-writes web assets to _catalog_web_assets and returns the added count. A null list
     * returns 0.
     */
    public int insertCatalogWebAssets(final ArrayList<DBWebAssetModel> models) {
        int countBefore, added = 0;
        if (models != null) {
            countBefore = models.size();

            BatchInsertionHelper.BatchInterface<DBWebAssetModel> batchInterface = new BatchInsertionHelper.BatchInterface<DBWebAssetModel>() {
                @Override
                public String getTableName() {
                    return "_catalog_web_assets";
                }

                @Override
                public String[] getColumns() {
                    // The 8 columns here must match the 8 binds below. checksum_sha256 takes the
                    // model's sha256 field, and _byte takes _byte.
                    return new String[]{
                            "id",
                            "catalog_id",
                            "url",
                            "checksum_sha256",
                            "_byte",
                            "_enabled_at",
                            "_state",
                            "_config"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDatas, DBWebAssetModel model) {
                    bindDatas.add(new BatchInsertionHelper.BindData(model.id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.url));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.sha256));
                    bindDatas.add(new BatchInsertionHelper.BindData(model._byte));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.enabled_at));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.state));
                    bindDatas.add(new BatchInsertionHelper.BindData(model.config));
                }

                @Override
                public ArrayList<DBWebAssetModel> getRows() {
                    return models;
                }
            };

            added = BatchInsertionHelper.insertBatch(getWritableDatabase(), batchInterface);
        } else {
            countBefore = 0;
        }

        LogUtils.d(LOG_CLASS, "insertCatalogWebAssets", "Added [" + added + "/" + countBefore + "]");
        return added;
    }

    public void updateCatalogUpdateAt(int syncId, String updatedAt) {
        ContentValues values = new ContentValues();
        values.put("updated_at", updatedAt);

        // The match is on the catalog_id column, not on id as in insertCatalogLastSync and
        // updateCatalogStatus, so syncId must be a catalog_id value.
        update("catalogs", values, "catalog_id =?", new String[]{String.valueOf(syncId)});
        LogUtils.d(LOG_CLASS, "updateCatalogUpdateAt", "Update Catalog Update At [" + syncId + "] [update_at / " + updatedAt + "]");
    }

    public void clearCatalogUpdateAt(SQLiteDatabase db) {
        // With no where clause, every catalogs row gets an empty updated_at. It runs on the handle
        // passed in rather than getWritableDatabase().
        updateColumns(db, "catalogs", new String[]{"updated_at"}, new String[]{""});
    }

    /**
     * Sets catalog_status for the row whose id matches catalogId. In the same write it sets or
     * blanks sync_started_at.
     */
    public void updateCatalogStatus(int catalogId, String status) {
        String syncStartedAt;

        // The sync start time is only kept while the catalog is syncing or updating.
        switch (status) {
            case "syncing":
            case "updating":
                syncStartedAt = TimeUtils.getCurrentTimeAsText();
                break;
            default:
                syncStartedAt = "";
                break;
        }

        // Both columns are written in one update, so any status other than "syncing" or "updating"
        // also blanks sync_started_at. The match is exact and case-sensitive, and a null status
        // throws from the switch before anything is written.
        updateColumns(getWritableDatabase(), "catalogs", new String[]{"catalog_status", "sync_started_at"}, new String[]{status, syncStartedAt}, "id =?", new String[]{String.valueOf(catalogId)});
    }
}
