/*
 * Holds app-wide fixed values as interface fields, which Java makes implicitly public, static and
 * final. The primitive and string fields are compile-time constants, so a class that reads one
 * gets the value copied in when it is compiled and must be recompiled after the value changes.
 * Durations use the unit their name carries or, where written as n * 60 * 1000, milliseconds. Some
 * fields share the same value, so comparing by value cannot tell them apart.
 */
package com.telmelix.android.kiosk.misc.config;

import com.telmelix.android.kiosk.model.ui.print.PrintData;

public interface AppConstants {
    boolean DEBUG_CATALOG_WEB_ASSETS = false;
    boolean DEBUG_PRINT = false;

    //API
    String EMPTY = "empty";
    String EMPTY_STRING = "";
    String ERROR = "error";
    String ON = "on";
    String OFF = "off";
    String SUCCESS = "success";
    String FAIL = "fail";

    String API_CLIENT_FAILED = "api_client_failed";
    String API_CLIENT_SUCCESS = "api_client_success";
    String JSI_NAME = "VirtuBox";
    long SYNC_TIMEOUT_MINUTES = 60;
    /**
     * Evaluates to 1440 minutes, one full day, against the 60-minute SYNC_TIMEOUT_MINUTES above.
     */
    long AUTO_SYNC_MINUTES = 60 * 24;

    // Print
    PrintData.PrinterMode PRINTER_MODE = PrintData.PrinterMode.PRINTHAND;
    String DEFAULT_SAM4S_PRINTER_NAME = "Gcube-102";
    int DEFAULT_ORDER_PRINT_FEED_UNIT = 30;
    int DEFAULT_ORDER_PRINT_TEXT_LINE_SPACE = 60;
    int DEFAULT_ORDER_PRINT_IMAGE_WIDTH = 30;

    //Settings
    int SETTINGS_TAP_COUNT = 5;

    String WRITE_METADATA = "writeMetaData";
    String VISIBILITY_SHOW = "show";
    String VISIBILITY_HIDE = "hide";

    String HIDE_HEADING = "@hide";
    String KEY_HIDE_PREVIEW = "hide_preview";
    String SOURCE_TYPE_ANDROID = "mini_app_android";
    String SOURCE_TYPE_ANDROID_KIOSK = "kiosk_app_android";
    String SOURCE_TYPE_ENTERPRISE = "enterprise_app_android";
    String SOURCE_TYPE_BUSINESS_APP_ANDROID = "business_app_android";
    String SOURCE_TYPE_TELMELIX_BUSINESS = "telmelix_business";
    String SOURCE_TYPE_BUSINESS_APP_IOS = "business_app_ios";

    String CLOUD_FILE_TRIGGER_FROM_PATCH = "trigger_from_patch";
    String CLOUD_FILE_TRIGGER_FROM_SYNC = "trigger_from_sync";

    //KIOSK Account
    int USER_ID_CATALOG_FILES = -101;

    String TEST_SERVER = "test";


    /**
     * 1920 by 1080 reduces to 16:9, the same ratio as FORM_CAMERA_WIDTH_RATIO and
     * FORM_CAMERA_HEIGHT_RATIO.
     */
    int CAMERA_WIDTH = 1920;
    int CAMERA_HEIGHT = 1080;

    float CAMERA_PORTRAIT = 0.75f;

    //DEMO
    String DEMO_TAG_READY_ONLY = "Showcase:Ready";

    String PN_RFID_READER = "com.android.rfidreader";
    String PN_RADIOWALLA = "com.radiowalla.myapplication";
    String PN_SMART_SCALE = "com.android.smartscaleconnect";

    long PAYMENT_STATUS_INTERVAL = 5000;
    /**
     * 5 * 60 * 1000 = 300000, five minutes in milliseconds; at the 5000 interval above that spans
     * 60 intervals.
     */
    long PAYMENT_STATUS_MAX_TIME = 5 * 60 * 1000;

    int MAX_RESEND_TIME_IN_SEC = 60;

    long ONE_SEC_MILLIS = 1000;

