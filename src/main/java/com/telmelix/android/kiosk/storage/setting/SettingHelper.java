/*
 * Keeps the kiosk's settings as named values in the key-value store reached through SPHelper's put
 * and get helpers. Each setting pairs a private key string with a static getter, and usually a
 * setter, and each getter passes a default for a key that was never written. A few methods derive
 * values instead of just passing them through: the API token is picked by the demo flag, the boot
 * limit comes from the stored catalog's config, the slide interval is clamped and turned into
 * milliseconds, and the domain falls back through two levels. Defaults for the domains and the
 * domain-editable flag come from app resources rather than from stored values.
 */
package com.telmelix.android.kiosk.storage.setting;

import android.content.Context;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;

/**
 * Every method is static and takes a Context, which it hands to the inherited put and get helpers.
 * Keys are private, so other code reads or writes a value only through the matching method here.
 */
public class SettingHelper extends SPHelper {
    /**
     * Declared as a long but cast to int wherever it is used, so slide intervals are always stored
     * and returned as whole seconds in an int.
     */
    private static final long DEFAULT_SLIDE_INTERVAL_IN_SECOND = 5;
    private static final int DEFAULT_HOME_CATEGORY_ID = 0;
    private static final int DEFAULT_HOME_PRODUCT_ID = 0;
    private static final String DEFAULT_COUNTRY_CODE_ISO2 = "IN";
    /**
     * Fallback boot limit, used by getMaxBootCount when there is no catalog or its
     * offline_boot_limit is below 1.
     */
    private static final int DEFAULT_MAX_BOOT_COUNT = 25;

    /**
     * Stored and returned as given; the getter returns an empty string until a value has been set.
     */
    private static final String key_fcmToken = "fcmToken";
    public static void setFCMToken(Context context, String fcmToken) {
        putString(context, key_fcmToken, fcmToken);
    }
    public static String getFCMToken(Context context) {
        return getString(context, key_fcmToken, "");
    }

    /**
     * Kept as an opaque string; nothing here parses it, so its format is whatever the caller
     * writes, and the same holds for the two check times below.
     */
    private static final String key_last_updated_at = "last_updated_at";
    public static void setLastUpdatedAt(Context context, String lastUpdatedAt) {
        putString(context, key_last_updated_at, lastUpdatedAt);
    }
    public static String getLastUpdatedAt(Context context) {
        return getString(context, key_last_updated_at, "");
    }

    private static final String key_disable_app_boot_count = "disable_app_boot_count";
    /**
     * Reads the count and then writes it back plus one. An absent key reads as 0, so the first
     * call stores 1, and a stored 24 becomes 25.
     */
    public static void incrementBootCount(Context context) {
        int count = getBootCount(context);
        setBootCount(context, count + 1);
    }
    /**
     * Writes 0 explicitly rather than removing the key; since the getter's default is also 0, both
     * give the same result.
     */
    public static void resetBootCount(Context context) {
        setBootCount(context, 0);
    }
    public static void setBootCount(Context context, int count) {
        putInt(context, key_disable_app_boot_count, count);
    }
    public static int getBootCount(Context context) {
        return getInt(context, key_disable_app_boot_count, 0);
    }
    /**
     * Loads the catalog whose id is the stored kiosk catalog id (0 when none was set) through
     * DatabaseClient and then applies the rules of the model overload below.
     */
    public static int getMaxBootCount(Context context) {
        return getMaxBootCount(DatabaseClient.getCatalog(context, SettingHelper.getKioskCatalogId(context)));
    }
    /**
     * Returns offline_boot_limit only when it is at least 1. A limit of 10 gives 10, while a limit
     * of 0 or below, or a null model, gives 25.
     */
    public static int getMaxBootCount(DBCatalogModel catalogModel) {
        if(catalogModel != null) {
            CatalogConfig kioskConfig = catalogModel.getConfig();
            if(kioskConfig.offline_boot_limit >= 1) {
                return kioskConfig.offline_boot_limit;
            }
        }
        return DEFAULT_MAX_BOOT_COUNT;
    }
    private static final String key_disable_app = "disable_app";
    public static void setAppDisable(Context context, boolean isAppDisable) {
        putBoolean(context, key_disable_app, isAppDisable);
    }
    /**
     * False until setAppDisable stores true.
     */
    public static boolean isAppDisable(Context context) {
        return getBoolean(context, key_disable_app, false);
    }

