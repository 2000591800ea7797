/*
 * Holds the string keys that settings code passes to SettingHelper, plus two lists of keys that
 * are removed together. The string values, not the constant names, are what identify stored data.
 * Changing a value therefore leaves data saved under the old key unreachable. Several values
 * differ from their names (KIOSK_HOME_PRODUCT_ID, KIOSK_DEMO, KEY_DEBUG_MAP_SHOW_TRACK_ID), and
 * some use camelCase (FCM_TOKEN, APP_VERSION_CHECK_TIME, CATALOGS_CHECK_TIME), so values must be
 * copied exactly, not retyped from the names.
 */
package com.telmelix.android.kiosk.storage.setting;

/**
 * Suppresses spell-check warnings on the key strings.
 */
@SuppressWarnings({"SpellCheckingInspection"})
public class SPTag {
    public static final String SP_NAME = "myPreference";

    public static final String FIRST_TIME = "first_time";
    public static final String APP_SESSION = "app_session";
    public static final String LOGIN_SESSION = "login_session";
    public static final String APP_VERSION_CODE = "app_version_code";
    public static final String GET_ENV = "get_env";

    public static final String REGISTER_KIOSK_CONFIG = "register_kiosk_config";

    public static final String API_BASE_URL = "api_base_url";
    public static final String IMAGE_BASE_URL = "image_base_url";
    public static final String WEBSITE_BASE_URL = "website_base_url";
    public static final String SHORTLINK_BASE_URL = "shortlink_base_url";

    public static final String ACCOUNT_DOMAIN = "account_domain";
    public static final String CURRENT_DOMAIN = "current_domain";
    public static final String CATALOG_LANGUAGE_ID = "catalog_language_id";
    public static final String USER_ID = "user_id";
    public static final String USER_FIRST_NAME = "user_first_name";
    public static final String USER_LAST_NAME = "user_last_name";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_MOBILE = "user_mobile";
    public static final String BILLING_ADDRESS_ID = "billing_address_id";
    public static final String SHIPPING_ADDRESS_ID = "shipping_address_id";

    public static final String ENV_TITLE = "env_title";
    public static final String ENV_DESCRIPTION = "env_description";
    // Holds an epoch time in milliseconds written by SettingClient.setEnvironmentUpdateTime;
    // SettingClient.isUpdateEnvironment reads it with a default of 0, which always counts as due.
    public static final String ENV_NEXT_UPDATE_TIME = "env_next_update_time";

    public static final String FCM_TOKEN = "fcmToken";

    public static final String BOOT_TIME = "boot_time";
    public static final String LAST_UPDATED_AT = "last_updated_at";
    // Holds a time as text; SettingClient.shouldCheckAppVersion treats an empty value as never
    // checked.
    public static final String APP_VERSION_CHECK_TIME = "appVersionCheckTime";
    public static final String CATALOGS_REQ_INFO = "catalogsReqInfo";
    // Read the same way by SettingClient.shouldCheckCatalogs: empty means check now, otherwise a
    // check is due after more than 24 hours.
    public static final String CATALOGS_CHECK_TIME = "catalogsCheckTime";

    public static final String KIOSK_CONFIG = "kiosk_config";
    public static final String KIOSK_THEME = "kiosk_theme";
    public static final String KIOSK_ID = "kiosk_id";
    public static final String KIOSK_CODE = "kiosk_code";
    public static final String KIOSK_CATALOG_ID = "kiosk_catalog_id";
    public static final String KIOSK_API_TOKEN = "kiosk_api_token";
    public static final String KIOSK_TITLE = "kiosk_title";
    public static final String KIOSK_DESCRIPTION = "kiosk_description";
    // The units are part of the key: minutes here, seconds for the slide interval below.
    public static final String KIOSK_SLEEP_TIME_IN_MIN = "kiosk_sleep_time_in_min";
    public static final String KIOSK_SLIDE_INTERVAL_IN_SECOND = "kiosk_slide_interval_in_second";
    public static final String KIOSK_PIN_VALUE = "kiosk_pin_value";
    public static final String KIOSK_PIN_DATE = "kiosk_pin_date";
    public static final String KIOSK_MAP_POINT_ID = "kiosk_map_point_id";
    public static final String KIOSK_CATEGORY_ID = "kiosk_category_id";
    public static final String KIOSK_HOME_CATEGORY_ID = "kiosk_home_category_id";
    public static final String KIOSK_HOME_PRODUCT_ID = "kiosk_home_screen_product_id";
    public static final String KIOSK_COUNTRY_CODE_ISO_2 = "kiosk_country_code_iso2";
    public static final String KIOSK_SCREENSAVER_ID = "kiosk_screensaver_id";
    public static final String KIOSK_SCREENSAVER_VIDEO_ID = "kiosk_screensaver_video_id";
    public static final String KIOSK_SCREENSAVER_PRODUCT_ID = "kiosk_screensaver_product_id";

