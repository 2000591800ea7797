package com.telmelix.android.kiosk.storage.sqlite;

/**
 * Package-private holder of SQL strings. Fields of an interface are implicitly public static
 * final, and each one is assembled once from the table and column names inherited from
 * DatabaseConstants, so renaming a constant there changes the SQL here. Every create string must
 * close with " )" and its last column must carry no trailing comma. Appending a column therefore
 * means adding a comma to the line above it.
 */
interface DatabaseSQL extends DatabaseConstants {

    // Database commands

    // Drop Commands

    String CREATE_TABLE_PREFIX = "CREATE TABLE ";

    /**
     * IF EXISTS makes every DROP_TABLE_* statement a no-op when the table is absent, so the drops
     * can run against a fresh or partly created database without an error. CREATE_TABLE_PREFIX has
     * no IF NOT EXISTS, so the reverse does not hold. A create string run while its table still
     * exists throws, and the matching drop has to run first.
     */
    String DROP_TABLE_PREFIX = "DROP TABLE IF EXISTS ";

    /**
     * No table here declares REFERENCES or FOREIGN KEY, so SQLite enforces none of the links that
     * the "Foreign key" comments mention. Tables can be dropped and created in any order. Deleting
     * a parent row, such as a product, leaves its pivot, image and banner rows in place.
     */
    String DROP_TABLE_CATALOGS = DROP_TABLE_PREFIX + TABLE_CATALOGS;

    String DROP_TABLE_KIOSK_THEMES = DROP_TABLE_PREFIX + TABLE_KIOSK_THEMES;

    String DROP_TABLE_CATALOG_LANGUAGES = DROP_TABLE_PREFIX + TABLE_CATALOG_LANGUAGES;

    String DROP_TABLE_CATALOG_FILES = DROP_TABLE_PREFIX + TABLE_CATALOG_FILES;

    String DROP_TABLE_CATALOG_WEB_ASSETS = DROP_TABLE_PREFIX + TABLE_CATALOG_WEB_ASSETS;
    
    String DROP_TABLE_CATALOG_VENDORS = DROP_TABLE_PREFIX + TABLE_CATALOG_VENDORS;

    String DROP_TABLE_SCRIPTS = DROP_TABLE_PREFIX + TABLE_SCRIPTS;

    String DROP_TABLE_SCRIPT_STORAGE = DROP_TABLE_PREFIX + TABLE_SCRIPT_STORAGE;

    String DROP_TABLE_COMMANDS_QUEUE = DROP_TABLE_PREFIX + TABLE_COMMANDS_QUEUE;

    String DROP_TABLE_CLOUD_FILES = DROP_TABLE_PREFIX + TABLE_CLOUD_FILES;

    String DROP_TABLE_SCRIPT_RESPONSE = DROP_TABLE_PREFIX + TABLE_SCRIPT_RESPONSE;

    String DROP_TABLE_ORDER_PRINT_STATUS_RESPONSE = DROP_TABLE_PREFIX + TABLE_ORDER_PRINT_STATUS_RESPONSE;

    String DROP_TABLE_SCRIPT_LOG = DROP_TABLE_PREFIX + TABLE_SCRIPT_LOG;

    String DROP_TABLE_KIOSK_SCREENSAVER = DROP_TABLE_PREFIX + TABLE_KIOSK_SCREENSAVER;

    String DROP_TABLE_KIOSK_SCREENSAVER_BOX = DROP_TABLE_PREFIX + TABLE_KIOSK_SCREENSAVER_BOX;

    String DROP_TABLE_KIOSK_FLASH_BANNERS = DROP_TABLE_PREFIX + TABLE_KIOSK_FLASH_BANNERS;

    String DROP_TABLE_KIOSK_UPTIME = DROP_TABLE_PREFIX + TABLE_KIOSK_UPTIME;

    String DROP_TABLE_PRODUCTS = DROP_TABLE_PREFIX + TABLE_PRODUCTS;

    String DROP_TABLE_CATEGORIES = DROP_TABLE_PREFIX + TABLE_CATEGORIES;

    String DROP_TABLE_PRODUCTS_RECENT_INFO = DROP_TABLE_PREFIX + TABLE_PRODUCTS_RECENT_INFO;

    String DROP_TABLE_CATEGORIES_RECENT_INFO = DROP_TABLE_PREFIX + TABLE_CATEGORIES_RECENT_INFO;

    String DROP_TABLE_CATEGORY_PRODUCT_PIVOTS = DROP_TABLE_PREFIX + TABLE_CATEGORY_PRODUCT_PIVOTS;

    String DROP_TABLE_REFERENCE_CATEGORIES = DROP_TABLE_PREFIX + TABLE_REFERENCE_CATEGORIES;

    String DROP_TABLE_REFERENCE_PRODUCTS = DROP_TABLE_PREFIX + TABLE_REFERENCE_PRODUCTS;

    String DROP_TABLE_REFERENCE_GROUPS = DROP_TABLE_PREFIX + TABLE_REFERENCE_GROUPS;

    String DROP_TABLE_PRODUCT_IMAGES = DROP_TABLE_PREFIX + TABLE_PRODUCT_IMAGES;

    String DROP_TABLE_CATEGORY_BANNERS = DROP_TABLE_PREFIX + TABLE_CATEGORY_BANNERS;

    String DROP_TABLE_PRODUCT_BANNERS = DROP_TABLE_PREFIX + TABLE_PRODUCT_BANNERS;

    String DROP_TABLE_PRODUCT_CATALOG_FILE = DROP_TABLE_PREFIX + TABLE_PRODUCT_CATALOG_FILE;

    /**
     * Drops TABLE_CATEGORY_CATALOG_FILE, the same name that CREATE_TABLE_CATEGORY_CATALOG_FILE
     * creates, even though this constant's name ends in FILES.
     */
    String DROP_TABLE_CATEGORY_CATALOG_FILES = DROP_TABLE_PREFIX + TABLE_CATEGORY_CATALOG_FILE;

    String DROP_TABLE_ASSET_IMAGES = DROP_TABLE_PREFIX + TABLE_ASSET_IMAGES;

    String DROP_TABLE_CART = DROP_TABLE_PREFIX + TABLE_CART;

    String DROP_TABLE_PACKAGES = DROP_TABLE_PREFIX + TABLE_PACKAGES;

    String DROP_TABLE_PACKAGE_ARTICLES = DROP_TABLE_PREFIX + TABLE_PACKAGE_ARTICLES;

    String DROP_TABLE_SPECIFICATIONS = DROP_TABLE_PREFIX + TABLE_SPECIFICATIONS;

    String DROP_TABLE_PRODUCT_VIDEO_PIVOTS = DROP_TABLE_PREFIX + TABLE_PRODUCT_VIDEO_PIVOTS;

    String DROP_TABLE_CATEGORY_VIDEO_PIVOTS = DROP_TABLE_PREFIX + TABLE_CATEGORY_VIDEO_PIVOTS;

    String DROP_TABLE_VIDEOS = DROP_TABLE_PREFIX + TABLE_VIDEOS;

    String DROP_TABLE_RESOURCE_TYPES = DROP_TABLE_PREFIX + TABLE_RESOURCE_TYPES;

    String DROP_TABLE_RESOURCES = DROP_TABLE_PREFIX + TABLE_RESOURCES;

    String DROP_TABLE_FORMS = DROP_TABLE_PREFIX + TABLE_FORMS;

    String DROP_TABLE_FORM_PAGES = DROP_TABLE_PREFIX + TABLE_FORM_PAGES;

    String DROP_TABLE_FORM_QUESTION_TYPES = DROP_TABLE_PREFIX + TABLE_FORM_QUESTION_TYPES;

    String DROP_TABLE_FORM_PRODUCT_PIVOTS = DROP_TABLE_PREFIX + TABLE_FORM_PRODUCT_PIVOTS;

    /**
     * The table name is a string literal here and in CREATE_TABLE_PRODUCT_SCRIPT_PIVOTS, not a
     * TABLE_ constant, and both must spell it identically. If they differ, this drop, guarded by
     * IF EXISTS, matches nothing, and the later create fails because the table is still there.
     */
    String DROP_TABLE_PRODUCT_SCRIPT_PIVOTS = DROP_TABLE_PREFIX + "_product_script_pivots";

    String DROP_TABLE_FORM_QUESTIONS = DROP_TABLE_PREFIX + TABLE_FORM_QUESTIONS;

    String DROP_TABLE_FORM_RESPONSE = DROP_TABLE_PREFIX + TABLE_FORM_RESPONSE;

    String DROP_TABLE_FORM_ASSETS = DROP_TABLE_PREFIX + TABLE_FORM_ASSETS;

    String DROP_TABLE_FORM_ASSET_TYPES = DROP_TABLE_PREFIX + TABLE_FORM_ASSET_TYPES;

    String DROP_TABLE_KIOSK_FLASH_BANNER_TYPES = DROP_TABLE_PREFIX + TABLE_KIOSK_FLASH_BANNER_TYPES;

    String DROP_TABLE_KIOSK_FLOATING_BUTTONS = DROP_TABLE_PREFIX + TABLE_KIOSK_FLOATING_BUTTONS;

    String DROP_TABLE_PERMISSIONS = DROP_TABLE_PREFIX + TABLE_PERMISSIONS;

    String DROP_TABLE_MAPS = DROP_TABLE_PREFIX + TABLE_MAPS;