    private static final String key_appVersionCheckTime = "appVersionCheckTime";
    public static void setVersionCheckTime(Context context, String appVersionCheckTime) {
        putString(context, key_appVersionCheckTime, appVersionCheckTime);
    }
    public static String getVersionCheckTime(Context context) {
        return getString(context, key_appVersionCheckTime, "");
    }

    private static final String key_catalogCheckTime = "catalogsCheckTime";
    public static void setCatalogsCheckTime(Context context, String catalogsCheckTime) {
        putString(context, key_catalogCheckTime, catalogsCheckTime);
    }
    public static String getCatalogsCheckTime(Context context) {
        return getString(context, key_catalogCheckTime, "");
    }

    /**
     * 0 is returned when no user id has been stored.
     */
    private static final String key_user_id = "user_id";
    public static void setUserId(Context context, int userId) {
        putInt(context, key_user_id, userId);
    }
    public static int getUserId(Context context) {
        return getInt(context, key_user_id, 0);
    }
    private static final String key_user_mobile = "user_mobile";
    public static void setUserMobile(Context context, String mobile) {
        putString(context, key_user_mobile, mobile);
    }
    public static String getUserMobile(Context context) {
        return getString(context, key_user_mobile, "");
    }
    private static final String key_user_first_name = "user_first_name";
    public static void setUserFirstName(Context context, String firstName) {
        putString(context, key_user_first_name, firstName);
    }
    /**
     * Joins the first and last name with one space and trims the result. "Ana" with an empty last
     * name gives "Ana" with no trailing space, and two empty names give "".
     */
    public static String getUserName(Context context) {
        return (getUserFirstName(context)+" "+getUserLastName(context)).trim();
    }
    public static String getUserFirstName(Context context) {
        return getString(context, key_user_first_name, "");
    }
    private static final String key_user_last_name = "user_last_name";
    public static void setUserLastName(Context context, String lastName) {
        putString(context, key_user_last_name, lastName);
    }
    public static String getUserLastName(Context context) {
        return getString(context, key_user_last_name, "");
    }
    private static final String key_user_email = "user_email";
    public static void setUserEmail(Context context, String email) {
        putString(context, key_user_email, email);
    }
    public static String getUserEmail(Context context) {
        return getString(context, key_user_email, "");
    }
    /**
     * Stored as text, not a boolean, and defaults to the string "false", so callers must compare
     * strings.
     */
    private static final String key_first_time = "first_time";
    public static void setFirstTime(Context context, String first_time) {
        putString(context, key_first_time, first_time);
    }
    public static String getFirstTime(Context context) {
        return getString(context, key_first_time, "false");
    }

    /**
     * No setter for this flag or the four enabled_* flags below exists here. Only
     * setDisableAllEnableConfigValues writes them, and each getter reads false when the key is
     * absent.
     */
    private static final String key_enabled_image_indicator = "enabled_image_indicator";
    public static boolean isEnabledImageIndicator(Context context) {
        return getBoolean(context, key_enabled_image_indicator, false);
    }

    private static final String key_enabled_toast_offline_indicator = "enabled_toast_offline_indicator";
    public static boolean isEnabledToastOfflineIndicator(Context context) {
        return getBoolean(context, key_enabled_toast_offline_indicator, false);
    }

    private static final String key_enabled_toast_online_indicator = "enabled_toast_online_indicator";
    public static boolean isEnabledToastOnlineIndicator(Context context) {
        return getBoolean(context, key_enabled_toast_online_indicator, false);
    }

    private static final String key_enabled_show_touch_points = "enabled_show_touch_points";
    public static boolean isEnabledShowTouchPoints(Context context) {
        return getBoolean(context, key_enabled_show_touch_points, false);
    }

    private static final String key_enabled_web_resource_no_cache = "enabled_web_resource_no_cache";
    public static boolean isEnabledWebResourceNoCache(Context context) {
        return getBoolean(context, key_enabled_web_resource_no_cache, false);
    }