    String PAYMENT_SUCCESS = "Payment Success";
    String PAYMENT_PENDING = "Payment Pending";
    /**
     * Each is minutes times 60 * 1000: 300000 here, 1800000 for thirty minutes and 60000 for the
     * default, so all three are milliseconds.
     */
    long DELAY_APP_AUTO_LAUNCH_FIVE_MIN = 5 * 60 * 1000;
    long DELAY_APP_AUTO_LAUNCH_THIRTY_MIN = 30 * 60 * 1000;
    long DELAY_APP_AUTO_LAUNCH_DEFAULT = 60 * 1000;
    String PDF_IMAGE_EXT = "jpg";
    String IMAGE_EXT_DEFAULT = "png";

    //Screen Saver
    int MAX_SCREEN_SAVER_IMAGE_COUNT = 10;
    int DEFAULT_SLIDE_INTERVAL = 5;
    int MIN_SLIDE_INTERVAL = 1;
    int SCREENSAVER_MAX_PRODUCT_ID = 6;

    /**
     * Shares the value -1 with LIMIT_ALL, so a check against one also matches the other.
     */
    int NONE = -1;

    int REQUEST_LOGIN = 54;
    int REQUEST_PERMISSIONS = 1;

    int REQUEST_PERMISSION_ACTIVITY = 2;

    int RC_CLOSE_SCREEN_SAVER = 1145;
    int RC_KIOSK_PIN = 1146;
    int RC_SEARCH = 1147;

    /**
     * Four entries in display order: a heading followed by a 3, 2, 1 countdown.
     */
    String[] GET_READY_MSGS = {"Get Ready", "3", "2", "1"};

    String IMAGE_OWNER_PRODUCT_CATALOG_FILES = "product_catalog_files";
    String IMAGE_OWNER_CATEGORY_CATALOG_FILES = "category_catalog_files";

    String DEFAULT_LANGUAGE_CODE = "en";
    String DEFAULT_COUNTRY_CODE_ISO2 = "IN";
    String DEFAULT_COUNTRY_CODE_ISO_NUMERIC = "+91";

    int MAX_PIN_SIZE = 6;

    int IMAGE_COLUMN_COUNT = 5;
    int MAX_OFFLINE_BOOT = 25;

    String STATUS_OFFLINE = "Offline";
    int LIMIT_SUB_PRODUCTS = 5;

    String FB_PS_COLOR = "#FFFFFF";
    String FB_PS_BG_COLOR = "#00CEEC";
    int FB_SIZE = 64;
    int FB_H_STROKE = 2;
    int FB_H_RADIUS = 32;
    int FB_H_PADDING = 4;
    /**
     * In Android's #AARRGGBB color form the leading 00 alpha makes this fully transparent, unlike
     * the six-digit colors around it.
     */
    String FB_H_COLOR = "#00FFFFFF";

    int FB_POS_CX = 0;
    int FB_POS_CY = 0;
    int FB_BX_1 = 0;
    int FB_BY_1 = 0;
    int FB_BX_2 = 10;
    int FB_BY_2 = 10;

    int NAV_QR_POS_CX = 0;
    int NAV_QR_POS_CY = 0;
    int NAV_QR_WIDTH = 100;
    int NAV_QR_HEIGHT = 100;
    int NAV_QR_PADDING = 10;

    int MAX_MAP_ITEMS_GRID_FONT = 40;
    /**
     * The default 10 sits inside the range set by MIN 5 and MAX 40.
     */
    int DEFAULT_MAP_ITEMS_GRID_FONT = 10;
    int MIN_MAP_ITEMS_GRID_FONT = 5;
    int MAX_MAP_ITEMS_GRID_COUNT = 6;

    String SCHEME_VIRTUBOX = "virtubox";

    int CATEGORY_CHILD_COLUMN_COUNT = 4;
    int CATEGORY_CHILD_ROW_COUNT = 4;

    int DEFAULT_CATALOG_VENDOR_ID = 0;

    int DELAY_CLOUD_FILE_STATUS = 10000;
    int MAX_CLOUD_FILE_STATUS_FAILED_ALLOWED = 2;

    int DEFAULT_PACKAGE_GRID_COUNT = 4;
    int DEFAULT_PACKAGE_GRID_COUNT_HORIZONTAL = 1;

