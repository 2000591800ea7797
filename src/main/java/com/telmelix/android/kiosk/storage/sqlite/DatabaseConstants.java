/*
 * Defines shared constants for the SQLite storage package: two integers that encode booleans, a
 * long block of column name strings and a block of table name strings. Nothing here runs or holds
 * state. Every member is implicitly public, static and final, so callers either qualify it with
 * the interface name or implement the interface to use the bare name. Each string is the exact
 * identifier text, so editing a value changes it at once for every reference. A database file
 * already created under the old text keeps that old name.
 */
package com.telmelix.android.kiosk.storage.sqlite;

/**
 * An interface holding only constant fields has no instances. A class that implements it inherits
 * every name without qualification, and a field of the same name declared in that class hides the
 * one here.
 */
public interface DatabaseConstants {

    // Boolean as Integer
    int VALUE_FALSE = 0;
    int VALUE_TRUE = 1;

    // Columns
    String COLUMN_ID = "id";
    String COLUMN_CATEGORY_ID = "category_id";
    String COLUMN_PRODUCT_ID = "product_id";
    String COLUMN_SPECIFICATION = "specification";
    String COLUMN_UID = "uid";
    String COLUMN_VIDEO_ID = "video_id";
    String COLUMN_VIDEO_LINK = "video_link";
    String COLUMN_PARENT_CATEGORY_ID = "parent_category_id";
    String COLUMN_ROOT_CATEGORY_ID = "root_category_id";
    String COLUMN_FEATURED_RANK = "featured_rank";
    /**
     * The value is "order_id", the same text as COLUMN_ORDER_ID below. The two constants name one
     * column and are interchangeable in SQL, so a single table cannot use them as two separate
     * columns.
     */
    String COLUMN_ORDER_ITEM_ID = "order_id";
    String COLUMN_CATALOG_ID = "catalog_id";
    String COLUMN_COUNTRY_ID = "country_id";
    String COLUMN_STATE_ID = "state_id";
    String COLUMN_OWNER_ID = "owner_id";
    String COLUMN_ORDER_STATUS_ID = "order_status_id";
    String COLUMN_SHIPPING_ADDRESS_ID = "shipping_address_id";
    String COLUMN_BILLING_ADDRESS_ID = "billing_address_id";
    String COLUMN_CATALOG_ADDRESS_ID = "catalog_address_id";
    String COLUMN_SOURCE_TYPE = "source_type";
    /**
     * This shares its text with COLUMN_ORDER_ITEM_ID above. Changing only one of the pair would
     * split code that now agrees on a single column.
     */
    String COLUMN_ORDER_ID = "order_id";
    String COLUMN_MESSAGE_THREAD_ID = "message_thread_id";
    String COLUMN_MESSAGE_TYPE = "message_type";

    String COLUMN_HASH_ID = "hash_id";
    String COLUMN_LAST_SYNCED_AT = "last_synced_at";
    String COLUMN_SYNC_STARTED_AT = "sync_started_at";
    /**
     * The leading underscore is part of the identifier, so "_is_online" and "is_online" would be
     * two different columns. A lookup has to use the constant rather than retype the text, because
     * the prefix appears on some names and not on others.
     */
    String COLUMN_IS_ONLINE = "_is_online";
    String COLUMN_VIDEO_STATE = "video_state";
    String COLUMN_REFERENCE_MESSAGE_THREAD_ID = "reference_message_thread_id";
    String COLUMN_MESSAGE = "message";
    String COLUMN_CREATOR_USER_ID = "creator_user_id";
    String COLUMN_CREATOR_USER_NAME = "creator_user_name";
    String COLUMN_MESSAGE_STATUS = "message_status";
    String COLUMN_READ_BY_USER_AT = "read_by_user_at";
    String COLUMN_READ_BY_BUSINESS_AT = "read_by_business_at";
    String COLUMN_MESSAGE_SENDING_STATE = "message_sending_state";