    private static final String key_env_title = "env_title";
    public static void setEnvTitle(Context context, String envTitle) {
        putString(context, key_env_title, envTitle);
    }
    public static String getEnvTitle(Context context) {
        return getString(context, key_env_title, "");
    }
    private static final String key_env_description = "env_description";
    public static void setEnvDescription(Context context, String envDescription) {
        putString(context, key_env_description, envDescription);
    }
    public static String getEnvDescription(Context context) {
        return getString(context, key_env_description, "");
    }
    /**
     * The four base URLs default to an empty string. getQRText builds its link from the shortlink
     * base without checking for the empty case.
     */
    private static final String key_web_base_url = "website_base_url";
    public static void setWebBaseUrl(Context context, String url) {
        putString(context, key_web_base_url, url);
    }
    public static String getWebBaseUrl(Context context) {
        return getString(context, key_web_base_url, "");
    }
    private static final String key_api_base_url = "api_base_url";
    public static void setApiBaseUrl(Context context, String url) {
        putString(context, key_api_base_url, url);
    }
    public static String getApiBaseUrl(Context context) {
        return getString(context, key_api_base_url, "");
    }
    private static final String key_image_base_url = "image_base_url";
    public static void setImageBaseUrl(Context context, String url) {
        putString(context, key_image_base_url, url);
    }
    public static String getImageBaseUrl(Context context) {
        return getString(context, key_image_base_url, "");
    }
    private static final String key_shortlink_base_url = "shortlink_base_url";
    public static void setShortlinkBaseUrl(Context context, String url) {
        putString(context, key_shortlink_base_url, url);
    }
    public static String getShortlinkBaseUrl(Context context) {
        return getString(context, key_shortlink_base_url, "");
    }
    /**
     * Session values are plain ints with a default of 0. Nothing here increments them; callers set
     * them directly.
     */
    private static final String key_login_session = "login_session";
    public static void setLoginSession(Context context, int loginSession) {
        putInt(context, key_login_session, loginSession);
    }
    public static int getLoginSession(Context context) {
        return getInt(context, key_login_session, 0);
    }
    private static final String key_app_session = "app_session";
    public static void setAppSession(Context context, int appSession) {
        putInt(context, key_app_session, appSession);
    }
    public static int getAppSession(Context context) {
        return getInt(context, key_app_session, 0);
    }
    /**
     * Address ids default to 0 when never set. The setters store whatever id they are given.
     */
    private static final String key_shipping_address_id = "shipping_address_id";
    public static int getShippingAddressId(Context context) {
        return getInt(context, key_shipping_address_id, 0);
    }
    public static void setShippingAddressId(Context context, int shippingAddressId) {
        putInt(context, key_shipping_address_id, shippingAddressId);
    }
    private static final String key_billing_address_id = "billing_address_id";
    public static int getBillingAddressId(Context context) {
        return getInt(context, key_billing_address_id, 0);
    }
    public static void setBillingAddressId(Context context, int billingAddressId) {
        putInt(context, key_billing_address_id, billingAddressId);
    }

    private static final String key_kiosk_id = "kiosk_id";
    public static int getKioskId(Context context) {
        return getInt(context, key_kiosk_id, 0);
    }
    public static void setKioskId(Context context, int kioskId) {
        // Unlike most setters, this passes true as an extra argument to the inherited put. The
        // same form is used for kiosk code, catalog id, theme, API token, title, description, and
        // both domain setters.
        putInt(context, key_kiosk_id, kioskId, true);
    }

    private static final String key_kiosk_code = "kiosk_code";
    public static String getKioskCode(Context context) {
        return getString(context, key_kiosk_code, "");
    }
    public static void setKioskCode(Context context, String kioskCode) {
        putString(context, key_kiosk_code, kioskCode, true);
    }

    private static final String key_kiosk_catalog_id = "kiosk_catalog_id";
    /**
     * This stored id, 0 by default, is also the id getMaxBootCount(Context) uses for its catalog
     * lookup.
     */
    public static int getKioskCatalogId(Context context) {
        return getInt(context, key_kiosk_catalog_id, 0);
    }
    private static final String key_catalog_language_id = "catalog_language_id";
    public static int getCatalogLanguageId(Context context) {
        return getInt(context, key_catalog_language_id, 0);
    }
    public static void setCatalogLanguageId(Context context, int languageId) {
        putInt(context, key_catalog_language_id, languageId);
    }
    private static final String key_kiosk_theme = "kiosk_theme";
    public static void setKioskTheme(Context context, String theme) {
        putString(context, key_kiosk_theme, theme, true);
    }
    /**
     * Reads the stored theme code and resolves it with KioskTheme.getByCode. When no code was
     * stored, it resolves KioskTheme.DEFAULT's own code instead.
     */
    public static KioskTheme getKioskTheme(Context context) {
        return KioskTheme.getByCode(getString(context, key_kiosk_theme, KioskTheme.DEFAULT.getThemeCode()));
    }
    public static void setKioskCatalogId(Context context, int id) {
        putInt(context, key_kiosk_catalog_id, id, true);
    }
    private static final String key_kiosk_api_token = "kiosk_api_token";
    public static String getKioskApiToken(Context context) {
        return getString(context, key_kiosk_api_token, "");
    }