    String DROP_TABLE_MAP_POINTS = DROP_TABLE_PREFIX + TABLE_MAP_POINTS;

    String DROP_TABLE_MAP_TRACKS = DROP_TABLE_PREFIX + TABLE_MAP_TRACKS;

    String DROP_TABLE_MAP_CONNECTORS = DROP_TABLE_PREFIX + TABLE_MAP_CONNECTORS;

    String DROP_TABLE_MAP_CONNECTOR_TYPES = DROP_TABLE_PREFIX + TABLE_MAP_CONNECTOR_TYPES;

    String DROP_TABLE_MAP_CONNECTOR_POINTS = DROP_TABLE_PREFIX + TABLE_MAP_CONNECTOR_POINTS;

    String DROP_TABLE_MAP_FACILITIES = DROP_TABLE_PREFIX + TABLE_MAP_FACILITIES;

    String DROP_TABLE_MAP_FACILITY_POINTS = DROP_TABLE_PREFIX + TABLE_MAP_FACILITY_POINTS;

    String DROP_TABLE_STATES = DROP_TABLE_PREFIX + TABLE_STATES;

    String DROP_TABLE_COUNTRIES = DROP_TABLE_PREFIX + TABLE_COUNTRIES;

    String DROP_TABLE_CURRENCY = DROP_TABLE_PREFIX + TABLE_CURRENCY;

    // Create Commands

    String CREATE_TABLE_CATALOGS = CREATE_TABLE_PREFIX + TABLE_CATALOGS + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id
            COL_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: account:is_for_demo
            COL_IS_ACCOUNT_FOR_DEMO + " INTEGER," +
            // refer: hash_id
            COL_HASH_ID + " TEXT," +
            // refer: uid
            COL_UID + " TEXT," +
            // refer: theme
            COL_THEME + " TEXT," +
            // refer: published_at
            COL_PUBLISHED_AT + " TEXT," +
            // refer: is_enterprise
            COL_IS_ENTERPRISE + " INTEGER," +
            // refer: title
            COL_TITLE + " TEXT," +
            // refer: item_description
            COL_ITEM_DESCRIPTION + " TEXT," +
            // refer: root_category_id
            COL_ROOT_CATEGORY_ID + " INTEGER," +
            // refer: client_config:calling_hours
            COL_CALLING_HOURS + " TEXT," +
            // refer: client_config:phone
            COL_PHONE + " TEXT," +
            // refer: client_config:email
            COL_EMAIL + " TEXT," +
            // refer: client_config:social:facebook
            COL_SOCIAL_FACEBOOK + " TEXT," +
            // refer: client_config:social:twitter
            COL_SOCIAL_TWITTER + " TEXT," +
            // refer: client_config:social:google_plus
            COL_SOCIAL_GOOGLE_PLUS + " TEXT," +
            // refer: client_config:social:linkedin
            COL_SOCIAL_LINKED_IN + " TEXT," +
            // refer: client_config:social:youtube
            COL_SOCIAL_YOUTUBE + " TEXT," +
            // refer: client_config:social:pinterest
            COL_SOCIAL_PINTEREST + " TEXT," +
            // refer: client_config:social:instagram
            COL_SOCIAL_INSTAGRAM + " TEXT," +
            // refer: client_config:social:tumblr
            COL_SOCIAL_TUMBLR + " TEXT," +
            // refer: client_config:social:digg
            COL_SOCIAL_DIGG + " TEXT," +
            // refer: client_config:migration_app_id
            COL_MIGRATION_APP_ID + " TEXT," +
            // refer: _headings
            COL_HEADINGS + " TEXT," +
            // refer: logo_image:uri
            COL_LOGO_URI + " TEXT," +
            // refer: logo_image:ext
            COL_LOGO_EXT + " TEXT," +
            // refer:color_left
            COL_COLOR_LOGO_LEFT + " TEXT," +
            // refer:color_right
            COL_COLOR_LOGO_RIGHT + " TEXT," +
            // refer:color_top
            COL_COLOR_LOGO_TOP + " TEXT," +
            // refer:color_bottom
            COL_COLOR_LOGO_BOTTOM + " TEXT," +
            // Metadata is a bulk filed so save the in local
                // refer:metadata
            COL_LOGO_IMAGE_METADATA + " TEXT," +
            // refer: banner_image_uri
            COL_BANNER_URI + " TEXT," +
            // refer: banner_image_ext
            COL_BANNER_EXT + " TEXT," +
            // refer:color_left
            COL_COLOR_BANNER_LEFT + " TEXT," +
            // refer:color_right
            COL_COLOR_BANNER_RIGHT + " TEXT," +
            // refer:color_top
            COL_COLOR_BANNER_TOP + " TEXT," +
            // refer:color_bottom
            COL_COLOR_BANNER_BOTTOM + " TEXT," +
            // Metadata is a bulk filed so save the in local
                // refer:metadata
            COL_BANNER_IMAGE_METADATA + " TEXT," +
            // refer: shared_by_user:name
            COL_SHARED_BY_USER_NAME + " TEXT," +
            // refer: shared_by_user:mobile
            COL_SHARED_BY_USER_PHONE + " TEXT," +
            // refer: shared_by_user:email
            COL_SHARED_BY_USER_EMAIL + " TEXT," +
            // refer: default_logo_image:uri
            COL_DEFAULT_LOGO_URI + " TEXT," +
            // refer: default_logo_image:ext
            COL_DEFAULT_LOGO_EXT + " TEXT," +
            // refer:color_left
            COL_COLOR_DEFAULT_LOGO_LEFT + " TEXT," +
            // refer:color_right
            COL_COLOR_DEFAULT_LOGO_RIGHT + " TEXT," +
            // refer:color_top
            COL_COLOR_DEFAULT_LOGO_TOP + " TEXT," +
            // refer:color_bottom
            COL_COLOR_DEFAULT_LOGO_BOTTOM + " TEXT," +
            // Metadata is a bulk filed so save the in local
                // refer:metadata
            COL_DEFAULT_LOGO_IMAGE_METADATA + " TEXT," +
            // refer: _language_code
            COL_LANGUAGE_CODE + " TEXT," +
            // refer: _country_code
            COL_COUNTRY_CODE + " TEXT," +
            // refer: _kiosk_screen_saver_text
            COL_KIOSK_SCREEN_SAVER_TEXT + " TEXT," +
            // refer: updated_at
            COL_UPDATED_AT + " TEXT," +
            // refer: last_synced_at
            COL_LAST_SYNCED_AT + " TEXT," +
            // refer: sync_started_at
            COL_SYNC_STARTED_AT + " TEXT," +
            // refer: catalog_status
            COL_CATALOG_STATUS + " TEXT," +
            // refer: _sections_order
            COL_SECTION_ORDER + " TEXT," +
            // refer: _specification_configs
            COL_SPECIFICATION_CONFIGS + " TEXT," +
            // refer: _package_configs
            COL_PACKAGE_CONFIGS + " TEXT," +
            // refer: _image_configs
            COL_IMAGE_CONFIGS + " TEXT," +
            // refer: _map_configs
            COL_MAP_CONFIGS + " TEXT," +
            // refer: _order_business_note
            COL_ORDER_BUSINESS_NOTE + " TEXT," +
            // refer: _btn_data
            COL_BUTTON_DATA + " TEXT," +
            // refer: _web
            COL_WEB + " TEXT," +
            // refer: _config
            COL_CONFIG + " TEXT," +
            // refer: _map_qr_bg_catalog_file_id
            COL_MAP_QR_BG_CATALOG_FILE_ID + " INTEGER," +
            // refer: _font_regular_catalog_file_id
            COL_FONT_REGULAR_CATALOG_FILE_ID + " INTEGER," +
            // refer: _font_bold_catalog_file_id
            COL_FONT_BOLD_CATALOG_FILE_ID + " INTEGER," +
            // refer: _font_italic_catalog_file_id
            COL_FONT_ITALIC_CATALOG_FILE_ID + " INTEGER," +
            // refer: _font_bold_italic_catalog_file_id
            COL_FONT_BOLD_ITALIC_CATALOG_FILE_ID + " INTEGER" +
            " )";

    /**
     * Plain INTEGER PRIMARY KEY makes id an alias of the rowid. An insert that supplies an id
     * keeps it, and one that supplies an id already present fails unless a conflict strategy is
     * given. An insert without an id gets the largest id plus one, so after the row with the
     * highest id is deleted, that id can be handed out again.
     */
    String CREATE_TABLE_KIOSK_THEMES = CREATE_TABLE_PREFIX + TABLE_KIOSK_THEMES + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: title
            COL_TITLE + " TEXT," +
            // refer: _code
            COL_CODE + " TEXT," +
                // refer: _design
            COL_DESIGN + " TEXT," +
            // refer: rank
            COL_RANK + " INTEGER" +
            " )";

