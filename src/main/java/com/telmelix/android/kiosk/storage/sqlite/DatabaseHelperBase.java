/*
 * Creates, upgrades and reads the app's local SQLite schema on top of SQLiteOpenHelper. A new
 * database gets every table from one list of CREATE statements in onCreate. An existing one is
 * brought forward in onUpgrade by a switch on the stored version, whose cases fall through and add
 * tables and columns one version at a time. Any stored version the switch does not list is wiped
 * and rebuilt from onCreate. The rest is shared plumbing: query, update and delete wrappers that
 * fetch the readable or writable database on each call, typed cursor getters that fall back to
 * defaults when a column is absent, and debug dumps of cursors.
 */
package com.telmelix.android.kiosk.storage.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.util.LogUtils;

import java.util.ArrayList;

/**
 * The schema lives in three places that change together. A new table needs its CREATE in onCreate,
 * its DROP in dropTable and a new fall-through case in invokeDatabaseUpgrader. A new column needs
 * the onCreate statement changed plus an addColumn in a new case, so databases already on disk at
 * an older version receive it as well.
 */
public class DatabaseHelperBase extends SQLiteOpenHelper implements
        DatabaseSQL, DatabaseConfig {

    /**
     * Tag passed to LogUtils by every log call in this class.
     */
    private static final String LOG_CLASS = "DatabaseHelperBase";
    /**
     * Read only in invokeDatabaseUpgrader, to reach DatabaseHelper.getInstance during upgrade
     * steps; opening and closing the database goes through SQLiteOpenHelper.
     */
    private Context context;

    /**
     * The arguments go straight to SQLiteOpenHelper and nothing is opened here. On the first
     * getReadableDatabase or getWritableDatabase call, the helper compares version with the
     * version stored in the file to decide whether onCreate or onUpgrade runs.
     */
    public DatabaseHelperBase(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no schema yet (stored version 0), and
     * runs it inside its own transaction. One failing statement therefore rolls back every table
     * created so far, and the next open tries again. The statements have no IF NOT EXISTS, which
     * is why the default upgrade branch drops all tables before calling this.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // There are no FOREIGN KEY clauses, so the statement order carries no dependency, and
        // columns such as catalog_id or product_id are plain integers. The tables that declare
        // catalog_id NOT NULL reject inserts without it. category_product_pivots is the one table
        // with a UNIQUE constraint, on the product and category pair, so inserting the same pair
        // twice raises SQLiteConstraintException.
        execSqlList(db, new String[]{
                "CREATE TABLE catalogs (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,_is_account_for_demo INTEGER,hash_id TEXT,uid TEXT,theme TEXT,published_at TEXT,is_enterprise INTEGER,title TEXT,item_description TEXT,root_category_id INTEGER,calling_hours TEXT,phone TEXT,email TEXT,social_facebook TEXT,social_twitter TEXT,social_google_plus TEXT,social_linkedin TEXT,social_youtube TEXT,social_pinterest TEXT,social_instagram TEXT,social_tumblr TEXT,social_digg TEXT,migration_app_id TEXT,_headings TEXT,logo_uri TEXT,logo_ext TEXT,color_logo_left TEXT,color_logo_right TEXT,color_logo_top TEXT,color_logo_bottom TEXT,logo_metadata TEXT,banner_uri TEXT,banner_ext TEXT,color_banner_left TEXT,color_banner_right TEXT,color_banner_top TEXT,color_banner_bottom TEXT,banner_metadata TEXT,shared_by_user_name TEXT,shared_by_user_mobile TEXT,shared_by_user_email TEXT,default_logo_uri TEXT,default_logo_ext TEXT,color_default_logo_left TEXT,color_default_logo_right TEXT,color_default_logo_top TEXT,color_default_logo_bottom TEXT,default_logo_metadata TEXT,_language_code TEXT,_country_code TEXT,_kiosk_screen_saver_text TEXT,updated_at TEXT,last_synced_at TEXT,sync_started_at TEXT,catalog_status TEXT,_sections_order TEXT,_specification_configs TEXT,_package_configs TEXT,_image_configs TEXT,_map_configs TEXT,_order_business_note TEXT,_btn_data TEXT,_web TEXT,_config TEXT,_map_qr_bg_catalog_file_id INTEGER,_font_regular_catalog_file_id INTEGER,_font_bold_catalog_file_id INTEGER,_font_italic_catalog_file_id INTEGER,_font_bold_italic_catalog_file_id INTEGER )",
                "CREATE TABLE _kiosk_themes (id INTEGER PRIMARY KEY,title TEXT,_code TEXT,_design TEXT,rank INTEGER )",
                "CREATE TABLE categories (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,parent_category_id INTEGER,_base_category_id INTEGER,_catalog_language_id INTEGER,title TEXT,item_description TEXT,hash_id TEXT,rank INTEGER,theme TEXT,_headings TEXT,video_link TEXT,logo_uri TEXT,logo_ext TEXT,color_logo_left TEXT,color_logo_right TEXT,color_logo_top TEXT,color_logo_bottom TEXT,logo_metadata TEXT,default_logo_uri TEXT,default_logo_ext TEXT,color_default_logo_left TEXT,color_default_logo_right TEXT,color_default_logo_top TEXT,color_default_logo_bottom TEXT,default_logo_metadata TEXT,hq_image_sync TEXT,updated_at TEXT,_is_searchable INTEGER,_is_background TEXT,_favicon TEXT,_floating_button_logo TEXT,_config TEXT )",
                "CREATE TABLE _catalog_languages (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,title TEXT,_enabled_at TEXT,_config TEXT )",
                "CREATE TABLE products (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,_base_product_id INTEGER,_catalog_language_id INTEGER,title TEXT,item_description TEXT,hash_id TEXT,rank INTEGER,theme TEXT,video_link TEXT,_headings TEXT,logo_uri TEXT,logo_ext TEXT,color_logo_left TEXT,color_logo_right TEXT,color_logo_top TEXT,color_logo_bottom TEXT,logo_metadata TEXT,default_logo_uri TEXT,default_logo_ext TEXT,color_default_logo_left TEXT,color_default_logo_right TEXT,color_default_logo_top TEXT,color_default_logo_bottom TEXT,default_logo_metadata TEXT,updated_at TEXT,created_at TEXT,featured_rank TEXT,_map_point_id INTEGER,_map_facility_id INTEGER,_product_mode TEXT,_search_keywords TEXT,_data_sets TEXT,_is_searchable INTEGER,_is_background TEXT,_favicon TEXT,_floating_button_logo TEXT,_flipbook_file_id INTEGER,_catalog_vendor_id INTEGER,_config TEXT )",
                "CREATE TABLE packages (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,_catalog_language_id INTEGER,product_id INTEGER,title TEXT,price REAL,hash_id TEXT,rank INTEGER,_logo_catalog_file_id INTEGER,derived_min_quantity INTEGER,derived_max_quantity INTEGER,_derived_stock_quantity INTEGER,_catalog_vendor_id INTEGER,_config TEXT )",
                "CREATE TABLE _package_articles (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,_catalog_language_id INTEGER,product_id INTEGER,package_id INTEGER,_article TEXT )",
                "CREATE TABLE _product_catalog_file (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,product_id INTEGER,_catalog_file_id INTEGER,rank INTEGER,_is_enable INTEGER,_config TEXT )",
                "CREATE TABLE _catalog_vendors (id INTEGER PRIMARY KEY,catalog_id INTEGER,_hash_key TEXT,rank INTEGER,title TEXT,_description TEXT,_config TEXT )",
                "CREATE TABLE cart (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,_catalog_language_id INTEGER,package_id INTEGER,product_id INTEGER,_base_product_id INTEGER,quantity INTEGER,price REAL,package_title TEXT,_catalog_vendor_id INTEGER,note TEXT,_read_only INTEGER,product_title TEXT )",
                "CREATE TABLE specifications (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,product_id INTEGER,title TEXT,specification TEXT,rank INTEGER )",
                "CREATE TABLE category_banners (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,owner_id INTEGER,uri TEXT,ext TEXT,color_left TEXT,color_right TEXT,color_top TEXT,color_bottom TEXT,original_file_name TEXT,checksum_sha256 TEXT,_metadata TEXT,_byte INTEGER,rank INTEGER )",
                "CREATE TABLE product_banners (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,owner_id INTEGER,uri TEXT,ext TEXT,color_left TEXT,color_right TEXT,color_top TEXT,color_bottom TEXT,original_file_name TEXT,checksum_sha256 TEXT,_metadata TEXT,_byte INTEGER,rank INTEGER )",
                "CREATE TABLE product_images (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,owner_id INTEGER,title TEXT,uri TEXT,ext TEXT,color_left TEXT,color_right TEXT,color_top TEXT,color_bottom TEXT,original_file_name TEXT,checksum_sha256 TEXT,_metadata TEXT,_byte INTEGER,rank INTEGER )",
                "CREATE TABLE reference_products (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,_reference_group_id INTEGER,product_id INTEGER,_reference_id INTEGER,rank INTEGER )",
                "CREATE TABLE reference_categories (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,_reference_group_id INTEGER,product_id INTEGER,_reference_id INTEGER,rank INTEGER )",
                "CREATE TABLE category_product_pivots (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,category_id INTEGER,product_id INTEGER, UNIQUE (product_id ,category_id ) )",
                "CREATE TABLE countries (id INTEGER PRIMARY KEY NOT NULL,title TEXT,country_codes_iso2 TEXT,country_codes_iso3 TEXT,dial_code TEXT )",
                "CREATE TABLE states (id INTEGER PRIMARY KEY NOT NULL,country_id INTEGER NOT NULL,title TEXT )",
                "CREATE TABLE categories_recent_info (id INTEGER PRIMARY KEY,recent_view TEXT,favourite TEXT,recent_share TEXT,enquired_items TEXT )",
                "CREATE TABLE products_recent_info (id INTEGER PRIMARY KEY,recent_view TEXT,favourite TEXT,recent_share TEXT,order_items TEXT,enquired_items TEXT )",
                "CREATE TABLE videos (id INTEGER PRIMARY KEY,created_at TEXT,updated_at TEXT,published_at TEXT,hash_id TEXT,creator_user_id INTEGER,catalog_id INTEGER,uri TEXT,ext TEXT,_config TEXT,original_file_name TEXT,checksum_sha256 TEXT,width INTEGER,height INTEGER,_byte INTEGER,rank INTEGER,title TEXT,item_description TEXT,video_state INTEGER )",
                "CREATE TABLE product_video_pivots (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,owner_id INTEGER,video_id INTEGER )",
                "CREATE TABLE category_video_pivots (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,owner_id INTEGER,video_id INTEGER )",
                "CREATE TABLE permissions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,_name TEXT,slug TEXT,item_description TEXT )",
                "CREATE TABLE currency (id INTEGER PRIMARY KEY,currency_id INTEGER,catalog_id INTEGER,title TEXT,currency_code_iso TEXT,unicodes_hex TEXT,published_at TEXT,preferred_rank TEXT,country_codes_iso2 TEXT )",
                "CREATE TABLE asset_images (id INTEGER PRIMARY KEY,created_at TEXT,creator_user_id INTEGER,_catalog_asset_image_type_id INTEGER,catalog_id INTEGER NOT NULL,uri TEXT,ext TEXT,color_left TEXT,color_right TEXT,color_top TEXT,color_bottom TEXT,original_file_name TEXT,checksum_sha256 TEXT,_metadata TEXT,_data TEXT,_byte INTEGER,rank INTEGER,slug TEXT )",
                "CREATE TABLE _maps (id INTEGER PRIMARY KEY,created_at TEXT,updated_at TEXT,hash_id TEXT,creator_user_id INTEGER,catalog_id INTEGER,title TEXT,rank INTEGER,_map_normalization INTEGER,_is_multi_story INTEGER,_map_logo_uri TEXT,_map_logo_ext TEXT,_map_logo_color_left TEXT,_map_logo_color_right TEXT,_map_logo_color_top TEXT,_map_logo_color_bottom TEXT,_map_logo_metadata TEXT,_map_layout_uri TEXT,_map_layout_ext TEXT,_map_layout_color_left TEXT,_map_layout_color_right TEXT,_map_layout_color_top TEXT,_map_layout_color_bottom TEXT,_map_layout_metadata TEXT,_layout_90_catalog_file_id INTEGER,_layout_180_catalog_file_id INTEGER,_layout_270_catalog_file_id INTEGER,_config TEXT )",
                "CREATE TABLE _map_points (id INTEGER PRIMARY KEY,catalog_id INTEGER,created_at TEXT,updated_at TEXT,hash_id TEXT,creator_user_id INTEGER,_map_id INTEGER,_map_x INTEGER,_map_y INTEGER,_config TEXT )",
                "CREATE TABLE _map_facilities (id INTEGER PRIMARY KEY,created_at TEXT,updated_at TEXT,creator_user_id INTEGER,catalog_id INTEGER,title TEXT,published_at TEXT,rank INTEGER,_map_facility_logo TEXT,_config TEXT )",
                "CREATE TABLE _map_facility_points (id INTEGER PRIMARY KEY,catalog_id INTEGER,created_at TEXT,updated_at TEXT,creator_user_id INTEGER,_map_facility_id INTEGER,_map_point_id INTEGER,title TEXT,published_at TEXT,rank INTEGER,_config TEXT )",
                "CREATE TABLE _map_connectors (id INTEGER PRIMARY KEY,created_at TEXT,updated_at TEXT,creator_user_id INTEGER,catalog_id INTEGER,_map_connector_type_id INTEGER,title TEXT,published_at TEXT,rank INTEGER,_config TEXT )",
                "CREATE TABLE _map_connector_points (id INTEGER PRIMARY KEY,catalog_id INTEGER,created_at TEXT,updated_at TEXT,creator_user_id INTEGER,_map_connector_type_id INTEGER,_map_connector_id INTEGER,_map_point_id INTEGER,_is_map_to_connector_track INTEGER,_is_connector_to_map_track INTEGER,rank INTEGER,_config TEXT )",
                "CREATE TABLE _map_tracks (id INTEGER PRIMARY KEY,created_at TEXT,updated_at TEXT,creator_user_id INTEGER,catalog_id INTEGER,_start_map_point_id INTEGER,_end_map_point_id INTEGER,published_at TEXT,_is_one_way INTEGER,rank INTEGER,_config TEXT )",
                "CREATE TABLE _map_connector_types (id INTEGER PRIMARY KEY,catalog_id INTEGER,title TEXT,slug TEXT,item_description TEXT )",
                "CREATE TABLE _cloud_file (id INTEGER PRIMARY KEY,catalog_id INTEGER,_status TEXT,hash_id TEXT,uri TEXT,ext TEXT,_byte INTEGER,_metadata TEXT,_trigger_from TEXT )",
                "CREATE TABLE _scripts (id INTEGER PRIMARY KEY,published_at TEXT,catalog_id INTEGER,rank INTEGER,title TEXT,_code TEXT,_is_online INTEGER,_is_available_for_kiosk INTEGER,_hash_key TEXT,slug TEXT,_config TEXT )",
                "CREATE TABLE _product_script_pivots (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,product_id INTEGER,catalog_id INTEGER,_script_id INTEGER )",
                "CREATE TABLE _form_product_pivots (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,product_id INTEGER,catalog_id INTEGER,_form_id INTEGER )",
                "CREATE TABLE _forms (id INTEGER PRIMARY KEY,catalog_id INTEGER,rank INTEGER,_version_id INTEGER,_archive_id INTEGER,title TEXT,item_description TEXT,_thank_you_title TEXT,_thank_you_message TEXT,_is_title_visible INTEGER,_footer_title TEXT,_footer_desc TEXT,_is_available_for_kiosk INTEGER,_button_submit TEXT,_button_restart TEXT,_action_product_id INTEGER,_action_category_id INTEGER,_config TEXT )",
                "CREATE TABLE _form_pages (id INTEGER PRIMARY KEY,catalog_id INTEGER,_form_id INTEGER,_version_id INTEGER,_archive_id INTEGER,title TEXT,item_description TEXT )",
                "CREATE TABLE _form_questions (id INTEGER PRIMARY KEY,catalog_id INTEGER,_form_id INTEGER,_form_page_id INTEGER,_version_id INTEGER,_archive_id INTEGER,_form_question_type_id INTEGER,title TEXT,item_description TEXT,_is_required INTEGER,_config TEXT )",
                "CREATE TABLE _form_question_types (id INTEGER PRIMARY KEY,catalog_id INTEGER,title TEXT,slug TEXT )",
                "CREATE TABLE _form_assets (id INTEGER PRIMARY KEY,catalog_id INTEGER,_form_id INTEGER,_form_asset_type_id INTEGER,uri TEXT,ext TEXT,checksum_sha256 TEXT,_byte INTEGER,rank INTEGER,_metadata TEXT,_data TEXT )",
                "CREATE TABLE _form_asset_types (id INTEGER PRIMARY KEY,catalog_id INTEGER,title TEXT,_description TEXT,slug TEXT )",
                "CREATE TABLE _form_response (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,_form_id INTEGER,_status TEXT,_response TEXT )",
                "CREATE TABLE _script_response (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,_script_id INTEGER,_status TEXT,_session TEXT,_group TEXT,_response TEXT )",
                "CREATE TABLE _script_log (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,_script_id INTEGER,_status TEXT,_session TEXT,_group TEXT,_response TEXT )",
                "CREATE TABLE resource_types (id INTEGER PRIMARY KEY,title TEXT,slug TEXT,item_description TEXT,_icon TEXT )",
                "CREATE TABLE resources (id INTEGER PRIMARY KEY,catalog_id INTEGER,created_at TEXT,creator_user_id INTEGER,product_id INTEGER,resource_type_id INTEGER,_is_available_for_kiosk INTEGER,_is_printable INTEGER,_config TEXT,hash_id TEXT,_is_url_action_external INTEGER,rank INTEGER,title TEXT,url TEXT,url_scheme TEXT,url_user TEXT,url_pass TEXT,url_host TEXT,url_port TEXT,url_path TEXT,url_query TEXT,url_fragment TEXT,_btn_data TEXT )",
                "CREATE TABLE _order_print_status_response (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,order_id INTEGER,_status TEXT,_data TEXT,_config TEXT )",
                "CREATE TABLE reference_groups (id INTEGER PRIMARY KEY,catalog_id INTEGER,title TEXT,_config TEXT,rank INTEGER )",
                "CREATE TABLE _table_kiosk_flash_banners (id INTEGER PRIMARY KEY,_enabled_at TEXT,catalog_id INTEGER,_kiosk_flash_banner_type_id INTEGER,_location TEXT,_size INTEGER,_weight INTEGER,_text TEXT,url TEXT,product_id INTEGER,category_id INTEGER,_script_id INTEGER,_form_id INTEGER,_data TEXT,rank INTEGER )",
                "CREATE TABLE _kiosk_flash_banner_types (id INTEGER PRIMARY KEY,catalog_id INTEGER,title TEXT,slug TEXT )",
                "CREATE TABLE _kiosk_floating_buttons (id INTEGER PRIMARY KEY,_enabled_at TEXT,catalog_id INTEGER,product_id INTEGER,_catalog_language_id INTEGER,category_id INTEGER,_map_id INTEGER,_map_facility_id INTEGER,rank INTEGER,_kiosk_floating_button_logo TEXT,_config TEXT )",
                "CREATE TABLE _catalog_web_assets (id INTEGER PRIMARY KEY,catalog_id INTEGER,url TEXT,checksum_sha256 TEXT,_byte INTEGER,_enabled_at TEXT,_state TEXT,_config TEXT )",
                "CREATE TABLE _commands_queue (id INTEGER PRIMARY KEY,_command TEXT,_status TEXT,_config TEXT )",
                "CREATE TABLE _kiosk_screensaver (id INTEGER PRIMARY KEY,catalog_id INTEGER,title TEXT,_enabled_at TEXT,_config TEXT )",
                "CREATE TABLE _kiosk_screensaver_box (id INTEGER PRIMARY KEY,catalog_id INTEGER,product_id INTEGER,_kiosk_screensaver_id INTEGER,rank INTEGER,_enabled_at TEXT,_config TEXT )",
                "CREATE TABLE _kiosk_uptime (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,created_at TEXT,updated_at TEXT,_config TEXT,_status TEXT,message TEXT )",
                "CREATE TABLE _catalog_files (id INTEGER PRIMARY KEY,catalog_id INTEGER,published_at TEXT,_hash_key TEXT,title TEXT,uri TEXT,ext TEXT,_type TEXT,checksum_sha256 TEXT,_byte TEXT,_metadata TEXT,_properties TEXT,slug TEXT,_config TEXT )",
                "CREATE TABLE _category_catalog_file (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,category_id INTEGER,_catalog_file_id INTEGER,rank INTEGER,_is_enable INTEGER,_config TEXT )",
                "CREATE TABLE _script_storage (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,_script_id INTEGER,_key TEXT,_value TEXT )"
        });
    }

    /**
     * Drops the same tables onCreate creates, in the same order. IF EXISTS makes each statement a
     * no-op for a table the database lacks, so a database holding only some of the tables is still
     * emptied without error. The default upgrade branch is its only caller, and onCreate runs
     * right after it.
     */
    private void dropTable(SQLiteDatabase db) {
        execSqlList(db, new String[]{
                "DROP TABLE IF EXISTS catalogs", "DROP TABLE IF EXISTS _kiosk_themes",
                "DROP TABLE IF EXISTS categories", "DROP TABLE IF EXISTS _catalog_languages",
                "DROP TABLE IF EXISTS products", "DROP TABLE IF EXISTS packages",
                "DROP TABLE IF EXISTS _package_articles", "DROP TABLE IF EXISTS _product_catalog_file",
                "DROP TABLE IF EXISTS _catalog_vendors", "DROP TABLE IF EXISTS cart",
                "DROP TABLE IF EXISTS specifications", "DROP TABLE IF EXISTS category_banners",
                "DROP TABLE IF EXISTS product_banners", "DROP TABLE IF EXISTS product_images",
                "DROP TABLE IF EXISTS reference_products", "DROP TABLE IF EXISTS reference_categories",
                "DROP TABLE IF EXISTS category_product_pivots", "DROP TABLE IF EXISTS countries",
                "DROP TABLE IF EXISTS states", "DROP TABLE IF EXISTS categories_recent_info",
                "DROP TABLE IF EXISTS products_recent_info", "DROP TABLE IF EXISTS videos",
                "DROP TABLE IF EXISTS product_video_pivots", "DROP TABLE IF EXISTS category_video_pivots",
                "DROP TABLE IF EXISTS permissions", "DROP TABLE IF EXISTS currency",
                "DROP TABLE IF EXISTS asset_images", "DROP TABLE IF EXISTS _maps", "DROP TABLE IF EXISTS _map_points",
                "DROP TABLE IF EXISTS _map_facilities", "DROP TABLE IF EXISTS _map_facility_points",
                "DROP TABLE IF EXISTS _map_connectors", "DROP TABLE IF EXISTS _map_connector_points",
                "DROP TABLE IF EXISTS _map_tracks", "DROP TABLE IF EXISTS _map_connector_types",
                "DROP TABLE IF EXISTS _cloud_file", "DROP TABLE IF EXISTS _scripts",
                "DROP TABLE IF EXISTS _product_script_pivots", "DROP TABLE IF EXISTS _form_product_pivots",
                "DROP TABLE IF EXISTS _forms", "DROP TABLE IF EXISTS _form_pages",
                "DROP TABLE IF EXISTS _form_questions", "DROP TABLE IF EXISTS _form_question_types",
                "DROP TABLE IF EXISTS _form_assets", "DROP TABLE IF EXISTS _form_asset_types",
                "DROP TABLE IF EXISTS _form_response", "DROP TABLE IF EXISTS _script_response",
                "DROP TABLE IF EXISTS _script_log", "DROP TABLE IF EXISTS resource_types",
                "DROP TABLE IF EXISTS resources", "DROP TABLE IF EXISTS _order_print_status_response",
                "DROP TABLE IF EXISTS reference_groups", "DROP TABLE IF EXISTS _table_kiosk_flash_banners",
                "DROP TABLE IF EXISTS _kiosk_flash_banner_types", "DROP TABLE IF EXISTS _kiosk_floating_buttons",
                "DROP TABLE IF EXISTS _catalog_web_assets", "DROP TABLE IF EXISTS _commands_queue",
                "DROP TABLE IF EXISTS _kiosk_screensaver", "DROP TABLE IF EXISTS _kiosk_screensaver_box",
                "DROP TABLE IF EXISTS _kiosk_uptime", "DROP TABLE IF EXISTS _catalog_files",
                "DROP TABLE IF EXISTS _category_catalog_file", "DROP TABLE IF EXISTS _script_storage"
        });
    }

    /**
     * Runs the statements in array order on the handle it is given; nothing is opened here. Errors
     * are not caught, so the first failing statement throws out of this method and the ones after
     * it never run.
     */
    private void execSqlList(SQLiteDatabase db, String[] sqlList) {
        // A null or empty array is a no-op rather than an error.
        if (sqlList == null || sqlList.length < 1) {
            return;
        }
        for (String sql : sqlList) {
            db.execSQL(sql);
        }
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction when the stored version is lower than the
     * one given to the constructor. It writes the new version only after this returns normally, so
     * an exception leaves the old version in place and the same upgrade runs again on the next
     * open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        invokeDatabaseUpgrader(db, oldVersion, newVersion);
    }

    /**
     * Entry is chosen by oldVersion and every later case runs too, so each case holds only the
     * change from that version to the next. Example: oldVersion 55 adds the three _maps layout
     * columns, then products._flipbook_file_id (case 56), then _catalog_files.slug (case 57), and
     * stops at the break under 58. All work uses the db handle passed in, which is already inside
     * the helper's upgrade transaction.
     */
    private void invokeDatabaseUpgrader(SQLiteDatabase db, int oldVersion,
                                        int newVersion) {
        // Database upgrade; each case falls through to the following ones
        switch (oldVersion) {
            // A version-1 database lacks these two TEXT columns. addColumn adds each one and fills
            // every existing row with the empty default.
            case 1:
                addColumn(db, "catalogs",
                        "_sections_order",
                        "TEXT", "", true);
                addColumn(db, "products",
                        "_data_sets",
                        "TEXT", "", true);

                // Calls clearCatalogUpdateAt on the DatabaseHelper singleton, passing the db
                // handle being upgraded. The same call follows the steps for versions 11, 14, 15,
                // 16 and 42, each placed after that step's schema changes.
                DatabaseHelper.getInstance(context).clearCatalogUpdateAt(db);
            case 2:
                // A plain CREATE TABLE without IF NOT EXISTS succeeds here only because the table
                // is absent at this version. If a table already existed, the statement would throw
                // and roll back the whole upgrade. The same holds for every CREATE in this switch.
                db.execSQL("CREATE TABLE asset_images (id INTEGER PRIMARY KEY,created_at TEXT,creator_user_id INTEGER,_catalog_asset_image_type_id INTEGER,catalog_id INTEGER NOT NULL,uri TEXT,ext TEXT,color_left TEXT,color_right TEXT,color_top TEXT,color_bottom TEXT,original_file_name TEXT,checksum_sha256 TEXT,_metadata TEXT,_data TEXT,_byte INTEGER,rank INTEGER,slug TEXT )");
            case 3:
                // The map tables are created with their full column lists, including columns that
                // later cases also add: _map_normalization in case 5, _config in case 32 and the
                // layout ids in case 55. When this case runs in the same upgrade, those later
                // addColumn calls find the columns already present and return false without
                // changing anything.
                db.execSQL("CREATE TABLE _maps (id INTEGER PRIMARY KEY,created_at TEXT,updated_at TEXT,hash_id TEXT,creator_user_id INTEGER,catalog_id INTEGER,title TEXT,rank INTEGER,_map_normalization INTEGER,_is_multi_story INTEGER,_map_logo_uri TEXT,_map_logo_ext TEXT,_map_logo_color_left TEXT,_map_logo_color_right TEXT,_map_logo_color_top TEXT,_map_logo_color_bottom TEXT,_map_logo_metadata TEXT,_map_layout_uri TEXT,_map_layout_ext TEXT,_map_layout_color_left TEXT,_map_layout_color_right TEXT,_map_layout_color_top TEXT,_map_layout_color_bottom TEXT,_map_layout_metadata TEXT,_layout_90_catalog_file_id INTEGER,_layout_180_catalog_file_id INTEGER,_layout_270_catalog_file_id INTEGER,_config TEXT )");
                db.execSQL("CREATE TABLE _map_points (id INTEGER PRIMARY KEY,catalog_id INTEGER,created_at TEXT,updated_at TEXT,hash_id TEXT,creator_user_id INTEGER,_map_id INTEGER,_map_x INTEGER,_map_y INTEGER,_config TEXT )");
                db.execSQL("CREATE TABLE _map_facilities (id INTEGER PRIMARY KEY,created_at TEXT,updated_at TEXT,creator_user_id INTEGER,catalog_id INTEGER,title TEXT,published_at TEXT,rank INTEGER,_map_facility_logo TEXT,_config TEXT )");
                db.execSQL("CREATE TABLE _map_facility_points (id INTEGER PRIMARY KEY,catalog_id INTEGER,created_at TEXT,updated_at TEXT,creator_user_id INTEGER,_map_facility_id INTEGER,_map_point_id INTEGER,title TEXT,published_at TEXT,rank INTEGER,_config TEXT )");
                db.execSQL("CREATE TABLE _map_connectors (id INTEGER PRIMARY KEY,created_at TEXT,updated_at TEXT,creator_user_id INTEGER,catalog_id INTEGER,_map_connector_type_id INTEGER,title TEXT,published_at TEXT,rank INTEGER,_config TEXT )");
                db.execSQL("CREATE TABLE _map_connector_points (id INTEGER PRIMARY KEY,catalog_id INTEGER,created_at TEXT,updated_at TEXT,creator_user_id INTEGER,_map_connector_type_id INTEGER,_map_connector_id INTEGER,_map_point_id INTEGER,_is_map_to_connector_track INTEGER,_is_connector_to_map_track INTEGER,rank INTEGER,_config TEXT )");
                db.execSQL("CREATE TABLE _map_tracks (id INTEGER PRIMARY KEY,created_at TEXT,updated_at TEXT,creator_user_id INTEGER,catalog_id INTEGER,_start_map_point_id INTEGER,_end_map_point_id INTEGER,published_at TEXT,_is_one_way INTEGER,rank INTEGER,_config TEXT )");
                db.execSQL("CREATE TABLE _map_connector_types (id INTEGER PRIMARY KEY,catalog_id INTEGER,title TEXT,slug TEXT,item_description TEXT )");
                // The column is added as INTEGER with the text default '0'. SQLite's INTEGER
                // affinity stores text that looks like an integer as that integer, so existing
                // products hold 0.
                addColumn(db, "products",
                        "_map_point_id", "INTEGER", "0", true);
            case 4:
                addColumn(db, "catalogs",
                        "_map_configs", "TEXT", "", true);
            case 5:
                // Has an effect only when _maps lacks this column. If case 3 ran in this upgrade,
                // its CREATE already includes the column and addColumn does nothing. Otherwise
                // existing rows get '1', which INTEGER affinity stores as the integer 1.
                addColumn(db, "_maps",
                        "_map_normalization", "INTEGER", "1", true);
            case 6:
                db.execSQL("CREATE TABLE _cloud_file (id INTEGER PRIMARY KEY,catalog_id INTEGER,_status TEXT,hash_id TEXT,uri TEXT,ext TEXT,_byte INTEGER,_metadata TEXT,_trigger_from TEXT )");
            case 7:
                // Each of these three addColumn calls probes its own table, so a table that
                // already has _headings is skipped while the others are still altered.
                addColumn(db, "catalogs",
                        "_headings", "TEXT", "", true);
                addColumn(db, "categories",
                        "_headings", "TEXT", "", true);
                addColumn(db, "products",
                        "_headings", "TEXT", "", true);
            case 8:
                db.execSQL("CREATE TABLE _form_product_pivots (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,product_id INTEGER,catalog_id INTEGER,_form_id INTEGER )");
                db.execSQL("CREATE TABLE _forms (id INTEGER PRIMARY KEY,catalog_id INTEGER,rank INTEGER,_version_id INTEGER,_archive_id INTEGER,title TEXT,item_description TEXT,_thank_you_title TEXT,_thank_you_message TEXT,_is_title_visible INTEGER,_footer_title TEXT,_footer_desc TEXT,_is_available_for_kiosk INTEGER,_button_submit TEXT,_button_restart TEXT,_action_product_id INTEGER,_action_category_id INTEGER,_config TEXT )");
                db.execSQL("CREATE TABLE _form_pages (id INTEGER PRIMARY KEY,catalog_id INTEGER,_form_id INTEGER,_version_id INTEGER,_archive_id INTEGER,title TEXT,item_description TEXT )");
                db.execSQL("CREATE TABLE _form_questions (id INTEGER PRIMARY KEY,catalog_id INTEGER,_form_id INTEGER,_form_page_id INTEGER,_version_id INTEGER,_archive_id INTEGER,_form_question_type_id INTEGER,title TEXT,item_description TEXT,_is_required INTEGER,_config TEXT )");
                db.execSQL("CREATE TABLE _form_question_types (id INTEGER PRIMARY KEY,catalog_id INTEGER,title TEXT,slug TEXT )");
                db.execSQL("CREATE TABLE _form_response (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,_form_id INTEGER,_status TEXT,_response TEXT )");
            case 9:
                addColumn(db, "catalogs",
                        "_language_code", "TEXT", "", true);
                addColumn(db, "catalogs",
                        "_country_code", "TEXT", "", true);
                addColumn(db, "catalogs",
                        "_kiosk_screen_saver_text", "TEXT", "", true);

                db.execSQL("CREATE TABLE resource_types (id INTEGER PRIMARY KEY,title TEXT,slug TEXT,item_description TEXT,_icon TEXT )");
                db.execSQL("CREATE TABLE resources (id INTEGER PRIMARY KEY,catalog_id INTEGER,created_at TEXT,creator_user_id INTEGER,product_id INTEGER,resource_type_id INTEGER,_is_available_for_kiosk INTEGER,_is_printable INTEGER,_config TEXT,hash_id TEXT,_is_url_action_external INTEGER,rank INTEGER,title TEXT,url TEXT,url_scheme TEXT,url_user TEXT,url_pass TEXT,url_host TEXT,url_port TEXT,url_path TEXT,url_query TEXT,url_fragment TEXT,_btn_data TEXT )");
            case 10:
                db.execSQL("CREATE TABLE product_images (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,owner_id INTEGER,title TEXT,uri TEXT,ext TEXT,color_left TEXT,color_right TEXT,color_top TEXT,color_bottom TEXT,original_file_name TEXT,checksum_sha256 TEXT,_metadata TEXT,_byte INTEGER,rank INTEGER )");
                db.execSQL("CREATE TABLE reference_products (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,_reference_group_id INTEGER,product_id INTEGER,_reference_id INTEGER,rank INTEGER )");
                db.execSQL("CREATE TABLE reference_categories (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,_reference_group_id INTEGER,product_id INTEGER,_reference_id INTEGER,rank INTEGER )");
                db.execSQL("CREATE TABLE reference_groups (id INTEGER PRIMARY KEY,catalog_id INTEGER,title TEXT,_config TEXT,rank INTEGER )");
            case 11:
                addColumn(db, "products",
                        "_product_mode", "TEXT", "", true);
                DatabaseHelper.getInstance(context).clearCatalogUpdateAt(db);
            case 12:
                addColumn(db, "catalogs",
                        "_btn_data", "TEXT", "", true);
                addColumn(db, "resources",
                        "_btn_data", "TEXT", "", true);
            case 13:
                addColumn(db, "catalogs",
                        "_kiosk_flash_banners", "TEXT", "", true);
                // The asset_images CREATE in case 2 already contains _data, so when that case ran
                // in this upgrade the probe finds the column and nothing is altered.
                addColumn(db, "asset_images",
                        "_data", "TEXT", "", true);
            case 14:
                db.execSQL("CREATE TABLE _scripts (id INTEGER PRIMARY KEY,published_at TEXT,catalog_id INTEGER,rank INTEGER,title TEXT,_code TEXT,_is_online INTEGER,_is_available_for_kiosk INTEGER,_hash_key TEXT,slug TEXT,_config TEXT )");
                db.execSQL("CREATE TABLE _product_script_pivots (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,product_id INTEGER,catalog_id INTEGER,_script_id INTEGER )");
                DatabaseHelper.getInstance(context).clearCatalogUpdateAt(db);
            case 15:
                // String.valueOf(1) is the string "1"; with the textual flag it is written as '1',
                // and the INTEGER column stores it as 1 on every existing form.
                addColumn(db, "_forms",
                        "_is_title_visible", "INTEGER", String.valueOf(1), true);

                DatabaseHelper.getInstance(context).clearCatalogUpdateAt(db);
            case 16:
                addColumn(db, "_forms",
                        "_footer_title", "TEXT", "", true);
                addColumn(db, "_forms",
                        "_footer_desc", "TEXT", "", true);

                DatabaseHelper.getInstance(context).clearCatalogUpdateAt(db);
            case 17:
                db.execSQL("CREATE TABLE _table_kiosk_flash_banners (id INTEGER PRIMARY KEY,_enabled_at TEXT,catalog_id INTEGER,_kiosk_flash_banner_type_id INTEGER,_location TEXT,_size INTEGER,_weight INTEGER,_text TEXT,url TEXT,product_id INTEGER,category_id INTEGER,_script_id INTEGER,_form_id INTEGER,_data TEXT,rank INTEGER )");
                db.execSQL("CREATE TABLE _kiosk_flash_banner_types (id INTEGER PRIMARY KEY,catalog_id INTEGER,title TEXT,slug TEXT )");

                // Sets updated_at and _kiosk_flash_banners to empty strings on every catalogs row:
                // this overload passes no where clause, so SQLiteDatabase.update touches all rows.
                // It works on the upgrade handle, not on getWritableDatabase.
                updateColumns(db, "catalogs", new String[]{
                        "updated_at", "_kiosk_flash_banners"
                }, new String[]{"", ""});
            case 18:
                db.execSQL("CREATE TABLE _commands_queue (id INTEGER PRIMARY KEY,_command TEXT,_status TEXT,_config TEXT )");
            case 19:
                addColumn(db, "catalogs",
                        "_is_account_for_demo", "INTEGER", "0", true);
                db.execSQL("CREATE TABLE _kiosk_themes (id INTEGER PRIMARY KEY,title TEXT,_code TEXT,_design TEXT,rank INTEGER )");
            case 20:
                db.execSQL("CREATE TABLE cart (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,_catalog_language_id INTEGER,package_id INTEGER,product_id INTEGER,_base_product_id INTEGER,quantity INTEGER,price REAL,package_title TEXT,_catalog_vendor_id INTEGER,note TEXT,_read_only INTEGER,product_title TEXT )");
            case 21:
                addColumn(db, "products",
                        "_search_keywords", "TEXT", "", true);
                addColumn(db, "catalogs",
                        "_specification_configs", "TEXT", "", true);
                addColumn(db, "catalogs",
                        "_package_configs", "TEXT", "", true);
            case 22:
                addColumn(db, "catalogs",
                        "_order_business_note", "TEXT", "", true);
            case 23:
                addColumn(db, "catalogs",
                        "_image_configs", "TEXT", "", true);
            case 24:
                db.execSQL("CREATE TABLE _script_response (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,_script_id INTEGER,_status TEXT,_session TEXT,_group TEXT,_response TEXT )");
            case 25:
                addColumn(db, "catalogs",
                        "_config", "TEXT", "", true);
                addColumn(db, "categories",
                        "_config", "TEXT", "", true);
                addColumn(db, "products",
                        "_config", "TEXT", "", true);

            case 26:
                addColumn(db, "resources",
                        "_is_printable", "INTEGER", String.valueOf(0), true);

            case 27:
                db.execSQL("CREATE TABLE _form_assets (id INTEGER PRIMARY KEY,catalog_id INTEGER,_form_id INTEGER,_form_asset_type_id INTEGER,uri TEXT,ext TEXT,checksum_sha256 TEXT,_byte INTEGER,rank INTEGER,_metadata TEXT,_data TEXT )");
                db.execSQL("CREATE TABLE _form_asset_types (id INTEGER PRIMARY KEY,catalog_id INTEGER,title TEXT,_description TEXT,slug TEXT )");

            case 28:
                // Existing categories and products get 1 in _is_searchable, while _is_background
                // receives the empty text default.
                addColumn(db, "categories",
                        "_is_searchable", "INTEGER", String.valueOf(1), true);
                addColumn(db, "categories",
                        "_is_background", "TEXT", "", true);

                addColumn(db, "products",
                        "_is_searchable", "INTEGER", String.valueOf(1), true);
                addColumn(db, "products",
                        "_is_background", "TEXT", "", true);
            case 29:
                db.execSQL("CREATE TABLE _kiosk_floating_buttons (id INTEGER PRIMARY KEY,_enabled_at TEXT,catalog_id INTEGER,product_id INTEGER,_catalog_language_id INTEGER,category_id INTEGER,_map_id INTEGER,_map_facility_id INTEGER,rank INTEGER,_kiosk_floating_button_logo TEXT,_config TEXT )");
            case 30:
                addColumn(db, "resources",
                        "_config", "TEXT", "", true);
            case 31:
                db.execSQL("CREATE TABLE _catalog_web_assets (id INTEGER PRIMARY KEY,catalog_id INTEGER,url TEXT,checksum_sha256 TEXT,_byte INTEGER,_enabled_at TEXT,_state TEXT,_config TEXT )");
            case 32:
                // Several columns in this step are already in the CREATE statements of case 3 (the
                // map _config columns) and case 29 (_kiosk_floating_button_logo). When those cases
                // ran in this upgrade, the probe in addColumn finds the columns and leaves the
                // tables unchanged.
                addColumn(db, "categories",
                        "_favicon", "TEXT", "", true);
                addColumn(db, "products",
                        "_favicon", "TEXT", "", true);

                addColumn(db, "_kiosk_floating_buttons",
                        "_kiosk_floating_button_logo", "TEXT", "", true);
                addColumn(db, "_map_facilities",
                        "_map_facility_logo", "TEXT", "", true);

                addColumn(db, "_maps",
                        "_config", "TEXT", "", true);
                addColumn(db, "_map_points",
                        "_config", "TEXT", "", true);
                addColumn(db, "_map_facilities",
                        "_config", "TEXT", "", true);
                addColumn(db, "_map_facility_points",
                        "_config", "TEXT", "", true);
                addColumn(db, "_map_connectors",
                        "_config", "TEXT", "", true);
                addColumn(db, "_map_connector_points",
                        "_config", "TEXT", "", true);
                addColumn(db, "_map_tracks",
                        "_config", "TEXT", "", true);
            case 33:
                // The CREATE for _kiosk_floating_buttons in case 29 already lists _map_id and
                // _map_facility_id, so these two calls alter the table only when it lacks them.
                addColumn(db, "_kiosk_floating_buttons",
                        "_map_id", "INTEGER", "0", true);
                addColumn(db, "_kiosk_floating_buttons",
                        "_map_facility_id", "INTEGER", "0", true);
            case 34:
                addColumn(db, "catalogs",
                        "_web", "TEXT", "", true);
                db.execSQL("CREATE TABLE _order_print_status_response (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,order_id INTEGER,_status TEXT,_data TEXT,_config TEXT )");
            case 35:
                addColumn(db, "categories",
                        "theme", "TEXT", "", true);
                addColumn(db, "products",
                        "theme", "TEXT", "", true);
                addColumn(db, "products",
                        "_map_facility_id", "INTEGER", "0", true);

                addColumn(db, "reference_groups",
                        "_config", "TEXT", "", true);
            case 36:
                db.execSQL("CREATE TABLE _kiosk_screensaver (id INTEGER PRIMARY KEY,catalog_id INTEGER,title TEXT,_enabled_at TEXT,_config TEXT )");
                db.execSQL("CREATE TABLE _kiosk_screensaver_box (id INTEGER PRIMARY KEY,catalog_id INTEGER,product_id INTEGER,_kiosk_screensaver_id INTEGER,rank INTEGER,_enabled_at TEXT,_config TEXT )");
            case 37:
                db.execSQL("CREATE TABLE _kiosk_uptime (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,created_at TEXT,updated_at TEXT,_config TEXT,_status TEXT,message TEXT )");
            case 38:
                addColumn(db, "packages",
                        "_config", "TEXT", "", true);
            case 39:
                addColumn(db, "videos",
                        "_config", "TEXT", "", true);
            case 40:
                db.execSQL("CREATE TABLE _catalog_files (id INTEGER PRIMARY KEY,catalog_id INTEGER,published_at TEXT,_hash_key TEXT,title TEXT,uri TEXT,ext TEXT,_type TEXT,checksum_sha256 TEXT,_byte TEXT,_metadata TEXT,_properties TEXT,slug TEXT,_config TEXT )");
                addColumn(db, "packages",
                        "_logo_catalog_file_id", "INTEGER", "0", true);
            case 41:
                // _catalog_languages is new here, and each language or base id column added below
                // gets 0 on existing rows. cart was created in case 20 with _catalog_language_id
                // and _base_product_id already present, so those two calls change cart only when
                // it lacks the columns.
                db.execSQL("CREATE TABLE _catalog_languages (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,title TEXT,_enabled_at TEXT,_config TEXT )");
                addColumn(db, "categories",
                        "_base_category_id", "INTEGER", "0", true);
                addColumn(db, "categories",
                        "_catalog_language_id", "INTEGER", "0", true);

                addColumn(db, "products",
                        "_base_product_id", "INTEGER", "0", true);
                addColumn(db, "products",
                        "_catalog_language_id", "INTEGER", "0", true);

                addColumn(db, "_kiosk_floating_buttons",
                        "_catalog_language_id", "INTEGER", "0", true);

                addColumn(db, "cart",
                        "_catalog_language_id", "INTEGER", "0", true);

                addColumn(db, "cart",
                        "_base_product_id", "INTEGER", "0", true);
            case 42:
                db.execSQL("CREATE TABLE _package_articles (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,_catalog_language_id INTEGER,product_id INTEGER,package_id INTEGER,_article TEXT )");

                DatabaseHelper.getInstance(context).clearCatalogUpdateAt(db);
            case 43:
                addColumn(db, "cart",
                        "_read_only", "INTEGER", "0", true);
                addColumn(db, "categories",
                        "_floating_button_logo", "TEXT", "", true);
                addColumn(db, "products",
                        "_floating_button_logo", "TEXT", "", true);
            case 44:
                db.execSQL("CREATE TABLE _product_catalog_file (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,product_id INTEGER,_catalog_file_id INTEGER,rank INTEGER,_is_enable INTEGER,_config TEXT )");
                // When case 40 ran in this upgrade, its _catalog_files CREATE already includes
                // _config and this call does nothing; the same applies to _type in case 53 and
                // slug in case 57.
                addColumn(db, "_catalog_files",
                        "_config", "TEXT", "", true);
            case 45:
                db.execSQL("CREATE TABLE _script_storage (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,_script_id INTEGER,_key TEXT,_value TEXT )");
            case 46:
                addColumn(db, "packages",
                        "_catalog_language_id", "INTEGER", "0", true);
                addColumn(db, "_package_articles",
                        "_catalog_language_id", "INTEGER", "0", true);
                addColumn(db, "_forms",
                        "_button_restart", "TEXT", "", true);
            case 47:
                addColumn(db, "_order_print_status_response",
                        "_config", "TEXT", "", true);
            case 48:
                addColumn(db, "_scripts",
                        "_is_online", "INTEGER", "0", true);
                addColumn(db, "_scripts",
                        "_hash_key", "TEXT", "", true);
                addColumn(db, "_scripts",
                        "slug", "TEXT", "", true);
                addColumn(db, "_scripts",
                        "_config", "TEXT", "", true);
            case 49:
                db.execSQL("CREATE TABLE _script_log (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,catalog_id INTEGER,_script_id INTEGER,_status TEXT,_session TEXT,_group TEXT,_response TEXT )");
            case 50:
                // These INTEGER columns are given the empty default with the textual flag, so
                // existing rows receive the empty string as their value. Cases 52 to 56 add their
                // id columns the same way.
                addColumn(db, "_forms",
                        "_action_product_id", "INTEGER", "", true);
                addColumn(db, "_forms",
                        "_action_category_id", "INTEGER", "", true);

                addColumn(db, "_forms",
                        "_config", "TEXT", "", true);
            case 51:
                db.execSQL("CREATE TABLE _category_catalog_file (id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,category_id INTEGER,_catalog_file_id INTEGER,rank INTEGER,_is_enable INTEGER,_config TEXT )");
                addColumn(db, "_script_response",
                        "_session", "TEXT", "", true);
                addColumn(db, "_script_response",
                        "_group", "TEXT", "", true);
                addColumn(db, "_script_log",
                        "_session", "TEXT", "", true);
                addColumn(db, "_script_log",
                        "_group", "TEXT", "", true);
            case 52:
                addColumn(db, "products",
                        "_catalog_vendor_id", "INTEGER", "", true);
                addColumn(db, "packages",
                        "_catalog_vendor_id", "INTEGER", "", true);
                addColumn(db, "packages",
                        "_derived_stock_quantity", "INTEGER", "", true);

                addColumn(db, "cart",
                        "_catalog_vendor_id", "INTEGER", "", true);

                db.execSQL("CREATE TABLE _catalog_vendors (id INTEGER PRIMARY KEY,catalog_id INTEGER,_hash_key TEXT,rank INTEGER,title TEXT,_description TEXT,_config TEXT )");
            case 53:
                addColumn(db, "catalogs",
                        "_font_regular_catalog_file_id", "INTEGER", "", true);
                addColumn(db, "catalogs",
                        "_font_bold_catalog_file_id", "INTEGER", "", true);
                addColumn(db, "catalogs",
                        "_font_italic_catalog_file_id", "INTEGER", "", true);
                addColumn(db, "catalogs",
                        "_font_bold_italic_catalog_file_id", "INTEGER", "", true);

                addColumn(db, "_catalog_files",
                        "_type", "TEXT", "", true);
            case 54:
                addColumn(db, "catalogs",
                        "_map_qr_bg_catalog_file_id", "INTEGER", "", true);
            case 55:
                addColumn(db, "_maps",
                        "_layout_90_catalog_file_id", "INTEGER", "", true);
                addColumn(db, "_maps",
                        "_layout_180_catalog_file_id", "INTEGER", "", true);
                addColumn(db, "_maps",
                        "_layout_270_catalog_file_id", "INTEGER", "", true);
            case 56:
                addColumn(db, "products",
                        "_flipbook_file_id", "INTEGER", "", true);
            case 57:
                addColumn(db, "_catalog_files",
                        "slug", "TEXT", "", true);
            case 58:
                // 58 is the last version the chain lists. Arriving here from an earlier case means
                // every step has run, and a database whose stored version is already 58 gets no
                // changes.
                break;
            // Any oldVersion the switch does not list, such as one above 58, lands here and loses
            // all local data: every table is dropped and then recreated empty by onCreate. The
            // drop must come first because the CREATE statements would throw on tables that still
            // exist.
            default:
                dropTable(db);
                onCreate(db);
                break;
        }

    }

    /**
     * Probes for the column by selecting it with LIMIT 1 and closing the cursor at once. If that
     * query succeeds, the column exists and the method returns false without changes. Any
     * exception from the probe is taken as "column missing"; the column is then added and the
     * default is written into every existing row, and the method returns true. If the table itself
     * is missing, the probe fails as well and the ALTER TABLE throws.
     */
    private boolean addColumn(SQLiteDatabase db, String tableName,
                              String column, String fieldType, String defaultValue,
                              boolean isTextualDefault) {
        try {
            // The close is chained so the probe cursor is released even though its rows are never
            // read; the limit "1" caps the probe at one row.
            db.query(tableName, new String[]{column}, null,
                    null, null, null, null, "1").close();
            return false;
        } catch (Exception e) {
            // The column does not exist yet, so it is added below
        }

        // SQLite appends added columns at the end of the table, so an upgraded table can order its
        // columns differently from a freshly created one. Reading by column name, as the get*
        // helpers here do, keeps the position irrelevant.
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column + " "
                + fieldType);
        // With the flag, the default is wrapped in single quotes: for products, "_map_point_id"
        // and "0", the statement is UPDATE products SET _map_point_id = '0'. Without the flag the
        // value is inserted as bare SQL. Every call in this class passes true, and the names and
        // values are concatenated into the SQL text exactly as given.
        if (isTextualDefault) {
            db.execSQL("UPDATE " + tableName + " SET " + column + " = " + "'"
                    + defaultValue + "'");
        } else {
            db.execSQL("UPDATE " + tableName + " SET " + column + " = "
                    + defaultValue);
        }

        return true;
    }

    /**
     * With no where clause, every row of the table is updated.
     */
    public void updateColumns(SQLiteDatabase db, String tableName, String[] columns,
                              String[] args) {
        updateColumns(db, tableName, columns, args, null, null);
    }

    /**
     * Works on the db handle passed in rather than getWritableDatabase, so it can be used during
     * onUpgrade. columns[i] is paired with args[i] into one ContentValues, and a single UPDATE is
     * run; all values are stored as strings.
     */
    public void updateColumns(SQLiteDatabase db, String tableName, String[] columns,
                              String[] args, String whereClause, String[] whereArgs) {
        // Null arrays or arrays of different lengths only log and return, leaving the table
        // untouched; two empty arrays pass this check.
        if (columns == null || args == null || columns.length != args.length) {
            LogUtils.d(LOG_CLASS, "updateColumn",
                    "Invalid data input");
            return;
        }

        ContentValues values = new ContentValues();

        int result = 0;

        try {
            for (int i = 0, count = columns.length; i < count; i++) {
                values.put(columns[i], args[i]);
            }
            // An empty whereArgs array is turned into null before the call. Only
            // SQLiteConstraintException is caught, so other SQL errors propagate to the caller.
            result = db.update(tableName, values, whereClause,
                    whereArgs == null || whereArgs.length < 1 ? null : whereArgs);
        } catch (SQLiteConstraintException exception) {
            LogUtils.ex(LOG_CLASS, "updateColumn", exception);
        }

        // The count is logged even after a caught constraint error, in which case it is still 0.
        LogUtils.d(LOG_CLASS, "updateColumn", "Update Count[" + result + "]");
    }

    /**
     * Obtains the database through getReadableDatabase, which opens it if it is not already open,
     * and then closes that handle when it is open.
     */
    @Override
    public void close() {
        SQLiteDatabase refDb = getReadableDatabase();

        if (refDb == null || !refDb.isOpen()) {
            return;
        }

        refDb.close();
    }

    /**
     * Dumps a table to the debug log, leaving out item_description. A limit of 0 or less adds no
     * LIMIT clause, and isRandom orders by SQLite's RANDOM(). For example, print("products", 5,
     * true) logs five randomly chosen products.
     */
    public void print(String tableName, int limit, boolean isRandom) throws SQLException {
        ArrayList<String> ignoredList = new ArrayList<String>();
        ignoredList.add("item_description");
        // The limit int becomes the string form that the query chain expects, for example 5
        // becomes "5".
        Cursor cursor = query(tableName, null, null, null, isRandom ? "RANDOM()" : null, limit > 0 ? "" + limit : null);

        print(cursor, tableName, ignoredList);
        // The cursor is opened here, so it is also closed here once it has been logged.
        closeCursor(cursor);
    }

    /**
     * Logs every column with an empty table label; the caller still owns and closes the cursor.
     */
    public void print(Cursor cursor) {
        print(cursor, null, null);
    }

    /**
     * Writes three kinds of debug lines. First come the ignored columns the cursor actually has,
     * then a header of the remaining column names with the shape rows x kept-columns, then one
     * line per row. Example: 3 rows with columns id, title, item_description and ignoredList
     * [item_description] give "t [3x3] [Ignored] | item_description |", then "t [3x2] | id | title
     * |", then "t [1/3] | 7 | Tea |" and so on. The cursor is not closed here.
     */
    public void print(Cursor cursor, String tableName, ArrayList<String> ignoredList) {
        // Null arguments are replaced with local values; a list passed in is only read, never
        // modified.
        tableName = tableName == null ? "" : tableName;
        ignoredList = ignoredList == null ? new ArrayList<String>() : ignoredList;

        int results = cursor.getCount();
        int fields = cursor.getColumnCount();

        String log = "" + tableName + " [" + results + "x" + fields + "] [Ignored] |";
        String title = "";
        String value = "";

        // Counts only ignored names that the cursor really contains, so a name in ignoredList that
        // the cursor lacks does not reduce the column count in the second header.
        int placeHolder = 0;
        for (int i = 0; i < fields; i++) {
            title = cursor.getColumnName(i);

            if (!ignoredList.contains(title)) {
                continue;
            }

            placeHolder++;

            log += " " + title + " |";
        }

        LogUtils.d(LOG_CLASS, "print", log);

        // The shape is re-derived as fields minus the ignored columns found above, e.g. 3 columns
        // with 1 ignored gives 2.
        log = "" + tableName + " [" + results + "x" + (fields - placeHolder) + "] |";
        for (int i = 0; i < fields; i++) {
            title = cursor.getColumnName(i);
            if (ignoredList.contains(title)) {
                continue;
            }

            log += " " + title + " |";
        }

        LogUtils.d(LOG_CLASS, "print", log);

        if (results > 0) {
            // Rows are read with moveToNext, once per getCount, so the cursor must be positioned
            // before its first row on entry; a cursor already moved forward would shift or cut off
            // the rows logged.
            for (int row = 0; row < results; row++) {
                cursor.moveToNext();

                log = "" + tableName + " [" + (row + 1) + "/" + results + "] |";

                for (int i = 0; i < fields; i++) {
                    title = cursor.getColumnName(i);
                    if (ignoredList.contains(title)) {
                        continue;
                    }

                    // A NULL cell comes back from getString as null, which the string
                    // concatenation below prints as "null".
                    value = cursor.getString(i);
                    log += " " + value + " |";
                }

                LogUtils.d(LOG_CLASS, "print", log);
            }
        }
    }

    /**
     * Deletes every row belonging to one catalog by binding the id as a string to "catalog_id =?".
     * Tables without a catalog_id column, such as countries or _commands_queue, make SQLite throw.
     */
    public int delete(String tableName, int catalogId) {
        return delete(tableName, "catalog_id =?", new String[]{String.valueOf(catalogId)});
    }

    /**
     * A null whereClause deletes every row of the table, as SQLiteDatabase.delete does for null.
     */
    public int delete(String tableName, String whereClause) {
        return delete(tableName, whereClause, null);
    }

    /**
     * Fetches the writable database on each call, turns an empty whereArgs array into null, logs
     * the number of rows removed and returns it.
     */
    public int delete(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase writableDB = getWritableDatabase();
        int result = writableDB.delete(tableName, whereClause, whereArgs == null || whereArgs.length < 1 ? null : whereArgs);

        LogUtils.d(LOG_CLASS, "delete", "Deleted [" + result + "] [" + tableName + "]");
        return result;
    }

    /**
     * Chooses the writable or readable handle by isWritable, and binds whereArgs to the ?
     * placeholders in order. The returned cursor stays open until the caller closes it, for
     * example with closeCursor.
     */
    protected Cursor rawQuery(String query, String[] whereArgs,
                              boolean isWritable) {
        SQLiteDatabase db = isWritable ? getWritableDatabase()
                : getReadableDatabase();
        return db.rawQuery(query, whereArgs);
    }

    /**
     * The query overloads form a chain: each fills the parts it omits with null and forwards to
     * the next, ending in the distinct form. A null column list selects all columns.
     */
    protected Cursor query(String tableName, String whereClause, String[] whereArgs) {
        return query(tableName, whereClause, whereArgs, null);
    }

    protected Cursor query(String tableName, String whereClause, String[] whereArgs, String orderBy) {
        return query(tableName, whereClause, whereArgs, orderBy, null);
    }

    protected Cursor query(String tableName, String whereClause, String[] whereArgs,
                           String orderBy, String limit) {
        return query(tableName, null, whereClause, whereArgs, orderBy, limit);
    }

    protected Cursor query(String tableName, String[] columns, String whereClause,
                           String[] whereArgs, String orderBy, String limit) {
        return query(false, tableName, columns, whereClause, whereArgs, orderBy, limit);
    }

    /**
     * Every read in the chain ends here, on the readable database, with no GROUP BY or HAVING and
     * with an empty whereArgs array turned into null. limit is a string such as "10", and null
     * means no limit. The returned cursor stays open until the caller closes it.
     */
    protected Cursor query(boolean distinct, String tableName, String[] columns,
                           String whereClause, String[] whereArgs, String orderBy, String limit) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(distinct, tableName, columns, whereClause, whereArgs == null || whereArgs.length < 1 ? null : whereArgs, null, null, orderBy, limit);
    }

    /**
     * Fetches the writable database and updates the rows matching whereClause, returning how many
     * changed. A constraint violation is logged under "update-" plus the table name and returns 0,
     * the same value as when no row matched. Other SQL errors propagate.
     */
    protected int update(String tableName, ContentValues contentValues,
                         String whereClause, String[] whereArgs) {
        String tag = "update-" + tableName;
        SQLiteDatabase writableDB = getWritableDatabase();

        int result = 0;

        try {
            result = writableDB.update(tableName, contentValues, whereClause, whereArgs == null || whereArgs.length < 1 ? null : whereArgs);
        } catch (SQLiteConstraintException exception) {
            LogUtils.ex(LOG_CLASS, tag, exception);
        }

        return result;
    }


    /**
     * Returns -1 for a null cursor, a null or empty field name, or a name the cursor does not
     * have, since Cursor.getColumnIndex returns -1 for unknown names. The typed getters below turn
     * -1 into their defaults.
     */
    protected static int getColumnIndex(Cursor cursor, String field) {
        return cursor != null && !TextUtils.isEmpty(field) ? cursor.getColumnIndex(field) : -1;
    }

    /**
     * An absent column gives 0. A column that is present is read with cursor.getInt even when its
     * value is NULL, so the default covers absence only, not NULL. The cursor must be on a row.
     */
    public static int getInt(Cursor cursor, String column) {
        return getInt(cursor, column, 0);
    }

    /**
     * The given default is returned only when getColumnIndex reports -1; otherwise the value comes
     * straight from the current row.
     */
    public static int getInt(Cursor cursor, String column, int defaultValue) {
        int index = getColumnIndex(cursor, column);
        return index < 0 ? defaultValue : cursor.getInt(index);
    }

    public static boolean getBoolean(Cursor cursor, String column, int expected) {
        return getBoolean(cursor, column, 0, expected);
    }

    /**
     * defaultValue replaces the int before the comparison when the column is absent. For example,
     * defaultValue 1 with expected 1 makes an absent column read as true.
     */
    public static boolean getBoolean(Cursor cursor, String column, int defaultValue, int expected) {
        return getInt(cursor, column, defaultValue) == expected;
    }

    public static long getLong(Cursor cursor, String column) {
        return getLong(cursor, column, 0);
    }

    /**
     * Same lookup as getInt, but cursor.getLong reads the full 64-bit value, while getInt on the
     * same column returns an int.
     */
    public static long getLong(Cursor cursor, String column, long defaultValue) {
        int index = getColumnIndex(cursor, column);
        return index < 0 ? defaultValue : cursor.getLong(index);
    }

    public static double getDouble(Cursor cursor, String column) {
        return getDouble(cursor, column, 0);
    }

    /**
     * Same lookup with a double default; a present column is read with cursor.getDouble, which
     * suits REAL columns such as price.
     */
    public static double getDouble(Cursor cursor, String column,
                                   double defaultValue) {
        int index = getColumnIndex(cursor, column);
        return index < 0 ? defaultValue : cursor.getDouble(index);
    }

    public static String getString(Cursor cursor, String column) {
        return getString(cursor, column, "");
    }

    /**
     * An absent column gives defaultValue, "" in the short overload. A present column holding NULL
     * returns whatever cursor.getString gives for NULL, so a result from this method can still be
     * null.
     */
    public static String getString(Cursor cursor, String column,
                                   String defaultValue) {
        int index = getColumnIndex(cursor, column);
        return index < 0 ? defaultValue : cursor.getString(index);
    }

    /**
     * Null-safe close for the cursors from query, rawQuery and print, which leave closing to the
     * caller.
     */
    protected void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