    /**
     * Chooses between two separately stored tokens by the demo flag. With kiosk_is_demo true the
     * demo token is returned; otherwise the regular kiosk token is returned, and either may be ""
     * if it was never set.
     */
    public static String getApiToken(Context context) {
        if(isKioskDemo(context)) {
            return getKioskDemoApiToken(context);
        } else {
            return getKioskApiToken(context);
        }
    }
    public static void setKioskApiToken(Context context, String apiToken) {
        putString(context, key_kiosk_api_token, apiToken, true);
    }
    private static final String key_kiosk_title = "kiosk_title";
    public static String getKioskTitle(Context context) {
        return getString(context, key_kiosk_title, "");
    }
    public static void setKioskTitle(Context context, String title) {
        putString(context, key_kiosk_title, title, true);
    }
    private static final String key_kiosk_description = "kiosk_description";
    public static String getKioskDescription(Context context) {
        return getString(context, key_kiosk_description, "");
    }
    public static void setKioskDescription(Context context, String description) {
        putString(context, key_kiosk_description, description, true);
    }

    private static final String key_kiosk_sleep_time_in_min = "kiosk_sleep_time_in_min";
    /**
     * The sleep time is stored in minutes as given, with no clamping, and defaults to 0.
     */
    public static int getKioskSleepTimeMin(Context context) {
        return getInt(context, key_kiosk_sleep_time_in_min, 0);
    }
    public static void setKioskSleepTime(Context context, int minInMin) {
        putInt(context, key_kiosk_sleep_time_in_min, minInMin);
    }
    private static final String key_kiosk_slide_interval_in_second = "kiosk_slide_interval_in_second";
    /**
     * Converts the clamped interval in seconds to milliseconds. A stored 7 gives 7000, and a
     * stored 0 is clamped to 5, giving 5000.
     */
    public static long getKioskSlideIntervalDelay(Context context) {
        return getKioskSlideInterval(context) * 1000;
    }
    /**
     * Clamps on read as well, so a value below 1 that reached the store by another path still
     * comes back as 5.
     */
    public static int getKioskSlideInterval(Context context) {
        int delay = getInt(context, key_kiosk_slide_interval_in_second, (int) DEFAULT_SLIDE_INTERVAL_IN_SECOND);
        if(delay < 1) {
            delay = (int) DEFAULT_SLIDE_INTERVAL_IN_SECOND;
        }
        return delay;
    }
    /**
     * Clamps on write: setting 0 or a negative number stores 5, and setting 3 stores 3.
     */
    public static void setKioskSlideInterval(Context context, int delayInSecond) {
        if(delayInSecond < 1) {
            delayInSecond = (int) DEFAULT_SLIDE_INTERVAL_IN_SECOND;
        }
        putInt(context, key_kiosk_slide_interval_in_second, delayInSecond);
    }
    private static final String key_kiosk_pin_value = "kiosk_pin_value";
    /**
     * The PIN value and its date are separate strings with empty defaults. Nothing here links one
     * to the other or checks them.
     */
    public static String getKioskPinValue(Context context) {
        return getString(context, key_kiosk_pin_value, "");
    }
    public static void setKioskPinValue(Context context, String pinValue) {
        putString(context, key_kiosk_pin_value, pinValue);
    }
    private static final String key_kiosk_pin_date = "kiosk_pin_date";
    public static String getKioskPinDate(Context context) {
        return getString(context, key_kiosk_pin_date, "");
    }
    public static void setKioskPinDate(Context context, String pinDate) {
        putString(context, key_kiosk_pin_date, pinDate);
    }

    private static final String key_kiosk_map_point_id = "kiosk_map_point_id";
    public static int getKioskMapPointId(Context context) {
        return getInt(context, key_kiosk_map_point_id, 0);
    }
    public static void setKioskMapPointId(Context context, int id) {
        putInt(context, key_kiosk_map_point_id, id);
    }
    private static final String key_kiosk_category_id = "kiosk_category_id";
    public static int getKioskCategoryId(Context context) {
        return getInt(context, key_kiosk_category_id, 0);
    }
    public static void setKioskCategoryId(Context context, int id) {
        putInt(context, key_kiosk_category_id, id);
    }