    /**
     * catalog_id is NOT NULL. The "Foreign key" comment has no REFERENCES clause behind it, so the
     * catalog row need not exist.
     */
    String CREATE_TABLE_CATALOG_LANGUAGES = CREATE_TABLE_PREFIX + TABLE_CATALOG_LANGUAGES + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY," +
            // Foreign key created reference column "catalog_id" column
            COL_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: title
            COL_TITLE + " TEXT," +
            // refer: _enabled_at
            COL_ENABLED_AT + " TEXT," +
            // refer: _config
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * catalog_id is nullable here, unlike in the catalog languages table, so a vendor row can be
     * stored without a catalog.
     */
    String CREATE_TABLE_CATALOG_VENDORS = CREATE_TABLE_PREFIX + TABLE_CATALOG_VENDORS + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY," +
            // Foreign key created reference column "catalog_id" column
            COL_CATALOG_ID + " INTEGER," +
                // refer: _hash_key
            COL_HASH_KEY + " TEXT," +
            // refer: rank
            COL_RANK + " INTEGER," +
            // refer: title
            COL_TITLE + " TEXT," +
                // refer: _description
            COL_DESCRIPTION + " TEXT," +
            // refer: _config
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * Plain INTEGER PRIMARY KEY. _is_online and _is_available_for_kiosk are INTEGER flags because
     * SQLite has no boolean type.
     */
    String CREATE_TABLE_SCRIPTS = CREATE_TABLE_PREFIX + TABLE_SCRIPTS + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY," +
                // refer: published_at
            COL_PUBLISHED_AT + " TEXT," +
            // refer: _catalog
            COL_CATALOG_ID + " INTEGER," +
            // refer: rank
            COL_RANK + " INTEGER," +
            // refer: title
            COL_TITLE + " TEXT," +
            // refer: _code
            COL_CODE + " TEXT," +
            // refer: _is_online
            COL_IS_ONLINE + " INTEGER," +
            // refer: _is_available_for_kiosk
            COL_IS_AVAILABLE_FOR_KISOK + " INTEGER," +
            // refer: _hash_key
            COL_HASH_KEY + " TEXT," +
            // refer: slug
            COL_SLUG + " TEXT," +
                // refer: _config
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * No UNIQUE constraint covers script_id and _key, so the schema allows one key to be stored
     * more than once for the same script. catalog_id is NOT NULL.
     */
    String CREATE_TABLE_SCRIPT_STORAGE = CREATE_TABLE_PREFIX + TABLE_SCRIPT_STORAGE + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY," +
            // Foreign key created reference column "catalog_id" column
            COL_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: script_id
            COL_SCRIPT_ID + " INTEGER," +
            // refer: _key
            COL_KEY + " TEXT," +
            // refer: _value
            COL_VALUE + " TEXT" +
            " )";

    /**
     * Has no catalog_id column, unlike most tables here. An inserted command without an id gets
     * the largest existing id plus one.
     */
    String CREATE_TABLE_COMMAND_QUEUE = CREATE_TABLE_PREFIX + TABLE_COMMANDS_QUEUE + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: _command
            COL_COMMAND + " TEXT," +
            // refer: _status
            COL_STATUS + " TEXT," +
            // refer: _config
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * size is TEXT here but INTEGER in the web asset, image, banner and video tables. With TEXT
     * affinity a number written to it is stored as text, so ORDER BY or MAX on it compares
     * strings: "1200" sorts before "900".
     */
    String CREATE_TABLE_CATALOG_FILES = CREATE_TABLE_PREFIX + TABLE_CATALOG_FILES + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: web_map_catalog_id
            COL_CATALOG_ID + " INTEGER," +
                // refer: published_at
            COL_PUBLISHED_AT + " TEXT," +
                // refer: _hash_key
            COL_HASH_KEY + " TEXT," +
                // refer: title
            COL_TITLE + " TEXT," +
                // refer: uri
            COL_URI + " TEXT," +
                // refer: ext
            COL_EXT + " TEXT," +
                // refer: _type
            COL_TYPE + " TEXT," +
                // refer: checksum_sha256
            COL_CHECKSUM_SHA + " TEXT," +
            // refer: size
            COL_SIZE + " TEXT," +
                // refer: _metadata
            COL_METADATA + " TEXT," +
            // refer: _properties
            COL_PROPERTIES + " TEXT," +
                // refer: slug
            COL_SLUG + " TEXT," +
                // refer: _config
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * size is INTEGER here, unlike the TEXT size in the catalog file table, so the two compare
     * differently in ORDER BY.
     */
    String CREATE_TABLE_CATALOG_WEB_ASSETS = CREATE_TABLE_PREFIX + TABLE_CATALOG_WEB_ASSETS + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: web_map_catalog_id
            COL_CATALOG_ID + " INTEGER," +
            // refer: url
            COL_URL + " TEXT," +
                // refer: checksum_sha256
            COL_CHECKSUM_SHA + " TEXT," +
                // refer: size
            COL_SIZE + " INTEGER," +
                // refer: _enabled_at
            COL_ENABLED_AT + " TEXT," +
                // refer: _state
            COL_STATE + " TEXT," +
                // refer: _config
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * catalog_id is nullable, so a cloud file row can be stored before or without any catalog.
     */
    String CREATE_TABLE_CLOUD_FILE = CREATE_TABLE_PREFIX + TABLE_CLOUD_FILES + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY," +
            // FK refer: catalog_id
            COL_CATALOG_ID + " INTEGER," +
            // refer: _status
            COL_STATUS + " TEXT," +
                // refer: hash_id
            COL_HASH_ID + " TEXT," +
                // refer: uri
            COL_URI + " TEXT," +
                // refer: ext
            COL_EXT + " TEXT," +
                // refer: size
            COL_SIZE + " INTEGER," +
                // refer: metadata
            COL_METADATA + " TEXT," +
                // refer: _trigger_from
            COL_TRIGGER_FROM + " TEXT" +
            " )";

    /**
     * AUTOINCREMENT, so ids are generated on the device and never reused after a delete. The
     * column list is identical to CREATE_TABLE_SCRIPT_LOG, and the two tables differ only in name.
     */
    String CREATE_TABLE_SCRIPT_RESPONSE = CREATE_TABLE_PREFIX + TABLE_SCRIPT_RESPONSE + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: catalog_id
            COL_CATALOG_ID + " INTEGER," +
            // refer: _script_id
            COL_SCRIPT_ID + " INTEGER," +
            // refer: _status
            COL_STATUS + " TEXT," +
            // refer: _session
            COL_SESSION + " TEXT," +
                // refer: _group
            COL_GROUP + " TEXT," +
            // refer: _response
            COL_RESPONSE + " TEXT" +
            " )";

    /**
     * AUTOINCREMENT id. order_id has no UNIQUE constraint, so several status rows for one order
     * can exist side by side.
     */
    String CREATE_TABLE_ORDER_PRINT_STATUS_RESPONSE = CREATE_TABLE_PREFIX + TABLE_ORDER_PRINT_STATUS_RESPONSE + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: catalog_id
            COL_CATALOG_ID + " INTEGER," +
            // refer: order_id
            COL_ORDER_ID + " INTEGER," +
            // refer: _status
            COL_STATUS + " TEXT," +
            // refer: _data
            COL_DATA + " TEXT," +
                // refer: _config
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * Same columns as CREATE_TABLE_SCRIPT_RESPONSE, so a row maps from one table to the other
     * column for column. Adding a column to one without the other breaks that match.
     */
    String CREATE_TABLE_SCRIPT_LOG = CREATE_TABLE_PREFIX + TABLE_SCRIPT_LOG + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // FK CATALOGS catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: _script_id column
            COL_SCRIPT_ID + " INTEGER," +
            // refer: _status column
            COL_STATUS + " TEXT," +
            // refer: _session column
            COL_SESSION + " TEXT," +
                // refer: _group column
            COL_GROUP + " TEXT," +
                // refer: _response column
            COL_RESPONSE + " TEXT" +
            " )";

    String CREATE_TABLE_KIOSK_SCREENSAVER = CREATE_TABLE_PREFIX + TABLE_KIOSK_SCREENSAVER + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY," +
            // FK catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: _enabled_at column
            COL_ENABLED_AT + " TEXT," +
            // refer: _config column
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * A box points to its screensaver through _kiosk_screensaver_id. Deleting a screensaver leaves
     * its boxes in place, since no reference is declared.
     */
    String CREATE_TABLE_KIOSK_SCREENSAVER_BOX = CREATE_TABLE_PREFIX + TABLE_KIOSK_SCREENSAVER_BOX + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY," +
            // FK catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: product_id column
            COL_PRODUCT_ID + " INTEGER," +
            // refer: _kiosk_screensaver_id column
            COL_KIOSK_SCREENSAVER_ID + " INTEGER," +
            // refer: rank column
            COL_RANK + " INTEGER," +
            // refer: _enabled_at column
            COL_ENABLED_AT + " TEXT," +
            // refer: _config column
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * The "_size" column name is written as a literal, not a COL_ constant, so any query or
     * ContentValues key for this column must use that exact spelling. Every target column (url,
     * product, category, script, form) is nullable, and nothing in the schema requires exactly one
     * of them to be set.
     */
    String CREATE_TABLE_KIOSK_FLASH_BANNERS = CREATE_TABLE_PREFIX + TABLE_KIOSK_FLASH_BANNERS + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: _enabled_at column
            COL_ENABLED_AT + " TEXT," +
            // refer: _catalog column
            COL_CATALOG_ID + " INTEGER," +
            // refer: _kiosk_flash_banner_type_id column
            COL_KIOSK_FLASH_BANNER_TYPE_ID + " INTEGER," +
            // refer: _location column
            COL_LOCATION + " TEXT," +
            // refer: _size column
            "_size" + " INTEGER," +
            // refer: _weight column
            COL_WEIGHT + " INTEGER," +
            // refer: _text column
            COL_TEXT + " TEXT," +
            // refer: url column
            COL_URL + " TEXT," +
            // refer: product_id column
            COL_PRODUCT_ID + " INTEGER," +
            // refer: category_id column
            COL_CATEGORY_ID + " INTEGER," +
            // refer: _script_id column
            COL_SCRIPT_ID + " INTEGER," +
            // refer: _form_id column
            COL_FORM_ID + " INTEGER," +
            // refer: _data column
            COL_DATA + " TEXT," +
            // refer: rank column
            COL_RANK + " INTEGER" +
            " )";