    String COLUMN_NAME = "_name";
    String COLUMN_TITLE = "title";
    String COLUMN_SLUG = "slug";
    String COLUMN_UPDATED_AT = "updated_at";
    String COLUMN_PUBLISHED_AT = "published_at";
    String COLUMN_CREATED_AT = "created_at";
    String COLUMN_IMG_ALT = "_img_alt";
    String COLUMN_DESCRIPTION = "_description";
    String COLUMN_KEY = "_key";
    String COLUMN_VALUE = "_value";
    String COLUMN_RANK = "rank";
    String COLUMN_QUANTITY = "quantity";
    String COLUMN_PRICE = "price";
    String COLUMN_NOTE = "note";
    String COLUMN_TOTAL_QUANTITY = "total_quantity";
    String COLUMN_TOTAL_ITEMS = "total_items";
    String COLUMN_TOTAL_PRICE = "total_price";
    /**
     * COLUMN_STATE ("_state"), COLUMN_STATE_ID ("state_id") and COLUMN_VIDEO_STATE ("video_state")
     * are three distinct strings and so three distinct columns.
     */
    String COLUMN_STATE = "_state";
    String COLUMN_FAVOURITE = "favourite";
    String COLUMN_RECENT_VIEW = "recent_view";
    String COLUMN_RECENT_SHARE = "recent_share";
    String COLUMN_PRODUCT_TITLE = "product_title";
    String COLUMN_ITEM_PRICE = "item_price";
    String COLUMN_ITEM_DESCRIPTION = "item_description";
    String COLUMN_COUNTRY_CODE = "_country_code";
    String COLUMN_CURRENCY_ID = "currency_id";
    String COLUMN_CURRENCY_CODE_ISO = "currency_code_iso";
    String COLUMN_FULL_SHIPPING_ADDRESS = "full_shipping_address";
    String COLUMN_FULL_BILLING_ADDRESS = "full_billing_address";
    String COLUMN_FULL_NAME = "full_name";
    String COLUMN_PACKAGE_ID = "package_id";
    String COLUMN_PACKAGE_PRICE = "package_price";
    String COLUMN_PACKAGE_TITLE = "package_title";
    String COLUMN_ENQUIRED_ITEMS = "enquired_items";
    String COLUMN_ORDER_ITEMS = "order_items";
    String COLUMN_PHONE_NUMBER = "phone_number";
    String COLUMN_USER_ID = "user_id";
    String COLUMN_EMAIL = "email";
    String COLUMN_CALLING_HOURS = "calling_hours";
    String COLUMN_COUNTRY_CODES_ISO2 = "country_codes_iso2";
    String COLUMN_COUNTRY_CODES_ISO3 = "country_codes_iso3";
    String COLUMN_DIAL_CODE = "dial_code";
    String COLUMN_DATA_SETS = "_data_sets";
    String COLUMN_DATA = "_data";
    String COLUMN_DESIGN = "_design";
    String COLUMN_REFERENCE_GROUP_ID = "_reference_group_id";
    String COLUMN_FOOTER_TITLE = "_footer_title";
    String COLUMN_HEADINGS = "_headings";
    String COLUMN_IMAGE_CONFIGS = "_image_configs";
    String COLUMN_PACKAGE_CONFIGS = "_package_configs";
    String COLUMN_SPECIFICATION_CONFIGS = "_specification_configs";
    String COLUMN_MAP_CONFIGS = "_map_configs";
    String COLUMN_CATALOG_ASSET_IMAGE_TYPE_ID = "_catalog_asset_image_type_id";
    String COLUMN_CATALOG_FILE_ID = "_catalog_file_id";
    String COLUMN_CATALOG_LANGUAGE_ID = "_catalog_language_id";
    String COLUMN_CATALOG_STATUS = "catalog_status";
    String COLUMN_CATALOG_VENDOR_ID = "_catalog_vendor_id";
    String COLUMN_PREFERRED_RANK = "preferred_rank";
    String COLUMN_BASE_PRODUCT_ID = "_base_product_id";
    String COLUMN_BASE_CATEGORY_ID = "_base_category_id";
    String COLUMN_BASE_ID = "_base_id";
    String COLUMN_LANGUAGE_CODE = "_language_code";
    String COLUMN_SCRIPT_ID = "_script_id";
    String COLUMN_COMMAND = "_command";
    String COLUMN_RESPONSE = "_response";
    String COLUMN_STATUS = "_status";
    String COLUMN_ACTION_PRODUCT_ID = "_action_product_id";
    String COLUMN_BACKGROUND = "_is_background";
    String COLUMN_SEARCH_KEYWORDS = "_search_keywords";
    String COLUMN_SEARCH_QUERY = "_search_query";
    String COLUMN_SEARCH_SOURCE = "_search_source";
    String COLUMN_TRIGGER_FROM = "_trigger_from";
    String COLUMN_IS_ONE_WAY = "_is_one_way";
    String COLUMN_WEIGHT = "_weight";
    /**
     * This value has an underscore prefix, but the min and max quantity values on the next two
     * lines do not. The three do not follow one naming pattern, so each must come from its own
     * constant.
     */
    String COLUMN_DERIVED_STOCK_QUANTITY = "_derived_stock_quantity";
    String COLUMN_DERIVED_MIN_QUANTITY = "derived_min_quantity";
    String COLUMN_DERIVED_MAX_QUANTITY = "derived_max_quantity";
    String COLUMN_IS_ACCOUNT_FOR_DEMO = "_is_account_for_demo";
    String COLUMN_KIOSK_FLASH_BANNER_TYPE_ID = "_kiosk_flash_banner_type_id";
    String COLUMN_TEXT = "_text";
    String COLUMN_GROUP = "_group";
    String COLUMN_LOCATION = "_location";
    String COLUMN_SIZE = "_size";
    String COLUMN_TYPE = "_type";
    String COLUMN_URI = "uri";
    String COLUMN_EXT = "ext";
    /**
     * Each image group here spreads one image over seven columns: a uri, an ext and a metadata
     * column plus one colour per edge. The map layout, logo, banner and default-logo groups below
     * all have the same seven-column shape.
     */
    String COLUMN_MAP_LOGO_URI = "_map_logo_uri";
    String COLUMN_MAP_LOGO_EXT = "_map_logo_ext";
    String COLUMN_MAP_LOGO_METADATA = "_map_logo_metadata";
    /**
     * The edge colours are always listed in the order top, right, bottom, left, and every image
     * group in this interface repeats that order.
     */
    String COLUMN_MAP_LOGO_COLOR_TOP = "_map_logo_color_top";
    String COLUMN_MAP_LOGO_COLOR_RIGHT = "_map_logo_color_right";
    String COLUMN_MAP_LOGO_COLOR_BOTTOM = "_map_logo_color_bottom";
    String COLUMN_MAP_LOGO_COLOR_LEFT = "_map_logo_color_left";