    /**
     * Uses key_kiosk_home_category_id, which is declared below this method. Java allows a method
     * body to refer to a static field declared later in the class.
     */
    public static int getKioskHomeCategoryId(Context context) {
        return getInt(context, key_kiosk_home_category_id, DEFAULT_HOME_CATEGORY_ID);
    }
    public static void setKioskHomeCategoryId(Context context, int id) {
        putInt(context, key_kiosk_home_category_id, id);
    }

    private static final String key_kiosk_home_category_id = "kiosk_home_category_id";
    /**
     * The key is likewise declared further down. When unset, the result falls back to
     * DEFAULT_HOME_PRODUCT_ID, which is 0.
     */
    public static int getKioskHomeProductId(Context context) {
        return getInt(context, key_kiosk_home_screen_product_id, DEFAULT_HOME_PRODUCT_ID);
    }
    public static void setKioskHomeProductId(Context context, int id) {
        putInt(context, key_kiosk_home_screen_product_id, id);
    }

    private static final String key_kiosk_home_screen_product_id = "kiosk_home_screen_product_id";
    private static final String key_kiosk_screensaver_video_id = "kiosk_screensaver_video_id";
    /**
     * The screensaver video, screensaver and screensaver product ids each have their own key and a
     * default of 0. None of them is cleared when another one is set.
     */
    public static int getKioskScreensaverVideoId(Context context) {
        return getInt(context, key_kiosk_screensaver_video_id, 0);
    }
    private static final String key_kiosk_screensaver_id = "kiosk_screensaver_id";
    public static int getKioskScreensaverId(Context context) {
        return getInt(context, key_kiosk_screensaver_id, 0);
    }
    public static void setKioskScreensaverId(Context context, int id) {
        putInt(context, key_kiosk_screensaver_id, id);
    }

    public static void setKioskScreensaverVideoId(Context context, int id) {
        putInt(context, key_kiosk_screensaver_video_id, id);
    }

    private static final String key_kiosk_screensaver_product_id = "kiosk_screensaver_product_id";
    public static int getKioskScreensaverProductId(Context context) {
        return getInt(context, key_kiosk_screensaver_product_id, 0);
    }
    public static void setKioskScreensaverProductId(Context context, int id) {
        putInt(context, key_kiosk_screensaver_product_id, id);
    }

    private static final String key_kiosk_config = "kiosk_config";
    /**
     * Returns the raw config string, or "" when none is stored; parsing happens elsewhere.
     */
    public static String getKioskConfig(Context context) {
        return getString(context, key_kiosk_config, "");
    }
    /**
     * Writes the string first and only then calls KioskConfig.setUpdateConfig(true). Any reader
     * that reacts to the flag therefore finds the new value already stored.
     */
    public static void setKioskConfig(Context context, String config) {
        putString(context, key_kiosk_config, config);
        KioskConfig.setUpdateConfig(true);
    }

    private static final String key_kiosk_is_demo = "kiosk_is_demo";
    /**
     * When this is true, getApiToken returns the demo token in place of the kiosk token.
     */
    public static boolean isKioskDemo(Context context) {
        return getBoolean(context, key_kiosk_is_demo, false);
    }
    public static void setKioskIsDemo(Context context, boolean isDemo) {
        putBoolean(context, key_kiosk_is_demo, isDemo);
    }

    private static final String key_kiosk_demo_api_token = "kiosk_demo_api_token";
    public static String getKioskDemoApiToken(Context context) {
        return getString(context, key_kiosk_demo_api_token, "");
    }
    public static void setKioskDemoApiToken(Context context, String demoApiToken) {
        putString(context, key_kiosk_demo_api_token, demoApiToken);
    }

    private static final String key_register_kiosk_config = "register_kiosk_config";
    /**
     * This is kept under a key separate from kiosk_config. Storing it does not touch KioskConfig's
     * update flag.
     */
    public static String getRegisterKioskConfig(Context context) {
        return getString(context, key_register_kiosk_config, "");
    }
    public static void setRegisterKioskConfig(Context context, String config) {
        putString(context, key_register_kiosk_config, config);
    }

    private static final String key_kiosk_country_code_iso2 = "kiosk_country_code_iso2";
    /**
     * Returns DEFAULT_COUNTRY_CODE_ISO2 when no code has been stored; a stored value is returned
     * as is.
     */
    public static String getKioskCountryCodeIso2(Context context) {
        return getString(context, key_kiosk_country_code_iso2, DEFAULT_COUNTRY_CODE_ISO2);
    }
    public static void setKioskCountryCodeIso2(Context context, String countryCodeIso2) {
        putString(context, key_kiosk_country_code_iso2, countryCodeIso2);
    }