    /**
     * AUTOINCREMENT id, so each uptime record gets a fresh id even after older rows are deleted.
     * created_at and updated_at are TEXT, and SQLite has no date type. Comparisons between them
     * are string comparisons and order correctly only when every value uses the same fixed-width
     * format.
     */
    String CREATE_TABLE_KIOSK_UPTIME = CREATE_TABLE_PREFIX + TABLE_KIOSK_UPTIME + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: created_at column
            COL_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COL_UPDATED_AT + " TEXT," +
            // refer: _config column
            COL_CONFIG + " TEXT," +
            // refer: _status column
            COL_STATUS + " TEXT," +
            // refer: message column
            COL_MESSAGE + " TEXT" +
            " )";

    /**
     * catalog_id is NOT NULL, so an insert without it fails. featured_rank is declared TEXT while
     * rank is INTEGER, so ordering by featured_rank compares strings and "10" sorts before "9".
     * _is_background is TEXT while _is_searchable is INTEGER. SQLite has no boolean type, so these
     * two flags are stored with different types.
     */
    String CREATE_TABLE_PRODUCTS = CREATE_TABLE_PREFIX + TABLE_PRODUCTS + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY," +
            // Foreign key created reference column "catalog_id" column
            COL_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: _base_product id column
            COL_BASE_PRODUCT_ID + " INTEGER," +
            // refer: _catalog_language id column
            COL_CATALOG_LANGUAGE_ID + " INTEGER," +
            // refer: collection_title column
            COL_TITLE + " TEXT," +
            // refer: item_description column
            COL_ITEM_DESCRIPTION + " TEXT," +
            // refer: hash_id column
            COL_HASH_ID + " TEXT," +
            // refer: rank column
            COL_RANK + " INTEGER," +
            // refer: theme column
            COL_THEME + " TEXT," +
            // refer: video_link column
            COL_VIDEO_LINK + " TEXT," +
            // refer: headings column
            COL_HEADINGS + " TEXT," +
            // refer: logo_image_uri column
            COL_LOGO_URI + " TEXT," +
            // refer: logo_image_ext column
            COL_LOGO_EXT + " TEXT," +
            // refer:color_left
            COL_COLOR_LOGO_LEFT + " TEXT," +
            // refer:color_right
            COL_COLOR_LOGO_RIGHT + " TEXT," +
            // refer:color_top
            COL_COLOR_LOGO_TOP + " TEXT," +
            // refer:color_bottom
            COL_COLOR_LOGO_BOTTOM + " TEXT," +
            // Metadata is a bulk filed so save the in local
            // refer:metadata
            COL_LOGO_IMAGE_METADATA + " TEXT," +
            // refer: default_logo_image_uri column
            COL_DEFAULT_LOGO_URI + " TEXT," +
            // refer: default_logo_image_ext column
            COL_DEFAULT_LOGO_EXT + " TEXT," +
            // refer:color_left
            COL_COLOR_DEFAULT_LOGO_LEFT + " TEXT," +
            // refer:color_right
            COL_COLOR_DEFAULT_LOGO_RIGHT + " TEXT," +
            // refer:color_top
            COL_COLOR_DEFAULT_LOGO_TOP + " TEXT," +
            // refer:color_bottom
            COL_COLOR_DEFAULT_LOGO_BOTTOM + " TEXT," +
            // Metadata is a bulk filed so save the in local
            // refer:metadata
            COL_DEFAULT_LOGO_IMAGE_METADATA + " TEXT," +
            // refer: updated_at column
            COL_UPDATED_AT + " TEXT," +
            // refer: created_at column
            COL_CREATED_AT + " TEXT," +
            // refer: featured_rank column
            COL_FEATURED_RANK + " TEXT," +
            // refer: _map_point_id column
            COL_MAP_POINT_ID + " INTEGER," +
            // refer: _map_facility_id column
            COL_MAP_FACILITY_ID + " INTEGER," +
            // refer: _product_mode column
            COL_PRODUCT_MODE + " TEXT," +
            // refer: _search_keywords column
            COL_SEARCH_KEYWORDS + " TEXT," +
            // refer: _data_sets column
            COL_DATA_SETS + " TEXT," +
            // refer: _is_searchable column
            COL_IS_SEARCHABLE + " INTEGER," +
            // refer: _is_background column
            COL_IS_BACKGROUND + " TEXT," +
            // refer: _favicon column
            COL_FAVICON + " TEXT," +
            // refer: _floating_button_logo column
            COL_FLOATING_BUTTON_LOGO + " TEXT," +
            // refer: _flipbook_file_id column
            COL_FLIPBOOK_FILE_ID + " INTEGER," +
            // refer: _catalog_vendor_id column
            COL_CATALOG_VENDOR_ID + " INTEGER," +
            // refer: _config column
            COL_CONFIG + " TEXT" +
            " )";

    /*
    This is a virtual table for recent related operations
     */
    String CREATE_TABLE_PRODUCTS_RECENT_INFO = CREATE_TABLE_PREFIX + TABLE_PRODUCTS_RECENT_INFO + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: recent_view column
            COL_RECENT_VIEW + " TEXT," +
            // refer: favourite column
            COL_FAVOURITE + " TEXT," +
            // refer: recent_share column
            COL_RECENT_SHARED + " TEXT," +
            // refer: order_items column
            COL_ORDER_CART + " TEXT," +
            // refer: enquired_items column
            COL_ENQUIRED_PRODUCTS + " TEXT" +
            " )";

    /*
    This is a virtual table for recent related operations
     */
    String CREATE_TABLE_CATEGORIES_RECENT_INFO = CREATE_TABLE_PREFIX + TABLE_CATEGORIES_RECENT_INFO + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: recent_view column
            COL_RECENT_VIEW + " TEXT," +
            // refer: favourite column
            COL_FAVOURITE + " TEXT," +
            // refer: recent_share column
            COL_RECENT_SHARED + " TEXT," +
            // refer: enquired_items column
            COL_ENQUIRED_PRODUCTS + " TEXT" +
            " )";

    /**
     * parent_category_id is nullable and not a declared reference, so the schema sees a root
     * category and one whose parent was deleted the same way. _is_background is TEXT while
     * _is_searchable is INTEGER.
     */
    String CREATE_TABLE_CATEGORIES = CREATE_TABLE_PREFIX + TABLE_CATEGORIES + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: parent_category_id column
            COL_PARENT_CATEGORY_ID + " INTEGER," +
            // refer: _base_category id column
            COL_BASE_CATEGORY_ID + " INTEGER," +
            // refer: _catalog_language id column
            COL_CATALOG_LANGUAGE_ID + " INTEGER," +
            // refer: collection_title column
            COL_TITLE + " TEXT," +
            // refer: item_description column
            COL_ITEM_DESCRIPTION + " TEXT," +
            // refer: hash_id column
            COL_HASH_ID + " TEXT," +
            // refer: rank column
            COL_RANK + " INTEGER," +
            // refer: theme column
            COL_THEME + " TEXT," +
            // refer: headings column
            COL_HEADINGS + " TEXT," +
            // refer: video_link column
            COL_VIDEO_LINK + " TEXT," +
            // refer: logo_image_uri column
            COL_LOGO_URI + " TEXT," +
            // refer: logo_image_ext column
            COL_LOGO_EXT + " TEXT," +
            // refer:color_left
            COL_COLOR_LOGO_LEFT + " TEXT," +
            // refer:color_right
            COL_COLOR_LOGO_RIGHT + " TEXT," +
            // refer:color_top
            COL_COLOR_LOGO_TOP + " TEXT," +
            // refer:color_bottom
            COL_COLOR_LOGO_BOTTOM + " TEXT," +
            // Metadata is a bulk filed so save the in local
            // refer:metadata
            COL_LOGO_IMAGE_METADATA + " TEXT," +
            // refer: default_logo_image_uri column
            COL_DEFAULT_LOGO_URI + " TEXT," +
            // refer: default_logo_image_ext column
            COL_DEFAULT_LOGO_EXT + " TEXT," +
            // refer: default_logo_image:color_left
            COL_COLOR_DEFAULT_LOGO_LEFT + " TEXT," +
            // refer: default_logo_image:color_right
            COL_COLOR_DEFAULT_LOGO_RIGHT + " TEXT," +
            // refer: default_logo_image:color_top
            COL_COLOR_DEFAULT_LOGO_TOP + " TEXT," +
            // refer: default_logo_image:color_bottom
            COL_COLOR_DEFAULT_LOGO_BOTTOM + " TEXT," +
            // Metadata is a bulk filed so save the in local e.g. caption & Title
            // refer:default_logo_metadata_info
            COL_DEFAULT_LOGO_IMAGE_METADATA + " TEXT," +
            // refer: hq_image_sync column
            COL_HQ_IMAGE_SYNC + " TEXT," +
            // refer: updated_at column
            COL_UPDATED_AT + " TEXT," +
            // refer: _is_searchable column
            COL_IS_SEARCHABLE + " INTEGER," +
            // refer: _is_background column
            COL_IS_BACKGROUND + " TEXT," +
            // refer: _favicon column
            COL_FAVICON + " TEXT," +
            // refer: _floating_button_logo column
            COL_FLOATING_BUTTON_LOGO + " TEXT," +
            // refer: _config column
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * The UNIQUE table constraint must stay after every column definition, so new columns go above
     * it. Inserting a second row with the same product_id and category_id fails with a constraint
     * error unless the insert names a conflict strategy. SQLite treats NULLs as distinct here, so
     * two rows with product_id 7 and a NULL category_id both go in.
     */
    String CREATE_TABLE_CATEGORY_PRODUCT_PIVOTS = CREATE_TABLE_PREFIX + TABLE_CATEGORY_PRODUCT_PIVOTS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // Foreign key catalog_id column
            COL_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: category_id column
            COL_CATEGORY_ID + " INTEGER," +
            // refer: product_id column
            COL_PRODUCT_ID + " INTEGER, " +
            // unique column
            "UNIQUE (" + COL_PRODUCT_ID + " ," + COL_CATEGORY_ID + " ) " +
            ")";

