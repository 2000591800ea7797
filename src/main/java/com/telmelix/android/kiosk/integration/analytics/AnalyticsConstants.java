/*
 * Defines the fixed codes that go out with analytics events: a format version, device and app
 * codes, and three enums whose strings name the event, the page and the trigger. AnalyticsUtils
 * sends EVENT values as the Firebase event name and sends PAGE and TRIGGER values as the "page"
 * and "trigger" parameters. AnalyticsModel falls back to each enum's PLACEHOLDER when given null.
 */
package com.telmelix.android.kiosk.integration.analytics;

public interface AnalyticsConstants {

    /**
     * Sent as the integer "version" parameter in every bundle built by AnalyticsUtils.getMetaData.
     */
    int ANALYTICS_VERSION = 1;
    /**
     * Sent as the "device" parameter, with ANALYTICS_APP_KIOSK below sent as "app"; both are added
     * even when no context is available.
     */
    String ANALYTICS_DEVICE = "A";
    String ANALYTICS_APP_KIOSK = "K";

    /**
     * What caused an event. The string value is what gets logged, not the constant name, so
     * renaming a constant leaves the data unchanged while editing a string changes it.
     */
    enum TRIGGER {
        BANNER("banner"),
        BUTTON("button"),
        CONTENT("content"),
        CONTENT_LIST("content_list"),
        FEATURED("featured"),
        HEADER("header"),
        GLOBAL_SEARCH("global_search"),
        IMAGE("image"),
        MAP_LIST("map_list"),
        LIST("list"),
        MENU("menu"),
        DIRECT_SEARCH("direct_search"),
        SEARCH("search"),
        SECRET("secret"),
        /**
         * Carries the same "secret" string as SECRET, so events triggered by either constant are
         * identical in the logged data.
         */
        SECRET_TEXT("secret"),
        SYSTEM("system"),
        HOME_CATEGORY_ID("home_category_id"),
        FLASH_BANNER_CLICK("flash_banner_click"),
        FLOATING_BUTTON_CLICK("floating_button_click"),
        ICON_CLICK("icon_click"),
        ICON_FIVE_TIME_CLICK("icon_five_time_click"),
        TAKE_ME_THERE("take_me_there"),
        REFERENCE_LIST("reference_list"),
        MAP_PIN("map_pin"),
        CRASH("crash"),
        /**
         * AnalyticsModel substitutes this for a null trigger, and PAGE and EVENT have matching "x"
         * placeholders.
         */
        PLACEHOLDER("x");

        private String value;

        TRIGGER(String value) {
            this.value = value;
        }

        /**
         * Package-private, so only code in this analytics package, such as AnalyticsUtils, reads
         * the logged string.
         */
        String getValue() {
            return value;
        }
    }

    /**
     * Its value becomes the Firebase event name itself rather than a parameter, so each distinct
     * string is logged as a distinct event.
     */
    enum EVENT {
        CATALOG("catalog"),
        CATEGORY("category"),
        CATEGORY_INFO("category_info"),
        RECENT_VIEW("recent_view"),
        SUBMIT_FORM("submit_form"),
        CLEAR("clear"),
        ERROR_DISABLE("error_disable"),
        ERROR_UNAVAILABLE("error_unavailable"),
        ERROR_UNREACHABLE("error_unreachable"),
        ERROR_UPDATE("error_update"),
        IMAGE_ZOOM("image_zoom"),
        PERMISSION_GRANT("permission_grant"),
        PERMISSION_INFO("permission_info"),
        PRODUCT("product"),
        FORM("form"),
        RESOURCE("resource"),
        GALLERY("gallery"),
        FLIP_BOOK("flip_book"),
        SELFIE("selfie"),
        SCRIPT("script"),
        FACILITY("facility"),
        FACILITY_POINTS("facility_points"),
        NAVIGATION_MAP_PRODUCT("navigation_map_product"),
        NAVIGATION_MAP_FACILITY_POINT("navigation_map_facility_point"),
        NAVIGATION_MAP_SHOW("navigation_map_show"),
        NAVIGATION_MAP_SHOW_PATH("navigation_map_show_path"),
        MAP("map"),
        MAP_SELECTED_PIN("map_selected_pin"),
        MAPS("maps"),
        CART("cart"),
        CART_ADD("cart_add"),
        CART_UPDATE("cart_update"),
        CART_REMOVE("cart_remove"),
        CART_REMOVE_ALL("cart_remove_all"),
        CART_SUBMIT("cart_submit"),
        SEARCH("search"),
        SERVER_RETRY("server_retry"),
        HOME("home"),
        KIOSK_PIN("kiosk_pin"),
        SETTINGS("settings"),
        SETTINGS_CONFIG("settings_config"),
        SPLASH("splash"),
        SYNC("sync"),
        VIDEO_DOWNLOAD("video_download"),
        VIDEO_PLAY("video_play"),
        SCREEN_SAVER_START("screen_saver_start"),
        SCREEN_SAVER("screen_saver"),
        SCREEN_SAVER_END("screen_saver_end"),
        CRASH("crash"),
        DELETED_CONTENT("deleted_content"),
        PLACEHOLDER("x");

        private String value;

        EVENT(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    /**
     * The screen the event happened on, sent as the "page" parameter; a model built without a page
     * sends "x".
     */
    enum PAGE {
        HOME("home"),
        FORM("form"),
        MAP("map"),
        SEARCH("search"),
        SETTINGS("settings"),
        CATEGORY("category"),
        PRODUCT("product"),
        CART("cart"),
        ORDER_PREVIEW("order_preview"),
        ORDER_CREATE("order_create"),
        ORDER_COMPLETE("order_complete"),
        PLACEHOLDER("x");

        private String value;

        PAGE(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }


}