    private static final String key_app_version_code = "app_version_code";
    /**
     * The caller supplies the default, so the caller decides what an unset version code means.
     */
    public static long getAppVersionCode(Context context, long defaultValue) {
        return getLong(context, key_app_version_code, defaultValue);
    }
    public static void setAppVersionCode(Context context, long versionCode) {
        putLong(context, key_app_version_code, versionCode);
    }

    private static final String key_debug_map_time = "debug_map_time";
    // Map debugging stays active for two minutes after the stored time.
    public static boolean isDebugMap(Context context) {
        // A stored value of 0, negative or absent, means map debugging is off.
        long debugMapTime = getLong(context, key_debug_map_time, 0);
        if(debugMapTime < 1) {
            return false;
        }
        // The window is 2 × 60 × 1000 = 120000 ms. If the stored time is T, a check at T + 60000
        // returns true, and a check at T + 120000 returns false because the comparison is strict.
        long oneMinTime = 1000 * 60 * 2;
        if((debugMapTime + oneMinTime) > System.currentTimeMillis()) {
            return true;
        }
        return false;
    }
    public static void setDebugMapTime(Context context, long time) {
        putLong(context, key_debug_map_time, time);
    }

    /**
     * This and the next method read the current theme through getKioskTheme, so an unset theme
     * reports the flags of the default theme.
     */
    public static boolean isThemeVerticalSupported(Context context) {
        return getKioskTheme(context).isVerticalTheme();
    }

    public static boolean isThemeScreenSaverSupported(Context context) {
        return getKioskTheme(context).isShowScreenSaver();
    }
    /**
     * Joins the shortlink base, "/g/", the product id and a fixed tag. A base B and id 42 give
     * "B/g/42?tag=kiosk", and an unset base gives "/g/42?tag=kiosk".
     */
    public static String getQRText(Context context, int productId) {
        String baseUrl = SettingHelper.getShortlinkBaseUrl(context);
        return baseUrl + "/g/"+productId+"?tag=kiosk";
    }

    private static final String key_boot_time = "boot_time";
    /**
     * Returns 0 until setBootTime has run at least once.
     */
    public static long getBootTime(Context context) {
        return getLong(context, key_boot_time, 0);
    }
    /**
     * Records the current wall-clock time in milliseconds; the caller cannot pass a time.
     */
    public static void setBootTime(Context context) {
        putLong(context, key_boot_time, System.currentTimeMillis());
    }

    /**
     * Writes false for each of the five enabled_* keys. Because their getters also default to
     * false, every is-enabled check returns false afterwards.
     */
    public static void setDisableAllEnableConfigValues(Context context) {
        String[] enableArr = {
                key_enabled_image_indicator,
                key_enabled_toast_offline_indicator,
                key_enabled_toast_online_indicator,
                key_enabled_show_touch_points,
                key_enabled_web_resource_no_cache,
        };
        for(String config: enableArr) {
            putBoolean(context, config, false);
        }
    }

    private static final String key_account_domain = "account_domain";
    /**
     * Falls back to the account_domain string resource when nothing is stored.
     */
    public static String getAccountDomain(Context context) {
        return getString(context, key_account_domain, context.getResources().getString(R.string.account_domain));
    }

    public static void setAccountDomain(Context context, String accountDomain) {
        putString(context, key_account_domain, accountDomain, true);
    }

    private static final String key_current_domain = "current_domain";
    /**
     * Falls back in two levels: the stored current domain, then the stored account domain, then
     * the resource string. getAccountDomain runs on every call, even when a current domain is
     * stored.
     */
    public static String getCurrentDomain(Context context) {
        return getString(context, key_current_domain, getAccountDomain(context));
    }

    public static void setCurrentDomain(Context context, String currentDomain) {
        putString(context, key_current_domain, currentDomain, true);
    }

    /**
     * Read straight from resources; no setter exists, so the value changes only with the app's
     * resources.
     */
    public static String getDemoDomain(Context context) {
        return context.getResources().getString(R.string.demo_domain);
    }

    /**
     * Also read from resources rather than from stored settings, so no setter in this class can
     * change it.
     */
    public static boolean isDomainEditable(Context context) {
        return context.getResources().getBoolean(R.bool.domain_editable);
    }
}