    /**
     * The column list is identical to CREATE_TABLE_REFERENCE_PRODUCTS, including product_id and
     * _reference_id, so only the table name tells the two apart. catalog_id is NOT NULL, so
     * inserts without it fail.
     */
    String CREATE_TABLE_REFERENCE_CATEGORIES = CREATE_TABLE_PREFIX + TABLE_REFERENCE_CATEGORIES + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // Foreign key catalog_id column
            COL_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: _reference_group_id : table=_reference_groups.id
            COL_REFERENCE_GROUP_ID + " INTEGER," +
            // refer: product_id : table=products.id
            COL_PRODUCT_ID + " INTEGER," +
            // refer: _reference_id : table=products.id
            COL_REFERENCE_ID + " INTEGER," +
            // refer: rank
            COL_RANK + " INTEGER" +
            " )";

    /**
     * Same columns as CREATE_TABLE_REFERENCE_CATEGORIES, so keep the two in step when adding a
     * column.
     */
    String CREATE_TABLE_REFERENCE_PRODUCTS = CREATE_TABLE_PREFIX + TABLE_REFERENCE_PRODUCTS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // Foreign key catalog_id column
            COL_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: _reference_group_id : table=_reference_groups.id
            COL_REFERENCE_GROUP_ID + " INTEGER," +
            // refer: product_id : table=products.id
            COL_PRODUCT_ID + " INTEGER," +
            // refer: _reference_id : table=products.id
            COL_REFERENCE_ID + " INTEGER," +
            // refer: rank
            COL_RANK + " INTEGER" +
            " )";

    /**
     * catalog_id is nullable here, while both reference tables that point to groups require it.
     */
    String CREATE_TABLE_REFERENCE_GROUPS = CREATE_TABLE_PREFIX + TABLE_REFERENCE_GROUPS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // Foreign key catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: title
            COL_TITLE + " TEXT," +
            // refer: _config
            COL_CONFIG + " TEXT," +
            // refer: rank
            COL_RANK + " INTEGER" +
            " )";

    /**
     * owner_id is nullable, unlike catalog_id, so an image row can exist without an owner. Product
     * images, category banners and product banners share one column set, except title, which only
     * this table has.
     */
    String CREATE_TABLE_PRODUCT_IMAGES = CREATE_TABLE_PREFIX + TABLE_PRODUCT_IMAGES + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // catalog_id NOT NULL
            COL_CATALOG_ID + " INTEGER NOT NULL," +
            // owner_id column
            COL_OWNER_ID + " INTEGER," +
            // refer: Image Title
            COL_TITLE + " TEXT," +
            // refer: uri
            COL_URI + " TEXT," +
            // refer: ext
            COL_EXT + " TEXT," +
            // refer:color_left
            COL_COLOR_LEFT + " TEXT," +
            // refer:color_right
            COL_COLOR_RIGHT + " TEXT," +
            // refer:color_top
            COL_COLOR_TOP + " TEXT," +
            // refer:color_bottom
            COL_COLOR_BOTTOM + " TEXT," +
            // refer:original_file_name
            COL_ORIGINAL_FILE_NAME + " TEXT," +
            // refer:checksum_sha256
            COL_CHECKSUM_SHA + " TEXT," +
            // refer: _metadata
            COL_METADATA + " TEXT," +
            // Byte
            COL_SIZE + " INTEGER," +
            // refer: rank
            COL_RANK + " INTEGER" +
            " )";

    /**
     * Same columns as CREATE_TABLE_PRODUCT_BANNERS. Neither has the title column of the product
     * image table.
     */
    String CREATE_TABLE_CATEGORY_BANNERS = CREATE_TABLE_PREFIX + TABLE_CATEGORY_BANNERS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // catalog_id NOT NULL
            COL_CATALOG_ID + " INTEGER NOT NULL," +
            // owner_id column
            COL_OWNER_ID + " INTEGER," +
            // refer: uri
            COL_URI + " TEXT," +
            // refer: ext
            COL_EXT + " TEXT," +
            // refer:color_left
            COL_COLOR_LEFT + " TEXT," +
            // refer:color_right
            COL_COLOR_RIGHT + " TEXT," +
            // refer:color_top
            COL_COLOR_TOP + " TEXT," +
            // refer:color_bottom
            COL_COLOR_BOTTOM + " TEXT," +
            // refer:original_file_name
            COL_ORIGINAL_FILE_NAME + " TEXT," +
            // refer:checksum_sha256
            COL_CHECKSUM_SHA + " TEXT," +
            // refer: _metadata
            COL_METADATA + " TEXT," +
            // Byte
            COL_SIZE + " INTEGER," +
            // refer: rank
            COL_RANK + " INTEGER" +
            " )";

    /**
     * size is INTEGER here, so byte counts compare numerically, unlike the TEXT size in the
     * catalog file table.
     */
    String CREATE_TABLE_PRODUCT_BANNERS = CREATE_TABLE_PREFIX + TABLE_PRODUCT_BANNERS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // catalog_id NOT NULL
            COL_CATALOG_ID + " INTEGER NOT NULL," +
            // owner_id column
            COL_OWNER_ID + " INTEGER," +
            // refer: uri
            COL_URI + " TEXT," +
            // refer: ext
            COL_EXT + " TEXT," +
            // refer:color_left
            COL_COLOR_LEFT + " TEXT," +
            // refer:color_right
            COL_COLOR_RIGHT + " TEXT," +
            // refer:color_top
            COL_COLOR_TOP + " TEXT," +
            // refer:color_bottom
            COL_COLOR_BOTTOM + " TEXT," +
            // refer:original_file_name
            COL_ORIGINAL_FILE_NAME + " TEXT," +
            // refer:checksum_sha256
            COL_CHECKSUM_SHA + " TEXT," +
            // refer: _metadata
            COL_METADATA + " TEXT," +
            // refer: _byte
            COL_SIZE + " INTEGER," +
            // refer: rank
            COL_RANK + " INTEGER" +
            " )";

    /**
     * No UNIQUE constraint covers product_id and _catalog_file_id, so the same file can be linked
     * to one product twice. _is_enable is INTEGER because SQLite has no boolean type.
     */
    String CREATE_TABLE_PRODUCT_CATALOG_FILE = CREATE_TABLE_PREFIX + TABLE_PRODUCT_CATALOG_FILE + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // Foreign key catalog_id column
            COL_CATALOG_ID + " INTEGER NOT NULL," +
            // Foreign key product_id column
            COL_PRODUCT_ID + " INTEGER," +
            // Foreign key _catalog_file_id column
            COL_CATALOG_FILE_ID  + " INTEGER," +
            // refer: rank column
            COL_RANK + " INTEGER," +
            // _is_enable column
            COL_IS_ENABLE + " INTEGER," +
            // refer: _config column
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * Mirrors CREATE_TABLE_PRODUCT_CATALOG_FILE, with category_id in place of product_id. Keep the
     * two column lists in step.
     */
    String CREATE_TABLE_CATEGORY_CATALOG_FILE = CREATE_TABLE_PREFIX + TABLE_CATEGORY_CATALOG_FILE + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // Foreign key catalog_id column
            COL_CATALOG_ID + " INTEGER NOT NULL," +
            // Foreign key category_id column(category_id)
            COL_CATEGORY_ID+ " INTEGER," +
            // Foreign key _catalog_file_id column
            COL_CATALOG_FILE_ID  + " INTEGER," +
            // refer: rank column
            COL_RANK + " INTEGER," +
            // _is_enable column
            COL_IS_ENABLE + " INTEGER," +
            // refer: _config column
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * catalog_id is NOT NULL, so an asset image cannot be stored without a catalog. size is
     * INTEGER.
     */
    String CREATE_TABLE_ASSET_IMAGES = CREATE_TABLE_PREFIX + TABLE_ASSET_IMAGES + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: created_at column
            COL_CREATED_AT + " TEXT," +
            // refer: creator_user_id column
            COL_CREATOR_USER_ID + " INTEGER," +
            // refer: _catalog_asset_image_type_id column
            COL_CATALOG_ASSET_IMAGE_TYPE_ID + " INTEGER," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: uri column
            COL_URI + " TEXT," +
            // refer: ext column
            COL_EXT + " TEXT," +
            // refer:color_left column
            COL_COLOR_LEFT + " TEXT," +
            // refer:color_right column
            COL_COLOR_RIGHT + " TEXT," +
            // refer:color_top column
            COL_COLOR_TOP + " TEXT," +
            // refer:color_bottom column
            COL_COLOR_BOTTOM + " TEXT," +
            // refer:original_file_name column
            COL_ORIGINAL_FILE_NAME + " TEXT," +
            // refer:checksum_sha256 column
            COL_CHECKSUM_SHA + " TEXT," +
            // refer: metadata column
            COL_METADATA + " TEXT," +
            // refer: data column
            COL_DATA + " TEXT," +
            // refer: _byte column
            COL_SIZE + " INTEGER," +
            // refer: rank column
            COL_RANK + " INTEGER," +
            // refer: slug column
            COL_SLUG + " TEXT" +
            " )";

