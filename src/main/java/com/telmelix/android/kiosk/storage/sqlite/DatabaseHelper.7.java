package com.telmelix.android.kiosk.storage.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogLanguageModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCatalogVendorModel;
import com.telmelix.android.kiosk.model.db.DBCommandModel;
import com.telmelix.android.kiosk.model.db.DBKioskFlashBannerModel;
import com.telmelix.android.kiosk.model.db.DBKioskThemeModel;
import com.telmelix.android.kiosk.model.db.DBKioskUptimeModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>
 * This class controls accesses to the local SQLite database.
 * </p>
 */
class DatabaseHelper extends DatabaseHelperBase implements AppConstants {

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

}