    String COLUMN_MAP_LAYOUT_URI = "_map_layout_uri";
    String COLUMN_MAP_LAYOUT_EXT = "_map_layout_ext";
    String COLUMN_MAP_LAYOUT_METADATA = "_map_layout_metadata";
    String COLUMN_MAP_LAYOUT_COLOR_TOP = "_map_layout_color_top";
    String COLUMN_MAP_LAYOUT_COLOR_RIGHT = "_map_layout_color_right";
    String COLUMN_MAP_LAYOUT_COLOR_BOTTOM = "_map_layout_color_bottom";
    String COLUMN_MAP_LAYOUT_COLOR_LEFT = "_map_layout_color_left";

    /**
     * The map id, connector id and point id columns are separate strings from the table names
     * further down. For example, "_map_id" is a column, while "_maps" is a table.
     */
    String COLUMN_MAP_ID = "_map_id";
    String COLUMN_MAP_CONNECTOR_ID = "_map_connector_id";
    /**
     * The start and end point ids are two columns, so one row can refer to two separate map points
     * at once.
     */
    String COLUMN_START_MAP_POINT_ID = "_start_map_point_id";
    String COLUMN_END_MAP_POINT_ID = "_end_map_point_id";
    String COLUMN_IS_ENABLE = "_is_enable";
    String COLUMN_MAP_CONNECTOR_TYPE_ID = "_map_connector_type_id";