    /**
     * AUTOINCREMENT means ids are assigned on the device and never reused. With rows 1 to 5,
     * deleting row 5 and inserting again gives id 6, where a plain INTEGER PRIMARY KEY would hand
     * out 5 again. SQLite keeps this high-water mark in the sqlite_sequence table. Price is REAL,
     * a binary double, so 0.1 + 0.2 comes back as 0.30000000000000004, and quantity times price
     * can carry the same rounding.
     */
    String CREATE_TABLE_CART = CREATE_TABLE_PREFIX + TABLE_CART + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: _catalog_language_id column
            COL_CATALOG_LANGUAGE_ID + " INTEGER," +
            // refer: package_id column
            COL_PACKAGE_ID + " INTEGER," +
            // refer: product_id column
            COL_PRODUCT_ID + " INTEGER," +
            // refer: _base_product_id column
            COL_BASE_PRODUCT_ID + " INTEGER," +
            // refer: quantity column
            COL_QUANTITY + " INTEGER," +
            // refer: price column
            COL_PRICE + " REAL," +
            // refer: package_title column
            COL_PACKAGE_TITLE + " TEXT," +
            // refer: catalog_vendor_id column
            COL_CATALOG_VENDOR_ID + " INTEGER," +
            // refer: note column
            COL_NOTE + " TEXT," +
            // refer: read_only column
            COL_READ_ONLY + " INTEGER," +
            // refer: product_title column
            COL_PRODUCT_TITLE + " TEXT" +
            " )";

    /**
     * Price is REAL, a binary double, so totals built from it can carry rounding. The derived min,
     * max and stock quantities are separate INTEGER columns, and no CHECK keeps min at or below
     * max.
     */
    String CREATE_TABLE_PACKAGES = CREATE_TABLE_PREFIX + TABLE_PACKAGES + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: _catalog_language_id from _catalog_languages
            COL_CATALOG_LANGUAGE_ID + " INTEGER," +
            // refer: product_id
            COL_PRODUCT_ID + " INTEGER," +
            // refer:  title
            COL_TITLE + " TEXT," +
            // refer:   price
            COL_PRICE + " REAL," +
            // refer:   hash_id
            COL_HASH_ID + " TEXT," +
            // refer:   rank
            COL_RANK + " INTEGER," +

            // refer:   _logo_catalog_file_id
            COL_LOGO_CATALOG_FILE_ID + " INTEGER," +

            // refer:   derived_min_quantity
            COL_DERIVED_MIN_QUANTITY + " INTEGER," +
            // refer:   derived_max_quantity
            COL_DERIVED_MAX_QUANTITY + " INTEGER," +
            // refer:   _derived_stock_quantity
            COL_DERIVED_STOCK_QUANTITY + " INTEGER," +
            // refer:   _catalog_vendor_id
            COL_CATALOG_VENDOR_ID + " INTEGER," +
            // refer: _config
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * AUTOINCREMENT id, so article rows get device-generated ids that are not reused after a
     * delete.
     */
    String CREATE_TABLE_PACKAGE_ARTICLES = CREATE_TABLE_PREFIX + TABLE_PACKAGE_ARTICLES + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: _catalog_language_id column
            COL_CATALOG_LANGUAGE_ID + " INTEGER," +
            // refer: product_id column
            COL_PRODUCT_ID + " INTEGER," +
            // refer: package_id column
            COL_PACKAGE_ID + " INTEGER," +
            // refer: _article column
            COL_ARTICLE + " TEXT" +
            " )";

    /**
     * catalog_id is NOT NULL. rank is INTEGER, so specifications order numerically.
     */
    String CREATE_TABLE_SPECIFICATIONS = CREATE_TABLE_PREFIX + TABLE_SPECIFICATIONS + " (" +
            // Primary Key "id" column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: product_id column
            COL_PRODUCT_ID + " INTEGER," +
            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: specification column
            COL_SPECIFICATION + " TEXT," +
            // refer: rank column
            COL_RANK + " INTEGER" +
            " )";

    /**
     * AUTOINCREMENT id with no UNIQUE constraint, so the same owner_id and video_id pair can be
     * stored twice. This differs from the category-product pivot table, which rejects duplicates.
     */
    String CREATE_TABLE_PRODUCT_VIDEO_PIVOTS = CREATE_TABLE_PREFIX + TABLE_PRODUCT_VIDEO_PIVOTS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // Foreign key created catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: owner_id column
            COL_OWNER_ID + " INTEGER," +
            // refer: video_id column
            COL_VIDEO_ID + " INTEGER" +
            " )";

    /**
     * Same layout as CREATE_TABLE_PRODUCT_VIDEO_PIVOTS and the same lack of uniqueness. The table
     * name alone says what kind of owner owner_id points to.
     */
    String CREATE_TABLE_CATEGORY_VIDEO_PIVOTS = CREATE_TABLE_PREFIX + TABLE_CATEGORY_VIDEO_PIVOTS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // Foreign key created catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: owner_id column
            COL_OWNER_ID + " INTEGER," +
            // refer: video_id column
            COL_VIDEO_ID + " INTEGER" +
            " )";

    /**
     * width, height and size are INTEGER, so they compare numerically. _video_state is INTEGER
     * with no CHECK on its range.
     */
    String CREATE_TABLE_VIDEOS = CREATE_TABLE_PREFIX + TABLE_VIDEOS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: created_at column
            COL_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COL_UPDATED_AT + " TEXT," +

            // refer: published_at column
            COL_PUBLISHED_AT + " TEXT," +

            // refer: hash_id column
            COL_HASH_ID + " TEXT," +
            // refer: creator_user_id column
            COL_CREATOR_USER_ID + " INTEGER," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: uri column
            COL_URI + " TEXT," +
            // refer: ext column
            COL_EXT + " TEXT," +
            // refer: _config column
            COL_CONFIG + " TEXT," +
            // refer: original_file_name column
            COL_ORIGINAL_FILE_NAME + " TEXT," +
            // refer: checksum_sha256 column
            COL_CHECKSUM_SHA + " TEXT," +
            // refer: width column
            COL_WIDTH + " INTEGER," +
            // refer: height column
            COL_HEIGHT + " INTEGER," +
            // refer: size column
            COL_SIZE + " INTEGER," +
            // refer: rank column
            COL_RANK + " INTEGER," +
            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: item_description column
            COL_ITEM_DESCRIPTION + " TEXT," +
            // refer: video_state column
            COL_VIDEO_STATE + " INTEGER" +
            " )";

    // Product Reference fields:
    String CREATE_TABLE_RESOURCE_TYPES = CREATE_TABLE_PREFIX + TABLE_RESOURCE_TYPES + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: title
            COL_TITLE + " TEXT," +
            // slug column
            COL_SLUG + " TEXT," +
            // description column
            COL_ITEM_DESCRIPTION + " TEXT," +
            // _icon column
            COL_ICON + " TEXT" +
            " )";

    /**
     * url and the separate COL_URL_* part columns are independent, and nothing in the schema keeps
     * them in agreement. An update to one has to update the others. _url_port is TEXT, so a port
     * written as 8080 is stored as the text "8080".
     */
    String CREATE_TABLE_RESOURCES = CREATE_TABLE_PREFIX + TABLE_RESOURCES + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // created_at column
            COL_CREATED_AT + " TEXT," +
            // refer:creator_user_id
            COL_CREATOR_USER_ID + " INTEGER," +
            // refer:product_id
            COL_PRODUCT_ID + " INTEGER," +
            // refer:resource_type_id
            COL_RESOURCE_TYPE_ID + " INTEGER," +
            // refer: _is_available_for_kiosk
            COL_IS_AVAILABLE_FOR_KISOK + " INTEGER," +
            // refer: _is_printable
            COL_IS_PRINTABLE + " INTEGER," +
            // _config column
            COL_CONFIG + " TEXT," +
            // refer: hash_id column
            COL_HASH_ID + " TEXT," +
            // refer: _is_url_action_external column
            COL_IS_URL_ACTION_EXTERNAL + " INTEGER," +
            // refer: rank column
            COL_RANK + " INTEGER," +
            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: url column
            COL_URL + " TEXT," +
            // scheme column
            COL_URL_SCHEME + " TEXT," +
            // user column
            COL_URL_USER + " TEXT," +
            // pass column
            COL_URL_PASS + " TEXT," +
            // host column
            COL_URL_HOST + " TEXT," +
            // port column
            COL_URL_PORT + " TEXT," +
            // path column
            COL_URL_PATH + " TEXT," +
            // query column
            COL_URL_QUERY + " TEXT," +
            // fragment column
            COL_URL_FRAGMENT + " TEXT," +
            // refer: _btn_data column
            COL_BUTTON_DATA + " TEXT" +
            " )";
    