    int AVATAR_GRID_COL_SIZE = 4;

    boolean DEFAULT_PRODUCT_IS_SEARCHABLE = true;
    boolean DEFAULT_CATEGORY_IS_SEARCHABLE = true;

    int MIN_LIVE_SEARCH_RESULTS = 5;
    int SEARCH_MIN_CHAR_LIMIT = 1;

    int KIOSK_CONFIG_SEARCH_COUNT_LIVE = 10;
    int KIOSK_CONFIG_SEARCH_COUNT_DETAIL = 20;

    /**
     * Holds the same string as VISIBILITY_HIDE.
     */
    String K_OS_DISPLAY = "hide";
    int K_OS_PADDING_V = 8;
    int K_OS_PADDING_H = 16;
    int K_OS_MARGIN_V = 8;
    int K_OS_MARGIN_H = 8;
    int K_OS_SIZE = 15;
    String K_OS_TEXT_COLOR = "#ff0000";
    String K_OS_BG_COLOR = "#000000";
    int K_OS_BG_COLOR_ALPHA = 50;

    /**
     * RATIO_DEFAULT and RATIO_TOP_TO_BOTTOM are both 1, so by value the default is top to bottom
     * and the two cannot be told apart.
     */
    int RATIO_DEFAULT = 1;
    int RATIO_TOP_TO_BOTTOM = 1;
    int RATIO_LEFT_TO_RIGHT = 2;

    int LOGO_SIZE = 192;

    int DEFAULT_SEARCH_ICON_SIZE = 64;

    int VIEW_PAGER_PAGE_LIMIT = 3;

    int VIEW_PAGER_DEFAULT_ANIMATION_SPEED = 1600;

    float APP_BUTTON_TEXT_SIZE = 14;
    float APP_BUTTON_TEXT_SIZE_24 = 24;
    float APP_BUTTON_TEXT_SIZE_2X = 28;
    float APP_BUTTON_TEXT_SIZE_S = 12;
    int APP_BUTTON_PADDING_VERTICAL = 8;
    int APP_BUTTON_PADDING_HORIZONTAL = 16;

    int VIDEO_RECORD_MAX_TIME = 15;
    String CATALOG_STATUS_UNKNOWN = "unknown";
    String CATALOG_STATUS_NEW = "new";
    String CATALOG_STATUS_FAILED = "failed";
    String CATALOG_STATUS_READY = "ready";
    String CATALOG_STATUS_SHARED = "shared";
    String CATALOG_STATUS_UPDATING = "updating";
    String CATALOG_STATUS_SYNCING = "syncing";
    String CATALOG_STATUS_SYNC_REQUEST = "sync_request";

    /**
     * Same strings as SUCCESS and FAIL, so equals treats them as interchangeable.
     */
    String VERSION_CHECK_SUCCESS = "success";
    String VERSION_CHECK_FAIL = "fail";

    float TAG_ITEM_IMAGE_RATIO = 0.55f;

    float TAG_TOP_PERCENTAGE = 11.5f;
    /**
     * Worked out at compile time: 100 - (11.5 + 75) = 13.5, so top, the middle 75 and bottom add
     * to 100.
     */
    float TAG_BOTTOM_PERCENTAGE = 100 - (TAG_TOP_PERCENTAGE + 75);

    boolean DEFAULT_ORDER_PROFILE_ENABLE = false;
    boolean DEFAULT_ORDER_PROFILE_REQUIRED = false;

    int THEME3_MAX_RECENT_VIEW_PRODUCTS = 20;
    int MAX_SCRIPT_LOGS = 10;

    float THEME3_SEARCH_WIDTH_RATIO = 0.4f;

    int FORM_CAMERA_WIDTH_RATIO = 16;
    int FORM_CAMERA_HEIGHT_RATIO = 9;

    boolean FORM_DISPLAY_CAMERA = false;

    int ENV_NEXT_UPDATE_TIME_IN_DAYS = 30;

    int MAX_LIMIT_FILTER_QUERY_RESULT = 25;
    int LIMIT_ALL = -1;

    int IMAGE_RATIO_ONE_TO_ONE = 1;
    int IMAGE_RATIO_TWO_TO_ONE = 2;
}