    String COLUMN_MAP_NORMALIZATION = "_map_normalization";
    String COLUMN_MAP_FACILITY_LOGO = "_map_facility_logo";
    String COLUMN_MAP_FACILITY_ID = "_map_facility_id";
    String COLUMN_MAP_POINT_ID = "_map_point_id";
    String COLUMN_MAP_X = "_map_x";
    String COLUMN_MAP_Y = "_map_y";
    String COLUMN_MAP_QR_BG_CATALOG_FILE_ID = "_map_qr_bg_catalog_file_id";

    String COLUMN_LOGO_EXT = "logo_ext";
    String COLUMN_LOGO_URI = "logo_uri";
    /**
     * The value is "logo_metadata" with no separator, even though the constant is spelled
     * LOGO_META_DATA. The stored identifier follows the string, not the constant name.
     */
    String COLUMN_LOGO_META_DATA = "logo_metadata";
    /**
     * These four colour columns carry no image prefix. The COLOR_LOGO_* constants further down use
     * "color_logo_top" and so on, so the two sets are distinct columns.
     */
    String COLUMN_COLOR_TOP = "color_top";
    String COLUMN_COLOR_RIGHT = "color_right";
    String COLUMN_COLOR_BOTTOM = "color_bottom";
    String COLUMN_COLOR_LEFT = "color_left";

    String COLUMN_BANNER_EXT = "banner_ext";
    String COLUMN_BANNER_URI = "banner_uri";
    String COLUMN_BANNER_META_DATA = "banner_metadata";
    String COLUMN_COLOR_BANNER_TOP = "color_banner_top";
    String COLUMN_COLOR_BANNER_RIGHT = "color_banner_right";
    String COLUMN_COLOR_BANNER_BOTTOM = "color_banner_bottom";
    String COLUMN_COLOR_BANNER_LEFT = "color_banner_left";

    String COLUMN_DEFAULT_LOGO_EXT = "default_logo_ext";
    String COLUMN_DEFAULT_LOGO_URI = "default_logo_uri";
    String COLUMN_DEFAULT_LOGO_META_DATA = "default_logo_metadata";

    String COLUMN_COLOR_DEFAULT_LOGO_TOP = "color_default_logo_top";
    String COLUMN_COLOR_DEFAULT_LOGO_RIGHT = "color_default_logo_right";
    String COLUMN_COLOR_DEFAULT_LOGO_BOTTOM = "color_default_logo_bottom";
    String COLUMN_COLOR_DEFAULT_LOGO_LEFT = "color_default_logo_left";
    String COLUMN_HQ_IMAGE_SYNC = "hq_image_sync";
    /**
     * There are four font file id columns, one each for regular, bold, italic and bold italic.
     * Each style is a separate column rather than a row.
     */
    String COLUMN_FONT_REGULAR_CATALOG_FILE_ID = "_font_regular_catalog_file_id";
    String COLUMN_FONT_BOLD_CATALOG_FILE_ID = "_font_bold_catalog_file_id";
    String COLUMN_FONT_ITALIC_CATALOG_FILE_ID = "_font_italic_catalog_file_id";
    String COLUMN_FONT_BOLD_ITALIC_CATALOG_FILE_ID = "_font_bold_italic_catalog_file_id";
    String COLUMN_LOGO_CATALOG_FILE_ID = "_logo_catalog_file_id";
    String COLUMN_THEME = "theme";
    String COLUMN_BUTTON_SUBMIT = "_button_submit";
    String COLUMN_BUTTON_RESTART = "_button_restart";
    /**
     * The three layout file id columns differ only by the number in their text, and there is one
     * column per number. No column here exists for any other number.
     */
    String COLUMN_LAYOUT_90_CATALOG_FILE_ID = "_layout_90_catalog_file_id";
    String COLUMN_LAYOUT_180_CATALOG_FILE_ID = "_layout_180_catalog_file_id";
    String COLUMN_LAYOUT_270_CATALOG_FILE_ID = "_layout_270_catalog_file_id";
    String COLUMN_WIDTH = "width";
    String COLUMN_HEIGHT = "height";
    String COLUMN_MIGRATION_APP_ID = "migration_app_id";