    /**
     * _version_id and _archive_id are unconstrained INTEGER columns; form pages and form questions
     * carry the same pair. _action_product_id and _action_category_id are both nullable, and the
     * schema does not require either one.
     */
    String CREATE_TABLE_FORMS = CREATE_TABLE_PREFIX + TABLE_FORMS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: rank column
            COL_RANK + " INTEGER," +
            // refer: _version_id column
            COL_VERSION_ID + " INTEGER," +
            // refer: _archive_id column
            COL_ARCHIVE_ID + " INTEGER," +
            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: item_description column
            COL_ITEM_DESCRIPTION + " TEXT," +
            // refer: _thank_you_title column
            COL_THANK_YOU_TITLE + " TEXT," +
            // refer: _thank_you_message column
            COL_THANK_YOU_MESSAGE + " TEXT," +
            // refer: _is_title_visible column
            COL_IS_TITLE_VISIBLE + " INTEGER," +
            // refer: _footer_title column
            COL_FOOTER_TITLE + " TEXT," +
            // refer: _footer_desc column
            COL_FOOTER_DESC + " TEXT," +
            // refer: _is_available_for_kiosk column
            COL_IS_AVAILABLE_FOR_KISOK + " INTEGER," +
            // refer: _button_submit column
            COL_BUTTON_SUBMIT + " TEXT," +
            // refer: _button_restart column
            COL_BUTTON_RESTART + " TEXT," +
            // refer: _action_product_id column
            COL_ACTION_PRODUCT_ID + " INTEGER," +
            // refer: _action_category_id column
            COL_ACTION_CATEGORY_ID + " INTEGER," +
            // refer: _config columns
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * Pages link to forms only by _form_id, and deleting a form leaves its pages.
     */
    String CREATE_TABLE_FORM_PAGES = CREATE_TABLE_PREFIX + TABLE_FORM_PAGES + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: _form_id column
            COL_FORM_ID + " INTEGER," +
            // refer: _version_id column
            COL_VERSION_ID + " INTEGER," +
            // refer: _archive_id column
            COL_ARCHIVE_ID + " INTEGER," +
            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: item_description column
            COL_ITEM_DESCRIPTION + " TEXT" +
            " )";

    String CREATE_TABLE_FORM_QUESTION_TYPES = CREATE_TABLE_PREFIX + TABLE_FORM_QUESTION_TYPES + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: slug column
            COL_SLUG + " TEXT" +
            " )";
    
    /**
     * AUTOINCREMENT id with no UNIQUE constraint on product_id and _form_id, so duplicate links
     * are possible.
     */
    String CREATE_TABLE_FORM_PRODUCT_PIVOTS = CREATE_TABLE_PREFIX + TABLE_FORM_PRODUCT_PIVOTS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: product_id column
            COL_PRODUCT_ID + " INTEGER," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: _form_id column
            COL_FORM_ID + " INTEGER" +
            " )";

    /**
     * Uses the same literal table name as DROP_TABLE_PRODUCT_SCRIPT_PIVOTS, so keep the two in
     * step. Unlike CREATE_TABLE_CATEGORY_PRODUCT_PIVOTS there is no UNIQUE constraint, so the same
     * product_id and _script_id pair can be stored more than once.
     */
    String CREATE_TABLE_PRODUCT_SCRIPT_PIVOTS = CREATE_TABLE_PREFIX + "_product_script_pivots" + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: product_id column
            COL_PRODUCT_ID + " INTEGER," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: _script_id column
            COL_SCRIPT_ID + " INTEGER" +
            " )";

    /**
     * A question carries both _form_id and _form_page_id, and the schema does not check that the
     * page belongs to the same form. _is_required is an INTEGER flag.
     */
    String CREATE_TABLE_FORM_QUESTIONS = CREATE_TABLE_PREFIX + TABLE_FORM_QUESTIONS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: _form_id column
            COL_FORM_ID + " INTEGER," +
            // refer: _form_page_id column
            COL_FORM_PAGE_ID + " INTEGER," +
            // refer: _version_id column
            COL_VERSION_ID + " INTEGER," +
            // refer: _archive_id column
            COL_ARCHIVE_ID  + " INTEGER," +
            // refer: _form_question_type_id column
            COL_FORM_QUESTION_TYPE_ID + " INTEGER," +
            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: item_description column
            COL_ITEM_DESCRIPTION + " TEXT," +
            // refer: _is_required column
            COL_IS_REQUIRED + " INTEGER," +
            // refer: _config column
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * AUTOINCREMENT, so responses recorded on the device get ids that are never reused after
     * deletion. _status and _response are free TEXT with no CHECK on their values.
     */
    String CREATE_TABLE_FORM_RESPONSE = CREATE_TABLE_PREFIX + TABLE_FORM_RESPONSE + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: _form_id column
            COL_FORM_ID + " INTEGER," +
            // refer: _status column
            COL_STATUS + " TEXT," +
            // refer: _response column
            COL_RESPONSE + " TEXT" +
            " )";

    /**
     * size is INTEGER. _form_asset_type_id is not checked against the asset types table.
     */
    String CREATE_TABLE_FORM_ASSETS = CREATE_TABLE_PREFIX + TABLE_FORM_ASSETS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: _form_id column
            COL_FORM_ID + " INTEGER," +
            // refer: _form_asset_type_id column
            COL_FORM_ASSET_TYPE_ID + " INTEGER," +
            // refer: uri column
            COL_URI + " TEXT," +
            // refer: ext column
            COL_EXT + " TEXT," +
            // refer: checksum_sha256 column
            COL_CHECKSUM_SHA + " TEXT," +
            // refer: _byte column
            COL_SIZE + " INTEGER," +
            // refer: rank column
            COL_RANK + " INTEGER," +
            // refer: _metadata
            COL_METADATA + " TEXT," +
            // refer: _data column
            COL_DATA + " TEXT" +
            " )";

    String CREATE_TABLE_FORM_ASSETS_TYPES = CREATE_TABLE_PREFIX + TABLE_FORM_ASSET_TYPES + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: _description
            COL_DESCRIPTION + " TEXT," +
            // refer: slug column
            COL_SLUG + " TEXT" +
            " )";
    
    String CREATE_TABLE_KIOSK_FLASH_BANNER_TYPES = CREATE_TABLE_PREFIX + TABLE_KIOSK_FLASH_BANNER_TYPES + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: slug column
            COL_SLUG + " TEXT" +
            " )";
    
    /**
     * Every target id (product, category, map, facility) is nullable, and the schema does not
     * require any of them to be set.
     */
    String CREATE_TABLE_KIOSK_FLOATING_BUTTONS = CREATE_TABLE_PREFIX + TABLE_KIOSK_FLOATING_BUTTONS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: _enabled_at column
            COL_ENABLED_AT + " TEXT," +
            // (catalog_id) column
            COL_CATALOG_ID + " INTEGER," +
            // (_product_id) column
            COL_PRODUCT_ID + " INTEGER," +
            // (_catalog_language_id) column
            COL_CATALOG_LANGUAGE_ID + " INTEGER," +
            // (open_category_id) column
            COL_CATEGORY_ID + " INTEGER," +
            // (_map_id) column
            COL_MAP_ID + " INTEGER," +
            // (_map_facility_id) column
            COL_MAP_FACILITY_ID + " INTEGER," +
            // refer: rank
            COL_RANK + " INTEGER," +
            // refer: _kiosk_floating_button_logo
            COL_KIOSK_FLOATING_BUTTON_LOGO + " TEXT," +
            // refer: _config column
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * Unlike the other lookup tables, ids here are AUTOINCREMENT and generated on the device. slug
     * has no UNIQUE constraint, so two rows can share a slug.
     */
    String CREATE_TABLE_PERMISSIONS = CREATE_TABLE_PREFIX + TABLE_PERMISSIONS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: _name column
            COL_NAME + " TEXT," +
            // refer: slug column
            COL_SLUG + " TEXT," +
            // refer: description column
            COL_ITEM_DESCRIPTION + " TEXT" +
            " )";

