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
import com.telmelix.android.kiosk.model.db.DBArticleModel;
import com.telmelix.android.kiosk.model.db.DBCategoryCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBSpecificationModel;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCategoryProductPivotModel;
import com.telmelix.android.kiosk.model.db.DBCountryModel;
import com.telmelix.android.kiosk.model.db.DBFormResponseModel;
import com.telmelix.android.kiosk.model.db.DBReferencePageModel;
import com.telmelix.android.kiosk.model.db.DBScriptStorageItemModel;
import com.telmelix.android.kiosk.model.db.DBStateModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.db.DBFormAssetModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBFormPageModel;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.db.DBOrderPrintStatusResponseModel;
import com.telmelix.android.kiosk.model.db.DBScriptLogModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBScriptResponseModel;
import android.database.sqlite.SQLiteConstraintException;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCloudFileModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBFormPivotModel;
import com.telmelix.android.kiosk.model.db.DBKioskThemeModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBResourceTypeModel;
import com.telmelix.android.kiosk.model.db.DBScriptPivotModel;
import com.telmelix.android.kiosk.model.db.DBVideoPivotModel;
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
import com.telmelix.android.kiosk.model.db.DBCatalogLanguageModel;
import com.telmelix.android.kiosk.model.db.DBCatalogVendorModel;
import com.telmelix.android.kiosk.model.db.DBCommandModel;
import com.telmelix.android.kiosk.model.db.DBKioskUptimeModel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import android.database.MatrixCursor;
import com.telmelix.android.kiosk.model.ui.ColumnModel;
import com.telmelix.android.kiosk.model.ui.DisplayModel;
import com.telmelix.android.kiosk.model.ui.SearchResultSourceType;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;
import java.util.List;
import com.telmelix.android.kiosk.model.db.DBFileModel;
import java.util.Map;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.model.ui.AssetImageSlug;
import com.telmelix.android.kiosk.misc.util.ScriptUtils;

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

    /**
     * Bulk inserts for the catalog tables. Each method hands BatchInsertionHelper four things: a table
     * name, an ordered column list, a binder that adds one value per column in that same order, and
     * the caller's list as the rows.
     */
    /**
     * Returns the count reported by insertBatch, or 0 when the list is null.
     */
    public int insertCategories(final ArrayList<DBCategoryModel> categoryArrayList) {
        int inserted = 0;
        // A null list skips the database entirely, because getWritableDatabase() is only called
        // inside this check. The method then returns 0 and logs "Added [0/0]".
        if (categoryArrayList != null) {
            inserted = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCategoryModel>() {

                @Override
                public String getTableName() {
                    return "categories";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{
                            "id",
                            "catalog_id",
                            "_base_category_id",
                            "_catalog_language_id",
                            "parent_category_id",
                            "title",
                            "item_description",
                            "hash_id",
                            "rank",
                            "theme",
                            "_headings",
                            "video_link",
                            "logo_uri",
                            "logo_ext",
                            "color_logo_left",
                            "color_logo_right",
                            "color_logo_top",
                            "color_logo_bottom",
                            "logo_metadata",
                            "default_logo_uri",
                            "default_logo_ext",
                            "color_default_logo_left",
                            "color_default_logo_right",
                            "color_default_logo_top",
                            "color_default_logo_bottom",
                            "default_logo_metadata",
                            "hq_image_sync",
                            "updated_at",
                            "_is_searchable",
                            "_is_background",
                            "_favicon",
                            "_floating_button_logo",
                            "_config"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBCategoryModel melaModel) {
                    // Values are added in exactly the order of getColumns(), one per column, 33 in
                    // all. Each BindData carries only a value and no column name, so moving,
                    // adding or dropping a line here without the same change to the column array
                    // shifts every later value into the wrong column.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_id));
                    // base_id goes to _base_category_id; the field and column names differ here
                    // too.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.base_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_language_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.parent_category_id));
                    // Title and description are read through getTitle() and getDescription() here.
                    // The products table reads its title and item_description fields directly.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.getTitle()));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.getDescription()));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.hash_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.rank));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.theme));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.headings));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.video_link));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.logo_uri));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.logo_ext));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_logo_left));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_logo_right));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_logo_top));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_logo_bottom));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.logo_metadata));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.default_logo_uri));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.default_logo_ext));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_default_logo_left));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_default_logo_right));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_default_logo_top));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_default_logo_bottom));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.default_logo_metadata));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.hq_image_sync));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.updated_at));
                    // The boolean is stored as the long 1 or 0, so readers of _is_searchable must
                    // compare against these integers.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.is_searchable ? (long) 1 : (long) 0));
                    // category_background is written to _is_background. Several model fields and
                    // column names differ in this way, so values are matched to columns by
                    // position, never by name.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.category_background));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.category_favicon));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.category_floating_button_logo));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.config));
                }

                @Override
                public ArrayList<DBCategoryModel> getRows() {
                    // Returns the caller's own list, not a copy, so the rows written are whatever
                    // that list holds when insertBatch reads it.
                    return categoryArrayList;
                }

            });
        }

        // Logs the count from insertBatch against the number of rows offered. For example, 50 rows
        // offered with 48 reported gives "Added [48/50]".
        LogUtils.d("DatabaseHelper", "insertCategories", "Added [" + inserted + "/" + (categoryArrayList != null ? categoryArrayList.size() : 0) + "]");
        return inserted;
    }

    /**
     * Returns the count reported by insertBatch, or 0 when the list is null. A null list never
     * opens the database.
     */
    public int insertProducts(final ArrayList<DBProductModel> productArrayList) {
        int inserted = 0;
        if (productArrayList != null) {
            inserted = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBProductModel>() {

                @Override
                public String getTableName() {
                    return "products";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{
                            "id",
                            "catalog_id",
                            "_base_product_id",
                            "_catalog_language_id",
                            "title",
                            "item_description",
                            "hash_id",
                            "rank",
                            "theme",
                            "video_link",
                            "_headings",
                            "logo_uri",
                            "logo_ext",
                            "color_logo_left",
                            "color_logo_right",
                            "color_logo_top",
                            "color_logo_bottom",
                            "logo_metadata",
                            "default_logo_uri",
                            "default_logo_ext",
                            "color_default_logo_left",
                            "color_default_logo_right",
                            "color_default_logo_top",
                            "color_default_logo_bottom",
                            "default_logo_metadata",
                            "updated_at",
                            "created_at",
                            "featured_rank",
                            "_data_sets",
                            "_search_keywords",
                            "_map_point_id",
                            "_map_facility_id",
                            "_product_mode",
                            "_is_searchable",
                            "_is_background",
                            "_favicon",
                            "_floating_button_logo",
                            "_flipbook_file_id",
                            "_catalog_vendor_id",
                            "_config"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBProductModel melaModel) {
                    // Same rule as for categories: 40 values in the order of getColumns(). Here
                    // video_link comes before _headings, the reverse of the categories layout, so
                    // bind lines cannot be copied between the two methods unchanged.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.base_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_language_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.title));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.item_description));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.hash_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.rank));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.theme));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.video_link));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.headings));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.logo_uri));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.logo_ext));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_logo_left));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_logo_right));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_logo_top));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_logo_bottom));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.logo_metadata));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.default_logo_uri));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.default_logo_ext));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_default_logo_left));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_default_logo_right));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_default_logo_top));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_default_logo_bottom));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.default_logo_metadata));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.updated_at));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.created_at));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.featured_rank));
                    // datasets goes to _data_sets; the position in the column list decides this,
                    // not the name.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.datasets));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.search_keywords));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.map_point_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.map_facility_id));
                    // mode goes to _product_mode.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.mode));
                    // Stored as 1 or 0 in _is_searchable, the same encoding the categories table
                    // uses.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.is_searchable ? (long) 1 : (long) 0));
                    // product_background is written to _is_background, the same column name the
                    // categories table uses.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.product_background));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.product_favicon));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.product_floating_button_logo));
                    // flipbook_catalog_file_id goes to _flipbook_file_id.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.flipbook_catalog_file_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_vendor_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.config));
                }

                @Override
                public ArrayList<DBProductModel> getRows() {
                    return productArrayList;
                }

            });
        }

        LogUtils.d("DatabaseHelper", "insertProducts", "Added [" + inserted + "/" + (productArrayList != null ? productArrayList.size() : 0) + "]");
        return inserted;
    }

    /**
     * Returns the count reported by insertBatch, or 0 when the list is null.
     */
    public int insertPackages(final ArrayList<DBPackageModel> packageArrayList) {
        int inserted = 0;
        if (packageArrayList != null) {
            inserted = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBPackageModel>() {

                @Override
                public String getTableName() {
                    return "packages";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{
                            "id",
                            "catalog_id",
                            "_catalog_language_id",
                            "product_id",
                            "title",
                            "price",
                            "hash_id",
                            "rank",
                            "_logo_catalog_file_id",
                            "derived_min_quantity",
                            "derived_max_quantity",
                            "_derived_stock_quantity",
                            "_catalog_vendor_id",
                            "_config"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBPackageModel melaModel) {
                    // 14 values, in the order of getColumns().
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_language_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.product_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.title));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.price));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.hash_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.rank));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.logo_catalog_file_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.derived_min_quantity));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.derived_max_quantity));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.derived_stock_quantity));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_vendor_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.config));
                }

                @Override
                public ArrayList<DBPackageModel> getRows() {
                    return packageArrayList;
                }

            });
        }

        LogUtils.d("DatabaseHelper", "insertPackages", "Added [" + inserted + "/" + (packageArrayList != null ? packageArrayList.size() : 0) + "]");
        return inserted;
    }

    /**
     * Returns the count reported by insertBatch, or 0 when the list is null.
     */
    public int insertArticles(final ArrayList<DBArticleModel> articleModelArrayList) {
        int inserted = 0;
        if (articleModelArrayList != null) {
            inserted = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBArticleModel>() {

                @Override
                public String getTableName() {
                    return "_package_articles";
                }

                @Override
                public String[] getColumns() {
                    // No id column is written for this table. Each row carries only the catalog,
                    // language, product and package ids plus the article value.
                    return new String[]{
                            "catalog_id",
                            "_catalog_language_id",
                            "product_id",
                            "package_id",
                            "_article"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBArticleModel melaModel) {
                    // Five values, in the order of getColumns().
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_language_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.product_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.package_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.article));
                }

                @Override
                public ArrayList<DBArticleModel> getRows() {
                    return articleModelArrayList;
                }

            });
        }

        // The log tag is "insertPackageArticles", not the method name, so look for that name in
        // the logs.
        LogUtils.d("DatabaseHelper", "insertPackageArticles", "Added [" + inserted + "/" + (articleModelArrayList != null ? articleModelArrayList.size() : 0) + "]");
        return inserted;
    }

    /**
     * Returns the count reported by insertBatch, or 0 when the list is null.
     */
    public int insertProductCatalogFiles(final ArrayList<DBProductCatalogFileModel> productCatalogFileModelArrayList) {
        int inserted = 0;
        if (productCatalogFileModelArrayList != null) {
            inserted = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBProductCatalogFileModel>() {

                @Override
                public String getTableName() {
                    return "_product_catalog_file";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{
                            "id",
                            "catalog_id",
                            "product_id",
                            "_catalog_file_id",
                            "rank",
                            "_is_enable",
                            "_config"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBProductCatalogFileModel melaModel) {
                    // Seven values, in the order of getColumns().
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.product_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_file_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.rank));
                    // is_enabled is stored in _is_enable as 1L or 0L. The column name has no
                    // trailing "d", unlike the field.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.is_enabled ? 1L : 0L));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.config));
                }

                @Override
                public ArrayList<DBProductCatalogFileModel> getRows() {
                    return productCatalogFileModelArrayList;
                }

            });
        }

        LogUtils.d("DatabaseHelper", "insertProductCatalogFiles", "Added [" + inserted + "/" + (productCatalogFileModelArrayList != null ? productCatalogFileModelArrayList.size() : 0) + "]");
        return inserted;
    }

    /**
     * Returns the count reported by insertBatch, or 0 when the list is null.
     */
    public int insertCategoryCatalogFiles(final ArrayList<DBCategoryCatalogFileModel> categoryCatalogFileModelArrayList) {
        int inserted = 0;
        if (categoryCatalogFileModelArrayList != null) {
            inserted = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCategoryCatalogFileModel>() {

                @Override
                public String getTableName() {
                    return "_category_catalog_file";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{
                            "id",
                            "catalog_id",
                            "category_id",
                            "_catalog_file_id",
                            "rank",
                            "_is_enable",
                            "_config"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBCategoryCatalogFileModel melaModel) {
                    // Seven values, in the order of getColumns(). The layout is the same as for
                    // product catalog files except that category_id takes the place of product_id.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.category_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_file_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.rank));
                    // Same 1L/0L encoding into _is_enable as for product catalog files.
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.is_enabled ? 1L : 0L));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.config));
                }

                @Override
                public ArrayList<DBCategoryCatalogFileModel> getRows() {
                    return categoryCatalogFileModelArrayList;
                }

            });
        }

        LogUtils.d("DatabaseHelper", "insertCategoryCatalogFiles", "Added [" + inserted + "/" + (categoryCatalogFileModelArrayList != null ? categoryCatalogFileModelArrayList.size() : 0) + "]");
        return inserted;
    }

    /**
     * Returns the count reported by insertBatch, or 0 when the list is null.
     */
    public int insertSpecifications(final ArrayList<DBSpecificationModel> specificationArrayList) {
        int inserted = 0;
        if (specificationArrayList != null) {
            inserted = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBSpecificationModel>() {

                @Override
                public String getTableName() {
                    return "specifications";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{
                            "id",
                            "catalog_id",
                            "product_id",
                            "title",
                            "specification",
                            "rank"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBSpecificationModel melaModel) {
                    // Six values, in the order of getColumns().
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.product_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.title));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.specification));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.rank));
                }

                @Override
                public ArrayList<DBSpecificationModel> getRows() {
                    return specificationArrayList;
                }

            });
        }

        LogUtils.d("DatabaseHelper", "insertSpecifications", "Added [" + inserted + "/" + (specificationArrayList != null ? specificationArrayList.size() : 0) + "]");
        return inserted;
    }

    /**
     * Writes image rows into the table named by the caller. hasTitle must match that table's
     * layout, because it controls both the column list and the values bound for each row.
     */
    private int insertImages(final String table, final ArrayList<DBImageModel> imageArrayList, final boolean hasTitle) {
        int inserted = 0;
        if (imageArrayList != null) {
            inserted = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBImageModel>() {

                @Override
                public String getTableName() {
                    // The name is passed through exactly as the caller gave it.
                    return table;
                }

                @Override
                public String[] getColumns() {
                    // hasTitle selects the column layout: 15 columns with title, 14 without. The
                    // target table must have a title column whenever this is true, or the insert
                    // names a column that does not exist.
                    if (hasTitle) {
                        return new String[]{
                                "id",
                                "catalog_id",
                                "owner_id",
                                "title",
                                "uri",
                                "ext",
                                "color_left",
                                "color_right",
                                "color_top",
                                "color_bottom",
                                "original_file_name",
                                "checksum_sha256",
                                "_metadata",
                                "_byte",
                                "rank"
                        };
                    }
                    return new String[]{
                            "id",
                            "catalog_id",
                            "owner_id",
                            "uri",
                            "ext",
                            "color_left",
                            "color_right",
                            "color_top",
                            "color_bottom",
                            "original_file_name",
                            "checksum_sha256",
                            "_metadata",
                            "_byte",
                            "rank"
                    };
                }

                @Override
                public void
                addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBImageModel melaModel) {
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.owner_id));
                    // title is bound only when hasTitle is true, matching the 15-column layout.
                    // Without it the list has 14 columns and every value after owner_id moves up
                    // one slot, so this check and the one in getColumns() must always change
                    // together.
                    if (hasTitle) {
                        bindDataList.add(new BatchInsertionHelper.BindData(melaModel.title));
                    }
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.uri));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.ext));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_left));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_right));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_top));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.color_bottom));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.original_file_name));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.checksum_sha256));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.metadata));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel._byte));
                    bindDataList.add(new BatchInsertionHelper.BindData(melaModel.rank));
                }

                @Override
                public ArrayList<DBImageModel> getRows() {
                    return imageArrayList;
                }

            });
        }

        // The table name is appended because every image table logs under the same "insertImages"
        // tag, so this suffix is the only way to tell the entries apart.
        LogUtils.d("DatabaseHelper", "insertImages", "Added [" + inserted + "/" + (imageArrayList != null ? imageArrayList.size() : 0) + "] [" + table + "]");
        return inserted;
    }

    /**
     * Shared by the reference_products and reference_categories inserts; the table name is put
     * into the SQL as given. A null list inserts nothing, returns 0 and logs [0/0]. getColumns and
     * addValuesIntoBindDataList must keep the same order and count, six here.
     */
    private int insertReferencePages(String table, ArrayList<DBReferencePageModel> referencePages) {
        int size = 0;
        int count = 0;

        if (referencePages != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBReferencePageModel>() {
                @Override
                public String getTableName() {
                    return table;
                }

                @Override
                public String[] getColumns() {
                    // Two model fields go into columns with a leading underscore:
                    // reference_group_id into _reference_group_id and reference_id into
                    // _reference_id.
                    return new String[]{"id", "catalog_id", "_reference_group_id", "product_id", "_reference_id", "rank"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBReferencePageModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.reference_group_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.product_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.reference_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.rank));
                }

                @Override
                public ArrayList<DBReferencePageModel> getRows() {
                    return referencePages;
                }
            });
            size = referencePages.size();
        }

        // Logs the count returned by insertBatch against the list size, e.g. [48/50] when it
        // reports 48 of 50 rows.
        LogUtils.d("DatabaseHelper", "insertReferencePages", "Added [" + count + "/" + size + "] [" + table + "]");
        return count;
    }

    public int insertCategoryBanners(ArrayList<DBImageModel> images) {
        // hasTitle is passed to insertImages. Of the three image tables, only product_images sets
        // it true.
        boolean hasTitle = false;
        return insertImages("category_banners", images, hasTitle);
    }

    public int insertProductBanners(ArrayList<DBImageModel> images) {
        boolean hasTitle = false;
        return insertImages("product_banners", images, hasTitle);
    }

    public int insertProductImages(ArrayList<DBImageModel> images) {
        boolean hasTitle = true;
        return insertImages("product_images", images, hasTitle);
    }

    public int insertReferenceProducts(ArrayList<DBReferencePageModel> referencePages) {
        return insertReferencePages("reference_products", referencePages);
    }

    public int insertReferenceCategories(ArrayList<DBReferencePageModel> referencePages) {
        return insertReferencePages("reference_categories", referencePages);
    }

    public void updateCategoryVariants(int catalogId) {
        String table = "categories";
        String tableAlias1 = "c1";
        String tableAlias2 = "c2";
        String columnFilterId = "_base_category_id";
        String[] columns = new String[]{
                "_favicon", "_floating_button_logo",
                "logo_uri", "logo_ext", "color_logo_left", "color_logo_right", "color_logo_top", "color_logo_bottom", "logo_metadata",
                "default_logo_uri", "default_logo_ext", "color_default_logo_left", "color_default_logo_right", "color_default_logo_top", "color_default_logo_bottom", "default_logo_metadata"
        };
        // The same list serves as both copied columns and filters, so each category column only
        // fills variants where that column is empty.
        updateVariants(catalogId, table, tableAlias1, tableAlias2, columnFilterId, columns, columns);
    }

    public void updateProductVariants(int catalogId) {
        String table = "products";
        String tableAlias1 = "p1";
        String tableAlias2 = "p2";
        String columnFilterId = "_base_product_id";
        // Passed as the columns to copy. The two map columns lead the list so they line up with
        // the two empty filter names below.
        String[] columnsP2 = new String[]{
                "_map_point_id", "_map_facility_id",
                "_favicon", "_floating_button_logo",
                "logo_uri", "logo_ext", "color_logo_left", "color_logo_right", "color_logo_top", "color_logo_bottom", "logo_metadata",
                "default_logo_uri", "default_logo_ext", "color_default_logo_left", "color_default_logo_right", "color_default_logo_top", "color_default_logo_bottom", "default_logo_metadata"
        };
        // Passed as the filter columns, by the same index as the list above. The two empty names
        // make _map_point_id and _map_facility_id copy onto every variant. Every other column only
        // fills variants where it is empty.
        String[] columnsP1 = new String[]{
                "", "",
                "_favicon", "_floating_button_logo",
                "logo_uri", "logo_ext", "color_logo_left", "color_logo_right", "color_logo_top", "color_logo_bottom", "logo_metadata",
                "default_logo_uri", "default_logo_ext", "color_default_logo_left", "color_default_logo_right", "color_default_logo_top", "color_default_logo_bottom", "default_logo_metadata"
        };
        // The second array here becomes the method's columnsP1 (the copied columns) and the third
        // becomes columnsP2 (the filters). The order matters.
        updateVariants(catalogId, table, tableAlias1, tableAlias2, columnFilterId, columnsP2, columnsP1);
    }

    // Copies each column from the base row into its language variants; where a filter column is given,
    // only variants whose filter column is empty are updated.
    private void updateVariants(int catalogId, String table, String tableAlias1, String tableAlias2, String columnFilterId, String[] columnsP1, String[] columnsP2) {
        // The subquery links each variant row to its base row. It joins the table to itself on
        // _base_*_id = id, and "table.id = alias2.id" ties alias2 to the outer row being updated.
        // Example: a variant with id 7 and _base_category_id 3 reads the column from row 3. The
        // catalog_id filter applies to the base row.
        String whereCause = " FROM " + table + " AS " + tableAlias1 + " LEFT JOIN " + table + " AS " + tableAlias2 + " ON (" + tableAlias2 + "." + columnFilterId + " = " + tableAlias1 + ".id) WHERE " + tableAlias1 + ".catalog_id =? AND " + table + ".id = " + tableAlias2 + ".id";

        // Each column gets its own UPDATE because each can carry its own emptiness filter. Both
        // arrays are read by the same index, so the filter array must be at least as long as the
        // column array and kept in the same order.
        for (int currentIndexColumn = 0; currentIndexColumn < columnsP1.length; currentIndexColumn++) {
            String columnNameP1 = columnsP1[currentIndexColumn];
            String columnNameP2 = columnsP2[currentIndexColumn];

            // With an empty filter name, no emptiness check is added. The column is then copied
            // over every variant, replacing whatever value the variant already had.
            String extra = "";
            if (!TextUtils.isEmpty(columnNameP2)) {
                // Checks the variant side inside the subquery, on the alias that is tied to the
                // outer row.
                extra = " AND (" + tableAlias2 + "." + columnNameP2 + " IS NULL OR " + tableAlias2 + "." + columnNameP2 + " = '')";
            }

            String extra2 = "";
            if (!TextUtils.isEmpty(columnNameP2)) {
                // Checks the same column on the outer row, so only variants whose value is NULL or
                // '' are touched. A variant with its own value keeps it.
                extra2 = " AND (" + columnNameP2 + " IS NULL OR " + columnNameP2 + " = '')";
            }

            // Only rows with _base_*_id > 0 and _catalog_language_id > 0 are updated, so base rows
            // never copy onto themselves. If no base row in this catalog matches, the subquery
            // yields NULL and the column becomes NULL.
            String query = "UPDATE " + table + " SET " + columnNameP1 + " = ( SELECT " + tableAlias1 + "." + columnNameP1 + whereCause + extra + ") WHERE catalog_id =? AND " + columnFilterId + " > 0 AND _catalog_language_id > 0" + extra2;
            // Two placeholders, both the catalog id: the first in the subquery, the second in the
            // outer WHERE.
            updateVariants(query, new String[]{String.valueOf(catalogId), String.valueOf(catalogId)});
        }
    }

    private void updateVariants(String query, String[] bindData) {
        // An Android SQLite cursor does not run its statement until it is first moved, so
        // moveToFirst is what applies the UPDATE. There are no rows to read, and the cursor is
        // closed at once.
        Cursor cursor = rawQuery(query, bindData, true);
        if (cursor != null) {
            cursor.moveToFirst();
            cursor.close();
        }
    }

    public int insertCategoryProductPivots(ArrayList<DBCategoryProductPivotModel> category_product_pivots) {
        int size = 0;
        int count = 0;

        if (category_product_pivots != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCategoryProductPivotModel>() {
                @Override
                public String getTableName() {
                    return "category_product_pivots";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"catalog_id", "category_id", "product_id"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBCategoryProductPivotModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.category_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.product_id));
                }

                @Override
                public ArrayList<DBCategoryProductPivotModel> getRows() {
                    return category_product_pivots;
                }
            });
            size = category_product_pivots.size();
        }

        LogUtils.d("DatabaseHelper", "insertCategoryProductPivots", "Added [" + count + "/" + size + "]");
        return count;
    }

    /**
     * A null country returns 0 without opening the writable database. Otherwise it goes through
     * the batch path as a one-element list.
     */
    public int insertCountry(DBCountryModel countryModel) {
        if (countryModel == null) {
            return 0;
        }

        ArrayList<DBCountryModel> list = new ArrayList<>();
        list.add(countryModel);

        return insertCountries(list);
    }

    public int insertCountries(ArrayList<DBCountryModel> countries) {
        int size = 0;
        int count = 0;

        if (countries != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCountryModel>() {
                @Override
                public String getTableName() {
                    return "countries";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"id", "title", "country_codes_iso2", "country_codes_iso3", "dial_code"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBCountryModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.title));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.country_codes_iso2));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.country_codes_iso3));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.dial_code));
                }

                @Override
                public ArrayList<DBCountryModel> getRows() {
                    return countries;
                }
            });
            size = countries.size();
        }

        LogUtils.d("DatabaseHelper", "insertCountries", "Added [" + count + "/" + size + "]");
        return count;
    }

    /**
     * A null state returns 0 without touching the database.
     */
    public int insertState(DBStateModel stateModel) {
        if (stateModel == null) {
            return 0;
        }

        ArrayList<DBStateModel> stateModels = new ArrayList<>();
        stateModels.add(stateModel);

        return insertStates(stateModels);
    }

    public int insertStates(ArrayList<DBStateModel> states) {
        int size = 0;
        int count = 0;

        if (states != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBStateModel>() {
                @Override
                public String getTableName() {
                    return "states";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"id", "country_id", "title"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBStateModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.country_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.title));
                }

                @Override
                public ArrayList<DBStateModel> getRows() {
                    return states;
                }
            });
            size = states.size();
        }

        LogUtils.d("DatabaseHelper", "insertStates", "Added [" + count + "/" + size + "]");
        return count;
    }

    /**
     * A null cart returns 0 without touching the database.
     */
    public int insertCart(DBCartModel cartModel) {
        if (cartModel == null) {
            return 0;
        }

        ArrayList<DBCartModel> cartModels = new ArrayList<>();
        cartModels.add(cartModel);

        return insertCarts(cartModels);
    }

    public int insertCarts(ArrayList<DBCartModel> carts) {
        int size = 0;
        int count = 0;

        if (carts != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCartModel>() {
                @Override
                public String getTableName() {
                    return "cart";
                }

                @Override
                public String[] getColumns() {
                    // Twelve columns. Several fields map to underscored names
                    // (catalog_language_id, base_product_id, catalog_vendor_id, read_only), and
                    // the binds below follow this order.
                    return new String[]{"catalog_id", "_catalog_language_id", "package_id", "product_id", "_base_product_id", "quantity", "price", "package_title", "product_title", "_catalog_vendor_id", "note", "_read_only"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBCartModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_language_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.package_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.product_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.base_product_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.quantity));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.price));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.package_title));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.product_title));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_vendor_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.note));
                    // The boolean is stored as an integer, 1 for true and 0 for false.
                    bindDataList.add(new BatchInsertionHelper.BindData(model.read_only ? 1L : 0L));
                }

                @Override
                public ArrayList<DBCartModel> getRows() {
                    return carts;
                }
            });
            size = carts.size();
        }

        LogUtils.d("DatabaseHelper", "insertCarts", "Added [" + count + "/" + size + "]");
        return count;
    }

    /**
     * Rows are matched by catalog_id and package_id only, so every cart row for that package in
     * the catalog gets these values. Product, language and vendor ids are left unchanged.
     * cartModel is dereferenced with no null check, so it must not be null.
     */
    public int updateCart(DBCartModel cartModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("quantity", cartModel.quantity);
        contentValues.put("price", cartModel.price);
        contentValues.put("package_title", cartModel.package_title);
        contentValues.put("product_title", cartModel.product_title);
        contentValues.put("note", cartModel.note);
        // Same 1/0 encoding as the insert path, so reads see one format.
        contentValues.put("_read_only", cartModel.read_only ? 1 : 0);

        int count = update("cart", contentValues, "catalog_id =? AND package_id =?", new String[]{String.valueOf(cartModel.catalog_id), String.valueOf(cartModel.package_id)});
        LogUtils.d("DatabaseHelper", "updateCart", "Updated [" + count + "]");
        return count;
    }

    /**
     * A null item returns 0. This overload and the list overload share a name; Java picks one by
     * the argument type.
     */
    public int insertScriptStorageItem(DBScriptStorageItemModel scriptStorageItemModel) {
        if (scriptStorageItemModel == null) {
            return 0;
        }

        ArrayList<DBScriptStorageItemModel> scriptStorageItems = new ArrayList<>();
        scriptStorageItems.add(scriptStorageItemModel);

        return insertScriptStorageItem(scriptStorageItems);
    }

    public int insertScriptStorageItem(final ArrayList<DBScriptStorageItemModel> listScriptStorageItem) {
        int size = 0;
        int count = 0;

        if (listScriptStorageItem != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBScriptStorageItemModel>() {
                @Override
                public String getTableName() {
                    return "_script_storage";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"catalog_id", "_script_id", "_key", "_value"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBScriptStorageItemModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.script_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.key));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.value));
                }

                @Override
                public ArrayList<DBScriptStorageItemModel> getRows() {
                    return listScriptStorageItem;
                }
            });
            size = listScriptStorageItem.size();
        }

        LogUtils.d("DatabaseHelper", "insertScriptStorageItem", "Added [" + count + "/" + size + "]");
        return count;
    }

    /**
     * Rows are matched by catalog_id and _key only. _script_id is not part of the match and is
     * overwritten with the model's value on every matching row.
     */
    public int updateScriptStorageItem(DBScriptStorageItemModel scriptStorageItemModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_script_id", scriptStorageItemModel.script_id);
        contentValues.put("_key", scriptStorageItemModel.key);
        contentValues.put("_value", scriptStorageItemModel.value);

        // The key is bound both as the new _key value and as the match value, so _key itself keeps
        // the same value.
        int count = update("_script_storage", contentValues, "catalog_id =? AND _key =?", new String[]{String.valueOf(scriptStorageItemModel.catalog_id), scriptStorageItemModel.key});
        LogUtils.d("DatabaseHelper", "updateScriptStorageItem", "Updated [" + count + "]");
        return count;
    }

    public int insertCatalogFiles(ArrayList<DBCatalogFileModel> catalogFiles) {
        int size = 0;
        int count = 0;

        if (catalogFiles != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCatalogFileModel>() {
                @Override
                public String getTableName() {
                    return "_catalog_files";
                }

                @Override
                public String[] getColumns() {
                    // Fourteen columns, in the order of the binds below. The model fields
                    // hash_key, type, metadata, properties and config go into underscored columns.
                    return new String[]{"id", "catalog_id", "published_at", "_hash_key", "title", "uri", "ext", "_type", "checksum_sha256", "_byte", "_metadata", "_properties", "slug", "_config"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBCatalogFileModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.published_at));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.hash_key));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.title));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.uri));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.ext));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.type));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.checksum_sha256));
                    bindDataList.add(new BatchInsertionHelper.BindData(model._byte));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.metadata));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.properties));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.slug));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.config));

                }

                @Override
                public ArrayList<DBCatalogFileModel> getRows() {
                    return catalogFiles;
                }
            });
            size = catalogFiles.size();
        }

        LogUtils.d("DatabaseHelper", "insertCatalogFiles", "Added [" + count + "/" + size + "]");
        return count;
    }

    public int insertVideos(ArrayList<DBVideoModel> videos) {
        int size = 0;
        int count = 0;

        if (videos != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBVideoModel>() {
                @Override
                public String getTableName() {
                    return "videos";
                }

                @Override
                public String[] getColumns() {
                    // Nineteen columns. The fields video_byte, description and state map to _byte,
                    // item_description and video_state.
                    return new String[]{"id", "created_at", "updated_at", "published_at", "hash_id", "creator_user_id", "catalog_id", "uri", "ext", "_config", "original_file_name", "checksum_sha256", "width", "height", "_byte", "rank", "title", "item_description", "video_state"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBVideoModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.created_at));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.updated_at));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.published_at));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.hash_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.creator_user_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.uri));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.ext));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.config));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.original_file_name));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.checksum_sha256));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.width));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.height));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.video_byte));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.rank));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.title));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.description));
                    // model.state is dereferenced, so every video in the list needs a non-null
                    // state. Its id is what gets stored.
                    bindDataList.add(new BatchInsertionHelper.BindData(model.state.id));
                }

                @Override
                public ArrayList<DBVideoModel> getRows() {
                    return videos;
                }
            });
            size = videos.size();
        }

        LogUtils.d("DatabaseHelper", "insertVideos", "Added [" + count + "/" + size + "]");
        return count;
    }

    /**
     * The list is created with capacity 1, since it only ever holds this one response.
     */
    public int insertFormResponse(DBFormResponseModel formResponse) {
        ArrayList<DBFormResponseModel> list = new ArrayList<>(1);
        list.add(formResponse);
        return insertFormResponses(list);
    }

    public int insertFormResponses(ArrayList<DBFormResponseModel> formResponses) {
        int size = 0;
        int count = 0;

        if (formResponses != null) {
            count = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBFormResponseModel>() {
                @Override
                public String getTableName() {
                    return "_form_response";
                }

                @Override
                public String[] getColumns() {
                    return new String[]{"catalog_id", "_form_id", "_status", "_response"};
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBFormResponseModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.form_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.status));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.response));
                }

                @Override
                public ArrayList<DBFormResponseModel> getRows() {
                    return formResponses;
                }
            });
            size = formResponses.size();
        }

        LogUtils.d("DatabaseHelper", "insertFormResponses", "Added [" + count + "/" + size + "]");
        return count;
    }

    /**
     * Table-specific insert, update and delete helpers built on DatabaseHelperBase. Every bulk insert
     * goes through BatchInsertionHelper with a column list and a per-row value list that must line up
     * with it.
     */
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

    // Batch and single-row insert methods for theme, permission, cloud file, type, resource,
    // currency, pivot and asset image tables; they rely on getWritableDatabase() from the base class.
	/**
	 * Every batch method here follows the same pattern. A null list writes nothing, returns 0 and
	 * logs "Added [0/0]". Otherwise the whole list goes to insertBatch, and the count it reports
	 * is returned.
	 */
	public int insertKioskThemes(final ArrayList<DBKioskThemeModel> kioskThemes) {
		int added = 0, size = 0;
		if (kioskThemes != null) {
			size = kioskThemes.size();
			// The anonymous BatchInterface describes the target table. getTableName and getColumns
			// give the insert shape, and getRows hands back the caller's list unchanged.
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBKioskThemeModel>() {

				@Override
				public String getTableName() {
					return "_kiosk_themes";
				}

				@Override
				public String[] getColumns() {
					return new String[]{"id", "title", "_code", "_design", "rank"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBKioskThemeModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.id));
					bindData.add(new BatchInsertionHelper.BindData(data.title));
					bindData.add(new BatchInsertionHelper.BindData(data.code));
					bindData.add(new BatchInsertionHelper.BindData(data.design));
					bindData.add(new BatchInsertionHelper.BindData(data.rank));
				}

				@Override
				public ArrayList<DBKioskThemeModel> getRows() {
					return kioskThemes;
				}
			});
		}
		// The log compares the count reported by insertBatch with the number of rows supplied. For
		// example, 5 themes all reported written log "Added [5/5]".
		LogUtils.d("DatabaseHelper", "insertKioskThemes", "Added [" + added + "/" + size + "]");
		return added;
	}

	/**
	 * There is no id column here. The model's title goes into the "_name" column.
	 */
	public int insertPermissions(final ArrayList<DBTypeModel> permissions) {
		int added = 0, size = 0;
		if (permissions != null) {
			size = permissions.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBTypeModel>() {

				@Override
				public String getTableName() {
					return "permissions";
				}

				@Override
				public String[] getColumns() {
					return new String[]{"catalog_id", "_name", "slug", "item_description"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBTypeModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.title));
					bindData.add(new BatchInsertionHelper.BindData(data.slug));
					// item_description is not taken from the model. A fixed empty string is bound
					// so the four values line up with the four columns.
					bindData.add(new BatchInsertionHelper.BindData(""));
				}

				@Override
				public ArrayList<DBTypeModel> getRows() {
					return permissions;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertPermissions", "Added [" + added + "/" + size + "]");
		return added;
	}

	/**
	 * Single-row write for one cloud file. A null model writes nothing and returns 0.
	 */
	public int insertCloudFile(DBCloudFileModel cloudFileModel) {
		int rows = 0;
		if (cloudFileModel != null) {
			final SQLiteDatabase database = getWritableDatabase();
			ContentValues values = new ContentValues();
			try {
				values.put("id", cloudFileModel.id);
				values.put("catalog_id", cloudFileModel.catalog_id);
				values.put("_status", cloudFileModel.status);
				values.put("hash_id", cloudFileModel.hash_id);
				values.put("uri", cloudFileModel.uri);
				values.put("ext", cloudFileModel.ext);
				// The model's byte_count field is stored in the "_byte" column.
				values.put("_byte", cloudFileModel.byte_count);
				values.put("_metadata", cloudFileModel.metadata);
				values.put("_trigger_from", cloudFileModel.trigger_from);
				// With CONFLICT_REPLACE, a row that clashes on a primary key or unique constraint
				// is deleted and this one is inserted. Writing the same file again overwrites it
				// instead of failing.
				database.insertWithOnConflict("_cloud_file", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				// This runs only if insertWithOnConflict returned without throwing. The returned
				// row id is not checked.
				rows = 1;
			} catch (SQLiteConstraintException e) {
				LogUtils.ex("DatabaseHelper", "insertCloudFile", e);
			}
		}
		// Logs "Added [1/1]" after a write and "Added [0/1]" after a caught failure or a null
		// model.
		LogUtils.d("DatabaseHelper", "insertCloudFile", "Added [" + rows + "/1]");
		return rows;
	}

	/**
	 * Unlike permissions, this table gets the model's id as well as catalog_id, title and slug.
	 */
	public int insertMapConnectorTypes(final ArrayList<DBTypeModel> mapConnectorTypeModels) {
		int added = 0, size = 0;
		if (mapConnectorTypeModels != null) {
			size = mapConnectorTypeModels.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBTypeModel>() {

				@Override
				public String getTableName() {
					return "_map_connector_types";
				}

				@Override
				public String[] getColumns() {
					return new String[]{"id", "catalog_id", "title", "slug", "item_description"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBTypeModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.id));
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.title));
					bindData.add(new BatchInsertionHelper.BindData(data.slug));
					// item_description is bound as a fixed empty string, not from the model.
					bindData.add(new BatchInsertionHelper.BindData(""));
				}

				@Override
				public ArrayList<DBTypeModel> getRows() {
					return mapConnectorTypeModels;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertMapConnectorTypes", "Added [" + added + "/" + size + "]");
		return added;
	}

	/**
	 * This table has no description column, so exactly four values are bound per row.
	 */
	public int insertFormQuestionTypes(final ArrayList<DBTypeModel> formQuestionTypeModels) {
		int added = 0, size = 0;
		if (formQuestionTypeModels != null) {
			size = formQuestionTypeModels.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBTypeModel>() {

				@Override
				public String getTableName() {
					return "_form_question_types";
				}

				@Override
				public String[] getColumns() {
					return new String[]{"id", "catalog_id", "title", "slug"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBTypeModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.id));
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.title));
					bindData.add(new BatchInsertionHelper.BindData(data.slug));
				}

				@Override
				public ArrayList<DBTypeModel> getRows() {
					return formQuestionTypeModels;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertFormQuestionTypes", "Added [" + added + "/" + size + "]");
		return added;
	}

	public int insertResources(final ArrayList<DBResourceModel> resources) {
		int added = 0, size = 0;
		if (resources != null) {
			size = resources.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBResourceModel>() {

				@Override
				public String getTableName() {
					return "resources";
				}

				@Override
				public String[] getColumns() {
					// These are 23 columns, so addValuesIntoBindDataList must add exactly 23
					// values in this order.
					return new String[]{"id", "catalog_id", "created_at", "creator_user_id", "product_id",
							"resource_type_id", "hash_id", "_is_url_action_external", "rank", "title",
							"url", "url_scheme", "url_user", "url_pass", "url_host", "url_port",
							"url_path", "url_query", "url_fragment", "_is_available_for_kiosk",
							"_is_printable", "_config", "_btn_data"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBResourceModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.id));
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.created_at));
					bindData.add(new BatchInsertionHelper.BindData(data.creator_user_id));
					bindData.add(new BatchInsertionHelper.BindData(data.product_id));
					bindData.add(new BatchInsertionHelper.BindData(data.resource_type_id));
					bindData.add(new BatchInsertionHelper.BindData(data.hash_id));
					// Booleans are bound as the integers 1 and 0. The same mapping is used for
					// _is_available_for_kiosk and _is_printable below.
					bindData.add(new BatchInsertionHelper.BindData(data.is_url_action_external ? 1L : 0L));
					bindData.add(new BatchInsertionHelper.BindData(data.rank));
					bindData.add(new BatchInsertionHelper.BindData(data.title));
					bindData.add(new BatchInsertionHelper.BindData(data.url));
					bindData.add(new BatchInsertionHelper.BindData(data.url_scheme));
					bindData.add(new BatchInsertionHelper.BindData(data.url_user));
					bindData.add(new BatchInsertionHelper.BindData(data.url_pass));
					bindData.add(new BatchInsertionHelper.BindData(data.url_host));
					bindData.add(new BatchInsertionHelper.BindData(data.url_port));
					bindData.add(new BatchInsertionHelper.BindData(data.url_path));
					bindData.add(new BatchInsertionHelper.BindData(data.url_query));
					bindData.add(new BatchInsertionHelper.BindData(data.url_fragment));
					bindData.add(new BatchInsertionHelper.BindData(data.is_available_for_kiosk ? 1L : 0L));
					bindData.add(new BatchInsertionHelper.BindData(data.is_printable ? 1L : 0L));
					bindData.add(new BatchInsertionHelper.BindData(data.config));
					// The model's button field is stored in the "_btn_data" column.
					bindData.add(new BatchInsertionHelper.BindData(data.button));
				}

				@Override
				public ArrayList<DBResourceModel> getRows() {
					return resources;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertResources", "Added [" + added + "/" + size + "]");
		return added;
	}

	public int insertResourceTypes(final ArrayList<DBResourceTypeModel> resourceTypes) {
		int added = 0, size = 0;
		if (resourceTypes != null) {
			size = resourceTypes.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBResourceTypeModel>() {

				@Override
				public String getTableName() {
					return "resource_types";
				}

				@Override
				public String[] getColumns() {
					// The model's description goes into "item_description" and its icon into
					// "_icon".
					return new String[]{"id", "title", "slug", "item_description", "_icon"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBResourceTypeModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.id));
					bindData.add(new BatchInsertionHelper.BindData(data.title));
					bindData.add(new BatchInsertionHelper.BindData(data.slug));
					bindData.add(new BatchInsertionHelper.BindData(data.description));
					bindData.add(new BatchInsertionHelper.BindData(data.icon));
				}

				@Override
				public ArrayList<DBResourceTypeModel> getRows() {
					return resourceTypes;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertResourceTypes", "Added [" + added + "/" + size + "]");
		return added;
	}

	public int insertCurrencies(final ArrayList<DBCurrencyModel> currencies) {
		int added = 0, size = 0;
		if (currencies != null) {
			size = currencies.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCurrencyModel>() {

				@Override
				public String getTableName() {
					return "currency";
				}

				@Override
				public String[] getColumns() {
					return new String[]{"id", "currency_id", "catalog_id",
							"title", "currency_code_iso", "unicodes_hex", "published_at",
							"preferred_rank", "country_codes_iso2"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBCurrencyModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.id));
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.title));
					bindData.add(new BatchInsertionHelper.BindData(data.currency_code_iso));
					bindData.add(new BatchInsertionHelper.BindData(data.getUnicodeCommaSep()));
					bindData.add(new BatchInsertionHelper.BindData(data.published_at));
					bindData.add(new BatchInsertionHelper.BindData(data.preferred_rank));
					bindData.add(new BatchInsertionHelper.BindData(data.country_codes_iso2));
				}

				@Override
				public ArrayList<DBCurrencyModel> getRows() {
					return currencies;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertCurrencies", "Added [" + added + "/" + size + "]");
		return added;
	}

	public int insertProductVideoPivots(final ArrayList<DBVideoPivotModel> videoPivots) {
		int added = 0, size = 0;
		if (videoPivots != null) {
			size = videoPivots.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBVideoPivotModel>() {

				@Override
				public String getTableName() {
					return "product_video_pivots";
				}

				@Override
				public String[] getColumns() {
					// Product and category video pivots use the same model and the same column
					// layout. Only the table name differs.
					return new String[]{"catalog_id", "owner_id", "video_id"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBVideoPivotModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.owner_id));
					bindData.add(new BatchInsertionHelper.BindData(data.video_id));
				}

				@Override
				public ArrayList<DBVideoPivotModel> getRows() {
					return videoPivots;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertProductVideoPivots", "Added [" + added + "/" + size + "]");
		return added;
	}

	public int insertFormProductPivots(final ArrayList<DBFormPivotModel> formPivots) {
		int added = 0, size = 0;
		if (formPivots != null) {
			size = formPivots.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBFormPivotModel>() {

				@Override
				public String getTableName() {
					return "_form_product_pivots";
				}

				@Override
				public String[] getColumns() {
					// Here product_id comes first, unlike the video pivots, where catalog_id
					// leads. The bind order must follow this list, not the other pivot tables.
					return new String[]{"product_id", "catalog_id", "_form_id"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBFormPivotModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.product_id));
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.form_id));
				}

				@Override
				public ArrayList<DBFormPivotModel> getRows() {
					return formPivots;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertFormProductPivots", "Added [" + added + "/" + size + "]");
		return added;
	}

	public int insertProductScriptPivots(final ArrayList<DBScriptPivotModel> productScriptPivots) {
		int added = 0, size = 0;
		if (productScriptPivots != null) {
			size = productScriptPivots.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBScriptPivotModel>() {

				@Override
				public String getTableName() {
					return "_product_script_pivots";
				}

				@Override
				public String[] getColumns() {
					// Same order as the form pivots: product_id, catalog_id, then the script id in
					// "_script_id".
					return new String[]{"product_id", "catalog_id", "_script_id"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBScriptPivotModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.product_id));
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.script_id));
				}

				@Override
				public ArrayList<DBScriptPivotModel> getRows() {
					return productScriptPivots;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertProductScriptPivots", "Added [" + added + "/" + size + "]");
		return added;
	}

	/**
	 * Same binding as insertProductVideoPivots. Rows go to category_video_pivots instead.
	 */
	public int insertCategoryVideoPivots(final ArrayList<DBVideoPivotModel> videoPivots) {
		int added = 0, size = 0;
		if (videoPivots != null) {
			size = videoPivots.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBVideoPivotModel>() {

				@Override
				public String getTableName() {
					return "category_video_pivots";
				}

				@Override
				public String[] getColumns() {
					return new String[]{"catalog_id", "owner_id", "video_id"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBVideoPivotModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.owner_id));
					bindData.add(new BatchInsertionHelper.BindData(data.video_id));
				}

				@Override
				public ArrayList<DBVideoPivotModel> getRows() {
					return videoPivots;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertCategoryVideoPivots", "Added [" + added + "/" + size + "]");
		return added;
	}

	public int insertAssetImages(final ArrayList<DBAssetImage> assetImages) {
		int added = 0, size = 0;
		if (assetImages != null) {
			size = assetImages.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBAssetImage>() {

				@Override
				public String getTableName() {
					return "asset_images";
				}

				@Override
				public String[] getColumns() {
					// These are 18 columns. The model fields catalog_asset_image_type_id,
					// metadata, data and _byte map to the underscore-prefixed columns
					// "_catalog_asset_image_type_id", "_metadata", "_data" and "_byte".
					return new String[]{"id", "created_at", "creator_user_id",
							"_catalog_asset_image_type_id", "catalog_id", "uri",
							"ext", "color_left", "color_right", "color_top",
							"color_bottom", "original_file_name", "checksum_sha256",
							"_metadata", "_data", "_byte", "rank", "slug"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBAssetImage data) {
					bindData.add(new BatchInsertionHelper.BindData(data.id));
					bindData.add(new BatchInsertionHelper.BindData(data.created_at));
					bindData.add(new BatchInsertionHelper.BindData(data.creator_user_id));
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_asset_image_type_id));
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.uri));
					bindData.add(new BatchInsertionHelper.BindData(data.ext));
					// The four colour values are bound left, right, top, bottom to match the
					// column order, not clockwise.
					bindData.add(new BatchInsertionHelper.BindData(data.color_left));
					bindData.add(new BatchInsertionHelper.BindData(data.color_right));
					bindData.add(new BatchInsertionHelper.BindData(data.color_top));
					bindData.add(new BatchInsertionHelper.BindData(data.color_bottom));
					bindData.add(new BatchInsertionHelper.BindData(data.original_file_name));
					bindData.add(new BatchInsertionHelper.BindData(data.checksum_sha256));
					bindData.add(new BatchInsertionHelper.BindData(data.metadata));
					bindData.add(new BatchInsertionHelper.BindData(data.data));
					bindData.add(new BatchInsertionHelper.BindData(data._byte));
					bindData.add(new BatchInsertionHelper.BindData(data.rank));
					bindData.add(new BatchInsertionHelper.BindData(data.slug));
				}

				@Override
				public ArrayList<DBAssetImage> getRows() {
					return assetImages;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertAssetImages", "Added [" + added + "/" + size + "]");
		return added;
	}

    /**
     * Batch insert methods that write lists of map-related and screensaver-related database models
     * into their tables, logging how many rows were added for each.
     */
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

    /**
     * <p>
     * This class controls accesses to the local SQLite database.
     * </p>
     */
    /**
     * Inserts the given catalog languages in one batch.
     *
     * @param catalogLanguages rows to insert
     * @return the number of inserted rows
     */
    public int insertCatalogLanguages(final ArrayList<DBCatalogLanguageModel> catalogLanguages) {
        int total = 0;
        int insert = 0;

        // A null list skips the insert, returns 0 and logs "Added [0/0]".
        if (null != catalogLanguages) {
            total = catalogLanguages.size();
            insert = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCatalogLanguageModel>() {
                @Override
                public String getTableName() {
                    return "_catalog_languages";
                }

                @Override
                public String[] getColumns() {
                    // The column order must match the order of the values added in
                    // addValuesIntoBindDataList. Each model contributes exactly one value per
                    // column, so 3 languages give 3 × 5 = 15 bound values.
                    return new String[]{
                            "id",
                            "catalog_id",
                            "_enabled_at",
                            "title",
                            "_config"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBCatalogLanguageModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.enabled_at));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.title));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.config));
                }

                @Override
                public ArrayList<DBCatalogLanguageModel> getRows() {
                    return catalogLanguages;
                }
            });
        }

        LogUtils.d("DatabaseHelper", "insertCatalogLanguages", "Added [" + insert + "/" + total + "]");
        return insert;
    }

    /**
     * Inserts the given catalog vendors in one batch.
     *
     * @param catalogVendors rows to insert
     * @return the number of inserted rows
     */
    public int insertCatalogVendors(final ArrayList<DBCatalogVendorModel> catalogVendors) {
        int total = 0;
        int insert = 0;

        // A null list skips the insert, returns 0 and logs "Added [0/0]".
        if (null != catalogVendors) {
            total = catalogVendors.size();
            insert = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCatalogVendorModel>() {
                @Override
                public String getTableName() {
                    return "_catalog_vendors";
                }

                @Override
                public String[] getColumns() {
                    // Seven columns, so each vendor must add exactly seven values in this order.
                    // For example, 2 vendors bind 14 values.
                    return new String[]{
                            "id",
                            "catalog_id",
                            "_hash_key",
                            "rank",
                            "title",
                            "_description",
                            "_config"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBCatalogVendorModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.hash_key));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.rank));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.title));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.description));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.config));
                }

                @Override
                public ArrayList<DBCatalogVendorModel> getRows() {
                    return catalogVendors;
                }
            });
        }

        LogUtils.d("DatabaseHelper", "insertCatalogVendors", "Added [" + insert + "/" + total + "]");
        return insert;
    }

    /**
     * Changes only updated_at. Both id and catalog_id must match, so a model whose catalog_id
     * differs from the stored row updates nothing and returns 0.
     */
    public int updateKioskUptime(DBKioskUptimeModel model) {
        /* update the updated at value */
        ContentValues values = new ContentValues();
        values.put("updated_at", model.updated_at);
        int update = update("_kiosk_uptime", values, "id =? AND catalog_id =?", new String[]{String.valueOf(model.id), String.valueOf(model.catalog_id)});

        LogUtils.d("DatabaseHelper", "updateKioskUptime", "Updated [" + update + "]");
        return update;
    }

    /**
     * Sets the status and message of each given uptime row and returns the total number of rows
     * changed. uptimeList must not be null.
     */
    public int updateKioskUptimeStatus(ArrayList<DBKioskUptimeModel> uptimeList) {
        // The count stays 0 when no writable database is returned, and the list is then not read.
        int update = 0;
        SQLiteDatabase database = getWritableDatabase();
        if (database != null) {
            ContentValues values = new ContentValues();
            // All status updates commit together. If any update throws, endTransaction runs
            // without setTransactionSuccessful, and every row changed in the loop is rolled back.
            database.beginTransaction();
            try {

                /* update the status & message of each uptime row */
                for (DBKioskUptimeModel model : uptimeList) {
                    // One ContentValues instance is reused for every row. Clearing it keeps a
                    // value from the previous model out of the next update.
                    values.clear();
                    values.put("_status", model.status);
                    values.put("message", model.message);
                    // Rows are matched on id only here, while updateKioskUptime also matches
                    // catalog_id.
                    update += update("_kiosk_uptime", values, "id =?", new String[]{String.valueOf(model.id)});
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }

        LogUtils.d("DatabaseHelper", "updateKioskUptimeStatus", "Updated [" + update + "]");
        return update;
    }

    /**
     * Wraps the single model in a one-element list so it goes through the same batch path. The
     * result is therefore 0 or 1.
     */
    public int insertKioskUptime(final DBKioskUptimeModel model) {
        ArrayList<DBKioskUptimeModel> uptimeArrayList = new ArrayList<DBKioskUptimeModel>(1);
        uptimeArrayList.add(model);
        return insertKioskUptimeList(uptimeArrayList);
    }

    public int insertKioskUptimeList(final ArrayList<DBKioskUptimeModel> kioskUptime) {
        int total = 0;
        int insert = 0;

        // A null list skips the insert, returns 0 and logs "Added [0/0]".
        if (null != kioskUptime) {
            total = kioskUptime.size();
            insert = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBKioskUptimeModel>() {
                @Override
                public String getTableName() {
                    return "_kiosk_uptime";
                }

                @Override
                public String[] getColumns() {

                    // id is left out, so the row id is not taken from the model. The six values
                    // below must follow this order.
                    return new String[]{
                            "catalog_id",
                            "created_at",
                            "updated_at",
                            "_config",
                            "_status",
                            "message"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBKioskUptimeModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.catalog_id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.created_at));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.updated_at));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.config));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.status));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.message));
                }

                @Override
                public ArrayList<DBKioskUptimeModel> getRows() {
                    return kioskUptime;
                }
            });
        }

        LogUtils.d("DatabaseHelper", "insertKioskUptime", "Added [" + insert + "/" + total + "]");
        return insert;
    }

    public int clearCommandsQueue() {
        // Only rows with a positive id are removed. Any row with id 0 or below stays in the queue.
        // Returns the number of rows deleted.
        int delete = delete("_commands_queue", "id > 0", null);
        return delete;
    }

    public void updateCommandStatus(int commandId, String status) {
        SQLiteDatabase database = getWritableDatabase();
        // The number of rows changed is not returned, so a commandId with no row goes unnoticed by
        // the caller.
        updateColumns(database, "_commands_queue", new String[]{"_status"}, new String[]{status}, "id =?", new String[]{String.valueOf(commandId)});
    }

    /**
     * Single command through the batch path, so the result is 0 or 1.
     */
    public int insertCommand(DBCommandModel command) {
        ArrayList<DBCommandModel> list = new ArrayList<DBCommandModel>(1);
        list.add(command);
        return insertCommands(list);
    }

    public int insertCommands(final ArrayList<DBCommandModel> commands) {
        int total = 0;
        int insert = 0;

        // A null list skips the insert, returns 0 and logs "Added [0/0]".
        if (null != commands) {
            total = commands.size();
            insert = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCommandModel>() {
                @Override
                public String getTableName() {
                    return "_commands_queue";
                }

                @Override
                public String[] getColumns() {

                    // Four columns, so each command adds four values in this order. Unlike the
                    // uptime insert, the id comes from the model.
                    return new String[]{
                            "id",
                            "_command",
                            "_status",
                            "_config"
                    };
                }

                @Override
                public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindDataList, DBCommandModel model) {
                    bindDataList.add(new BatchInsertionHelper.BindData(model.id));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.cmd));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.status));
                    bindDataList.add(new BatchInsertionHelper.BindData(model.config));
                }

                @Override
                public ArrayList<DBCommandModel> getRows() {
                    return commands;
                }
            });
        }

        LogUtils.d("DatabaseHelper", "insertCommands", "Added [" + insert + "/" + total + "]");
        return insert;
    }

    /* newest queued command whose name is not in the given list */
    public DBCommandModel getNextCommand(String commandInClause) throws SQLException {
        // commandInClause becomes part of the SQL text as it stands and is not bound as an
        // argument, so the caller must pass a list of SQL literals that is already quoted, such as
        // 'a','b'. With "id DESC" and a limit of 1, the row with the highest id is chosen.
        ArrayList<DBCommandModel> commandModels = getCommandsQueue("_command NOT IN (" + commandInClause + ")", null, "id DESC", "1");
        if (commandModels == null || commandModels.isEmpty())
            return null;
        else
            return commandModels.get(0);
    }

    public DBCommandModel getCommand(int commandId) throws SQLException {
        // Looks up by id with a limit of 1. A missing id returns null.
        ArrayList<DBCommandModel> commandModels = getCommandsQueue("id =?", new String[]{String.valueOf(commandId)}, null, "1");
        if (commandModels == null || commandModels.isEmpty())
            return null;
        else
            return commandModels.get(0);
    }

    public DBCommandModel getTopCommand() throws SQLException {
        // Ignores command names entirely and returns the highest id in the queue, or null when the
        // queue is empty.
        ArrayList<DBCommandModel> commandModels = getCommandsQueue(null, null, "id DESC", "1");
        if (commandModels == null || commandModels.isEmpty())
            return null;
        else
            return commandModels.get(0);
    }

    public ArrayList<DBCommandModel> getCommandsQueue(String cmd, int limit) throws SQLException {

        String selection = null;
        String[] selectionArgs = null;
        // A null or empty cmd leaves the selection unset, which returns commands of every name.
        if (!TextUtils.isEmpty(cmd)) {
            selection = "_command =?";
            selectionArgs = new String[]{cmd};
        }
        /* a limit of -1 means no limit */
        return getCommandsQueue(selection, selectionArgs, "id DESC", limit != -1 ? String.valueOf(limit) : null);
    }

    private ArrayList<DBCommandModel> getCommandsQueue(String selection, String[] selectionArgs, String orderBy, String limit) throws SQLException {

        Cursor cursor = query("_commands_queue", selection, selectionArgs, orderBy, limit);

        ArrayList<DBCommandModel> commandModels = new ArrayList<DBCommandModel>();

        if (null != cursor && cursor.getCount() > 0) {
            // The cursor starts before the first row, so each moveToNext advances to row i. A null
            // or empty cursor yields an empty list, not null.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();

                DBCommandModel model = new DBCommandModel();
                model.id = getInt(cursor, "id");
                model.cmd = getString(cursor, "_command");
                model.status = getString(cursor, "_status");
                model.config = getString(cursor, "_config");

                commandModels.add(model);
            }
        }
        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getCommandsQueue", "Found [" + commandModels.size() + "]");
        return commandModels;
    }

    /**
     * Returns the catalog with the given catalog id, or {@code null} if there is none.
     *
     * @param catalogId catalogId
     * @return Object {@link DBCatalogModel}
     * @throws SQLException {@link SQLException}
     */
    public DBCatalogModel getCatalog(int catalogId) throws SQLException {
        // Matches on catalog_id, not on the row id. No order is given, so if several rows share a
        // catalog_id, the one returned is whichever the query yields first.
        ArrayList<DBCatalogModel> catalogs = getCatalogs("catalog_id =?", new String[]{String.valueOf(catalogId)}, null);
        if (catalogs == null || catalogs.isEmpty())
            return null;
        else
            return catalogs.get(0);
    }

    /**
     * Returns all catalogs ordered by title.
     *
     * @return Object {@link ArrayList<DBCatalogModel>}
     * @throws SQLException {@link SQLException}
     */
    public ArrayList<DBCatalogModel> getCatalogs() throws SQLException {
        return getCatalogs(null, null, "title ASC");
    }

    /**
     * Returns the updated at value of the catalog with the given id.
     *
     * @return the updated at value, or {@code null} if there is no such catalog
     * @throws SQLException {@link SQLException}
     */
    public String getCatalogUpdateAt(int id) throws SQLException {
        // This filters on the row id, while getCatalog filters on catalog_id. The int argument is
        // boxed to Integer, so it matches the map keys, and a missing row gives null.
        HashMap<Integer, String> catalogs = getCatalogsUpdateAt("id =?", new String[]{String.valueOf(id)});
        return catalogs.get(id);
    }

    /**
     * Returns the updated at value of every catalog, keyed by id.
     *
     * @return Object {@link HashMap<Integer, String>}
     * @throws SQLException {@link SQLException}
     */
    public HashMap<Integer, String> getCatalogsUpdateAt() throws SQLException {
        return getCatalogsUpdateAt(null, null);
    }

    private HashMap<Integer, String> getCatalogsUpdateAt(String selection, String[] selectionArgs) throws SQLException {

        // Only id and updated_at are read, so this is cheaper than loading full catalog models.
        Cursor cursor = query("catalogs", new String[]{"id", "updated_at"}, selection, selectionArgs, null, null);

        HashMap<Integer, String> list = new HashMap<Integer, String>();

        if (null != cursor && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();

                int id = getInt(cursor, "id");
                String model = getString(cursor, "updated_at");

                // Same normalisation as in getCatalogs: a null value or the text "null" maps to
                // "", so the map never holds null values.
                if (model == null || model.equalsIgnoreCase("null"))
                    model = "";

                list.put(id, model);
            }
        }
        closeCursor(cursor);

        return list;
    }

    /**
     * Returns the demo catalogs ordered by uid.
     *
     * @return Object {@link ArrayList<DBCatalogModel>}
     * @throws SQLException {@link SQLException}
     */
    public ArrayList<DBCatalogModel> getDemoCatalogs() throws SQLException {
        // The demo flag is matched against the value 1. Results are ordered by uid, not by title
        // as in getCatalogs().
        return getCatalogs("_is_account_for_demo =?", new String[]{String.valueOf(1)}, "uid ASC");
    }

    private ArrayList<DBCatalogModel> getCatalogs(String selection, String[] selectionArgs, String orderBy) throws SQLException {

        Cursor cursor = query("catalogs", selection, selectionArgs, orderBy, null);

        ArrayList<DBCatalogModel> catalogs = new ArrayList<DBCatalogModel>();

        // One model is built per cursor row. The cursor is closed after the loop whether or not
        // any rows were found.
        if (null != cursor && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();

                DBCatalogModel model = new DBCatalogModel();

                model.id = getInt(cursor, "id");
                model.catalog_id = getInt(cursor, "catalog_id");
                model.is_account_for_demo = getBoolean(cursor, "_is_account_for_demo", 1);
                model.hash_id = getString(cursor, "hash_id");
                model.uid = getString(cursor, "uid");
                model.published_at = getString(cursor, "published_at");
                model.is_enterprise = getBoolean(cursor, "is_enterprise", 1);
                model.title = getString(cursor, "title");
                model.item_description = getString(cursor, "item_description");
                model.root_category_id = getInt(cursor, "root_category_id");
                model.theme = getString(cursor, "theme");
                model.calling_hours = getString(cursor, "calling_hours");
                model.phone = getString(cursor, "phone");
                model.email = getString(cursor, "email");
                model.social_facebook = getString(cursor, "social_facebook");
                model.social_twitter = getString(cursor, "social_twitter");
                model.social_google_plus = getString(cursor, "social_google_plus");
                model.social_linkedin = getString(cursor, "social_linkedin");
                model.social_youtube = getString(cursor, "social_youtube");
                model.social_pinterest = getString(cursor, "social_pinterest");
                model.social_instagram = getString(cursor, "social_instagram");
                model.social_tumblr = getString(cursor, "social_tumblr");
                model.social_digg = getString(cursor, "social_digg");
                model.migration_app_id = getString(cursor, "migration_app_id");
                model.headings = getString(cursor, "_headings");
                model.logo_uri = getString(cursor, "logo_uri");
                model.logo_ext = getString(cursor, "logo_ext");
                model.color_logo_left = getString(cursor, "color_logo_left");
                model.color_logo_right = getString(cursor, "color_logo_right");
                model.color_logo_top = getString(cursor, "color_logo_top");
                model.color_logo_bottom = getString(cursor, "color_logo_bottom");
                model.logo_metadata = getString(cursor, "logo_metadata");
                model.banner_uri = getString(cursor, "banner_uri");
                model.banner_ext = getString(cursor, "banner_ext");
                model.color_banner_left = getString(cursor, "color_banner_left");
                model.color_banner_right = getString(cursor, "color_banner_right");
                model.color_banner_top = getString(cursor, "color_banner_top");
                model.color_banner_bottom = getString(cursor, "color_banner_bottom");
                model.banner_metadata = getString(cursor, "banner_metadata");
                model.shared_by_user_name = getString(cursor, "shared_by_user_name");
                model.shared_by_user_mobile = getString(cursor, "shared_by_user_mobile");
                model.shared_by_user_email = getString(cursor, "shared_by_user_email");
                model.default_logo_uri = getString(cursor, "default_logo_uri");
                model.default_logo_ext = getString(cursor, "default_logo_ext");
                model.color_default_logo_left = getString(cursor, "color_default_logo_left");
                model.color_default_logo_right = getString(cursor, "color_default_logo_right");
                model.color_default_logo_top = getString(cursor, "color_default_logo_top");
                model.color_default_logo_bottom = getString(cursor, "color_default_logo_bottom");
                model.default_logo_metadata = getString(cursor, "default_logo_metadata");
                model.updated_at = getString(cursor, "updated_at");
                // A null column and the stored text "null" (in any case) both become "", so
                // callers only need to test for an empty string.
                if (model.updated_at == null || model.updated_at.equalsIgnoreCase("null"))
                    model.updated_at = "";
                try {
                    String _last_synced_at = getString(cursor, "last_synced_at");
                    // A missing or non-numeric value makes parseLong throw. The catalog then
                    // reports the current time as its last sync, so it looks freshly synced rather
                    // than never synced.
                    model.last_synced_at = Long.parseLong(_last_synced_at);
                } catch (Exception e) {
                    model.last_synced_at = System.currentTimeMillis();
                }
                model.sync_started_at = getString(cursor, "sync_started_at");


                model.catalog_status = getString(cursor, "catalog_status");
                model.sections_order = getString(cursor, "_sections_order");
                model.specification_configs = getString(cursor, "_specification_configs");
                model.package_configs = getString(cursor, "_package_configs");
                model.image_configs = getString(cursor, "_image_configs");
                model.map_configs = getString(cursor, "_map_configs");
                model.language_code = getString(cursor, "_language_code");
                model.country_code = getString(cursor, "_country_code");
                model.kiosk_screensaver_text = getString(cursor, "_kiosk_screen_saver_text");
                model.order_business_note = getString(cursor, "_order_business_note");
                model.web = getString(cursor, "_web");
                model.config = getString(cursor, "_config");
                model.map_qr_bg_catalog_file_id = getInt(cursor, "_map_qr_bg_catalog_file_id");
                model.font_regular_catalog_file_id = getInt(cursor, "_font_regular_catalog_file_id");
                model.font_bold_catalog_file_id = getInt(cursor, "_font_bold_catalog_file_id");
                model.font_italic_catalog_file_id = getInt(cursor, "_font_italic_catalog_file_id");
                model.font_bold_italic_catalog_file_id = getInt(cursor, "_font_bold_italic_catalog_file_id");
                model.resource_button = getString(cursor, "_btn_data");

                catalogs.add(model);
            }
        }
        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getCatalogs", "Found [" + catalogs.size() + "]");
        return catalogs;
    }

    /**
     * Returns all kiosk themes ordered by rank.
     *
     * @return Object {@link ArrayList<DBKioskThemeModel>}
     * @throws SQLException {@link SQLException}
     */
    public ArrayList<DBKioskThemeModel> getKioskThemes() throws SQLException {
        return getKioskThemes(null, null, "rank ASC");
    }

    private ArrayList<DBKioskThemeModel> getKioskThemes(String selection, String[] selectionArgs, String orderBy) throws SQLException {

        Cursor cursor = query("_kiosk_themes", selection, selectionArgs, orderBy);

        ArrayList<DBKioskThemeModel> themes = new ArrayList<DBKioskThemeModel>();

        // Rows come back in the order given by orderBy; getKioskThemes() passes rank ascending.
        if (null != cursor && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();

                DBKioskThemeModel model = new DBKioskThemeModel();
                model.id = getInt(cursor, "id");
                model.title = getString(cursor, "title");
                model.code = getString(cursor, "_code");
                model.design = getString(cursor, "_design");
                model.rank = getInt(cursor, "rank");

                themes.add(model);
            }
        }
        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getKioskThemes", "Found [" + themes.size() + "]");
        return themes;
    }

    /**
     * Returns the flash banners of the given catalog ordered by rank.
     *
     * @return Object {@link ArrayList<DBKioskFlashBannerModel>}
     * @throws SQLException {@link SQLException}
     */
    public ArrayList<DBKioskFlashBannerModel> getKioskFlashBanners(int catalogId) {
        // android.database.SQLException is unchecked, so this method can leave out the throws
        // clause of the overload it calls. A query failure still propagates.
        return getKioskFlashBanners("catalog_id =?", new String[]{String.valueOf(catalogId)}, "rank ASC");
    }

    private ArrayList<DBKioskFlashBannerModel> getKioskFlashBanners(String selection, String[] selectionArgs, String orderBy) throws SQLException {

        Cursor cursor = query("_table_kiosk_flash_banners", selection, selectionArgs, orderBy);

        ArrayList<DBKioskFlashBannerModel> kioskFlashBanners = new ArrayList<DBKioskFlashBannerModel>();

        // Rows come back in the order given by orderBy; getKioskFlashBanners(int) passes rank
        // ascending within one catalog.
        if (null != cursor && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                DBKioskFlashBannerModel model = new DBKioskFlashBannerModel();
                model.id = getInt(cursor, "id");
                model.enabled_at = getString(cursor, "_enabled_at");
                model.catalog_id = getInt(cursor, "catalog_id");
                model.kiosk_flash_banner_type_id = getInt(cursor, "_kiosk_flash_banner_type_id");
                model.location = getString(cursor, "_location");
                model.size = getInt(cursor, "_size");
                model.weight = getInt(cursor, "_weight");
                model.text = getString(cursor, "_text");
                model.url = getString(cursor, "url");
                model.product_id = getInt(cursor, "product_id");
                model.category_id = getInt(cursor, "category_id");
                model.script_id = getInt(cursor, "_script_id");
                model.form_id = getInt(cursor, "_form_id");
                model.data = getString(cursor, "_data");
                model.rank = getInt(cursor, "rank");

                kioskFlashBanners.add(model);
            }
        }
        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getKioskFlashBanners", "Found [" + kioskFlashBanners.size() + "]");
        return kioskFlashBanners;
    }

    /**
     * Returns the flash banner types of the given catalog, keyed by id.
     *
     * @return Object {@link HashMap<Integer, DBTypeModel>}
     * @throws SQLException {@link SQLException}
     */
    public HashMap<Integer, DBTypeModel> getKioskFlashBannerTypes(int catalogId) throws SQLException {
        /* get the flash banner types of the catalog */
        return getKioskFlashBannerTypes("catalog_id =?", new String[]{String.valueOf(catalogId)}, null);
    }

    /*------------------------------- KIOSK FLASH BANNER AND FLOATING BUTTON ---------------------------------------*/

    private HashMap<Integer, DBTypeModel> getKioskFlashBannerTypes(String selection, String[] selectionArgs, String orderBy) throws SQLException {
        Cursor cursor = query("_kiosk_flash_banner_types", selection, selectionArgs, orderBy);
        HashMap<Integer, DBTypeModel> list = new HashMap();

        // The cursor starts before the first row, so each moveToNext lands on the next row. An
        // empty result gives an empty map, never null.
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {

                cursor.moveToNext();

                DBTypeModel type = new DBTypeModel();
                type.id = getInt(cursor, "id");
                type.catalog_id = getInt(cursor, "id");
                type.title = getString(cursor, "title");
                type.slug = getString(cursor, "slug");

                // Rows are keyed by id, so if two rows share an id the later one replaces the
                // earlier.
                list.put(type.id, type);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getKioskFlashBannerTypes", "Found [" + list.size() +"]");

        return list;
    }

    /**
     * Buttons are returned in ascending rank for the given catalog.
     */
    public ArrayList<DBKioskFloatingButton> getKioskFloatingButtons(int catalogId) {
        return getKioskFloatingButtons(
                "catalog_id =?",
                new String[]{String.valueOf(catalogId)},
                "rank ASC"
        );
    }

    private ArrayList<DBKioskFloatingButton> getKioskFloatingButtons(String selection, String[] selectionArgs, String orderBy) throws SQLException {
        Cursor cursor = query("_kiosk_floating_buttons", selection, selectionArgs, orderBy);
        ArrayList<DBKioskFloatingButton> list = new ArrayList();

        // An empty or null cursor gives an empty list, never null.
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();

                DBKioskFloatingButton button = new DBKioskFloatingButton();
                button.id = getInt(cursor, "id");
                button.enabled_at = getString(cursor, "_enabled_at");
                button.catalog_id = getInt(cursor, "catalog_id");
                button.product_id = getInt(cursor, "product_id");
                button.catalog_language_id = getInt(cursor, "_catalog_language_id");
                button.category_id = getInt(cursor, "category_id");
                button.map_id = getInt(cursor, "_map_id");
                button.map_facility_id = getInt(cursor, "_map_facility_id");
                button.rank = getInt(cursor, "rank");
                button.kiosk_floating_button_logo = getString(cursor, "_kiosk_floating_button_logo");
                button.config = getString(cursor, "_config");

                list.add(button);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getKioskFloatingButtons", "Found [" + list.size() +"]");

        return list;
    }

    /*------------------------------- CATALOG WEB ASSET ------------------------------------------------------------*/

    public DBWebAssetModel getCatalogWebAsset(int catalogId, String url) {
        // Only the first matching row is returned. When nothing matches the result is null.
        ArrayList<DBWebAssetModel> list = getCatalogWebAssets("catalog_id =? AND url =?", new String[]{String.valueOf(catalogId), escapeString(url)}, null);

        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }

        return null;
    }

    public ArrayList<DBWebAssetModel> getCatalogWebAssets(int catalogId) {
        return getCatalogWebAssets("catalog_id =?", new String[]{String.valueOf(catalogId)}, null);
    }

    private ArrayList<DBWebAssetModel> getCatalogWebAssets(String selection, String[] selectionArgs, String orderBy) throws SQLException {
        Cursor cursor = query("_catalog_web_assets", selection, selectionArgs, orderBy);
        ArrayList<DBWebAssetModel> list = new ArrayList();

        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToNext();

                DBWebAssetModel model = new DBWebAssetModel();
                model.id = getInt(cursor, "id");
                model.catalog_id = getInt(cursor, "catalog_id");
                model.url = getString(cursor, "url");
                model.sha256 = getString(cursor, "checksum_sha256");
                model._byte = getInt(cursor, "_byte");
                model.enabled_at = getString(cursor, "_enabled_at");
                model.state = getString(cursor, "_state");
                model.config = getString(cursor, "_config");

                list.add(model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getCatalogWebAssets", "Found [" + list.size() +"]");

        return list;
    }

    /*------------------------------- CATEGORIES -----------------------------------------------*/

    public DBCategoryModel getCategory(int catalogId, int categoryId, int catalogLanguageId) throws SQLException {
        String query =
                getBaseIdAndLanguageQuery(
                        "categories",
                        "_base_category_id",
                        catalogId,
                        categoryId,
                        catalogLanguageId
                );
        // The four arguments fill catalog, id, base id and language, in the order
        // getBaseIdAndLanguageQuery expects.
        ArrayList<DBCategoryModel> list = getCategories(
                query,
                new String[]{
                        String.valueOf(catalogId),
                        String.valueOf(categoryId),
                        String.valueOf(categoryId),
                        String.valueOf(catalogLanguageId)
                }
        );

        // When neither the category nor a translation of it matches, the result is null.
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }

        return null;
    }

    /**
     * This matches the row with the given id or any row that names it as its base. The highest
     * _catalog_language_id wins, and LIMIT 1 keeps just that row. Callers bind catalog, id, id,
     * language, in that order.
     */
    private String getBaseIdAndLanguageQuery(String tableName, String columnBaseId, int catalogId, int relatedId, int catalogLanguageId) {
        return
                tableName +
                        " WHERE " +
                        "catalog_id =? AND ( " +
                        "id =? OR " +
                        columnBaseId + " =? ) AND " +
                        getLanguageQuery(catalogLanguageId) +
                        " ORDER BY _catalog_language_id DESC LIMIT 1";
    }

    public HashMap<Integer, ArrayList<DBCategoryModel>> getReferenceCategories(int catalogId, int categoryId) throws SQLException {
        // The category id is bound to the product_id column of reference_categories.
        HashMap<Integer, ArrayList<DBReferencePageModel>> mainList = getReferencePages(
                "reference_categories",
                "catalog_id =? AND product_id =?",
                new String[]{String.valueOf(catalogId), String.valueOf(categoryId)},
                "rank ASC"
        );

        // When there are no reference rows this returns null, not an empty map. Callers must check
        // for null.
        if (mainList == null || mainList.isEmpty()) {
            return null;
        }

        // The keys are bound as _reference_group_id. HashMap gives the groups no defined order.
        Set<Integer> set = mainList.keySet();
        HashMap<Integer, ArrayList<DBCategoryModel>> list =
                new HashMap<Integer, ArrayList<DBCategoryModel>>(set.size());
        ArrayList<DBCategoryModel> items = null;

        for (int id : set) {
            // The WHERE filters on reference_categories columns, so rows come back only for
            // categories that have a matching reference row. Items within a group are ordered by
            // the reference rank.
            String query =
                    "SELECT categories.* FROM categories" +
                            " LEFT JOIN reference_categories ON (" +
                            "reference_categories._reference_id = categories.id)" +
                            " WHERE " +
                            "reference_categories.product_id =? AND " +
                            "reference_categories._reference_group_id =?" +
                            " ORDER BY " +
                            "reference_categories.rank ASC";
            items = getCategoriesByRawQuery(
                    query,
                    new String[]{
                            String.valueOf(categoryId),
                            String.valueOf(id)
                    }
            );
            list.put(id, items);
        }

        return list;
    }

    public ArrayList<DBCategoryModel> getCategories(int catalogId, int parentCategoryId, int catalogLanguageId) throws SQLException {
        ArrayList<String> filterArgs = new ArrayList();
        String filterQuery =
                "catalog_id =? AND (" +
                        "  ( parent_category_id =? AND id !=? ) " +
                        " OR _base_category_id IN (" +
                        " SELECT id FROM categories" +
                        " WHERE catalog_id =? AND " +
                        " ( parent_category_id =? AND id !=? ) " +
                        " ) ) AND " +
                        getLanguageQuery(catalogLanguageId);

        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(parentCategoryId));
        filterArgs.add(String.valueOf(parentCategoryId));
        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(parentCategoryId));
        filterArgs.add(String.valueOf(parentCategoryId));
        filterArgs.add(String.valueOf(catalogLanguageId));

        // This keeps every row that matches the filter and drops any matching row that is the base
        // of another matching row. When a base category and its translation both match, only the
        // translation is returned.
        String query =
                "categories WHERE " +
                        filterQuery +
                        " AND id NOT IN" +
                        " ( SELECT _base_category_id" +
                        " FROM categories WHERE " + filterQuery +
                        ")" +
                        " ORDER BY rank ASC";
        //append twice same value.
         filterArgs.addAll(filterArgs);

        String[] filterArgsArray = null;
        if (!filterArgs.isEmpty()) {
            filterArgsArray = new String[filterArgs.size()];
            filterArgs.toArray(filterArgsArray);
        }

        return getCategories(query, filterArgsArray);
    }

    public ArrayList<DBCategoryModel> getAllCategories(int catalogId, int limit) throws SQLException {
        // Here any limit below 1 means no limit. getAllProducts and the other listing queries
        // treat only -1 that way, so 0 there gives LIMIT 0 and an empty result.
        String query = "categories WHERE catalog_id =?" + (limit < 1 ? "" : " LIMIT " + limit);
        return getCategories(query, new String[]{String.valueOf(catalogId)});
    }

    public ArrayList<DBCategoryModel> getCategories(String keyword, int limit, int catalogId, int categoryId) throws SQLException {
        // The keyword is escaped before the % wildcards are added, so the wildcards do not pass
        // through escapeString.
        keyword = escapeString(keyword);
        String query =
                "categories WHERE " +
                        "catalog_id =? AND id !=? AND (" +
                        "title LIKE ? OR " +
                        "item_description LIKE ?" +
                        ") LIMIT " + limit;
        keyword = "%"+ keyword +"%";
        return getCategories(query, new String[]{String.valueOf(catalogId), String.valueOf(categoryId), keyword, keyword});
    }

    public ArrayList<DBCategoryModel> getRecentViewCategories(int catalogId, int limit) {
        return getCategories(
                getRecentQuery(
                        "categories",
                        catalogId,
                        "categories_recent_info",
                        "recent_view",
                        limit
                ),
                new String[]{String.valueOf(catalogId), ""}
        );
    }

    public ArrayList<DBCategoryModel> getEnquiredCategories(int catalogId, int limit) {
        return getCategories(
                getRecentQuery(
                        "categories",
                        catalogId,
                        "categories_recent_info",
                        "enquired_items",
                        limit
                ),
                new String[]{String.valueOf(catalogId), ""}
        );
    }

    public ArrayList<DBCategoryModel> getFavouriteCategories(int catalogId, int limit) {
        return getCategories(
                getRecentQuery(
                        "categories",
                        catalogId,
                        "categories_recent_info",
                        "favourite",
                        limit
                ),
                new String[]{String.valueOf(catalogId), ""}
        );
    }

    public ArrayList<DBCategoryModel> getUpdatedCategories(int catalogId, int limit) {
        String query =
                "categories" +
                        " WHERE catalog_id =? AND updated_at !=? ORDER BY " +
                        "updated_at DESC" + (limit == -1 ? "" : " LIMIT " + limit);

        return getCategories(query, new String[]{String.valueOf(catalogId), ""});
    }

    public ArrayList<DBCategoryModel> getVideoCategories(int catalogId, int videoId) {
        // This returns categories linked to the video through category_video_pivots, ordered by
        // rank.
        String query =
                "categories WHERE " +
                        "catalog_id =? AND " +
                        "id IN ( SELECT " +
                        "owner_id FROM " +
                        "category_video_pivots WHERE " +
                        "video_id =?" +
                        " ) ORDER BY rank ASC";
        return getCategories(query, new String[]{String.valueOf(catalogId), String.valueOf(videoId)});
    }

    /**
     * The query string passed in starts at the table name, and SELECT * FROM is added in front of
     * it here.
     */
    private ArrayList<DBCategoryModel> getCategories(String query, String[] filterArgsArray) throws SQLException {
        return getCategoriesByRawQuery("SELECT * FROM " + query, filterArgsArray);
    }

    private ArrayList<DBCategoryModel> getCategoriesByRawQuery(String rawQuery, String[] filterArgsArray) throws SQLException {
        Cursor cursor = rawQuery(rawQuery, filterArgsArray, false);
        ArrayList<DBCategoryModel> list = new ArrayList();

        // A null or empty cursor gives an empty list, never null.
        if (cursor != null && cursor.getCount() > 0) {
            for (int i=0; i<cursor.getCount(); i++) {

                cursor.moveToNext();

                DBCategoryModel item = new DBCategoryModel();
                item.id = getInt(cursor, "id");
                item.catalog_id = getInt(cursor, "catalog_id");
                item.base_id = getInt(cursor, "_base_category_id");
                item.catalog_language_id = getInt(cursor, "_catalog_language_id");
                item.parent_category_id = getInt(cursor, "parent_category_id");
                item.setTitle(getString(cursor, "title"));
                item.setDescription(getString(cursor, "item_description"));
                item.hash_id = getString(cursor, "hash_id");
                item.rank = getInt(cursor, "rank");
                item.theme = getString(cursor, "theme");
                item.headings = getString(cursor, "_headings");
                item.video_link = getString(cursor, "video_link");
                item.logo_uri = getString(cursor, "logo_uri");
                item.logo_ext = getString(cursor, "logo_ext");
                item.color_logo_left = getString(cursor, "color_logo_left");
                item.color_logo_right = getString(cursor, "color_logo_right");
                item.color_logo_top = getString(cursor, "color_logo_top");
                item.color_logo_bottom = getString(cursor, "color_logo_bottom");
                item.logo_metadata = getString(cursor, "logo_metadata");
                item.default_logo_uri = getString(cursor, "default_logo_uri");
                item.default_logo_ext = getString(cursor, "default_logo_ext");
                item.color_default_logo_left = getString(cursor, "color_default_logo_left");
                item.color_default_logo_right = getString(cursor, "color_default_logo_right");
                item.color_default_logo_top = getString(cursor, "color_default_logo_top");
                item.color_default_logo_bottom = getString(cursor, "color_default_logo_bottom");
                item.default_logo_metadata = getString(cursor, "default_logo_metadata");
                item.hq_image_sync = getString(cursor, "hq_image_sync");
                item.updated_at = getString(cursor, "updated_at");
                item.is_searchable = getBoolean(cursor, "_is_searchable", 1);
                item.category_background = getString(cursor, "_is_background");
                item.category_favicon = getString(cursor, "_favicon");
                item.category_floating_button_logo = getString(cursor, "_floating_button_logo");
                item.config = getString(cursor, "_config");

                list.add(item);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getCategoriesByRawQuery", "Found [" + list.size() + "]");

        return list;
    }

    /*------------------------------- PRODUCT -----------------------------------------------*/

    public DBProductModel getProduct(int catalogId, int productId, int catalogLanguageId) throws SQLException {
        String query = getBaseIdAndLanguageQuery("products", "_base_product_id", catalogId, productId, catalogLanguageId);
        ArrayList<DBProductModel> products = getProducts(query, new String[]{
                String.valueOf(catalogId),
                String.valueOf(productId),
                String.valueOf(productId),
                String.valueOf(catalogLanguageId)
        });

        // When neither the product nor a translation of it matches, the result is null.
        if (products == null || products.size() == 0) {
            return null;
        }

        return products.get(0);
    }

    public HashMap<Integer, ArrayList<DBProductModel>> getReferenceProducts(int catalogId, int productId) throws SQLException {
        HashMap<Integer, ArrayList<DBReferencePageModel>> mainList = getReferencePages(
                "reference_products",
                "catalog_id =? AND product_id =?", new String[]{String.valueOf(catalogId), String.valueOf(productId)},
                "rank ASC"
        );

        // When there are no reference rows this returns null, not an empty map.
        if (mainList == null || mainList.isEmpty()) {
            return null;
        }

        // Each key is used as a _reference_group_id. Groups come back in no defined order.
        Set<Integer> set = mainList.keySet();
        HashMap<Integer, ArrayList<DBProductModel>> list = new HashMap<Integer, ArrayList<DBProductModel>>(set.size());
        ArrayList<DBProductModel> items = null;

        for (int id : set) {
            String query = "SELECT products.* FROM products" +
                    " LEFT JOIN reference_products ON (" +
                    "reference_products._reference_id = products.id)" +
                    " WHERE " +
                    "reference_products.product_id =? AND " +
                    "reference_products._reference_group_id =?" +
                    " ORDER BY " +
                    "reference_products.rank ASC";
            items = getProductsByRawQuery(query, new String[]{String.valueOf(productId), String.valueOf(id)});
            list.put(id, items);
        }

        return list;
    }

    public ArrayList<DBProductModel> getProducts(int catalogId, int categoryId, int catalogLanguageId) throws SQLException {
        ArrayList<String> filterArgs = new ArrayList();
        // This matches products linked to the category through category_product_pivots, and also
        // products whose base product is linked there. The arguments are catalog, category,
        // category, language.
        String filterQuery =
                "catalog_id =? AND ( " +
                        "id IN (" +
                        "SELECT product_id" +
                        " FROM category_product_pivots WHERE " +
                        "category_id =?" +
                        ") OR "+
                        "_base_product_id IN (" +
                        "SELECT product_id" +
                        " FROM category_product_pivots WHERE " +
                        "category_id =?" +
                        ")" +
                        ") AND " + getLanguageQuery(catalogLanguageId);

        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(categoryId));
        filterArgs.add(String.valueOf(categoryId));
        filterArgs.add(String.valueOf(catalogLanguageId));

        // As in the category version, base rows are dropped when a matching translation exists.
        // The filter appears twice, so the four arguments are doubled to eight.
        String query =
                "products WHERE " + filterQuery +
                        " AND id NOT IN" +
                        " ( SELECT _base_product_id" +
                        " FROM products WHERE " + filterQuery +
                        " ) ORDER BY rank ASC";
        //append twice same value.
        filterArgs.addAll(filterArgs);

        String[] filterArgsArray = new String[filterArgs.size()];
        filterArgs.toArray(filterArgsArray);

        return getProducts(query, filterArgsArray);
    }

    public ArrayList<DBProductModel> getProductsByIds(int catalogId, String ids) throws SQLException {
        if (TextUtils.isEmpty(ids)) {
            return new ArrayList<DBProductModel>();
        }

        // ids is placed into the SQL text as it is, so it must be a comma-separated list of
        // numbers such as "3,7,12". An empty or null value returns an empty list before any query
        // runs.
        String query = "products WHERE id IN ( " + ids + " ) AND catalog_id =?";
        return getProducts(query, new String[]{String.valueOf(catalogId)});
    }

    public ArrayList<DBProductModel> getAllProducts(int catalogId, int limit) throws SQLException {
        // Only -1 removes the limit. Passing 0 yields no rows.
        String query = "products WHERE " +
                "catalog_id =?" +
                (limit == -1 ? "" : " LIMIT " + limit);

        return getProducts(query, new String[]{String.valueOf(catalogId)});
    }

    public ArrayList<DBProductModel> getAllProducts(int catalogId, int mapId, int catalogLanguageId, int limit) throws SQLException {
        ArrayList<String> filterArgs = new ArrayList();
        String subQuery =
                "(" +
                        "id  IN(" +
                        "SELECT id" +
                        " FROM products" +
                        " WHERE catalog_id =? " +
                        "AND _map_point_id IN(" +
                        "SELECT id" +
                        " FROM _map_points" +
                        " WHERE _map_id =?)) " +
                        "OR _base_product_id IN(" +
                        "SELECT id" +
                        " FROM products" +
                        " WHERE catalog_id =? " +
                        "AND _map_point_id IN(" +
                        "SELECT id" +
                        " FROM _map_points" +
                        " WHERE _map_id =?)" +
                        ")" +
                        ") AND " + getLanguageQuery(catalogLanguageId);
        // The placeholders run catalog, then the five of subQuery (catalog, map, catalog, map,
        // language), then catalog, then subQuery's five again. That is twelve, and the list below
        // must follow the same order.
        String query = "products WHERE " +
                "catalog_id =? AND " +
                subQuery +
                " AND " +
                "id" +
                " NOT IN ( SELECT _base_product_id" +
                " FROM products" +
                " WHERE catalog_id =? " +
                "AND " + subQuery +
                ") ORDER BY title ASC " +
                (limit == -1 ? "" : " LIMIT " + limit);

        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(mapId));
        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(mapId));
        filterArgs.add(String.valueOf(catalogLanguageId));
        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(mapId));
        filterArgs.add(String.valueOf(catalogId));
        filterArgs.add(String.valueOf(mapId));
        filterArgs.add(String.valueOf(catalogLanguageId));

        String[] filterArgsArrays = new String[filterArgs.size()];
        filterArgs.toArray(filterArgsArrays);

        return getProducts(query, filterArgsArrays);
    }

    /**
     * This is a tiered search. Title prefix matches come first, then words inside the title that
     * start with the keyword, then any title match, then description, then _data_sets. Earlier
     * tiers keep their places, and a product found twice is added only once. With limit 0 or less
     * the result is empty.
     */
    public ArrayList<DBProductModel> getProducts(String keyword, int catalogId, int limit) throws SQLException {
        // The keyword is escaped once, before each tier adds its own % wildcards.
        keyword = escapeString(keyword);
        ArrayList<DBProductModel> filter = new ArrayList();
        getProductSpecificToQuery(filter, catalogId, "title LIKE ?", keyword + "%", limit);
        getProductSpecificToQuery(filter, catalogId, "title LIKE ?", "% " + keyword + "%", limit);
        getProductSpecificToQuery(filter, catalogId, "title LIKE ?", "%" + keyword + "%", limit);
        getProductSpecificToQuery(filter, catalogId, "item_description LIKE ?", "%" + keyword + "%", limit);
        getProductSpecificToQuery(filter, catalogId, "_data_sets LIKE ?", "%" + keyword + "%", limit);

        return filter;
    }

    /**
     * Each tier asks for up to limit rows, not for the number still missing. Adding stops once the
     * list holds limit items. If limit is 8 and 5 are already held, at most 3 more are taken.
     */
    private void getProductSpecificToQuery(ArrayList<DBProductModel> filter, int catalogId, String selection, String keyword, int limit) {
        if (filter.size() < limit) {
            ArrayList<DBProductModel> list = getProducts(
                    "products" +
                            " WHERE " +
                            "catalog_id =? AND " +
                            "(" + selection + ") LIMIT " + limit,
                    new String[]{String.valueOf(catalogId), keyword}
            );
            for (DBProductModel model : list) {
                if (filter.size() < limit) {
                    if (!isProductExist(filter, model)) {
                        filter.add(model);
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Products are compared by id only. Each call scans the whole list.
     */
    public boolean isProductExist(ArrayList<DBProductModel> filter, DBProductModel model) {
        for (DBProductModel m : filter) {
            if (m.id == model.id) {
                return true;
            }
        }

        return false;
    }

    public ArrayList<DBProductModel> getProductsFromSpecification(String keyword, int catalogId, int limit) throws SQLException {
        // With limit below 1 this returns null, not an empty list.
        if (limit < 1) {
            return null;
        }

        keyword = escapeString(keyword);

        // LIMIT is applied to the distinct product ids in the subquery, so at most limit products
        // come back.
        String query =
                "products WHERE " +
                        "catalog_id =? AND " +
                        "id IN ( SELECT DISTINCT product_id FROM specifications WHERE " +
                        "catalog_id =? AND " +
                        "(" +
                        "title LIKE ? OR " +
                        "specification LIKE ?" +
                        ") LIMIT " + String.valueOf(limit) +
                        " )";

        return getProducts(
                query,
                new String[]{
                        String.valueOf(catalogId),
                        String.valueOf(catalogId),
                        "%" + keyword + "%",
                        "%" + keyword + "%"
                }
        );
    }

    public ArrayList<DBProductModel> getProductsFromScript(String keyword, int catalogId, int limit) throws SQLException {
        // With limit below 1 this returns null, not an empty list.
        if (limit < 1) {
            return null;
        }

        keyword = escapeString(keyword);

        // Here LIMIT caps the number of scripts, not products. With limit 2 and two matching
        // scripts linked to five products, all five are returned.
        String query =
                "products WHERE " +
                        "catalog_id =? AND " +
                        "id IN ( SELECT DISTINCT product_id FROM _product_script_pivots WHERE " +
                        "_script_id IN ( SELECT DISTINCT " +
                        "id FROM _scripts WHERE " +
                        "catalog_id =? AND " +
                        "_is_available_for_kiosk =? AND (" +
                        "title LIKE ? OR " +
                        "_code LIKE ?" +
                        ") LIMIT " + String.valueOf(limit) +
                        " ) )";

        return getProducts(
                query,
                new String[]{
                        String.valueOf(catalogId),
                        String.valueOf(catalogId),
                        String.valueOf(1),
                        "%" + keyword + "%",
                        "%" + keyword + "%"
                }
        );
    }

    public ArrayList<DBProductModel> getRecentViewProducts(int catalogId, int limit) {
        return getProducts(
                getRecentQuery(
                        "products",
                        catalogId,
                        "products_recent_info",
                        "recent_view",
                        limit
                ),
                new String[]{String.valueOf(catalogId), ""}
        );
    }

    public ArrayList<DBProductModel> getFeaturedProducts(int catalogId, int limit) {
        String query =
                "products WHERE " +
                        "catalog_id =? AND featured_rank !=? ORDER BY " +
                        "featured_rank DESC" + (limit == -1 ? "" : " LIMIT " + limit);

        // The empty string is bound to the featured_rank comparison.
        return getProducts(query, new String[]{String.valueOf(catalogId), ""});
    }

    public ArrayList<DBProductModel> getVideoProducts(int catalogId, int videoId) {
        // This returns products linked to the video through product_video_pivots, ordered by rank.
        String query =
                "products WHERE " +
                        "catalog_id =? AND " +
                        "id IN ( SELECT " +
                        "owner_id FROM " +
                        "product_video_pivots WHERE " +
                        "video_id =?" +
                        " ) ORDER BY rank ASC";
        return getProducts(query, new String[]{String.valueOf(catalogId), String.valueOf(videoId)});
    }

    /**
     * The ORDER BY rides inside the condition text because getProducts only prefixes "SELECT *
     * FROM".
     */
    public ArrayList<DBProductModel> getPinMappedProducts(int catalogID, int mapID, int catalogLanId) {
        String whereStmt = "catalog_id =? AND _map_point_id =? AND _catalog_language_id =? ORDER BY rank ASC";
        return getProducts("products WHERE " + whereStmt, new String[]{String.valueOf(catalogID), String.valueOf(mapID), String.valueOf(catalogLanId)});
    }

    /**
     * Returns null, not an empty list, when the search finds nothing. Relation searches are
     * included here.
     */
    public ArrayList<DisplayModel> getSearchDisplayList(Context context, int catalogID, int catalogLanId, int categoryId, String srchStr, int limit, final boolean supportsFacilityPointSearch) throws SQLException {

        ArrayList<DisplayModel> rtnVal = null;
        // Every entry gives one column per source table, in the same position, so the UNIONed
        // SELECTs line up. Facility points are read with constants such as 0 or '' in place of
        // columns they are read without.
        ColumnModel[] searchColumns = {
                new ColumnModel("id"),
                new ColumnModel("catalog_id"),
                new ColumnModel("_base_id")
                        .add(ColumnModel.ColumnValueType.PRODUCT, "_base_product_id AS _base_id")
                        .add(ColumnModel.ColumnValueType.CATEGORY, "_base_category_id AS _base_id")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "0 AS _base_id"),
                new ColumnModel("_catalog_language_id")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "0 AS _catalog_language_id"),
                new ColumnModel("title"),

                new ColumnModel("item_description")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'' AS item_description"),
                new ColumnModel("logo_uri")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'' AS logo_uri"),
                new ColumnModel("logo_ext")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'' AS logo_ext"),

                new ColumnModel("color_logo_left")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'' AS color_logo_left"),
                new ColumnModel("color_logo_right")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'' AS color_logo_right"),
                new ColumnModel("color_logo_top")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'' AS color_logo_top"),
                new ColumnModel("color_logo_bottom")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'' AS color_logo_bottom"),

                new ColumnModel("logo_metadata")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'' AS logo_metadata"),
                new ColumnModel("rank"),
                new ColumnModel("_is_searchable")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "1 AS _is_searchable"),
                new ColumnModel("_search_source")
                        .add(ColumnModel.ColumnValueType.PRODUCT, "'" + SearchResultSourceType.PRODUCT.source + "' AS _search_source")
                        .add(ColumnModel.ColumnValueType.CATEGORY, "'" + SearchResultSourceType.CATEGORY.source + "' AS _search_source")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'" + SearchResultSourceType.FACILITY_POINT.source + "' AS _search_source"),
        };
        // Both products and categories are searched, plus facility points when the caller and
        // theme allow it.
        Cursor rawCursor = getSearchRawCursor(context, catalogID, catalogLanId, categoryId, searchColumns, srchStr, limit, true, true, supportsFacilityPointSearch, true);

        int productCount;
        if (rawCursor != null && rawCursor.getCount() > 0) {
            productCount = rawCursor.getCount();
            rtnVal = new ArrayList<>(productCount);
            for (int i = 0; i < productCount; i++) {
                rawCursor.moveToNext();
                DisplayModel dbModel = new DisplayModel();
                dbModel.id = getInt(rawCursor, "id");
                dbModel.catalog_id = getInt(rawCursor, "catalog_id");
                dbModel.title = getString(rawCursor, "title");
                dbModel.item_description = getString(rawCursor, "item_description");
                dbModel.logo_uri = getString(rawCursor, "logo_uri");
                dbModel.logo_ext = getString(rawCursor, "logo_ext");

                dbModel.color_logo_left = getString(rawCursor, "color_logo_left");
                dbModel.color_logo_right = getString(rawCursor, "color_logo_right");
                dbModel.color_logo_top = getString(rawCursor, "color_logo_top");
                dbModel.color_logo_bottom = getString(rawCursor, "color_logo_bottom");
                dbModel.logo_metadata = getString(rawCursor, "logo_metadata");
                dbModel.source = getString(rawCursor, "_search_source");

                rtnVal.add(dbModel);
            }
        }
        closeCursor(rawCursor);
        LogUtils.d("DatabaseHelper", "getSearchDisplayList", "Found [" + (rtnVal == null ? 0 : rtnVal.size()) + "]");
        return rtnVal;
    }

    public Cursor getSearchCursor(Context context, int catalogID, int catalogLanId, int categoryId, String srchStr, int limit, Object[] defValues, final boolean supportsFacilityPointSearch) throws SQLException {
        return getSearchCursor(context, catalogID, catalogLanId, categoryId, srchStr, limit, defValues, true, true, supportsFacilityPointSearch);
    }

    /**
     * Returns a MatrixCursor holding the optional defValues row first, then the search hits
     * without relation searches.
     */
    public Cursor getSearchCursor(Context context, int catalogID, int catalogLanId, int categoryId, String srchStr, int limit, Object[] defValues, boolean appendProduct, boolean appendCategory, final boolean supportsFacilityPointSearch) throws SQLException {
        // The search text is embedded as a SQL string literal, so its single quotes are doubled
        String escapedSrchStr = srchStr == null ? null : srchStr.replace("'", "''");
        // Every source maps its id to _id, the column Android's CursorAdapter expects.
        ColumnModel[] searchColumns = {
                new ColumnModel("_id")
                        .add(ColumnModel.ColumnValueType.PRODUCT, "id AS _id")
                        .add(ColumnModel.ColumnValueType.CATEGORY, "id AS _id")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "id AS _id"),
                new ColumnModel("id"),
                new ColumnModel("_base_id")
                        .add(ColumnModel.ColumnValueType.PRODUCT, "_base_product_id AS _base_id")
                        .add(ColumnModel.ColumnValueType.CATEGORY, "_base_category_id AS _base_id")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "0 AS _base_id"),
                new ColumnModel("_catalog_language_id")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "0 AS _catalog_language_id"),
                new ColumnModel("title"),
                new ColumnModel("rank"),
                new ColumnModel("_is_searchable")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "1 AS _is_searchable"),
                new ColumnModel("_search_source")
                        .add(ColumnModel.ColumnValueType.PRODUCT, "'" + SearchResultSourceType.PRODUCT.source + "' AS _search_source")
                        .add(ColumnModel.ColumnValueType.CATEGORY, "'" + SearchResultSourceType.CATEGORY.source + "' AS _search_source")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'" + SearchResultSourceType.FACILITY_POINT.source + "' AS _search_source"),
                new ColumnModel("_search_query")
                        .add(ColumnModel.ColumnValueType.PRODUCT, "'" + escapedSrchStr + "' AS _search_query")
                        .add(ColumnModel.ColumnValueType.CATEGORY, "'" + escapedSrchStr + "' AS _search_query")
                        .add(ColumnModel.ColumnValueType.FACILITY_POINT, "'" + escapedSrchStr + "' AS _search_query")
        };

        // Names of the result columns, in the same order as searchColumns, so rowVals[j] matches
        // column j.
        String[] colNames = new String[searchColumns.length];
        for (int i = 0; i < colNames.length; i++) {
            colNames[i] = searchColumns[i].getColumnName(ColumnModel.ColumnValueType.DEFAULT);
        }

        MatrixCursor rtnCursor = new MatrixCursor(colNames);

        // defValues must have exactly colNames.length entries in the same order;
        // MatrixCursor.addRow throws IllegalArgumentException otherwise.
        if (defValues != null && defValues.length > 0) {
            rtnCursor.addRow(defValues);
        }
        Cursor rawCursor = getSearchRawCursor(context, catalogID, catalogLanId, categoryId, searchColumns, srchStr, limit, appendProduct, appendCategory, supportsFacilityPointSearch, false);

        if (rawCursor != null && rawCursor.getCount() > 0) {
            int productCount = rawCursor.getCount();
            for (int i = 0; i < productCount; i++) {
                rawCursor.moveToNext();
                Object[] rowVals = new Object[colNames.length];
                for (int j = 0; j < rowVals.length; j++) {
                    // A column missing from the raw cursor is left null in the row.
                    final int idColPos = rawCursor.getColumnIndex(searchColumns[j].getColumnName(ColumnModel.ColumnValueType.DEFAULT));
                    if (idColPos >= 0) {
                        // Integer, float and string values are copied with their type; blob and
                        // null values become null.
                        final int columnType = rawCursor.getType(idColPos);
                        rowVals[j] = columnType == Cursor.FIELD_TYPE_INTEGER ?
                                rawCursor.getInt(idColPos) :
                                (columnType == Cursor.FIELD_TYPE_FLOAT ? rawCursor.getFloat(idColPos) :
                                        (columnType == Cursor.FIELD_TYPE_STRING ? rawCursor.getString(idColPos) : null));
                    }
                }
                rtnCursor.addRow(rowVals);
            }
        }
        closeCursor(rawCursor);
        return rtnCursor;
    }

    /**
     * Builds the set of ids to search in one language: rows stored in catalogLanId, plus
     * language-0 rows with base 0 that have no translation in catalogLanId. Example: product 5
     * (language 0, base 0) and product 9 (language 3, base 5); for language 3 the result is {9} ∪
     * ({5} minus {5}) = {9}, so only the translation is searched. A language-0 product 7 with no
     * translation is kept.
     */
    private static SQLQueryArgsModel getQuerySearchAllIds(int catalogID, int catalogLanId, String table, String baseIDColumn) {
        return new SQLQueryArgsModel(
                " SELECT id FROM " +
                        table +
                        " WHERE catalog_id =? AND _catalog_language_id =? UNION SELECT id FROM " +
                        table +
                        " WHERE catalog_id =? AND _catalog_language_id =? AND " +
                        baseIDColumn +
                        " =? " + // Specific Language records are linked to 0 for all non-specific languages
                        "AND id NOT IN ( SELECT " +
                        baseIDColumn +
                        " FROM " +
                        table +
                        " WHERE catalog_id =? AND _catalog_language_id =? AND " +
                        baseIDColumn +
                        " > 0 )"
        ).addArg(catalogID)
                .addArg(catalogLanId)
                .addArg(catalogID)
                .addArg(0)
                .addArg(0)
                .addArg(catalogID)
                .addArg(catalogLanId);
    }

    private static String getLanguageQuery(int catalogLanId) {
        return catalogLanId < 1 ? "_catalog_language_id =?" : "(_catalog_language_id = 0 OR _catalog_language_id =? )";
    }

    /**
     * Unions one SELECT per search rule and table, each tagged with a priority, then returns at
     * most limit distinct rows ordered by that priority. Search text is passed only as bound LIKE
     * args, so a % or _ in srchStr still acts as a LIKE wildcard.
     */
    private Cursor getSearchRawCursor(Context context, int catalogID, int catalogLanId, int categoryId, ColumnModel[] columnModels, String srchStr, int limit, boolean appendProduct, boolean appendCategory, final boolean supportsFacilityPointSearch, boolean getAdditionalImagesContent) throws SQLException {
        SQLQueryArgsModel[] searchQueries = {
                new SQLQueryArgsModel(
                        "catalog_id =? AND title LIKE ?" // TITLE STARTS WITH
                ).addArg(catalogID)
                        .addArg(srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND title LIKE ?" // Word is Stand-Alone
                ).addArg(catalogID)
                        .addArg("% " + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND title LIKE ?" // TITLE CONTAINS
                ).addArg(catalogID)
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND item_description LIKE ?" // DESCRIPTION CONTAINS
                ).addArg(catalogID)
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND _data_sets LIKE ?" // DATA-SETS CONTAINS
                ).addArg(catalogID)
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND id IN (SELECT product_id FROM specifications WHERE catalog_id =? AND (title LIKE ? OR specification LIKE ?))"
                ).addArg(catalogID)
                        .addArg(catalogID)
                        .addArg("%" + srchStr + "%")
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND id IN (SELECT product_id FROM packages WHERE catalog_id =? AND title LIKE ?)"
                ).addArg(catalogID)
                        .addArg(catalogID)
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND id IN (SELECT product_id FROM resources WHERE catalog_id =? AND _is_available_for_kiosk =? AND title LIKE ?)"
                ).addArg(catalogID)
                        .addArg(catalogID)
                        .addArg(1)
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND id IN (SELECT owner_id FROM product_images WHERE catalog_id =? AND title LIKE ?)"
                ).addArg(catalogID)
                        .addArg(catalogID)
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND id IN (SELECT product_id FROM _product_script_pivots WHERE _script_id IN (SELECT id FROM _scripts WHERE catalog_id =? AND _is_available_for_kiosk =? AND (title LIKE ? OR _code LIKE ?)))"
                ).addArg(catalogID)
                        .addArg(catalogID)
                        .addArg(1)
                        .addArg("%" + srchStr + "%")
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND _search_keywords LIKE ?" // KEYWORD CONTAINS
                ).addArg(catalogID)
                        .addArg("%" + srchStr + "%"),
                new SQLQueryArgsModel(
                        "catalog_id =? AND id LIKE ?" // ID STARTS WITH
                ).addArg(catalogID)
                        .addArg(srchStr + "%")
        };

        // Restricts product matches to searchable rows in the chosen language; appended to every
        // product search rule.
        SQLQueryArgsModel languageQuery = new SQLQueryArgsModel(
                " AND _is_searchable =? AND id IN ( "
        ).addArg(1)
                .merge(getQuerySearchAllIds(catalogID, catalogLanId, "products", "_base_product_id"))
                .merge(new SQLQueryArgsModel(" )"));

        // Same for categories, and also leaves out categoryId itself.
        SQLQueryArgsModel categoryLanguageQuery = new SQLQueryArgsModel(
                " AND id !=? AND _is_searchable =? AND id IN ( "
        ).addArg(categoryId)
                .addArg(1)
                .merge(getQuerySearchAllIds(catalogID, catalogLanId, "categories", "_base_category_id"))
                .merge(new SQLQueryArgsModel(" )"));

        // Facility points are limited to rows of this catalog's _map_facility_points.
        SQLQueryArgsModel facilityPointIDQuery = new SQLQueryArgsModel(
                " AND id IN (  SELECT id FROM _map_facility_points WHERE catalog_id =? )"
        ).addArg(catalogID);

        /* :::::::::THINGS TO UPDATE WHEN CHANGING THE QUERY ARRAY:::::::::::::::
        * Model Query Array
        * Queries Indexes in Internal Array in addArrayUnionQuery
        * Priorities in addArrayUnionQuery
        * Priorities with Flags in addArrayUnionQuery*/

        String columnSelections = getCommaSepValues(columnModels, ColumnModel.ColumnValueType.DEFAULT);
        String productColumns = getCommaSepValues(columnModels, ColumnModel.ColumnValueType.PRODUCT);
        String categoryColumns = getCommaSepValues(columnModels, ColumnModel.ColumnValueType.CATEGORY);
        String facilityPointColumns = getCommaSepValues(columnModels, ColumnModel.ColumnValueType.FACILITY_POINT);

        String[] queryArgs = null;

        // The outer DISTINCT drops the priority column, so a row matched by several rules at
        // different priorities collapses into a single result row.
        SQLQueryArgsModel sqlQueryArgsModel = new SQLQueryArgsModel(
                "SELECT DISTINCT " + columnSelections + " FROM ("
        );

        if (appendProduct) {
            // indexes picks rules from searchQueries and priorities gives each one's rank; lower
            // sorts first. Products: title starts 1, stand-alone word 3, title contains 5, ID
            // starts 1, description 7, data sets 8, keywords 10. The first entry is false because
            // it opens the union. Relation rules (priorities 11 to 15) run only when
            // getAdditionalImagesContent is true.
            sqlQueryArgsModel = addArrayUnionQuery(sqlQueryArgsModel, "products", productColumns, searchQueries, languageQuery,
                    new int[]{0, 1, 2, 11, 3, 4, 10},
                    new int[]{1, 3, 5, 1, 7, 8, 10},
                    new boolean[]{false, true, true, true, true, true, true});
            /*Relations*/
            if (getAdditionalImagesContent) sqlQueryArgsModel = addArrayUnionQuery(sqlQueryArgsModel, "products", productColumns, searchQueries, languageQuery,
                    new int[]{5, 6, 7, 8, 9},
                    new int[]{11, 12, 13, 14, 15},
                    new boolean[]{true, true, true, true, true});
        }
        if (appendCategory) {
            // Category ranks sit between product ranks: title starts 2, stand-alone word 4,
            // contains 6, ID starts 2, description 9. The first entry gets a UNION prefix only
            // when a product block precedes it.
            sqlQueryArgsModel = addArrayUnionQuery(sqlQueryArgsModel, "categories", categoryColumns, searchQueries, categoryLanguageQuery,
                    new int[]{0, 1, 2, 11, 3},
                    new int[]{2, 4, 6, 2, 9},
                    new boolean[]{appendProduct, true, true, true, true});
        }

        // Facility points use only the title-contains rule and rank last at 16.
        if (supportsFacilityPointSearch && KioskTheme.isFacilitySearchSupported(context)) {
            final SQLQueryArgsModel searchQuery = searchQueries[2].merge(facilityPointIDQuery);

            // Always prefixed with UNION, so at least one product or category block must come
            // before it for the SQL to parse.
            sqlQueryArgsModel.merge(addUnionQuery("_map_facility_points", facilityPointColumns, searchQuery.query, searchQuery.args, 16, true));
        }

        // The ORDER BY applies to the whole union, so priority, title and rank must be result
        // columns of every SELECT; title and rank must stay in any column list passed in. limit is
        // an int, so concatenating it adds no quoting.
        sqlQueryArgsModel.merge(new SQLQueryArgsModel(" ORDER BY priority, title, rank ASC )AS t LIMIT " + limit));

        // With no args the query runs with null selection args.
        if (!sqlQueryArgsModel.args.isEmpty()) {
            queryArgs = new String[sqlQueryArgsModel.args.size()];
            sqlQueryArgsModel.args.toArray(queryArgs);
        }

        Cursor rawCursor = rawQuery(sqlQueryArgsModel.query, queryArgs, false);
        return rawCursor;
    }

    /**
     * Joins each column's name for valueType with ", "; an empty array gives an empty string.
     * Order follows columnModels, which keeps UNIONed column lists aligned.
     */
    private String getCommaSepValues(ColumnModel[] columnModels, ColumnModel.ColumnValueType valueType) {
        StringBuilder commaSepProductFields = new StringBuilder();
        boolean isAdded = false;
        for (ColumnModel columnValue : columnModels) {
            if (isAdded) {
                commaSepProductFields.append(", ");
                commaSepProductFields.append(columnValue.getColumnName(valueType));
            } else {
                commaSepProductFields.append(columnValue.getColumnName(valueType));
                isAdded = true;
            }
        }
        return commaSepProductFields.toString();
    }

    private SQLQueryArgsModel addArrayUnionQuery(SQLQueryArgsModel sqlQueryArgsModel, String TABLE_NAME, String columnSelections,
                                                 SQLQueryArgsModel[] searchQueries, int[] indexes, int[] priorities, boolean[] haswhere) {
        return addArrayUnionQuery(sqlQueryArgsModel, TABLE_NAME, columnSelections, searchQueries, null, indexes, priorities, haswhere);
    }

    /**
     * indexes, priorities and haswhere are parallel arrays; len comes from indexes, so a shorter
     * priorities or haswhere throws ArrayIndexOutOfBoundsException. secondQueryArgsModel is
     * appended after each chosen rule so its placeholders follow the rule's own.
     */
    private SQLQueryArgsModel addArrayUnionQuery(SQLQueryArgsModel sqlQueryArgsModel, String TABLE_NAME, String columnSelections,
                                                 SQLQueryArgsModel[] searchQueries, SQLQueryArgsModel secondQueryArgsModel, int[] indexes, int[] priorities, boolean[] haswhere) {
        SQLQueryArgsModel querySqlQueryArgsModel = new SQLQueryArgsModel(sqlQueryArgsModel);
        int len = indexes.length;

        for (int i = 0; i < len; i++) {
            SQLQueryArgsModel model = new SQLQueryArgsModel(searchQueries[indexes[i]].query, new ArrayList<>(searchQueries[indexes[i]].args));
            model.merge(secondQueryArgsModel);
            querySqlQueryArgsModel.merge(
                    addUnionQuery(TABLE_NAME, columnSelections, model.query, model.args, priorities[i], haswhere[i])
            );
        }
        return querySqlQueryArgsModel;
    }

    /**
     * Emits "[ UNION ]SELECT <priority> AS priority, <columns> FROM <table> WHERE <selection>".
     * Priority is the first column, and args stay in placeholder order. hasWhere only controls the
     * UNION prefix.
     */
    private SQLQueryArgsModel addUnionQuery(final String TABLE_NAME, String columnSelections, String selection, List<String> args, int priority,
                                            boolean hasWhere) {
        StringBuilder query = new StringBuilder();
        query.append((hasWhere ? " UNION " : ""))
                .append("SELECT ").append(priority).append(" AS priority, ")
                .append(columnSelections)
                .append(" FROM ")
                .append(TABLE_NAME)
                .append(" WHERE ")
                .append(selection)
        ;
        return new SQLQueryArgsModel(query.toString(), args);
    }

    /**
     * condition must start with the table name, since it follows "SELECT * FROM " directly.
     */
    private ArrayList<DBProductModel> getProducts(String condition, String[] selectionArgs) throws SQLException {
        return getProductsByRawQuery("SELECT * FROM " + condition, selectionArgs);
    }

    /**
     * Always returns a list, empty when nothing matches; favourites are set after the cursor is
     * closed.
     */
    private ArrayList<DBProductModel> getProductsByRawQuery(String sql, String[] selectionArgs) throws SQLException {

        Cursor cursor = rawQuery(sql, selectionArgs, false);
        ArrayList<DBProductModel> rtnVal = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                DBProductModel dbProductModel = getDbProductModel(cursor);
                rtnVal.add(dbProductModel);
            }
        }
        closeCursor(cursor);

        setFavourites(rtnVal);
        LogUtils.d("DatabaseHelper", "getProductsByRawQuery", "Found [" + rtnVal.size() + "]");
        return rtnVal;
    }

    /**
     * productIDs is inserted into IN (...) unbound, so it must be a comma-separated list of
     * numeric ids. Null or empty means every product of the catalog.
     */
    public HashMap<Integer, DBProductModel> getProductsMap(int catalogID, final String productIDs) throws SQLException {

        return getProductsByRawQueryMap("SELECT * FROM " +
                "products WHERE catalog_id =?" +
                (TextUtils.isEmpty(productIDs) ? "" : " AND id IN (" + productIDs + ")"), new String[]{String.valueOf(catalogID)}, productIDs);
    }

    /**
     * Keyed by product id; a later row with the same id replaces the earlier one.
     */
    private HashMap<Integer, DBProductModel> getProductsByRawQueryMap(String sql, String[] selectionArgs, final String productIDs) throws SQLException {

        Cursor cursor = rawQuery(sql, selectionArgs, false);
        HashMap<Integer, DBProductModel> rtnVal = new HashMap<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                DBProductModel dbProductModel = getDbProductModel(cursor);
                rtnVal.put(dbProductModel.id, dbProductModel);
            }
        }
        closeCursor(cursor);

        setFavourites(rtnVal, productIDs);
        LogUtils.d("DatabaseHelper", "getProductsByRawQueryMap", "Found [" + rtnVal.size() + "]");
        return rtnVal;
    }

    /**
     * Reads columns by name, so the cursor must come from a SELECT * on products.
     */
    private static DBProductModel getDbProductModel(Cursor cursor) {
        DBProductModel dbProductModel = new DBProductModel();
        dbProductModel.id = getInt(cursor, "id");
        dbProductModel.catalog_id = getInt(cursor, "catalog_id");
        dbProductModel.base_id = getInt(cursor, "_base_product_id");
        dbProductModel.catalog_language_id = getInt(cursor, "_catalog_language_id");
        dbProductModel.title = getString(cursor, "title");
        dbProductModel.item_description = getString(cursor, "item_description");
        dbProductModel.hash_id = getString(cursor, "hash_id");
        dbProductModel.rank = getInt(cursor, "rank");
        dbProductModel.theme = getString(cursor, "theme");
        dbProductModel.video_link = getString(cursor, "video_link");
        dbProductModel.headings = getString(cursor, "_headings");

        dbProductModel.logo_uri = getString(cursor, "logo_uri");
        dbProductModel.logo_ext = getString(cursor, "logo_ext");
        dbProductModel.color_logo_left = getString(cursor, "color_logo_left");
        dbProductModel.color_logo_right = getString(cursor, "color_logo_right");
        dbProductModel.color_logo_top = getString(cursor, "color_logo_top");
        dbProductModel.color_logo_bottom = getString(cursor, "color_logo_bottom");
        dbProductModel.logo_metadata = getString(cursor, "logo_metadata");

        dbProductModel.default_logo_uri = getString(cursor, "default_logo_uri");
        dbProductModel.default_logo_ext = getString(cursor, "default_logo_ext");
        dbProductModel.color_default_logo_left = getString(cursor, "color_default_logo_left");
        dbProductModel.color_default_logo_right = getString(cursor, "color_default_logo_right");
        dbProductModel.color_default_logo_top = getString(cursor, "color_default_logo_top");
        dbProductModel.color_default_logo_bottom = getString(cursor, "color_default_logo_bottom");
        dbProductModel.default_logo_metadata = getString(cursor, "default_logo_metadata");

        dbProductModel.updated_at = getString(cursor, "updated_at");
        dbProductModel.created_at = getString(cursor, "created_at");
        dbProductModel.featured_rank = getString(cursor, "featured_rank");
        dbProductModel.datasets = getString(cursor, "_data_sets");
        dbProductModel.search_keywords = getString(cursor, "_search_keywords");
        dbProductModel.map_point_id = getInt(cursor, "_map_point_id");
        dbProductModel.map_facility_id = getInt(cursor, "_map_facility_id");
        dbProductModel.mode = getString(cursor, "_product_mode");
        dbProductModel.is_searchable = getBoolean(cursor, "_is_searchable", 1);
        dbProductModel.product_background = getString(cursor, "_is_background");
        dbProductModel.product_favicon = getString(cursor, "_favicon");
        dbProductModel.product_floating_button_logo = getString(cursor, "_floating_button_logo");
        dbProductModel.flipbook_catalog_file_id = getInt(cursor, "_flipbook_file_id");
        dbProductModel.catalog_vendor_id = getInt(cursor, "_catalog_vendor_id");
        dbProductModel.config = getString(cursor, "_config");
        return dbProductModel;
    }

    /**
     * Reads rows from the local SQLite tables into DB*Model objects. List and map methods always
     * return a collection, empty when nothing matches and never null. Single-item getters return null
     * when no row matches.
     */
    // ================= Package ===================

    public DBPackageModel getPackage(int catalogId, int packageId) throws SQLException {

        final ArrayList<DBPackageModel> packageModels = getPackages("id =? AND catalog_id =?", new String[]{String.valueOf(packageId), String.valueOf(catalogId)}, null);
        // The id plus the catalog should identify one package. If more rows match, only the first
        // is returned.
        return packageModels == null || packageModels.isEmpty() ? null : packageModels.get(0);
    }

    public ArrayList<DBPackageModel> getPackages(int catalogId, int productId) throws SQLException {
        return getPackages("product_id =? AND catalog_id =?", new String[]{String.valueOf(productId), String.valueOf(catalogId)}, "rank ASC");
    }

    private ArrayList<DBPackageModel> getPackages(String selection, String[] selectionArgs, String sortOrder) throws SQLException {

        // A null sortOrder leaves row order to SQLite. Only the product listing asks for rank
        // order.
        final Cursor cursor = query("packages", selection, selectionArgs, sortOrder);

        final ArrayList<DBPackageModel> models = new ArrayList<>();
        DBPackageModel model;
        if (cursor != null && cursor.getCount() > 0) {

            // The cursor starts before the first row, so moveToNext is called before each read.
            // The loop runs exactly getCount times.
            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = getDbPackageModel(cursor);

                models.add(model);
            }
        }

        // This is reached on the null, empty and filled paths alike, so the cursor is closed in
        // all three.
        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getPackages", "Found [" + models.size() + "]");

        return models;
    }

    public HashMap<Integer, DBPackageModel> getPackagesMap(int catalogId, String packageIds) throws SQLException {

        // An empty or null list means no id filter, so every package in the catalog is returned.
        // Otherwise the text is spliced into the SQL as is and must already be a comma-separated
        // id list, such as "3,7,12".
        packageIds = TextUtils.isEmpty(packageIds) ? "" : (" AND id IN (" + packageIds + ")");

        return getPackagesMap("catalog_id =?" + packageIds, new String[]{String.valueOf(catalogId)});
    }

    private HashMap<Integer, DBPackageModel> getPackagesMap(String selection, String[] selectionArgs) throws SQLException {

        final Cursor cursor = query("packages", selection, selectionArgs);

        final HashMap<Integer, DBPackageModel> models = new HashMap<>();
        DBPackageModel model;
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = getDbPackageModel(cursor);

                // Keyed by package id. A repeated id keeps only the last row read.
                models.put(model.id, model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getPackagesMap", "Found [" + models.size() + "]");

        return models;
    }

    /**
     * Values are read by column name, so the order of these reads does not matter. A column
     * renamed in the table must be renamed here too.
     */
    private static DBPackageModel getDbPackageModel(Cursor cursor) {

        final DBPackageModel model = new DBPackageModel();

        model.id = getInt(cursor, "id");
        model.catalog_id = getInt(cursor, "catalog_id");
        model.catalog_language_id = getInt(cursor, "_catalog_language_id");
        model.product_id = getInt(cursor, "product_id");
        model.title = getString(cursor, "title");
        model.price = getDouble(cursor, "price");
        model.hash_id = getString(cursor, "hash_id");
        model.rank = getInt(cursor, "rank");
        model.logo_catalog_file_id = getInt(cursor, "_logo_catalog_file_id");
        model.derived_min_quantity = getInt(cursor, "derived_min_quantity");
        model.derived_max_quantity = getInt(cursor, "derived_max_quantity");
        model.derived_stock_quantity = getInt(cursor, "_derived_stock_quantity");
        model.catalog_vendor_id = getInt(cursor, "_catalog_vendor_id");
        model.config = getString(cursor, "_config");

        return model;
    }

    // ================= Articles =====================


    public ArrayList<DBArticleModel> getArticles(int catalogId, String articleIds) throws SQLException {

        // As with packages, an empty list returns all articles in the catalog. A non-empty list is
        // spliced verbatim into the IN clause, so string codes must arrive already quoted.
        articleIds = TextUtils.isEmpty(articleIds) ? "" : (" AND _article IN (" + articleIds + ")");

        return getArticles("catalog_id =?" + articleIds, new String[]{String.valueOf(catalogId)});
    }

    private ArrayList<DBArticleModel> getArticles(String selection, String[] selectionArgs) throws SQLException {

        final Cursor cursor = query("_package_articles", selection, selectionArgs);

        final ArrayList<DBArticleModel> models = new ArrayList<>();
        DBArticleModel model;
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = getDbArticleModel(cursor);

                models.add(model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getArticles", "Found [" + models.size() + "]");

        return models;
    }

    public HashMap<String, DBArticleModel> getArticlesMap(int catalogId, String articleIds, int languageId) throws SQLException {

        articleIds = TextUtils.isEmpty(articleIds) ? "" : (" AND _article IN (" + articleIds + ")");

        return getArticlesMap("catalog_id =?" + articleIds + " AND _catalog_language_id =?", new String[]{String.valueOf(catalogId), String.valueOf(languageId)});
    }

    private HashMap<String, DBArticleModel> getArticlesMap(String selection, String[] selectionArgs) throws SQLException {

        final Cursor cursor = query("_package_articles", selection, selectionArgs);

        final HashMap<String, DBArticleModel> models = new HashMap<>();
        DBArticleModel model;
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = getDbArticleModel(cursor);

                // Keyed by the article value. The query already narrows to one language, but if
                // two rows still share an article, the later row replaces the earlier one.
                models.put(model.article, model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getArticlesMap", "Found [" + models.size() + "]");

        return models;
    }

    private static DBArticleModel getDbArticleModel(Cursor cursor) {

        final DBArticleModel model = new DBArticleModel();

        model.id = getInt(cursor, "id");
        model.catalog_id = getInt(cursor, "catalog_id");
        model.catalog_language_id = getInt(cursor, "_catalog_language_id");
        model.product_id = getInt(cursor, "product_id");
        model.package_id = getInt(cursor, "package_id");
        model.article = getString(cursor, "_article");

        return model;
    }

    // =================== Product Catalog File =================

    public ArrayList<DBProductCatalogFileModel> getProductCatalogFiles(int catalogId, int productId) throws SQLException {
        // Only rows whose _is_enable matches 1 are returned, ordered by rank.
        return getProductCatalogFiles("product_id =? AND catalog_id =? AND _is_enable =?", new String[]{String.valueOf(productId), String.valueOf(catalogId), String.valueOf(1)}, "rank ASC");
    }

    private ArrayList<DBProductCatalogFileModel> getProductCatalogFiles(String selection, String[] selectionArgs, String sortOrder) throws SQLException {

        final Cursor cursor = query("_product_catalog_file", selection, selectionArgs, sortOrder);

        final ArrayList<DBProductCatalogFileModel> models = new ArrayList<>();
        DBProductCatalogFileModel model;
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = new DBProductCatalogFileModel();

                model.id = getInt(cursor, "id");
                model.catalog_id = getInt(cursor, "catalog_id");
                model.product_id = getInt(cursor, "product_id");
                model.catalog_file_id = getInt(cursor, "_catalog_file_id");
                model.rank = getInt(cursor, "rank");
                // Only a stored value of exactly 1 counts as enabled. Any other number reads as
                // false.
                model.is_enabled = getInt(cursor, "_is_enable") == 1;
                model.config = getString(cursor, "_config");

                models.add(model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getProductCatalogFiles", "Found [" + models.size() + "]");

        return models;
    }

    // =================== Category Catalog File =================

    public ArrayList<DBCategoryCatalogFileModel> getCategoryCatalogFiles(int catalogId, int categoryId) throws SQLException {
        return getCategoryCatalogFiles("category_id =? AND catalog_id =? AND _is_enable =?", new String[]{String.valueOf(categoryId), String.valueOf(catalogId), String.valueOf(1)}, "rank ASC");
    }

    private ArrayList<DBCategoryCatalogFileModel> getCategoryCatalogFiles(String selection, String[] selectionArgs, String sortOrder) throws SQLException {

        final Cursor cursor = query("_category_catalog_file", selection, selectionArgs, sortOrder);

        final ArrayList<DBCategoryCatalogFileModel> models = new ArrayList<>();
        DBCategoryCatalogFileModel model;
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = new DBCategoryCatalogFileModel();

                model.id = getInt(cursor, "id");
                model.catalog_id = getInt(cursor, "catalog_id");
                model.category_id = getInt(cursor, "category_id");
                model.catalog_file_id = getInt(cursor, "_catalog_file_id");
                model.rank = getInt(cursor, "rank");
                model.is_enabled = getInt(cursor, "_is_enable") == 1;
                model.config = getString(cursor, "_config");

                models.add(model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getCategoryCatalogFiles", "Found [" + models.size() + "]");

        return models;
    }

    // =================== Specification =================

    public ArrayList<DBSpecificationModel> getSpecifications(int catalogId, int productId) throws SQLException {
        return getSpecifications("product_id =? AND catalog_id =?", new String[]{String.valueOf(productId), String.valueOf(catalogId)}, "rank ASC");
    }

    private ArrayList<DBSpecificationModel> getSpecifications(String selection, String[] selectionArgs, String sortOrder) throws SQLException {

        final Cursor cursor = query("specifications", selection, selectionArgs, sortOrder);

        final ArrayList<DBSpecificationModel> models = new ArrayList<>();
        DBSpecificationModel model;
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = new DBSpecificationModel();

                model.id = getInt(cursor, "id");
                model.catalog_id = getInt(cursor, "catalog_id");
                model.product_id = getInt(cursor, "product_id");
                model.title = getString(cursor, "title");
                model.specification = getString(cursor, "specification");
                model.rank = getInt(cursor, "rank");

                models.add(model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getSpecifications", "Found [" + models.size() + "]");

        return models;
    }

    // ========================= Cart ================================


    public DBCartModel getCart(int catalogId, int packageId) {
        // Language is ignored here. No sort order is given, so if several rows share this package,
        // which one is returned is not fixed.
        final ArrayList<DBCartModel> models = getCarts("catalog_id =? AND package_id =?", new String[]{String.valueOf(catalogId), String.valueOf(packageId)}, null);
        return models == null || models.isEmpty() ? null : models.get(0);
    }

    // Carts in the given language, plus language-neutral carts whose product has no other variant
    public ArrayList<DBCartModel> getCarts(int catalogId, int languageId) throws SQLException {
        // The subquery refers to the outer row as "cart.", so the outer table must stay named
        // "cart". A count of exactly 1 means the only product in the catalog that is or derives
        // from cart.product_id is that product itself. Language 0 is passed as a bind value for
        // the language-neutral branch.
        return getCarts("catalog_id =? AND (_catalog_language_id =? OR (_catalog_language_id =? AND 1 = (SELECT COUNT(id) FROM products WHERE catalog_id =? AND (id = cart.product_id OR _base_product_id = cart.product_id ))))", new String[]{String.valueOf(catalogId), String.valueOf(languageId), String.valueOf(0), String.valueOf(catalogId)}, null);
    }

    public ArrayList<Integer> getCartVendorIds(int catalogId, int productId, int languageId) throws SQLException {

        // Zero or a negative productId means vendors are collected across all carts in the
        // catalog.
        final boolean isProductIdProvided = productId > 0;

        String selection = "catalog_id =?" + (isProductIdProvided ? " AND product_id =?" : "");
        // The array length must match the number of "?" placeholders in the selection: 1 without a
        // product, 2 with one.
        String[] selectionArgs = new String[isProductIdProvided ? 2 : 1];
        selectionArgs[0] = String.valueOf(catalogId);

        if (isProductIdProvided) {
            selectionArgs[1] = String.valueOf(productId);
        }

        // Only the vendor column is requested, and it is read back by that name below.
        final Cursor cursor = query(true, "cart", new String[]{"_catalog_vendor_id"}, selection, selectionArgs, null, null);

        final ArrayList<Integer> ids = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                ids.add(getInt(cursor, "_catalog_vendor_id"));
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getCartVendorIds", "Found [" + ids.size() + "]");

        return ids;
    }

    public ArrayList<DBCartModel> getCarts(int catalogId, int productId, int languageId) throws SQLException {
        // This uses the same language rule as getCarts(catalogId, languageId), narrowed to one
        // product. The bind values must stay in placeholder order: catalog, product, language, 0,
        // then catalog again for the subquery.
        return getCarts("catalog_id =? AND product_id =? AND (_catalog_language_id =? OR (_catalog_language_id =? AND 1 = (SELECT COUNT(id) FROM products WHERE catalog_id =? AND (id = cart.product_id OR _base_product_id = cart.product_id ))))", new String[]{String.valueOf(catalogId), String.valueOf(productId), String.valueOf(languageId), String.valueOf(0), String.valueOf(catalogId)}, null);
    }

    public ArrayList<DBCartModel> getCartsByCatalogVendorId(int catalogId, int vendorId) throws SQLException {
        return getCarts("catalog_id =? AND _catalog_vendor_id =?", new String[]{String.valueOf(catalogId), String.valueOf(vendorId)}, null);
    }

    public ArrayList<DBCartModel> getCarts(int catalogId, String offlineCartIds) throws SQLException {
        // offlineCartIds is spliced directly into the IN list and is never checked for emptiness.
        return getCarts("catalog_id =? AND id IN ( " + offlineCartIds + " )", new String[]{String.valueOf(catalogId)}, null);
    }

    private ArrayList<DBCartModel> getCarts(String selection, String[] selectionArgs, String sortOrder) throws SQLException {

        final Cursor cursor = query("cart", selection, selectionArgs, sortOrder);

        final ArrayList<DBCartModel> models = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                models.add(getDbCartModel(cursor));
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getCarts", "Found [" + models.size() + "]");

        return models;
    }


    public HashMap<Integer, DBCartModel> getCartsMapByPackageId(int catalogId, String packageIds) throws SQLException {

        // An empty list returns every cart in the catalog, keyed by package.
        packageIds = TextUtils.isEmpty(packageIds) ? "" : (" AND package_id IN (" + packageIds + ")");

        return getCartsMapByPackageId("catalog_id =?" + packageIds, new String[]{String.valueOf(catalogId)}, null);
    }

    private HashMap<Integer, DBCartModel> getCartsMapByPackageId(String selection, String[] selectionArgs, String sortOrder) throws SQLException {

        final Cursor cursor = query("cart", selection, selectionArgs, sortOrder);

        final HashMap<Integer, DBCartModel> models = new HashMap<>();
        DBCartModel model;
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = getDbCartModel(cursor);

                // Keyed by package_id, so several carts for the same package, for example in
                // different languages, collapse to one entry. No sort order is given, so which row
                // wins is not fixed.
                models.put(model.package_id, model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getCartsMapByPackageId", "Found [" + models.size() + "]");

        return models;
    }

    private static DBCartModel getDbCartModel(Cursor cursor) {

        final DBCartModel model = new DBCartModel();

        model.id = getInt(cursor, "id");
        model.catalog_id = getInt(cursor, "catalog_id");
        model.catalog_language_id = getInt(cursor, "_catalog_language_id");
        model.package_id = getInt(cursor, "package_id");
        model.product_id = getInt(cursor, "product_id");
        model.base_product_id = getInt(cursor, "_base_product_id");
        model.quantity = getInt(cursor, "quantity");
        model.price = getDouble(cursor, "price");
        model.package_title = getString(cursor, "package_title");
        model.product_title = getString(cursor, "product_title");
        model.catalog_vendor_id = getInt(cursor, "_catalog_vendor_id");
        model.note = getString(cursor, "note");
        // Only a stored value of exactly 1 marks the cart row read-only.
        model.read_only = getInt(cursor, "_read_only") == 1;

        return model;
    }

    public int clearCart(int catalogId) {

        // Returns the number of cart rows removed for the catalog, which is 0 when it had none.
        final int count = delete("cart", "catalog_id =?", new String[]{String.valueOf(catalogId)});

        LogUtils.d("DatabaseHelper", "clearCart", "Deleted [" + count + "]");

        return count;
    }

    @Deprecated
    public int removeCart(int catalogId, int packageId) {

        String selection = "catalog_id =?";
        String[] selectionArgs = new String[]{String.valueOf(catalogId)};

        // Passing -1 for packageId drops the package filter and deletes every cart row in the
        // catalog.
        if (packageId != -1) {
            selection += " AND package_id =?";
            selectionArgs = new String[]{String.valueOf(catalogId), String.valueOf(packageId)};
        }

        final int count = delete("cart", selection, selectionArgs);

        LogUtils.d("DatabaseHelper", "removeCart", "Deleted [" + count + "]");

        return count;
    }

    public int removeCart(int catalogId, String packageIds) {

        // Unlike getCartsMapByPackageId, an empty packageIds is not treated as "no filter". The
        // text goes into the IN list exactly as given.
        final int count = delete("cart", "catalog_id =? AND package_id IN ( " + packageIds + " )", new String[]{String.valueOf(catalogId)});

        LogUtils.d("DatabaseHelper", "removeCart", "Deleted [" + count + "]");

        return count;
    }

    // ====================== Script Storage ===========================

    public DBScriptStorageItemModel getScriptStorageItem(int catalogId, String key) {
        // The key is bound as a value rather than spliced, so any text can be looked up. If the
        // same key appears more than once for a catalog, only the first row is returned.
        final ArrayList<DBScriptStorageItemModel> models = getScriptStorageItems("catalog_id =? AND _key =?", new String[]{String.valueOf(catalogId), key});
        return models == null || models.isEmpty() ? null : models.get(0);
    }

    private ArrayList<DBScriptStorageItemModel> getScriptStorageItems(String selection, String[] selectionArgs) throws SQLException {

        final Cursor cursor = query("_script_storage", selection, selectionArgs);

        final ArrayList<DBScriptStorageItemModel> models = new ArrayList<>();

        DBScriptStorageItemModel model;

        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                model = new DBScriptStorageItemModel();

                model.id = getInt(cursor, "id");
                model.catalog_id = getInt(cursor, "catalog_id");
                model.script_id = getInt(cursor, "_script_id");
                model.key = getString(cursor, "_key");
                model.value = getString(cursor, "_value");

                models.add(model);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getScriptStorageItems", "Found [" + models.size() + "]");

        return models;
    }

    public int removeScriptStorageItem(int catalogId, String key) {

        // Returns how many rows matched the catalog and key, which is 0 when nothing was stored.
        final int count = delete("_script_storage", "catalog_id =? AND _key =?", new String[]{String.valueOf(catalogId), key});

        LogUtils.d("DatabaseHelper", "removeScriptStorageItem", "Deleted [" + count + "]");

        return count;
    }

    // ==================== Catalog File ========================

    public DBCatalogFileModel getCatalogFile(int catalogId, int fileId) throws SQLException {
        final ArrayList<DBCatalogFileModel> models = getCatalogFiles("id =? AND catalog_id =?", new String[]{String.valueOf(fileId), String.valueOf(catalogId)});
        return models == null || models.isEmpty() ? null : models.get(0);
    }

    /**
     * Slugs are matched exactly. If several files share a slug in a catalog, only the first row is
     * returned.
     */
    public DBCatalogFileModel getCatalogFile(int catalogId, String slug) throws SQLException {
        final ArrayList<DBCatalogFileModel> files = getCatalogFiles("slug =? AND catalog_id =?", new String[]{slug, String.valueOf(catalogId)});
        return files == null || files.isEmpty() ? null : files.get(0);
    }

    public ArrayList<DBCatalogFileModel> getProductFlipbookFiles(int catalogId) throws SQLException {
        // catalogId is bound twice, once for the outer filter and once for the subquery. A
        // _flipbook_file_id of 0 or less means the product has no flipbook, so those products are
        // excluded.
        return getCatalogFiles("catalog_id =? AND id IN (  SELECT _flipbook_file_id FROM products WHERE catalog_id =? AND _flipbook_file_id > 0)", new String[]{String.valueOf(catalogId), String.valueOf(catalogId)});
    }

    public ArrayList<DBCatalogFileModel> getCatalogFilesByProducts(int catalogId, String productIds) throws SQLException {
        // productIds is spliced into the subquery as given. catalogId is bound twice, once for the
        // files and once for the link table.
        return getCatalogFiles("catalog_id =? AND id IN (  SELECT _catalog_file_id FROM _product_catalog_file WHERE catalog_id =? AND product_id IN (" + productIds + "))", new String[]{String.valueOf(catalogId), String.valueOf(catalogId)});
    }

    public ArrayList<DBCatalogFileModel> getCatalogFiles(int catalogId) throws SQLException {
        return getCatalogFiles("catalog_id =?", new String[]{String.valueOf(catalogId)});
    }

    public Map<Integer, DBCatalogFileModel> getCatalogFontFiles(int catalogId) throws SQLException {
        // Font files are keyed by file id. The type is matched against the string carried by
        // DBFileModel.Type.FONT.
        return getMapCatalogFiles("catalog_id =? AND _type =?", new String[]{String.valueOf(catalogId), DBFileModel.Type.FONT.type});
    }

    private Map<Integer, DBCatalogFileModel> getMapCatalogFiles(String selection, String[] selectionArgs) throws SQLException {

        final Cursor cursor = query("_catalog_files", selection, selectionArgs);

        final Map<Integer, DBCatalogFileModel> catalogFiles = new HashMap<>();
        DBCatalogFileModel file;
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {

                cursor.moveToNext();

                file = getDbCatalogFileModel(cursor);

                catalogFiles.put(file.id, file);
            }
        }

        closeCursor(cursor);

        LogUtils.d("DatabaseHelper", "getMapCatalogFiles", "Found [" + catalogFiles.size() + "]");

        return catalogFiles;
    }

    /**
     * Reads and writes the kiosk's catalog tables. Each list or map reader turns every cursor row into
     * a model, closes the cursor and returns an empty collection, not null, when nothing matches or
     * the cursor is null.
     */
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

    /**
     * Reads catalog tables into model objects. Readers that return many rows give an empty collection,
     * never null, when nothing matches. The single-row getters return null instead. The int-taking
     * overloads scope each query by catalog_id, binding ids as decimal strings; for example, catalogId
     * 42 binds as "42".
     */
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

    /**
     * Table readers for maps, forms, scripts and their queued responses and logs. Each mapper reads
     * every cursor row into a model, closes the cursor and logs the count. It returns an empty list,
     * never null, when nothing matches.
     */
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

    /**
     * Each reader maps the rows of one table to model objects and closes its cursor before returning.
     * A null or empty cursor produces an empty list or map rather than null. The description column is
     * named item_description in some tables and _description in others, so keep the per-table names.
     */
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