    String COLUMN_THANK_YOU_TITLE = "_thank_you_title";
    String COLUMN_THANK_YOU_MESSAGE = "_thank_you_message";
    /**
     * There are nine social columns, one per network from facebook through digg. Adding another
     * network means adding a new constant and column, not a new row.
     */
    String COLUMN_SOCIAL_FACEBOOK = "social_facebook";
    String COLUMN_SOCIAL_TWITTER = "social_twitter";
    String COLUMN_SOCIAL_YOUTUBE = "social_youtube";
    String COLUMN_SOCIAL_INSTAGRAM = "social_instagram";
    String COLUMN_SOCIAL_LINKEDIN = "social_linkedin";
    String COLUMN_SOCIAL_GOOGLE_PLUS = "social_google_plus";
    String COLUMN_SOCIAL_PINTEREST = "social_pinterest";
    String COLUMN_SOCIAL_TUMBLR = "social_tumblr";
    String COLUMN_SOCIAL_DIGG = "social_digg";
    String COLUMN_SHARED_BY_USER_NAME = "shared_by_user_name";
    String COLUMN_SHARED_BY_USER_EMAIL = "shared_by_user_email";
    String COLUMN_SHARED_BY_USER_MOBILE = "shared_by_user_mobile";
    String COLUMN_SECTIONS_ORDER = "_sections_order";
    /**
     * The two track flags are independent columns, so each direction between map and connector
     * keeps its own value.
     */
    String COLUMN_IS_MAP_TO_CONNECTOR_TRACK = "_is_map_to_connector_track";
    String COLUMN_IS_CONNECTOR_TO_MAP_TRACK = "_is_connector_to_map_track";
    String COLUMN_PROPERTIES = "_properties";
    String COLUMN_KIOSK_FLASH_BANNERS = "_kiosk_flash_banners";
    String COLUMN_IS_AVAILABLE_FOR_KIOSK = "_is_available_for_kiosk";
    /**
     * These are "color_logo_*", unlike the unprefixed "color_*" columns and the
     * "_map_logo_color_*" columns above. All three sets can coexist in one table without clashing.
     */
    String COLUMN_COLOR_LOGO_TOP = "color_logo_top";
    String COLUMN_COLOR_LOGO_RIGHT = "color_logo_right";
    String COLUMN_COLOR_LOGO_BOTTOM = "color_logo_bottom";
    String COLUMN_COLOR_LOGO_LEFT = "color_logo_left";
    String COLUMN_FOOTER_DESC = "_footer_desc";
    String COLUMN_KIOSK_FLOATING_BUTTON_LOGO = "_kiosk_floating_button_logo";
    String COLUMN_FLOATING_BUTTON_LOGO = "_floating_button_logo";
    String COLUMN_KIOSK_SCREENSAVER_ID = "_kiosk_screensaver_id";
    String COLUMN_FORM_ASSET_TYPE_ID = "_form_asset_type_id";
    String COLUMN_FORM_ID = "_form_id";
    String COLUMN_FORM_PAGE_ID = "_form_page_id";
    String COLUMN_FORM_QUESTION_TYPE_ID = "_form_question_type_id";
    String COLUMN_VERSION_ID = "_version_id";
    String COLUMN_IS_PRINTABLE = "_is_printable";
    String COLUMN_READ_ONLY = "_read_only";
    String COLUMN_IS_REQUIRED = "_is_required";
    String COLUMN_REFERENCE_ID = "_reference_id";
    String COLUMN_ACTION_CATEGORY_ID = "_action_category_id";
    String COLUMN_IS_URL_ACTION_EXTERNAL = "_is_url_action_external";
    String COLUMN_ARCHIVE_ID = "_archive_id";
    String COLUMN_KIOSK_SCREEN_SAVER_TEXT = "_kiosk_screen_saver_text";
    String COLUMN_FAVICON = "_favicon";
    String COLUMN_ORDER_BUSINESS_NOTE = "_order_business_note";
    String COLUMN_ORDER_STATUS = "order_status";
    String COLUMN_META_DATA = "_metadata";
    String COLUMN_FLIPBOOK_FILE_ID = "_flipbook_file_id";
    String COLUMN_PRODUCT_MODE = "_product_mode";
    String COLUMN_IS_MULTI_STORY = "_is_multi_story";
    String COLUMN_IS_SEARCHABLE = "_is_searchable";
    String COLUMN_PHONE = "phone";
    String COLUMN_URL = "url";
    String COLUMN_IS_ENTERPRISE = "is_enterprise";
    String COLUMN_IS_TITLE_VISIBLE = "_is_title_visible";
    String COLUMN_ALTERNATE_NAME = "alternate_name";
    String COLUMN_ALTERNATE_PHONE_NUMBER = "alternate_phone_number";
    String COLUMN_ALTERNATE_EMAIL = "alternate_email";
    String COLUMN_LANDMARK = "landmark";