    /**
     * Only the 90, 180 and 270 degree layouts get their own catalog file id columns, and the
     * _map_layout_* columns carry no angle. A further angle would need a new column here and in
     * the constants. _map_normalization and _is_multi_story are INTEGER because SQLite has no
     * boolean type.
     */
    String CREATE_TABLE_MAPS = CREATE_TABLE_PREFIX + TABLE_MAPS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: created_at column
            COL_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COL_UPDATED_AT + " TEXT," +
            // refer: hash_id column
            COL_HASH_ID + " TEXT," +
            // refer: creator_user_id column
            COL_CREATOR_USER_ID + " INTEGER," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: rank column
            COL_RANK + " INTEGER," +
            // refer: _map_normalization column
            COL_MAP_NORMALIZATION + " INTEGER," +
            // refer: _is_multi_story column
            COL_IS_MULTI_STORY + " INTEGER," +
            // refer: _map_logo_uri column
            COL_MAP_LOGO_URI + " TEXT," +
            // refer: _map_logo_ext column
            COL_MAP_LOGO_EXT + " TEXT," +
            // refer: _map_logo_color_left column
            COL_MAP_LOGO_COLOR_LEFT + " TEXT," +
            // refer: _map_logo_color_right column
            COL_MAP_LOGO_COLOR_RIGHT + " TEXT," +
            // refer: _map_logo_color_top column
            COL_MAP_LOGO_COLOR_TOP + " TEXT," +
            // refer: _map_logo_color_bottom column
            COL_MAP_LOGO_COLOR_BOTTOM + " TEXT," +
            // refer:metadata
            COL_MAP_LOGO_IMAGE_METADATA + " TEXT," +
            // refer: _map_layout_uri column
            COL_MAP_LAYOUT_URI + " TEXT," +
            // refer: _map_layout_ext column
            COL_MAP_LAYOUT_EXT + " TEXT," +
            // refer: _map_layout_color_left column
            COL_MAP_LAYOUT_COLOR_LEFT + " TEXT," +
            // refer: _map_layout_color_right column
            COL_MAP_LAYOUT_COLOR_RIGHT + " TEXT," +
            // refer: _map_layout_color_top column
            COL_MAP_LAYOUT_COLOR_TOP + " TEXT," +
            // refer: _map_layout_color_bottom column
            COL_MAP_LAYOUT_COLOR_BOTTOM + " TEXT," +
            // refer:metadata
            COL_MAP_LAYOUT_IMAGE_METADATA + " TEXT," +
            // refer: _rotated_map_layout_ids column 90 deg
            COL_LAYOUT_90_CATALOG_FILE_ID + " INTEGER," +
            // refer: _rotated_map_layout_ids column 180 deg
            COL_LAYOUT_180_CATALOG_FILE_ID + " INTEGER," +
            // refer: _rotated_map_layout_ids column 270 deg
            COL_LAYOUT_270_CATALOG_FILE_ID + " INTEGER," +
            // refer: _config column
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * _map_x and _map_y have INTEGER affinity, which converts a value only when it is whole. 12.0
     * is stored as 12, while 12.5 stays a REAL in the same column.
     */
    String CREATE_TABLE_MAP_POINTS = CREATE_TABLE_PREFIX + TABLE_MAP_POINTS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: created_at column
            COL_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COL_UPDATED_AT + " TEXT," +
            // refer: hash_id column
            COL_HASH_ID + " TEXT," +
            // refer: creator_user_id column
            COL_CREATOR_USER_ID + " INTEGER," +
            // refer: _map_id column
            COL_MAP_ID + " INTEGER," +
            // refer: _map_x column
            COL_MAP_X + " INTEGER," +
            // refer: _map_y column
            COL_MAP_Y + " INTEGER," +
            // refer: _config column
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * A track joins _start_map_point_id to _end_map_point_id. Neither id is checked against the
     * map points table, and the schema does not stop both from being equal. _is_one_way is an
     * INTEGER flag.
     */
    String CREATE_TABLE_MAP_TRACKS = CREATE_TABLE_PREFIX + TABLE_MAP_TRACKS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: created_at column
            COL_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COL_UPDATED_AT + " TEXT," +
            // refer: creator_user_id column
            COL_CREATOR_USER_ID + " INTEGER," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: _start_map_point_id column
            COL_START_MAP_POINT_ID + " INTEGER," +
            // refer: _end_map_point_id column
            COL_END_MAP_POINT_ID + " INTEGER," +
            // refer: published_at column
            COL_PUBLISHED_AT + " TEXT," +
            // refer: _is_one_way column
            COL_ONE_WAY + " INTEGER," +
            // refer: rank column
            COL_RANK + " INTEGER," +
            // refer: _config column
            COL_CONFIG + " TEXT" +
            " )";

    String CREATE_TABLE_MAP_CONNECTORS = CREATE_TABLE_PREFIX + TABLE_MAP_CONNECTORS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: created_at column
            COL_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COL_UPDATED_AT + " TEXT," +
            // refer: creator_user_id column
            COL_CREATOR_USER_ID + " INTEGER," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: _map_connector_type_id column
            COL_MAP_CONNECTOR_TYPE_ID + " INTEGER," +
            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: published_at column
            COL_PUBLISHED_AT + " TEXT," +
            // refer: rank column
            COL_RANK + " INTEGER," +
            // refer: _config column
            COL_CONFIG + " TEXT" +
            " )";

    String CREATE_TABLE_MAP_CONNECTOR_TYPES = CREATE_TABLE_PREFIX + TABLE_MAP_CONNECTOR_TYPES + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: slug column
            COL_SLUG + " TEXT," +
            // refer: description column
            COL_ITEM_DESCRIPTION + " TEXT" +
            " )";

    /**
     * The two track flags are separate INTEGER columns, so a point can be marked map-to-connector,
     * connector-to-map, both or neither. The point carries both _map_connector_type_id and
     * _map_connector_id, and the schema does not check that they agree with the connector's own
     * type.
     */
    String CREATE_TABLE_MAP_CONNECTOR_POINTS = CREATE_TABLE_PREFIX + TABLE_MAP_CONNECTOR_POINTS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: created_at column
            COL_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COL_UPDATED_AT + " TEXT," +
            // refer: creator_user_id column
            COL_CREATOR_USER_ID + " INTEGER," +
            // refer: _map_connector_type_id column
            COL_MAP_CONNECTOR_TYPE_ID + " INTEGER," +
            // refer: _map_connector_id column
            COL_MAP_CONNECTOR_ID + " INTEGER," +
            // refer: _map_point_id column
            COL_MAP_POINT_ID + " INTEGER," +
            // refer: _is_map_to_connector_track column
            COL_IS_MAP_TO_CONNECTOR_TRACK + " INTEGER," +
            // refer: _is_connector_to_map_track column
            COL_IS_CONNECTOR_TO_MAP_TRACK + " INTEGER," +
            // refer: rank column
            COL_RANK + " INTEGER," +
            // refer: _config column
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * _map_facility_logo is TEXT. Facility points refer to this table only by id, so deleting a
     * facility leaves its points.
     */
    String CREATE_TABLE_MAP_FACILITIES = CREATE_TABLE_PREFIX + TABLE_MAP_FACILITIES + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: created_at column
            COL_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COL_UPDATED_AT + " TEXT," +
            // refer: creator_user_id column
            COL_CREATOR_USER_ID + " INTEGER," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: published_at column
            COL_PUBLISHED_AT + " TEXT," +
            // refer: rank column
            COL_RANK + " INTEGER," +
            // refer: _map_facility_logo column
            COL_MAP_FACILITY_LOGO + " TEXT," +
            // refer: _config column
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * Links a facility to a map point by id only. The schema does not stop the same pair from
     * appearing twice.
     */
    String CREATE_TABLE_MAP_FACILITY_POINTS = CREATE_TABLE_PREFIX + TABLE_MAP_FACILITY_POINTS + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: created_at column
            COL_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COL_UPDATED_AT + " TEXT," +
            // refer: creator_user_id column
            COL_CREATOR_USER_ID + " INTEGER," +
            // refer: _map_facility_id column
            COL_MAP_FACILITY_ID + " INTEGER," +
            // refer: _map_point_id column
            COL_MAP_POINT_ID + " INTEGER," +
            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: published_at column
            COL_PUBLISHED_AT + " TEXT," +
            // refer: rank column
            COL_RANK + " INTEGER," +
            // refer: _config column
            COL_CONFIG + " TEXT" +
            " )";

    /**
     * country_id is NOT NULL, so every state must be written with a country id. The country row
     * itself need not exist, because no reference is declared.
     */
    String CREATE_TABLE_STATES = CREATE_TABLE_PREFIX + TABLE_STATES + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY NOT NULL," +

            // refer: country_id column
            COL_COUNTRY_ID + " INTEGER NOT NULL," +

            // refer: title column
            COL_TITLE + " TEXT" +
            " )";

    /**
     * id is supplied with each row, not generated by AUTOINCREMENT. The dial code is TEXT, so a
     * leading "+" or zero is kept exactly as written; an INTEGER column would turn "+44" into 44.
     */
    String CREATE_TABLE_COUNTRIES = CREATE_TABLE_PREFIX + TABLE_COUNTRIES + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY NOT NULL," +

            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: country_codes_iso2 column
            COL_COUNTRY_CODES_ISO_2 + " TEXT," +
            // refer: country_codes_iso3 column
            COL_COUNTRY_CODES_ISO_3 + " TEXT," +
            // refer: dial_code column
            COL_DIAL_CODE + " TEXT" +
            " )";

    /**
     * preferred_rank is TEXT, so ordering by it is lexical: "10" comes before "2". There is no
     * UNIQUE constraint on currency_id, so the same currency_id can appear in several rows.
     */
    String CREATE_TABLE_CURRENCY = CREATE_TABLE_PREFIX + TABLE_CURRENCY + " (" +
            // Primary Key id column
            COL_ID + " INTEGER PRIMARY KEY," +
            // refer: currency_id column
            COL_CURRENCY_ID + " INTEGER," +
            // refer: catalog_id column
            COL_CATALOG_ID + " INTEGER," +
            // refer: title column
            COL_TITLE + " TEXT," +
            // refer: currency_code_iso column
            COL_CURRENCY_CODE_ISO + " TEXT," +
            // refer: unicodes_hex column
            COL_UNICODES_HEX + " TEXT," +
            // refer: published_at column
            COL_PUBLISHED_AT + " TEXT," +
            // refer: preferred_rank column
            COL_PREFERRED_RANK + " TEXT," +
            // refer: country_codes_iso2 column
            COL_COUNTRY_CODES_ISO_2 + " TEXT" +
            " )";
}