    // Unlike KIOSK_IS_DEMO, this value carries a "key_" prefix, so the two keys never collide.
    public static final String KIOSK_DEMO = "key_kiosk_demo";
    public static final String KIOSK_IS_DEMO = "kiosk_is_demo";
    public static final String KIOSK_DEMO_API_TOKEN = "kiosk_demo_api_token";

    public static final String KEY_APP_AUTO_LAUNCH_TIME = "app_auto_launch_time";
    public static final String KEY_PRINT_JOB_NAME = "print_job_name";
    public static final String KEY_PRINT_STATUS = "print_status";
    public static final String LAST_PENDING_ORDER_TIME = "last_pending_order_time";
    public static final String LAST_PENDING_ORDER_CSV_ITEMS = "last_pending_order_csv_items";
    public static final String KEY_CACHED_MEMORY = "cached_memory";

    // The disable flag and boot counter work together: SettingClient.updateBootCount counts boots
    // only while the flag is off, and SettingClient.checkDisableKiosk sets the flag once the count
    // reaches the maximum.
    public static final String KEY_DISABLE_APP = "disable_app";
    public static final String KEY_DISABLE_APP_BOOT_COUNT = "disable_app_boot_count";

    public static final String ENABLED_IMAGE_INDICATOR = "enabled_image_indicator";
    public static final String ENABLED_TOAST_OFFLINE_INDICATOR = "enabled_toast_offline_indicator";
    public static final String ENABLED_TOAST_ONLINE_INDICATOR = "enabled_toast_online_indicator";

    public static final String ENABLED_SHOW_TOUCH_POINTS = "enabled_show_touch_points";
    public static final String ENABLED_WEB_RESOURCE_NO_CACHE = "enabled_web_resource_no_cache";

    public static final String KEY_CATALOG_IMAGE_ALL = "catalog_image_all";
    public static final String KEY_CATALOG_IMAGE_OFFLINE = "catalog_image_offline";
    public static final String KEY_CATALOG_VIDEO_ALL = "catalog_video_all";
    public static final String KEY_CATALOG_VIDEO_OFFLINE = "catalog_video_offline";
    public static final String KEY_CATALOG_FILE_ALL = "catalog_file_all";
    public static final String KEY_CATALOG_FILE_OFFLINE = "catalog_file_offline";
    public static final String KEY_CATALOG_WEB_ASSETS_ALL = "catalog_web_assets_all";
    public static final String KEY_CATALOG_WEB_ASSETS_OFFLINE = "catalog_web_assets_offline";

    // SettingClient reads this key and the next with a default of true, so both features are on
    // until explicitly turned off.
    public static final String KEY_DOWNLOAD_WEB_ASSETS = "download_web_assets";
    public static final String KEY_CONVERT_PDF_TO_IMAGES = "convert_pdf_to_images";
    // Removed by SettingClient.clearCatalogSpecificData. Unlike the boot list, it also drops the
    // last pending order time and CSV items. The KEY_DEBUG_MAP_* references work even though those
    // fields are declared later, because they are compile-time constants and are inlined here.
    public static final String[] KEYS_CLEAR_ON_CATALOG_SWITCH = {
            KEY_PRINT_JOB_NAME,
            KEY_PRINT_STATUS,
            LAST_PENDING_ORDER_TIME,
            LAST_PENDING_ORDER_CSV_ITEMS,

            ENABLED_IMAGE_INDICATOR,
            ENABLED_TOAST_OFFLINE_INDICATOR,
            ENABLED_TOAST_ONLINE_INDICATOR,
            ENABLED_SHOW_TOUCH_POINTS,
            ENABLED_WEB_RESOURCE_NO_CACHE,

            SPTag.KEY_DEBUG_MAP_TIME,
            SPTag.KEY_DEBUG_MAP_SHOW_POINT_ID,
            SPTag.KEY_DEBUG_MAP_SHOW_TRACK_ID
    };

    // Matches the catalog-switch list minus the two pending-order keys. A pending order therefore
    // survives a reboot but not a catalog switch.
    public static final String[] KEYS_CLEAR_ON_BOOT = {
            KEY_PRINT_JOB_NAME,
            KEY_PRINT_STATUS,

            ENABLED_IMAGE_INDICATOR,
            ENABLED_TOAST_OFFLINE_INDICATOR,
            ENABLED_TOAST_ONLINE_INDICATOR,
            ENABLED_SHOW_TOUCH_POINTS,
            ENABLED_WEB_RESOURCE_NO_CACHE,

            SPTag.KEY_DEBUG_MAP_TIME,
            SPTag.KEY_DEBUG_MAP_SHOW_POINT_ID,
            SPTag.KEY_DEBUG_MAP_SHOW_TRACK_ID
    };

    // These three must keep literal initializers. If they stopped being compile-time constants,
    // the arrays above would run first in textual order and capture null for them.
    public static final String KEY_DEBUG_MAP_SHOW_POINT_ID = "debug_map_show_point_id";
    public static final String KEY_DEBUG_MAP_SHOW_TRACK_ID = "debug_map_track_id";
    // Protected, so only this package and subclasses can read it, yet it is still cleared through
    // both key lists.
    protected static final String KEY_DEBUG_MAP_TIME = "debug_map_time";
}