    String COLUMN_ARTICLE = "_article";
    String COLUMN_BYTE = "_byte";
    /**
     * A SHA-256 digest is 32 bytes, or 64 characters when written as hexadecimal. This constant
     * only names the column and does not fix which form is kept.
     */
    String COLUMN_CHECKSUM_SHA256 = "checksum_sha256";
    String COLUMN_CODE = "_code";
    String COLUMN_CONFIG = "_config";
    String COLUMN_ENABLED_AT = "_enabled_at";
    String COLUMN_HASH_KEY = "_hash_key";
    String COLUMN_ICON = "_icon";
    String COLUMN_ORIGINAL_FILE_NAME = "original_file_name";
    /**
     * The constant is called RESOURCE_BUTTON_DATA, but its value is the shorter "_btn_data".
     * Searching stored schema text for "resource" will not find this column.
     */
    String COLUMN_RESOURCE_BUTTON_DATA = "_btn_data";
    String COLUMN_RESOURCE_TYPE_ID = "resource_type_id";
    String COLUMN_SESSION = "_session";
    String COLUMN_UNICODES_HEX = "unicodes_hex";
    String COLUMN_WEB = "_web";

    /**
     * The eight url_ columns split one address into scheme, user, pass, host, port, path, query
     * and fragment, each in its own column. A query can therefore filter on one part, such as the
     * host, without parsing a full string.
     */
    String COLUMN_URL_SCHEME = "url_scheme";
    String COLUMN_URL_USER = "url_user";
    String COLUMN_URL_PASS = "url_pass";
    String COLUMN_URL_HOST = "url_host";
    String COLUMN_URL_PORT = "url_port";
    String COLUMN_URL_PATH = "url_path";
    String COLUMN_URL_QUERY = "url_query";
    String COLUMN_URL_FRAGMENT = "url_fragment";

