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

    String DROP_TABLE_CLOUD_FILES = DROP_TABLE_PREFIX + TABLE_CLOUD_FILE;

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
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id
            COLUMN_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: account:is_for_demo
            COLUMN_IS_ACCOUNT_FOR_DEMO + " INTEGER," +
            // refer: hash_id
            COLUMN_HASH_ID + " TEXT," +
            // refer: uid
            COLUMN_UID + " TEXT," +
            // refer: theme
            COLUMN_THEME + " TEXT," +
            // refer: published_at
            COLUMN_PUBLISHED_AT + " TEXT," +
            // refer: is_enterprise
            COLUMN_IS_ENTERPRISE + " INTEGER," +
            // refer: title
            COLUMN_TITLE + " TEXT," +
            // refer: item_description
            COLUMN_ITEM_DESCRIPTION + " TEXT," +
            // refer: root_category_id
            COLUMN_ROOT_CATEGORY_ID + " INTEGER," +
            // refer: client_config:calling_hours
            COLUMN_CALLING_HOURS + " TEXT," +
            // refer: client_config:phone
            COLUMN_PHONE + " TEXT," +
            // refer: client_config:email
            COLUMN_EMAIL + " TEXT," +
            // refer: client_config:social:facebook
            COLUMN_SOCIAL_FACEBOOK + " TEXT," +
            // refer: client_config:social:twitter
            COLUMN_SOCIAL_TWITTER + " TEXT," +
            // refer: client_config:social:google_plus
            COLUMN_SOCIAL_GOOGLE_PLUS + " TEXT," +
            // refer: client_config:social:linkedin
            COLUMN_SOCIAL_LINKEDIN + " TEXT," +
            // refer: client_config:social:youtube
            COLUMN_SOCIAL_YOUTUBE + " TEXT," +
            // refer: client_config:social:pinterest
            COLUMN_SOCIAL_PINTEREST + " TEXT," +
            // refer: client_config:social:instagram
            COLUMN_SOCIAL_INSTAGRAM + " TEXT," +
            // refer: client_config:social:tumblr
            COLUMN_SOCIAL_TUMBLR + " TEXT," +
            // refer: client_config:social:digg
            COLUMN_SOCIAL_DIGG + " TEXT," +
            // refer: client_config:migration_app_id
            COLUMN_MIGRATION_APP_ID + " TEXT," +
            // refer: _headings
            COLUMN_HEADINGS + " TEXT," +
            // refer: logo_image:uri
            COLUMN_LOGO_URI + " TEXT," +
            // refer: logo_image:ext
            COLUMN_LOGO_EXT + " TEXT," +
            // refer:color_left
            COLUMN_COLOR_LOGO_LEFT + " TEXT," +
            // refer:color_right
            COLUMN_COLOR_LOGO_RIGHT + " TEXT," +
            // refer:color_top
            COLUMN_COLOR_LOGO_TOP + " TEXT," +
            // refer:color_bottom
            COLUMN_COLOR_LOGO_BOTTOM + " TEXT," +
            // Metadata is a bulk filed so save the in local
                // refer:metadata
            COLUMN_LOGO_META_DATA + " TEXT," +
            // refer: banner_image_uri
            COLUMN_BANNER_URI + " TEXT," +
            // refer: banner_image_ext
            COLUMN_BANNER_EXT + " TEXT," +
            // refer:color_left
            COLUMN_COLOR_BANNER_LEFT + " TEXT," +
            // refer:color_right
            COLUMN_COLOR_BANNER_RIGHT + " TEXT," +
            // refer:color_top
            COLUMN_COLOR_BANNER_TOP + " TEXT," +
            // refer:color_bottom
            COLUMN_COLOR_BANNER_BOTTOM + " TEXT," +
            // Metadata is a bulk filed so save the in local
                // refer:metadata
            COLUMN_BANNER_META_DATA + " TEXT," +
            // refer: shared_by_user:name
            COLUMN_SHARED_BY_USER_NAME + " TEXT," +
            // refer: shared_by_user:mobile
            COLUMN_SHARED_BY_USER_MOBILE + " TEXT," +
            // refer: shared_by_user:email
            COLUMN_SHARED_BY_USER_EMAIL + " TEXT," +
            // refer: default_logo_image:uri
            COLUMN_DEFAULT_LOGO_URI + " TEXT," +
            // refer: default_logo_image:ext
            COLUMN_DEFAULT_LOGO_EXT + " TEXT," +
            // refer:color_left
            COLUMN_COLOR_DEFAULT_LOGO_LEFT + " TEXT," +
            // refer:color_right
            COLUMN_COLOR_DEFAULT_LOGO_RIGHT + " TEXT," +
            // refer:color_top
            COLUMN_COLOR_DEFAULT_LOGO_TOP + " TEXT," +
            // refer:color_bottom
            COLUMN_COLOR_DEFAULT_LOGO_BOTTOM + " TEXT," +
            // Metadata is a bulk filed so save the in local
                // refer:metadata
            COLUMN_DEFAULT_LOGO_META_DATA + " TEXT," +
            // refer: _language_code
            COLUMN_LANGUAGE_CODE + " TEXT," +
            // refer: _country_code
            COLUMN_COUNTRY_CODE + " TEXT," +
            // refer: _kiosk_screen_saver_text
            COLUMN_KIOSK_SCREEN_SAVER_TEXT + " TEXT," +
            // refer: updated_at
            COLUMN_UPDATED_AT + " TEXT," +
            // refer: last_synced_at
            COLUMN_LAST_SYNCED_AT + " TEXT," +
            // refer: sync_started_at
            COLUMN_SYNC_STARTED_AT + " TEXT," +
            // refer: catalog_status
            COLUMN_CATALOG_STATUS + " TEXT," +
            // refer: _sections_order
            COLUMN_SECTIONS_ORDER + " TEXT," +
            // refer: _specification_configs
            COLUMN_SPECIFICATION_CONFIGS + " TEXT," +
            // refer: _package_configs
            COLUMN_PACKAGE_CONFIGS + " TEXT," +
            // refer: _image_configs
            COLUMN_IMAGE_CONFIGS + " TEXT," +
            // refer: _map_configs
            COLUMN_MAP_CONFIGS + " TEXT," +
            // refer: _order_business_note
            COLUMN_ORDER_BUSINESS_NOTE + " TEXT," +
            // refer: _btn_data
            COLUMN_RESOURCE_BUTTON_DATA + " TEXT," +
            // refer: _web
            COLUMN_WEB + " TEXT," +
            // refer: _config
            COLUMN_CONFIG + " TEXT," +
            // refer: _map_qr_bg_catalog_file_id
            COLUMN_MAP_QR_BG_CATALOG_FILE_ID + " INTEGER," +
            // refer: _font_regular_catalog_file_id
            COLUMN_FONT_REGULAR_CATALOG_FILE_ID + " INTEGER," +
            // refer: _font_bold_catalog_file_id
            COLUMN_FONT_BOLD_CATALOG_FILE_ID + " INTEGER," +
            // refer: _font_italic_catalog_file_id
            COLUMN_FONT_ITALIC_CATALOG_FILE_ID + " INTEGER," +
            // refer: _font_bold_italic_catalog_file_id
            COLUMN_FONT_BOLD_ITALIC_CATALOG_FILE_ID + " INTEGER" +
            " )";

    /**
     * Plain INTEGER PRIMARY KEY makes id an alias of the rowid. An insert that supplies an id
     * keeps it, and one that supplies an id already present fails unless a conflict strategy is
     * given. An insert without an id gets the largest id plus one, so after the row with the
     * highest id is deleted, that id can be handed out again.
     */
    String CREATE_TABLE_KIOSK_THEMES = CREATE_TABLE_PREFIX + TABLE_KIOSK_THEMES + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: title
            COLUMN_TITLE + " TEXT," +
            // refer: _code
            COLUMN_CODE + " TEXT," +
                // refer: _design
            COLUMN_DESIGN + " TEXT," +
            // refer: rank
            COLUMN_RANK + " INTEGER" +
            " )";

    /**
     * catalog_id is NOT NULL. The "Foreign key" comment has no REFERENCES clause behind it, so the
     * catalog row need not exist.
     */
    String CREATE_TABLE_CATALOG_LANGUAGES = CREATE_TABLE_PREFIX + TABLE_CATALOG_LANGUAGES + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // Foreign key created reference column "catalog_id" column
            COLUMN_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: title
            COLUMN_TITLE + " TEXT," +
            // refer: _enabled_at
            COLUMN_ENABLED_AT + " TEXT," +
            // refer: _config
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * catalog_id is nullable here, unlike in the catalog languages table, so a vendor row can be
     * stored without a catalog.
     */
    String CREATE_TABLE_CATALOG_VENDORS = CREATE_TABLE_PREFIX + TABLE_CATALOG_VENDORS + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // Foreign key created reference column "catalog_id" column
            COLUMN_CATALOG_ID + " INTEGER," +
                // refer: _hash_key
            COLUMN_HASH_KEY + " TEXT," +
            // refer: rank
            COLUMN_RANK + " INTEGER," +
            // refer: title
            COLUMN_TITLE + " TEXT," +
                // refer: _description
            COLUMN_DESCRIPTION + " TEXT," +
            // refer: _config
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * Plain INTEGER PRIMARY KEY. _is_online and _is_available_for_kiosk are INTEGER flags because
     * SQLite has no boolean type.
     */
    String CREATE_TABLE_SCRIPTS = CREATE_TABLE_PREFIX + TABLE_SCRIPTS + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
                // refer: published_at
            COLUMN_PUBLISHED_AT + " TEXT," +
            // refer: _catalog
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: rank
            COLUMN_RANK + " INTEGER," +
            // refer: title
            COLUMN_TITLE + " TEXT," +
            // refer: _code
            COLUMN_CODE + " TEXT," +
            // refer: _is_online
            COLUMN_IS_ONLINE + " INTEGER," +
            // refer: _is_available_for_kiosk
            COLUMN_IS_AVAILABLE_FOR_KIOSK + " INTEGER," +
            // refer: _hash_key
            COLUMN_HASH_KEY + " TEXT," +
            // refer: slug
            COLUMN_SLUG + " TEXT," +
                // refer: _config
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * No UNIQUE constraint covers script_id and _key, so the schema allows one key to be stored
     * more than once for the same script. catalog_id is NOT NULL.
     */
    String CREATE_TABLE_SCRIPT_STORAGE = CREATE_TABLE_PREFIX + TABLE_SCRIPT_STORAGE + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // Foreign key created reference column "catalog_id" column
            COLUMN_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: script_id
            COLUMN_SCRIPT_ID + " INTEGER," +
            // refer: _key
            COLUMN_KEY + " TEXT," +
            // refer: _value
            COLUMN_VALUE + " TEXT" +
            " )";

    /**
     * Has no catalog_id column, unlike most tables here. An inserted command without an id gets
     * the largest existing id plus one.
     */
    String CREATE_TABLE_COMMAND_QUEUE = CREATE_TABLE_PREFIX + TABLE_COMMANDS_QUEUE + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: _command
            COLUMN_COMMAND + " TEXT," +
            // refer: _status
            COLUMN_STATUS + " TEXT," +
            // refer: _config
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * size is TEXT here but INTEGER in the web asset, image, banner and video tables. With TEXT
     * affinity a number written to it is stored as text, so ORDER BY or MAX on it compares
     * strings: "1200" sorts before "900".
     */
    String CREATE_TABLE_CATALOG_FILES = CREATE_TABLE_PREFIX + TABLE_CATALOG_FILES + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: web_map_catalog_id
            COLUMN_CATALOG_ID + " INTEGER," +
                // refer: published_at
            COLUMN_PUBLISHED_AT + " TEXT," +
                // refer: _hash_key
            COLUMN_HASH_KEY + " TEXT," +
                // refer: title
            COLUMN_TITLE + " TEXT," +
                // refer: uri
            COLUMN_URI + " TEXT," +
                // refer: ext
            COLUMN_EXT + " TEXT," +
                // refer: _type
            COLUMN_TYPE + " TEXT," +
                // refer: checksum_sha256
            COLUMN_CHECKSUM_SHA256 + " TEXT," +
            // refer: size
            COLUMN_BYTE + " TEXT," +
                // refer: _metadata
            COLUMN_META_DATA + " TEXT," +
            // refer: _properties
            COLUMN_PROPERTIES + " TEXT," +
                // refer: slug
            COLUMN_SLUG + " TEXT," +
                // refer: _config
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * size is INTEGER here, unlike the TEXT size in the catalog file table, so the two compare
     * differently in ORDER BY.
     */
    String CREATE_TABLE_CATALOG_WEB_ASSETS = CREATE_TABLE_PREFIX + TABLE_CATALOG_WEB_ASSETS + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: web_map_catalog_id
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: url
            COLUMN_URL + " TEXT," +
                // refer: checksum_sha256
            COLUMN_CHECKSUM_SHA256 + " TEXT," +
                // refer: size
            COLUMN_BYTE + " INTEGER," +
                // refer: _enabled_at
            COLUMN_ENABLED_AT + " TEXT," +
                // refer: _state
            COLUMN_STATE + " TEXT," +
                // refer: _config
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * catalog_id is nullable, so a cloud file row can be stored before or without any catalog.
     */
    String CREATE_TABLE_CLOUD_FILE = CREATE_TABLE_PREFIX + TABLE_CLOUD_FILE + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // FK refer: catalog_id
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: _status
            COLUMN_STATUS + " TEXT," +
                // refer: hash_id
            COLUMN_HASH_ID + " TEXT," +
                // refer: uri
            COLUMN_URI + " TEXT," +
                // refer: ext
            COLUMN_EXT + " TEXT," +
                // refer: size
            COLUMN_BYTE + " INTEGER," +
                // refer: metadata
            COLUMN_META_DATA + " TEXT," +
                // refer: _trigger_from
            COLUMN_TRIGGER_FROM + " TEXT" +
            " )";

    /**
     * AUTOINCREMENT, so ids are generated on the device and never reused after a delete. The
     * column list is identical to CREATE_TABLE_SCRIPT_LOG, and the two tables differ only in name.
     */
    String CREATE_TABLE_SCRIPT_RESPONSE = CREATE_TABLE_PREFIX + TABLE_SCRIPT_RESPONSE + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: catalog_id
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: _script_id
            COLUMN_SCRIPT_ID + " INTEGER," +
            // refer: _status
            COLUMN_STATUS + " TEXT," +
            // refer: _session
            COLUMN_SESSION + " TEXT," +
                // refer: _group
            COLUMN_GROUP + " TEXT," +
            // refer: _response
            COLUMN_RESPONSE + " TEXT" +
            " )";

    /**
     * AUTOINCREMENT id. order_id has no UNIQUE constraint, so several status rows for one order
     * can exist side by side.
     */
    String CREATE_TABLE_ORDER_PRINT_STATUS_RESPONSE = CREATE_TABLE_PREFIX + TABLE_ORDER_PRINT_STATUS_RESPONSE + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: catalog_id
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: order_id
            COLUMN_ORDER_ID + " INTEGER," +
            // refer: _status
            COLUMN_STATUS + " TEXT," +
            // refer: _data
            COLUMN_DATA + " TEXT," +
                // refer: _config
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * Same columns as CREATE_TABLE_SCRIPT_RESPONSE, so a row maps from one table to the other
     * column for column. Adding a column to one without the other breaks that match.
     */
    String CREATE_TABLE_SCRIPT_LOG = CREATE_TABLE_PREFIX + TABLE_SCRIPT_LOG + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // FK CATALOGS catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: _script_id column
            COLUMN_SCRIPT_ID + " INTEGER," +
            // refer: _status column
            COLUMN_STATUS + " TEXT," +
            // refer: _session column
            COLUMN_SESSION + " TEXT," +
                // refer: _group column
            COLUMN_GROUP + " TEXT," +
                // refer: _response column
            COLUMN_RESPONSE + " TEXT" +
            " )";

    String CREATE_TABLE_KIOSK_SCREENSAVER = CREATE_TABLE_PREFIX + TABLE_KIOSK_SCREENSAVER + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // FK catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: _enabled_at column
            COLUMN_ENABLED_AT + " TEXT," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * A box points to its screensaver through _kiosk_screensaver_id. Deleting a screensaver leaves
     * its boxes in place, since no reference is declared.
     */
    String CREATE_TABLE_KIOSK_SCREENSAVER_BOX = CREATE_TABLE_PREFIX + TABLE_KIOSK_SCREENSAVER_BOX + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // FK catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: product_id column
            COLUMN_PRODUCT_ID + " INTEGER," +
            // refer: _kiosk_screensaver_id column
            COLUMN_KIOSK_SCREENSAVER_ID + " INTEGER," +
            // refer: rank column
            COLUMN_RANK + " INTEGER," +
            // refer: _enabled_at column
            COLUMN_ENABLED_AT + " TEXT," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * The "_size" column name is written as a literal, not a COLUMN_ constant, so any query or
     * ContentValues key for this column must use that exact spelling. Every target column (url,
     * product, category, script, form) is nullable, and nothing in the schema requires exactly one
     * of them to be set.
     */
    String CREATE_TABLE_KIOSK_FLASH_BANNERS = CREATE_TABLE_PREFIX + TABLE_KIOSK_FLASH_BANNERS + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: _enabled_at column
            COLUMN_ENABLED_AT + " TEXT," +
            // refer: _catalog column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: _kiosk_flash_banner_type_id column
            COLUMN_KIOSK_FLASH_BANNER_TYPE_ID + " INTEGER," +
            // refer: _location column
            COLUMN_LOCATION + " TEXT," +
            // refer: _size column
            "_size" + " INTEGER," +
            // refer: _weight column
            COLUMN_WEIGHT + " INTEGER," +
            // refer: _text column
            COLUMN_TEXT + " TEXT," +
            // refer: url column
            COLUMN_URL + " TEXT," +
            // refer: product_id column
            COLUMN_PRODUCT_ID + " INTEGER," +
            // refer: category_id column
            COLUMN_CATEGORY_ID + " INTEGER," +
            // refer: _script_id column
            COLUMN_SCRIPT_ID + " INTEGER," +
            // refer: _form_id column
            COLUMN_FORM_ID + " INTEGER," +
            // refer: _data column
            COLUMN_DATA + " TEXT," +
            // refer: rank column
            COLUMN_RANK + " INTEGER" +
            " )";

    /**
     * AUTOINCREMENT id, so each uptime record gets a fresh id even after older rows are deleted.
     * created_at and updated_at are TEXT, and SQLite has no date type. Comparisons between them
     * are string comparisons and order correctly only when every value uses the same fixed-width
     * format.
     */
    String CREATE_TABLE_KIOSK_UPTIME = CREATE_TABLE_PREFIX + TABLE_KIOSK_UPTIME + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: created_at column
            COLUMN_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COLUMN_UPDATED_AT + " TEXT," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT," +
            // refer: _status column
            COLUMN_STATUS + " TEXT," +
            // refer: message column
            COLUMN_MESSAGE + " TEXT" +
            " )";

    /**
     * catalog_id is NOT NULL, so an insert without it fails. featured_rank is declared TEXT while
     * rank is INTEGER, so ordering by featured_rank compares strings and "10" sorts before "9".
     * _is_background is TEXT while _is_searchable is INTEGER. SQLite has no boolean type, so these
     * two flags are stored with different types.
     */
    String CREATE_TABLE_PRODUCTS = CREATE_TABLE_PREFIX + TABLE_PRODUCTS + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // Foreign key created reference column "catalog_id" column
            COLUMN_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: _base_product id column
            COLUMN_BASE_PRODUCT_ID + " INTEGER," +
            // refer: _catalog_language id column
            COLUMN_CATALOG_LANGUAGE_ID + " INTEGER," +
            // refer: collection_title column
            COLUMN_TITLE + " TEXT," +
            // refer: item_description column
            COLUMN_ITEM_DESCRIPTION + " TEXT," +
            // refer: hash_id column
            COLUMN_HASH_ID + " TEXT," +
            // refer: rank column
            COLUMN_RANK + " INTEGER," +
            // refer: theme column
            COLUMN_THEME + " TEXT," +
            // refer: video_link column
            COLUMN_VIDEO_LINK + " TEXT," +
            // refer: headings column
            COLUMN_HEADINGS + " TEXT," +
            // refer: logo_image_uri column
            COLUMN_LOGO_URI + " TEXT," +
            // refer: logo_image_ext column
            COLUMN_LOGO_EXT + " TEXT," +
            // refer:color_left
            COLUMN_COLOR_LOGO_LEFT + " TEXT," +
            // refer:color_right
            COLUMN_COLOR_LOGO_RIGHT + " TEXT," +
            // refer:color_top
            COLUMN_COLOR_LOGO_TOP + " TEXT," +
            // refer:color_bottom
            COLUMN_COLOR_LOGO_BOTTOM + " TEXT," +
            // Metadata is a bulk filed so save the in local
            // refer:metadata
            COLUMN_LOGO_META_DATA + " TEXT," +
            // refer: default_logo_image_uri column
            COLUMN_DEFAULT_LOGO_URI + " TEXT," +
            // refer: default_logo_image_ext column
            COLUMN_DEFAULT_LOGO_EXT + " TEXT," +
            // refer:color_left
            COLUMN_COLOR_DEFAULT_LOGO_LEFT + " TEXT," +
            // refer:color_right
            COLUMN_COLOR_DEFAULT_LOGO_RIGHT + " TEXT," +
            // refer:color_top
            COLUMN_COLOR_DEFAULT_LOGO_TOP + " TEXT," +
            // refer:color_bottom
            COLUMN_COLOR_DEFAULT_LOGO_BOTTOM + " TEXT," +
            // Metadata is a bulk filed so save the in local
            // refer:metadata
            COLUMN_DEFAULT_LOGO_META_DATA + " TEXT," +
            // refer: updated_at column
            COLUMN_UPDATED_AT + " TEXT," +
            // refer: created_at column
            COLUMN_CREATED_AT + " TEXT," +
            // refer: featured_rank column
            COLUMN_FEATURED_RANK + " TEXT," +
            // refer: _map_point_id column
            COLUMN_MAP_POINT_ID + " INTEGER," +
            // refer: _map_facility_id column
            COLUMN_MAP_FACILITY_ID + " INTEGER," +
            // refer: _product_mode column
            COLUMN_PRODUCT_MODE + " TEXT," +
            // refer: _search_keywords column
            COLUMN_SEARCH_KEYWORDS + " TEXT," +
            // refer: _data_sets column
            COLUMN_DATA_SETS + " TEXT," +
            // refer: _is_searchable column
            COLUMN_IS_SEARCHABLE + " INTEGER," +
            // refer: _is_background column
            COLUMN_BACKGROUND + " TEXT," +
            // refer: _favicon column
            COLUMN_FAVICON + " TEXT," +
            // refer: _floating_button_logo column
            COLUMN_FLOATING_BUTTON_LOGO + " TEXT," +
            // refer: _flipbook_file_id column
            COLUMN_FLIPBOOK_FILE_ID + " INTEGER," +
            // refer: _catalog_vendor_id column
            COLUMN_CATALOG_VENDOR_ID + " INTEGER," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT" +
            " )";

    /*
    This is a virtual table for recent related operations
     */
    String CREATE_TABLE_PRODUCTS_RECENT_INFO = CREATE_TABLE_PREFIX + TABLE_PRODUCTS_RECENT_INFO + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: recent_view column
            COLUMN_RECENT_VIEW + " TEXT," +
            // refer: favourite column
            COLUMN_FAVOURITE + " TEXT," +
            // refer: recent_share column
            COLUMN_RECENT_SHARE + " TEXT," +
            // refer: order_items column
            COLUMN_ORDER_ITEMS + " TEXT," +
            // refer: enquired_items column
            COLUMN_ENQUIRED_ITEMS + " TEXT" +
            " )";

    /*
    This is a virtual table for recent related operations
     */
    String CREATE_TABLE_CATEGORIES_RECENT_INFO = CREATE_TABLE_PREFIX + TABLE_CATEGORIES_RECENT_INFO + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: recent_view column
            COLUMN_RECENT_VIEW + " TEXT," +
            // refer: favourite column
            COLUMN_FAVOURITE + " TEXT," +
            // refer: recent_share column
            COLUMN_RECENT_SHARE + " TEXT," +
            // refer: enquired_items column
            COLUMN_ENQUIRED_ITEMS + " TEXT" +
            " )";

    /**
     * parent_category_id is nullable and not a declared reference, so the schema sees a root
     * category and one whose parent was deleted the same way. _is_background is TEXT while
     * _is_searchable is INTEGER.
     */
    String CREATE_TABLE_CATEGORIES = CREATE_TABLE_PREFIX + TABLE_CATEGORIES + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: parent_category_id column
            COLUMN_PARENT_CATEGORY_ID + " INTEGER," +
            // refer: _base_category id column
            COLUMN_BASE_CATEGORY_ID + " INTEGER," +
            // refer: _catalog_language id column
            COLUMN_CATALOG_LANGUAGE_ID + " INTEGER," +
            // refer: collection_title column
            COLUMN_TITLE + " TEXT," +
            // refer: item_description column
            COLUMN_ITEM_DESCRIPTION + " TEXT," +
            // refer: hash_id column
            COLUMN_HASH_ID + " TEXT," +
            // refer: rank column
            COLUMN_RANK + " INTEGER," +
            // refer: theme column
            COLUMN_THEME + " TEXT," +
            // refer: headings column
            COLUMN_HEADINGS + " TEXT," +
            // refer: video_link column
            COLUMN_VIDEO_LINK + " TEXT," +
            // refer: logo_image_uri column
            COLUMN_LOGO_URI + " TEXT," +
            // refer: logo_image_ext column
            COLUMN_LOGO_EXT + " TEXT," +
            // refer:color_left
            COLUMN_COLOR_LOGO_LEFT + " TEXT," +
            // refer:color_right
            COLUMN_COLOR_LOGO_RIGHT + " TEXT," +
            // refer:color_top
            COLUMN_COLOR_LOGO_TOP + " TEXT," +
            // refer:color_bottom
            COLUMN_COLOR_LOGO_BOTTOM + " TEXT," +
            // Metadata is a bulk filed so save the in local
            // refer:metadata
            COLUMN_LOGO_META_DATA + " TEXT," +
            // refer: default_logo_image_uri column
            COLUMN_DEFAULT_LOGO_URI + " TEXT," +
            // refer: default_logo_image_ext column
            COLUMN_DEFAULT_LOGO_EXT + " TEXT," +
            // refer: default_logo_image:color_left
            COLUMN_COLOR_DEFAULT_LOGO_LEFT + " TEXT," +
            // refer: default_logo_image:color_right
            COLUMN_COLOR_DEFAULT_LOGO_RIGHT + " TEXT," +
            // refer: default_logo_image:color_top
            COLUMN_COLOR_DEFAULT_LOGO_TOP + " TEXT," +
            // refer: default_logo_image:color_bottom
            COLUMN_COLOR_DEFAULT_LOGO_BOTTOM + " TEXT," +
            // Metadata is a bulk filed so save the in local e.g. caption & Title
            // refer:default_logo_metadata_info
            COLUMN_DEFAULT_LOGO_META_DATA + " TEXT," +
            // refer: hq_image_sync column
            COLUMN_HQ_IMAGE_SYNC + " TEXT," +
            // refer: updated_at column
            COLUMN_UPDATED_AT + " TEXT," +
            // refer: _is_searchable column
            COLUMN_IS_SEARCHABLE + " INTEGER," +
            // refer: _is_background column
            COLUMN_BACKGROUND + " TEXT," +
            // refer: _favicon column
            COLUMN_FAVICON + " TEXT," +
            // refer: _floating_button_logo column
            COLUMN_FLOATING_BUTTON_LOGO + " TEXT," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * The UNIQUE table constraint must stay after every column definition, so new columns go above
     * it. Inserting a second row with the same product_id and category_id fails with a constraint
     * error unless the insert names a conflict strategy. SQLite treats NULLs as distinct here, so
     * two rows with product_id 7 and a NULL category_id both go in.
     */
    String CREATE_TABLE_CATEGORY_PRODUCT_PIVOTS = CREATE_TABLE_PREFIX + TABLE_CATEGORY_PRODUCT_PIVOTS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // Foreign key catalog_id column
            COLUMN_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: category_id column
            COLUMN_CATEGORY_ID + " INTEGER," +
            // refer: product_id column
            COLUMN_PRODUCT_ID + " INTEGER, " +
            // unique column
            "UNIQUE (" + COLUMN_PRODUCT_ID + " ," + COLUMN_CATEGORY_ID + " ) " +
            ")";

    /**
     * The column list is identical to CREATE_TABLE_REFERENCE_PRODUCTS, including product_id and
     * _reference_id, so only the table name tells the two apart. catalog_id is NOT NULL, so
     * inserts without it fail.
     */
    String CREATE_TABLE_REFERENCE_CATEGORIES = CREATE_TABLE_PREFIX + TABLE_REFERENCE_CATEGORIES + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // Foreign key catalog_id column
            COLUMN_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: _reference_group_id : table=_reference_groups.id
            COLUMN_REFERENCE_GROUP_ID + " INTEGER," +
            // refer: product_id : table=products.id
            COLUMN_PRODUCT_ID + " INTEGER," +
            // refer: _reference_id : table=products.id
            COLUMN_REFERENCE_ID + " INTEGER," +
            // refer: rank
            COLUMN_RANK + " INTEGER" +
            " )";

    /**
     * Same columns as CREATE_TABLE_REFERENCE_CATEGORIES, so keep the two in step when adding a
     * column.
     */
    String CREATE_TABLE_REFERENCE_PRODUCTS = CREATE_TABLE_PREFIX + TABLE_REFERENCE_PRODUCTS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // Foreign key catalog_id column
            COLUMN_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: _reference_group_id : table=_reference_groups.id
            COLUMN_REFERENCE_GROUP_ID + " INTEGER," +
            // refer: product_id : table=products.id
            COLUMN_PRODUCT_ID + " INTEGER," +
            // refer: _reference_id : table=products.id
            COLUMN_REFERENCE_ID + " INTEGER," +
            // refer: rank
            COLUMN_RANK + " INTEGER" +
            " )";

    /**
     * catalog_id is nullable here, while both reference tables that point to groups require it.
     */
    String CREATE_TABLE_REFERENCE_GROUPS = CREATE_TABLE_PREFIX + TABLE_REFERENCE_GROUPS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // Foreign key catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: title
            COLUMN_TITLE + " TEXT," +
            // refer: _config
            COLUMN_CONFIG + " TEXT," +
            // refer: rank
            COLUMN_RANK + " INTEGER" +
            " )";

    /**
     * owner_id is nullable, unlike catalog_id, so an image row can exist without an owner. Product
     * images, category banners and product banners share one column set, except title, which only
     * this table has.
     */
    String CREATE_TABLE_PRODUCT_IMAGES = CREATE_TABLE_PREFIX + TABLE_PRODUCT_IMAGES + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // catalog_id NOT NULL
            COLUMN_CATALOG_ID + " INTEGER NOT NULL," +
            // owner_id column
            COLUMN_OWNER_ID + " INTEGER," +
            // refer: Image Title
            COLUMN_TITLE + " TEXT," +
            // refer: uri
            COLUMN_URI + " TEXT," +
            // refer: ext
            COLUMN_EXT + " TEXT," +
            // refer:color_left
            COLUMN_COLOR_LEFT + " TEXT," +
            // refer:color_right
            COLUMN_COLOR_RIGHT + " TEXT," +
            // refer:color_top
            COLUMN_COLOR_TOP + " TEXT," +
            // refer:color_bottom
            COLUMN_COLOR_BOTTOM + " TEXT," +
            // refer:original_file_name
            COLUMN_ORIGINAL_FILE_NAME + " TEXT," +
            // refer:checksum_sha256
            COLUMN_CHECKSUM_SHA256 + " TEXT," +
            // refer: _metadata
            COLUMN_META_DATA + " TEXT," +
            // Byte
            COLUMN_BYTE + " INTEGER," +
            // refer: rank
            COLUMN_RANK + " INTEGER" +
            " )";

    /**
     * Same columns as CREATE_TABLE_PRODUCT_BANNERS. Neither has the title column of the product
     * image table.
     */
    String CREATE_TABLE_CATEGORY_BANNERS = CREATE_TABLE_PREFIX + TABLE_CATEGORY_BANNERS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // catalog_id NOT NULL
            COLUMN_CATALOG_ID + " INTEGER NOT NULL," +
            // owner_id column
            COLUMN_OWNER_ID + " INTEGER," +
            // refer: uri
            COLUMN_URI + " TEXT," +
            // refer: ext
            COLUMN_EXT + " TEXT," +
            // refer:color_left
            COLUMN_COLOR_LEFT + " TEXT," +
            // refer:color_right
            COLUMN_COLOR_RIGHT + " TEXT," +
            // refer:color_top
            COLUMN_COLOR_TOP + " TEXT," +
            // refer:color_bottom
            COLUMN_COLOR_BOTTOM + " TEXT," +
            // refer:original_file_name
            COLUMN_ORIGINAL_FILE_NAME + " TEXT," +
            // refer:checksum_sha256
            COLUMN_CHECKSUM_SHA256 + " TEXT," +
            // refer: _metadata
            COLUMN_META_DATA + " TEXT," +
            // Byte
            COLUMN_BYTE + " INTEGER," +
            // refer: rank
            COLUMN_RANK + " INTEGER" +
            " )";

    /**
     * size is INTEGER here, so byte counts compare numerically, unlike the TEXT size in the
     * catalog file table.
     */
    String CREATE_TABLE_PRODUCT_BANNERS = CREATE_TABLE_PREFIX + TABLE_PRODUCT_BANNERS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // catalog_id NOT NULL
            COLUMN_CATALOG_ID + " INTEGER NOT NULL," +
            // owner_id column
            COLUMN_OWNER_ID + " INTEGER," +
            // refer: uri
            COLUMN_URI + " TEXT," +
            // refer: ext
            COLUMN_EXT + " TEXT," +
            // refer:color_left
            COLUMN_COLOR_LEFT + " TEXT," +
            // refer:color_right
            COLUMN_COLOR_RIGHT + " TEXT," +
            // refer:color_top
            COLUMN_COLOR_TOP + " TEXT," +
            // refer:color_bottom
            COLUMN_COLOR_BOTTOM + " TEXT," +
            // refer:original_file_name
            COLUMN_ORIGINAL_FILE_NAME + " TEXT," +
            // refer:checksum_sha256
            COLUMN_CHECKSUM_SHA256 + " TEXT," +
            // refer: _metadata
            COLUMN_META_DATA + " TEXT," +
            // refer: _byte
            COLUMN_BYTE + " INTEGER," +
            // refer: rank
            COLUMN_RANK + " INTEGER" +
            " )";

    /**
     * No UNIQUE constraint covers product_id and _catalog_file_id, so the same file can be linked
     * to one product twice. _is_enable is INTEGER because SQLite has no boolean type.
     */
    String CREATE_TABLE_PRODUCT_CATALOG_FILE = CREATE_TABLE_PREFIX + TABLE_PRODUCT_CATALOG_FILE + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // Foreign key catalog_id column
            COLUMN_CATALOG_ID + " INTEGER NOT NULL," +
            // Foreign key product_id column
            COLUMN_PRODUCT_ID + " INTEGER," +
            // Foreign key _catalog_file_id column
            COLUMN_CATALOG_FILE_ID  + " INTEGER," +
            // refer: rank column
            COLUMN_RANK + " INTEGER," +
            // _is_enable column
            COLUMN_IS_ENABLE + " INTEGER," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * Mirrors CREATE_TABLE_PRODUCT_CATALOG_FILE, with category_id in place of product_id. Keep the
     * two column lists in step.
     */
    String CREATE_TABLE_CATEGORY_CATALOG_FILE = CREATE_TABLE_PREFIX + TABLE_CATEGORY_CATALOG_FILE + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // Foreign key catalog_id column
            COLUMN_CATALOG_ID + " INTEGER NOT NULL," +
            // Foreign key category_id column(category_id)
            COLUMN_CATEGORY_ID+ " INTEGER," +
            // Foreign key _catalog_file_id column
            COLUMN_CATALOG_FILE_ID  + " INTEGER," +
            // refer: rank column
            COLUMN_RANK + " INTEGER," +
            // _is_enable column
            COLUMN_IS_ENABLE + " INTEGER," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * catalog_id is NOT NULL, so an asset image cannot be stored without a catalog. size is
     * INTEGER.
     */
    String CREATE_TABLE_ASSET_IMAGES = CREATE_TABLE_PREFIX + TABLE_ASSET_IMAGES + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: created_at column
            COLUMN_CREATED_AT + " TEXT," +
            // refer: creator_user_id column
            COLUMN_CREATOR_USER_ID + " INTEGER," +
            // refer: _catalog_asset_image_type_id column
            COLUMN_CATALOG_ASSET_IMAGE_TYPE_ID + " INTEGER," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: uri column
            COLUMN_URI + " TEXT," +
            // refer: ext column
            COLUMN_EXT + " TEXT," +
            // refer:color_left column
            COLUMN_COLOR_LEFT + " TEXT," +
            // refer:color_right column
            COLUMN_COLOR_RIGHT + " TEXT," +
            // refer:color_top column
            COLUMN_COLOR_TOP + " TEXT," +
            // refer:color_bottom column
            COLUMN_COLOR_BOTTOM + " TEXT," +
            // refer:original_file_name column
            COLUMN_ORIGINAL_FILE_NAME + " TEXT," +
            // refer:checksum_sha256 column
            COLUMN_CHECKSUM_SHA256 + " TEXT," +
            // refer: metadata column
            COLUMN_META_DATA + " TEXT," +
            // refer: data column
            COLUMN_DATA + " TEXT," +
            // refer: _byte column
            COLUMN_BYTE + " INTEGER," +
            // refer: rank column
            COLUMN_RANK + " INTEGER," +
            // refer: slug column
            COLUMN_SLUG + " TEXT" +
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
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: _catalog_language_id column
            COLUMN_CATALOG_LANGUAGE_ID + " INTEGER," +
            // refer: package_id column
            COLUMN_PACKAGE_ID + " INTEGER," +
            // refer: product_id column
            COLUMN_PRODUCT_ID + " INTEGER," +
            // refer: _base_product_id column
            COLUMN_BASE_PRODUCT_ID + " INTEGER," +
            // refer: quantity column
            COLUMN_QUANTITY + " INTEGER," +
            // refer: price column
            COLUMN_PRICE + " REAL," +
            // refer: package_title column
            COLUMN_PACKAGE_TITLE + " TEXT," +
            // refer: catalog_vendor_id column
            COLUMN_CATALOG_VENDOR_ID + " INTEGER," +
            // refer: note column
            COLUMN_NOTE + " TEXT," +
            // refer: read_only column
            COLUMN_READ_ONLY + " INTEGER," +
            // refer: product_title column
            COLUMN_PRODUCT_TITLE + " TEXT" +
            " )";

    /**
     * Price is REAL, a binary double, so totals built from it can carry rounding. The derived min,
     * max and stock quantities are separate INTEGER columns, and no CHECK keeps min at or below
     * max.
     */
    String CREATE_TABLE_PACKAGES = CREATE_TABLE_PREFIX + TABLE_PACKAGES + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: _catalog_language_id from _catalog_languages
            COLUMN_CATALOG_LANGUAGE_ID + " INTEGER," +
            // refer: product_id
            COLUMN_PRODUCT_ID + " INTEGER," +
            // refer:  title
            COLUMN_TITLE + " TEXT," +
            // refer:   price
            COLUMN_PRICE + " REAL," +
            // refer:   hash_id
            COLUMN_HASH_ID + " TEXT," +
            // refer:   rank
            COLUMN_RANK + " INTEGER," +

            // refer:   _logo_catalog_file_id
            COLUMN_LOGO_CATALOG_FILE_ID + " INTEGER," +

            // refer:   derived_min_quantity
            COLUMN_DERIVED_MIN_QUANTITY + " INTEGER," +
            // refer:   derived_max_quantity
            COLUMN_DERIVED_MAX_QUANTITY + " INTEGER," +
            // refer:   _derived_stock_quantity
            COLUMN_DERIVED_STOCK_QUANTITY + " INTEGER," +
            // refer:   _catalog_vendor_id
            COLUMN_CATALOG_VENDOR_ID + " INTEGER," +
            // refer: _config
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * AUTOINCREMENT id, so article rows get device-generated ids that are not reused after a
     * delete.
     */
    String CREATE_TABLE_PACKAGE_ARTICLES = CREATE_TABLE_PREFIX + TABLE_PACKAGE_ARTICLES + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: _catalog_language_id column
            COLUMN_CATALOG_LANGUAGE_ID + " INTEGER," +
            // refer: product_id column
            COLUMN_PRODUCT_ID + " INTEGER," +
            // refer: package_id column
            COLUMN_PACKAGE_ID + " INTEGER," +
            // refer: _article column
            COLUMN_ARTICLE + " TEXT" +
            " )";

    /**
     * catalog_id is NOT NULL. rank is INTEGER, so specifications order numerically.
     */
    String CREATE_TABLE_SPECIFICATIONS = CREATE_TABLE_PREFIX + TABLE_SPECIFICATIONS + " (" +
            // Primary Key "id" column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER NOT NULL," +
            // refer: product_id column
            COLUMN_PRODUCT_ID + " INTEGER," +
            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: specification column
            COLUMN_SPECIFICATION + " TEXT," +
            // refer: rank column
            COLUMN_RANK + " INTEGER" +
            " )";

    /**
     * AUTOINCREMENT id with no UNIQUE constraint, so the same owner_id and video_id pair can be
     * stored twice. This differs from the category-product pivot table, which rejects duplicates.
     */
    String CREATE_TABLE_PRODUCT_VIDEO_PIVOTS = CREATE_TABLE_PREFIX + TABLE_PRODUCT_VIDEO_PIVOTS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // Foreign key created catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: owner_id column
            COLUMN_OWNER_ID + " INTEGER," +
            // refer: video_id column
            COLUMN_VIDEO_ID + " INTEGER" +
            " )";

    /**
     * Same layout as CREATE_TABLE_PRODUCT_VIDEO_PIVOTS and the same lack of uniqueness. The table
     * name alone says what kind of owner owner_id points to.
     */
    String CREATE_TABLE_CATEGORY_VIDEO_PIVOTS = CREATE_TABLE_PREFIX + TABLE_CATEGORY_VIDEO_PIVOTS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // Foreign key created catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: owner_id column
            COLUMN_OWNER_ID + " INTEGER," +
            // refer: video_id column
            COLUMN_VIDEO_ID + " INTEGER" +
            " )";

    /**
     * width, height and size are INTEGER, so they compare numerically. _video_state is INTEGER
     * with no CHECK on its range.
     */
    String CREATE_TABLE_VIDEOS = CREATE_TABLE_PREFIX + TABLE_VIDEOS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: created_at column
            COLUMN_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COLUMN_UPDATED_AT + " TEXT," +

            // refer: published_at column
            COLUMN_PUBLISHED_AT + " TEXT," +

            // refer: hash_id column
            COLUMN_HASH_ID + " TEXT," +
            // refer: creator_user_id column
            COLUMN_CREATOR_USER_ID + " INTEGER," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: uri column
            COLUMN_URI + " TEXT," +
            // refer: ext column
            COLUMN_EXT + " TEXT," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT," +
            // refer: original_file_name column
            COLUMN_ORIGINAL_FILE_NAME + " TEXT," +
            // refer: checksum_sha256 column
            COLUMN_CHECKSUM_SHA256 + " TEXT," +
            // refer: width column
            COLUMN_WIDTH + " INTEGER," +
            // refer: height column
            COLUMN_HEIGHT + " INTEGER," +
            // refer: size column
            COLUMN_BYTE + " INTEGER," +
            // refer: rank column
            COLUMN_RANK + " INTEGER," +
            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: item_description column
            COLUMN_ITEM_DESCRIPTION + " TEXT," +
            // refer: video_state column
            COLUMN_VIDEO_STATE + " INTEGER" +
            " )";

    // Product Reference fields:
    String CREATE_TABLE_RESOURCE_TYPES = CREATE_TABLE_PREFIX + TABLE_RESOURCE_TYPES + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: title
            COLUMN_TITLE + " TEXT," +
            // slug column
            COLUMN_SLUG + " TEXT," +
            // description column
            COLUMN_ITEM_DESCRIPTION + " TEXT," +
            // _icon column
            COLUMN_ICON + " TEXT" +
            " )";

    /**
     * url and the separate COLUMN_URL_* part columns are independent, and nothing in the schema keeps
     * them in agreement. An update to one has to update the others. _url_port is TEXT, so a port
     * written as 8080 is stored as the text "8080".
     */
    String CREATE_TABLE_RESOURCES = CREATE_TABLE_PREFIX + TABLE_RESOURCES + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // created_at column
            COLUMN_CREATED_AT + " TEXT," +
            // refer:creator_user_id
            COLUMN_CREATOR_USER_ID + " INTEGER," +
            // refer:product_id
            COLUMN_PRODUCT_ID + " INTEGER," +
            // refer:resource_type_id
            COLUMN_RESOURCE_TYPE_ID + " INTEGER," +
            // refer: _is_available_for_kiosk
            COLUMN_IS_AVAILABLE_FOR_KIOSK + " INTEGER," +
            // refer: _is_printable
            COLUMN_IS_PRINTABLE + " INTEGER," +
            // _config column
            COLUMN_CONFIG + " TEXT," +
            // refer: hash_id column
            COLUMN_HASH_ID + " TEXT," +
            // refer: _is_url_action_external column
            COLUMN_IS_URL_ACTION_EXTERNAL + " INTEGER," +
            // refer: rank column
            COLUMN_RANK + " INTEGER," +
            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: url column
            COLUMN_URL + " TEXT," +
            // scheme column
            COLUMN_URL_SCHEME + " TEXT," +
            // user column
            COLUMN_URL_USER + " TEXT," +
            // pass column
            COLUMN_URL_PASS + " TEXT," +
            // host column
            COLUMN_URL_HOST + " TEXT," +
            // port column
            COLUMN_URL_PORT + " TEXT," +
            // path column
            COLUMN_URL_PATH + " TEXT," +
            // query column
            COLUMN_URL_QUERY + " TEXT," +
            // fragment column
            COLUMN_URL_FRAGMENT + " TEXT," +
            // refer: _btn_data column
            COLUMN_RESOURCE_BUTTON_DATA + " TEXT" +
            " )";
    
    /**
     * _version_id and _archive_id are unconstrained INTEGER columns; form pages and form questions
     * carry the same pair. _action_product_id and _action_category_id are both nullable, and the
     * schema does not require either one.
     */
    String CREATE_TABLE_FORMS = CREATE_TABLE_PREFIX + TABLE_FORMS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: rank column
            COLUMN_RANK + " INTEGER," +
            // refer: _version_id column
            COLUMN_VERSION_ID + " INTEGER," +
            // refer: _archive_id column
            COLUMN_ARCHIVE_ID + " INTEGER," +
            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: item_description column
            COLUMN_ITEM_DESCRIPTION + " TEXT," +
            // refer: _thank_you_title column
            COLUMN_THANK_YOU_TITLE + " TEXT," +
            // refer: _thank_you_message column
            COLUMN_THANK_YOU_MESSAGE + " TEXT," +
            // refer: _is_title_visible column
            COLUMN_IS_TITLE_VISIBLE + " INTEGER," +
            // refer: _footer_title column
            COLUMN_FOOTER_TITLE + " TEXT," +
            // refer: _footer_desc column
            COLUMN_FOOTER_DESC + " TEXT," +
            // refer: _is_available_for_kiosk column
            COLUMN_IS_AVAILABLE_FOR_KIOSK + " INTEGER," +
            // refer: _button_submit column
            COLUMN_BUTTON_SUBMIT + " TEXT," +
            // refer: _button_restart column
            COLUMN_BUTTON_RESTART + " TEXT," +
            // refer: _action_product_id column
            COLUMN_ACTION_PRODUCT_ID + " INTEGER," +
            // refer: _action_category_id column
            COLUMN_ACTION_CATEGORY_ID + " INTEGER," +
            // refer: _config columns
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * Pages link to forms only by _form_id, and deleting a form leaves its pages.
     */
    String CREATE_TABLE_FORM_PAGES = CREATE_TABLE_PREFIX + TABLE_FORM_PAGES + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: _form_id column
            COLUMN_FORM_ID + " INTEGER," +
            // refer: _version_id column
            COLUMN_VERSION_ID + " INTEGER," +
            // refer: _archive_id column
            COLUMN_ARCHIVE_ID + " INTEGER," +
            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: item_description column
            COLUMN_ITEM_DESCRIPTION + " TEXT" +
            " )";

    String CREATE_TABLE_FORM_QUESTION_TYPES = CREATE_TABLE_PREFIX + TABLE_FORM_QUESTION_TYPES + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: slug column
            COLUMN_SLUG + " TEXT" +
            " )";
    
    /**
     * AUTOINCREMENT id with no UNIQUE constraint on product_id and _form_id, so duplicate links
     * are possible.
     */
    String CREATE_TABLE_FORM_PRODUCT_PIVOTS = CREATE_TABLE_PREFIX + TABLE_FORM_PRODUCT_PIVOTS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: product_id column
            COLUMN_PRODUCT_ID + " INTEGER," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: _form_id column
            COLUMN_FORM_ID + " INTEGER" +
            " )";

    /**
     * Uses the same literal table name as DROP_TABLE_PRODUCT_SCRIPT_PIVOTS, so keep the two in
     * step. Unlike CREATE_TABLE_CATEGORY_PRODUCT_PIVOTS there is no UNIQUE constraint, so the same
     * product_id and _script_id pair can be stored more than once.
     */
    String CREATE_TABLE_PRODUCT_SCRIPT_PIVOTS = CREATE_TABLE_PREFIX + "_product_script_pivots" + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: product_id column
            COLUMN_PRODUCT_ID + " INTEGER," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: _script_id column
            COLUMN_SCRIPT_ID + " INTEGER" +
            " )";

    /**
     * A question carries both _form_id and _form_page_id, and the schema does not check that the
     * page belongs to the same form. _is_required is an INTEGER flag.
     */
    String CREATE_TABLE_FORM_QUESTIONS = CREATE_TABLE_PREFIX + TABLE_FORM_QUESTIONS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: _form_id column
            COLUMN_FORM_ID + " INTEGER," +
            // refer: _form_page_id column
            COLUMN_FORM_PAGE_ID + " INTEGER," +
            // refer: _version_id column
            COLUMN_VERSION_ID + " INTEGER," +
            // refer: _archive_id column
            COLUMN_ARCHIVE_ID  + " INTEGER," +
            // refer: _form_question_type_id column
            COLUMN_FORM_QUESTION_TYPE_ID + " INTEGER," +
            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: item_description column
            COLUMN_ITEM_DESCRIPTION + " TEXT," +
            // refer: _is_required column
            COLUMN_IS_REQUIRED + " INTEGER," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * AUTOINCREMENT, so responses recorded on the device get ids that are never reused after
     * deletion. _status and _response are free TEXT with no CHECK on their values.
     */
    String CREATE_TABLE_FORM_RESPONSE = CREATE_TABLE_PREFIX + TABLE_FORM_RESPONSE + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: _form_id column
            COLUMN_FORM_ID + " INTEGER," +
            // refer: _status column
            COLUMN_STATUS + " TEXT," +
            // refer: _response column
            COLUMN_RESPONSE + " TEXT" +
            " )";

    /**
     * size is INTEGER. _form_asset_type_id is not checked against the asset types table.
     */
    String CREATE_TABLE_FORM_ASSETS = CREATE_TABLE_PREFIX + TABLE_FORM_ASSETS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: _form_id column
            COLUMN_FORM_ID + " INTEGER," +
            // refer: _form_asset_type_id column
            COLUMN_FORM_ASSET_TYPE_ID + " INTEGER," +
            // refer: uri column
            COLUMN_URI + " TEXT," +
            // refer: ext column
            COLUMN_EXT + " TEXT," +
            // refer: checksum_sha256 column
            COLUMN_CHECKSUM_SHA256 + " TEXT," +
            // refer: _byte column
            COLUMN_BYTE + " INTEGER," +
            // refer: rank column
            COLUMN_RANK + " INTEGER," +
            // refer: _metadata
            COLUMN_META_DATA + " TEXT," +
            // refer: _data column
            COLUMN_DATA + " TEXT" +
            " )";

    String CREATE_TABLE_FORM_ASSETS_TYPES = CREATE_TABLE_PREFIX + TABLE_FORM_ASSET_TYPES + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: _description
            COLUMN_DESCRIPTION + " TEXT," +
            // refer: slug column
            COLUMN_SLUG + " TEXT" +
            " )";
    
    String CREATE_TABLE_KIOSK_FLASH_BANNER_TYPES = CREATE_TABLE_PREFIX + TABLE_KIOSK_FLASH_BANNER_TYPES + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: slug column
            COLUMN_SLUG + " TEXT" +
            " )";
    
    /**
     * Every target id (product, category, map, facility) is nullable, and the schema does not
     * require any of them to be set.
     */
    String CREATE_TABLE_KIOSK_FLOATING_BUTTONS = CREATE_TABLE_PREFIX + TABLE_KIOSK_FLOATING_BUTTONS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: _enabled_at column
            COLUMN_ENABLED_AT + " TEXT," +
            // (catalog_id) column
            COLUMN_CATALOG_ID + " INTEGER," +
            // (_product_id) column
            COLUMN_PRODUCT_ID + " INTEGER," +
            // (_catalog_language_id) column
            COLUMN_CATALOG_LANGUAGE_ID + " INTEGER," +
            // (open_category_id) column
            COLUMN_CATEGORY_ID + " INTEGER," +
            // (_map_id) column
            COLUMN_MAP_ID + " INTEGER," +
            // (_map_facility_id) column
            COLUMN_MAP_FACILITY_ID + " INTEGER," +
            // refer: rank
            COLUMN_RANK + " INTEGER," +
            // refer: _kiosk_floating_button_logo
            COLUMN_KIOSK_FLOATING_BUTTON_LOGO + " TEXT," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * Unlike the other lookup tables, ids here are AUTOINCREMENT and generated on the device. slug
     * has no UNIQUE constraint, so two rows can share a slug.
     */
    String CREATE_TABLE_PERMISSIONS = CREATE_TABLE_PREFIX + TABLE_PERMISSIONS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: _name column
            COLUMN_NAME + " TEXT," +
            // refer: slug column
            COLUMN_SLUG + " TEXT," +
            // refer: description column
            COLUMN_ITEM_DESCRIPTION + " TEXT" +
            " )";

    /**
     * Only the 90, 180 and 270 degree layouts get their own catalog file id columns, and the
     * _map_layout_* columns carry no angle. A further angle would need a new column here and in
     * the constants. _map_normalization and _is_multi_story are INTEGER because SQLite has no
     * boolean type.
     */
    String CREATE_TABLE_MAPS = CREATE_TABLE_PREFIX + TABLE_MAPS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: created_at column
            COLUMN_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COLUMN_UPDATED_AT + " TEXT," +
            // refer: hash_id column
            COLUMN_HASH_ID + " TEXT," +
            // refer: creator_user_id column
            COLUMN_CREATOR_USER_ID + " INTEGER," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: rank column
            COLUMN_RANK + " INTEGER," +
            // refer: _map_normalization column
            COLUMN_MAP_NORMALIZATION + " INTEGER," +
            // refer: _is_multi_story column
            COLUMN_IS_MULTI_STORY + " INTEGER," +
            // refer: _map_logo_uri column
            COLUMN_MAP_LOGO_URI + " TEXT," +
            // refer: _map_logo_ext column
            COLUMN_MAP_LOGO_EXT + " TEXT," +
            // refer: _map_logo_color_left column
            COLUMN_MAP_LOGO_COLOR_LEFT + " TEXT," +
            // refer: _map_logo_color_right column
            COLUMN_MAP_LOGO_COLOR_RIGHT + " TEXT," +
            // refer: _map_logo_color_top column
            COLUMN_MAP_LOGO_COLOR_TOP + " TEXT," +
            // refer: _map_logo_color_bottom column
            COLUMN_MAP_LOGO_COLOR_BOTTOM + " TEXT," +
            // refer:metadata
            COLUMN_MAP_LOGO_METADATA + " TEXT," +
            // refer: _map_layout_uri column
            COLUMN_MAP_LAYOUT_URI + " TEXT," +
            // refer: _map_layout_ext column
            COLUMN_MAP_LAYOUT_EXT + " TEXT," +
            // refer: _map_layout_color_left column
            COLUMN_MAP_LAYOUT_COLOR_LEFT + " TEXT," +
            // refer: _map_layout_color_right column
            COLUMN_MAP_LAYOUT_COLOR_RIGHT + " TEXT," +
            // refer: _map_layout_color_top column
            COLUMN_MAP_LAYOUT_COLOR_TOP + " TEXT," +
            // refer: _map_layout_color_bottom column
            COLUMN_MAP_LAYOUT_COLOR_BOTTOM + " TEXT," +
            // refer:metadata
            COLUMN_MAP_LAYOUT_METADATA + " TEXT," +
            // refer: _rotated_map_layout_ids column 90 deg
            COLUMN_LAYOUT_90_CATALOG_FILE_ID + " INTEGER," +
            // refer: _rotated_map_layout_ids column 180 deg
            COLUMN_LAYOUT_180_CATALOG_FILE_ID + " INTEGER," +
            // refer: _rotated_map_layout_ids column 270 deg
            COLUMN_LAYOUT_270_CATALOG_FILE_ID + " INTEGER," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * _map_x and _map_y have INTEGER affinity, which converts a value only when it is whole. 12.0
     * is stored as 12, while 12.5 stays a REAL in the same column.
     */
    String CREATE_TABLE_MAP_POINTS = CREATE_TABLE_PREFIX + TABLE_MAP_POINTS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: created_at column
            COLUMN_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COLUMN_UPDATED_AT + " TEXT," +
            // refer: hash_id column
            COLUMN_HASH_ID + " TEXT," +
            // refer: creator_user_id column
            COLUMN_CREATOR_USER_ID + " INTEGER," +
            // refer: _map_id column
            COLUMN_MAP_ID + " INTEGER," +
            // refer: _map_x column
            COLUMN_MAP_X + " INTEGER," +
            // refer: _map_y column
            COLUMN_MAP_Y + " INTEGER," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * A track joins _start_map_point_id to _end_map_point_id. Neither id is checked against the
     * map points table, and the schema does not stop both from being equal. _is_one_way is an
     * INTEGER flag.
     */
    String CREATE_TABLE_MAP_TRACKS = CREATE_TABLE_PREFIX + TABLE_MAP_TRACKS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: created_at column
            COLUMN_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COLUMN_UPDATED_AT + " TEXT," +
            // refer: creator_user_id column
            COLUMN_CREATOR_USER_ID + " INTEGER," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: _start_map_point_id column
            COLUMN_START_MAP_POINT_ID + " INTEGER," +
            // refer: _end_map_point_id column
            COLUMN_END_MAP_POINT_ID + " INTEGER," +
            // refer: published_at column
            COLUMN_PUBLISHED_AT + " TEXT," +
            // refer: _is_one_way column
            COLUMN_IS_ONE_WAY + " INTEGER," +
            // refer: rank column
            COLUMN_RANK + " INTEGER," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT" +
            " )";

    String CREATE_TABLE_MAP_CONNECTORS = CREATE_TABLE_PREFIX + TABLE_MAP_CONNECTORS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: created_at column
            COLUMN_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COLUMN_UPDATED_AT + " TEXT," +
            // refer: creator_user_id column
            COLUMN_CREATOR_USER_ID + " INTEGER," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: _map_connector_type_id column
            COLUMN_MAP_CONNECTOR_TYPE_ID + " INTEGER," +
            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: published_at column
            COLUMN_PUBLISHED_AT + " TEXT," +
            // refer: rank column
            COLUMN_RANK + " INTEGER," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT" +
            " )";

    String CREATE_TABLE_MAP_CONNECTOR_TYPES = CREATE_TABLE_PREFIX + TABLE_MAP_CONNECTOR_TYPES + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: slug column
            COLUMN_SLUG + " TEXT," +
            // refer: description column
            COLUMN_ITEM_DESCRIPTION + " TEXT" +
            " )";

    /**
     * The two track flags are separate INTEGER columns, so a point can be marked map-to-connector,
     * connector-to-map, both or neither. The point carries both _map_connector_type_id and
     * _map_connector_id, and the schema does not check that they agree with the connector's own
     * type.
     */
    String CREATE_TABLE_MAP_CONNECTOR_POINTS = CREATE_TABLE_PREFIX + TABLE_MAP_CONNECTOR_POINTS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: created_at column
            COLUMN_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COLUMN_UPDATED_AT + " TEXT," +
            // refer: creator_user_id column
            COLUMN_CREATOR_USER_ID + " INTEGER," +
            // refer: _map_connector_type_id column
            COLUMN_MAP_CONNECTOR_TYPE_ID + " INTEGER," +
            // refer: _map_connector_id column
            COLUMN_MAP_CONNECTOR_ID + " INTEGER," +
            // refer: _map_point_id column
            COLUMN_MAP_POINT_ID + " INTEGER," +
            // refer: _is_map_to_connector_track column
            COLUMN_IS_MAP_TO_CONNECTOR_TRACK + " INTEGER," +
            // refer: _is_connector_to_map_track column
            COLUMN_IS_CONNECTOR_TO_MAP_TRACK + " INTEGER," +
            // refer: rank column
            COLUMN_RANK + " INTEGER," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * _map_facility_logo is TEXT. Facility points refer to this table only by id, so deleting a
     * facility leaves its points.
     */
    String CREATE_TABLE_MAP_FACILITIES = CREATE_TABLE_PREFIX + TABLE_MAP_FACILITIES + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: created_at column
            COLUMN_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COLUMN_UPDATED_AT + " TEXT," +
            // refer: creator_user_id column
            COLUMN_CREATOR_USER_ID + " INTEGER," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: published_at column
            COLUMN_PUBLISHED_AT + " TEXT," +
            // refer: rank column
            COLUMN_RANK + " INTEGER," +
            // refer: _map_facility_logo column
            COLUMN_MAP_FACILITY_LOGO + " TEXT," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * Links a facility to a map point by id only. The schema does not stop the same pair from
     * appearing twice.
     */
    String CREATE_TABLE_MAP_FACILITY_POINTS = CREATE_TABLE_PREFIX + TABLE_MAP_FACILITY_POINTS + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: created_at column
            COLUMN_CREATED_AT + " TEXT," +
            // refer: updated_at column
            COLUMN_UPDATED_AT + " TEXT," +
            // refer: creator_user_id column
            COLUMN_CREATOR_USER_ID + " INTEGER," +
            // refer: _map_facility_id column
            COLUMN_MAP_FACILITY_ID + " INTEGER," +
            // refer: _map_point_id column
            COLUMN_MAP_POINT_ID + " INTEGER," +
            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: published_at column
            COLUMN_PUBLISHED_AT + " TEXT," +
            // refer: rank column
            COLUMN_RANK + " INTEGER," +
            // refer: _config column
            COLUMN_CONFIG + " TEXT" +
            " )";

    /**
     * country_id is NOT NULL, so every state must be written with a country id. The country row
     * itself need not exist, because no reference is declared.
     */
    String CREATE_TABLE_STATES = CREATE_TABLE_PREFIX + TABLE_STATES + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY NOT NULL," +

            // refer: country_id column
            COLUMN_COUNTRY_ID + " INTEGER NOT NULL," +

            // refer: title column
            COLUMN_TITLE + " TEXT" +
            " )";

    /**
     * id is supplied with each row, not generated by AUTOINCREMENT. The dial code is TEXT, so a
     * leading "+" or zero is kept exactly as written; an INTEGER column would turn "+44" into 44.
     */
    String CREATE_TABLE_COUNTRIES = CREATE_TABLE_PREFIX + TABLE_COUNTRIES + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY NOT NULL," +

            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: country_codes_iso2 column
            COLUMN_COUNTRY_CODES_ISO2 + " TEXT," +
            // refer: country_codes_iso3 column
            COLUMN_COUNTRY_CODES_ISO3 + " TEXT," +
            // refer: dial_code column
            COLUMN_DIAL_CODE + " TEXT" +
            " )";

    /**
     * preferred_rank is TEXT, so ordering by it is lexical: "10" comes before "2". There is no
     * UNIQUE constraint on currency_id, so the same currency_id can appear in several rows.
     */
    String CREATE_TABLE_CURRENCY = CREATE_TABLE_PREFIX + TABLE_CURRENCY + " (" +
            // Primary Key id column
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            // refer: currency_id column
            COLUMN_CURRENCY_ID + " INTEGER," +
            // refer: catalog_id column
            COLUMN_CATALOG_ID + " INTEGER," +
            // refer: title column
            COLUMN_TITLE + " TEXT," +
            // refer: currency_code_iso column
            COLUMN_CURRENCY_CODE_ISO + " TEXT," +
            // refer: unicodes_hex column
            COLUMN_UNICODES_HEX + " TEXT," +
            // refer: published_at column
            COLUMN_PUBLISHED_AT + " TEXT," +
            // refer: preferred_rank column
            COLUMN_PREFERRED_RANK + " TEXT," +
            // refer: country_codes_iso2 column
            COLUMN_COUNTRY_CODES_ISO2 + " TEXT" +
            " )";
}