    // Tables names
    String TABLE_ASSET_IMAGES = "asset_images";
    String TABLE_CART = "cart";
    String TABLE_CATALOGS = "catalogs";
    String TABLE_CATALOG_FILES = "_catalog_files";
    String TABLE_CATALOG_LANGUAGES = "_catalog_languages";
    String TABLE_CATALOG_VENDORS = "_catalog_vendors";
    String TABLE_CATALOG_WEB_ASSETS = "_catalog_web_assets";
    String TABLE_CATEGORIES = "categories";
    String TABLE_CATEGORY_BANNERS = "category_banners";
    String TABLE_CATEGORY_CATALOG_FILE = "_category_catalog_file";
    String TABLE_CATEGORY_PRODUCT_PIVOTS = "category_product_pivots";
    String TABLE_CATEGORY_VIDEO_PIVOTS = "category_video_pivots";
    String TABLE_CLOUD_FILE = "_cloud_file";
    String TABLE_COMMANDS_QUEUE = "_commands_queue";
    String TABLE_COUNTRIES = "countries";
    String TABLE_CURRENCY = "currency";
    String TABLE_PERMISSIONS = "permissions";
    String TABLE_PRODUCTS = "products";
    String TABLE_PRODUCTS_RECENT_INFO = "products_recent_info";
    String TABLE_PRODUCT_BANNERS = "product_banners";
    String TABLE_PRODUCT_CATALOG_FILE = "_product_catalog_file";
    String TABLE_PRODUCT_IMAGES = "product_images";
    String TABLE_PRODUCT_SCRIPT_PIVOTS = "_product_script_pivots";
    String TABLE_PRODUCT_VIDEO_PIVOTS = "product_video_pivots";
    String TABLE_SCRIPT_RESPONSE = "_script_response";
    String TABLE_SCRIPT_STORAGE = "_script_storage";
    String TABLE_SPECIFICATIONS = "specifications";
    String TABLE_STATES = "states";
    String TABLE_VIDEOS = "videos";
    String TABLE_SCRIPTS = "_scripts";
    String TABLE_KIOSK_UPTIME = "_kiosk_uptime";
    /**
     * The value is "_table_kiosk_flash_banners", not "_kiosk_flash_banners". The latter is the
     * text of COLUMN_KIOSK_FLASH_BANNERS, so the table and the column do not share a name.
     */
    String TABLE_KIOSK_FLASH_BANNERS = "_table_kiosk_flash_banners";
    String TABLE_KIOSK_FLASH_BANNER_TYPES = "_kiosk_flash_banner_types";
    String TABLE_CATEGORIES_RECENT_INFO = "categories_recent_info";
    String TABLE_MAPS = "_maps";
    String TABLE_MAP_POINTS = "_map_points";
    String TABLE_MAP_FACILITIES = "_map_facilities";
    String TABLE_MAP_FACILITY_POINTS = "_map_facility_points";
    String TABLE_MAP_CONNECTOR_POINTS = "_map_connector_points";
    String TABLE_MAP_CONNECTORS = "_map_connectors";
    String TABLE_MAP_CONNECTOR_TYPES = "_map_connector_types";
    String TABLE_FORMS = "_forms";
    String TABLE_FORM_ASSET_TYPES = "_form_asset_types";
    String TABLE_FORM_ASSETS = "_form_assets";
    String TABLE_FORM_QUESTION_TYPES = "_form_question_types";
    String TABLE_FORM_PAGES = "_form_pages";
    String TABLE_FORM_QUESTIONS = "_form_questions";
    String TABLE_REFERENCE_PRODUCTS = "reference_products";
    String TABLE_REFERENCE_CATEGORIES = "reference_categories";
    String TABLE_REFERENCE_GROUPS = "reference_groups";
    String TABLE_FORM_PRODUCT_PIVOTS = "_form_product_pivots";
    String TABLE_FORM_RESPONSE = "_form_response";
    String TABLE_KIOSK_SCREENSAVER = "_kiosk_screensaver";
    String TABLE_KIOSK_SCREENSAVER_BOX = "_kiosk_screensaver_box";
    String TABLE_SCRIPT_LOG = "_script_log";
    String TABLE_ORDER_PRINT_STATUS_RESPONSE = "_order_print_status_response";
    String TABLE_ORDERS = "orders";
    String TABLE_ORDER_ITEM_STATUSES = "order_item_statuses";
    /**
     * "order_items" is also the value of COLUMN_ORDER_ITEMS. SQLite accepts this because table
     * names and column names are looked up in separate namespaces.
     */
    String TABLE_ORDER_ITEMS = "order_items";
    String TABLE_PACKAGE_ARTICLES = "_package_articles";
    String TABLE_PACKAGES = "packages";
    String TABLE_RESOURCE_TYPES = "resource_types";
    String TABLE_RESOURCES = "resources";
    String TABLE_MAP_TRACKS = "_map_tracks";
    String TABLE_KIOSK_FLOATING_BUTTONS = "_kiosk_floating_buttons";
    /**
     * A new table value must differ from every other table value in this block, since two
     * constants with the same text would name one table.
     */
    String TABLE_KIOSK_THEMES = "_kiosk_themes";
}
