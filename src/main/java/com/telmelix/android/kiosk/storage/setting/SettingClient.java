/*
 * Turns server models into stored settings and answers policy questions from them. Everything goes
 * through static calls on SettingHelper, and the class keeps no state of its own. Write methods
 * return early on missing or invalid input, so nothing is stored from a bad model. Timed checks
 * compare saved times with now: 24 hours for the app version and catalogs, and 30 days or a newer
 * app version code for the environment. A boot counter disables the kiosk once it reaches the
 * maximum.
 */
package com.telmelix.android.kiosk.storage.setting;

import android.content.Context;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.model.api.APIAppEnvironmentModel;
import com.telmelix.android.kiosk.model.api.APIAppVersionModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.EnvironmentModel;
import com.telmelix.android.kiosk.model.server.ServerKioskModel;
import com.telmelix.android.kiosk.model.server.ServerLoginSessionModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;

import java.util.Map;

/**
 * Setting client is used to access the shared preference.
 */

@SuppressWarnings({"SpellCheckingInspection"})
public class SettingClient implements AppConstants {
    private final static String LOG_CLASS = "SettingClient";

    public static void setEnvironment(Context context, APIAppEnvironmentModel model) {
        EnvironmentModel app = EnvironmentModel.parse(model);
        // Returning before any write avoids storing a mix of old and new URLs.
        if (app == null || app.isInvalidEnvironment()) {
            return;
        }

        SettingHelper.setEnvTitle(context, app.getTitle());
        SettingHelper.setEnvDescription(context, app.getDescription());
        SettingHelper.setWebBaseUrl(context, app.getUrlWebsite());
        SettingHelper.setApiBaseUrl(context, app.getUrlApi());
        SettingHelper.setShortlinkBaseUrl(context, app.getUrlShortlink());
        SettingHelper.setImageBaseUrl(context, app.getUrlImage());

        // environment is refreshed every 30 days
        setEnvironmentUpdateTime(context, 30);

        // Storing the current version code lets isUpdateEnvironment skip the refresh until the app
        // is upgraded.
        SettingHelper.setAppVersionCode(context, DeviceUtils.getVersionCode(context));
    }

    @Deprecated
    public static boolean hasValidEnvironment(Context context) {
        // Calls equals on each getter result, so it returns false at the first empty URL of the
        // four.
        if (SettingHelper.getApiBaseUrl(context).equals("")) return false;
        if (SettingHelper.getImageBaseUrl(context).equals("")) return false;
        if (SettingHelper.getShortlinkBaseUrl(context).equals("")) return false;
        if (SettingHelper.getWebBaseUrl(context).equals("")) return false;
        return true;
    }

    public static void setAppVersionAndSession(Context context, APIAppVersionModel model) {
        // model itself is dereferenced, so it must not be null. All four checks must pass, but
        // only the session id and the check time are saved; the version fields are not stored.
        if (null == model.app_version || null == model.app_version.change_log ||
                null == model.app_session || model.app_session.id <= 0) {
            return;
        }

        SettingHelper.setAppSession(context, model.app_session.id);
        // Saving the time restarts the 24-hour window used by shouldCheckAppVersion.
        SettingHelper.setVersionCheckTime(context, TimeUtils.getCurrentTimeAsText());
    }

    public static boolean shouldCheckAppVersion(Context context) {
        String last = SettingHelper.getVersionCheckTime(context);
        boolean status = false;
        if (last.length() > 0) {
            long diff = TimeUtils.getDateDiffInMinutes(last, TimeUtils.getCurrentTimeAsText());
            // The threshold is 1440 minutes and is strict: a difference of 1440 gives false and
            // 1441 gives true.
            if (diff > 24 * 60) {
                status = true;
            }
        } else {
            status = true;
        }

        // Without internet access the result is always false, even when a check is overdue.
        if (!WifiUtils.isInternetAccess(context)) {
            status = false;
        }

        return status;
    }

    // Same rule as shouldCheckAppVersion. This class never writes the catalogs check time, so that
    // value comes from elsewhere.
    public static boolean shouldCheckCatalogs(Context context) {
        String last = SettingHelper.getCatalogsCheckTime(context);
        boolean status = false;
        if (last.length() > 0) {
            long diff = TimeUtils.getDateDiffInMinutes(last, TimeUtils.getCurrentTimeAsText());
            if (diff > 24 * 60) {
                status = true;
            }
        } else {
            status = true;
        }

        if (!WifiUtils.isInternetAccess(context)) {
            status = false;
        }

        return status;
    }

    public static void setLoginSession(Context context, ServerLoginSessionModel loginSession) {
        // A null session or a non-positive id leaves both stored values unchanged.
        if (loginSession == null || loginSession.id <= 0) return;

        SettingHelper.setLoginSession(context, loginSession.id);
        // Uses the same setter as setKioskProperties, so whichever of the two runs last decides
        // the stored token.
        SettingHelper.setKioskApiToken(context, loginSession.api_token);
    }

    public static boolean isUserLoggedIn(Context context) {
        // Reads getApiToken, not getKioskApiToken, so this checks whatever token that getter
        // returns.
        String token = SettingHelper.getApiToken(context);
        return !StringUtils.isEmptyString(token);
    }

    public static void setKioskProperties(Context context, ServerKioskModel info) {
        if (null == info) return;

        SettingHelper.setKioskId(context, info.id);
        SettingHelper.setKioskTheme(context, info.theme);
        SettingHelper.setKioskCode(context, info.kiosk_code);
        SettingHelper.setKioskCatalogId(context, info.catalog_id);
        SettingHelper.setKioskApiToken(context, info.api_token);
        SettingHelper.setKioskTitle(context, info.title);
        SettingHelper.setKioskDescription(context, info.description);
        SettingHelper.setKioskSleepTime(context, info.sleep_time_min);
        SettingHelper.setKioskSlideInterval(context, info.slide_interval_second);
        SettingHelper.setKioskPinValue(context, info.kiosk_pin_value);
        SettingHelper.setKioskPinDate(context, info.kiosk_pin_date);
        SettingHelper.setKioskMapPointId(context, info.map_point_id);
        SettingHelper.setKioskCategoryId(context, info.category_id);
        SettingHelper.setKioskHomeCategoryId(context, info.home_category_id);
        SettingHelper.setKioskHomeProductId(context, info.home_product_id);
        SettingHelper.setKioskScreensaverVideoId(context, info.screensaver_video_id);
        SettingHelper.setKioskScreensaverProductId(context, info.screensaver_product_id);
        SettingHelper.setKioskConfig(context, info.config);
        SettingHelper.setKioskIsDemo(context, info.is_demo);
        SettingHelper.setKioskDemoApiToken(context, info.demo_api_token);

        // The country code is written only when present, so an absent one keeps the previously
        // stored code.
        if (info.country_info != null && !TextUtils.isEmpty(info.country_info.country_codes_iso2)) {
            SettingHelper.setKioskCountryCodeIso2(context, info.country_info.country_codes_iso2);
        }

        SettingHelper.setKioskScreensaverId(context, info.kiosk_screensaver_id);

        Map<String, Integer> mapProductIds = info.mapProductIds;
        if (mapProductIds != null && !mapProductIds.isEmpty()) {
            // Each server-supplied entry is stored as an int under its own key name. These keys
            // are not SPTag constants, and clearCatalogSpecificData does not remove them.
            for (String key : mapProductIds.keySet()) {
                SettingHelper.putInt(context, key, mapProductIds.get(key));
            }
        }
    }

    public static boolean isValidApiToken(Context context) {
        String token = SettingHelper.getApiToken(context);
        // Also rejects the literal text "null" in any case, such as "NULL", which a plain
        // emptiness check would accept.
        return !TextUtils.isEmpty(token) && !token.equalsIgnoreCase("null");
    }

    public static boolean isUpdateEnvironment(Context context) {
        // A default of -1 makes an unset version code compare below any non-negative current code,
        // which forces a refresh.
        long appVersionCode = SettingHelper.getAppVersionCode(context, -1L);
        long currentVersionCode = DeviceUtils.getVersionCode(context);
        if (appVersionCode < currentVersionCode) {
            return true;
        }

        long nextTime = SettingHelper.getLong(context, SPTag.ENV_NEXT_UPDATE_TIME, 0L);
        // With the default of 0, the difference is negative, so an environment with no stored next
        // time is always due.
        if (nextTime - System.currentTimeMillis() < 0) {
            return true;
        }

        return false;
    }

    public static void setEnvironmentUpdateTime(Context context, int days) {
        // The long cast must come first: 30 days is 2,592,000,000 ms, which exceeds
        // Integer.MAX_VALUE of 2,147,483,647 and would overflow in int arithmetic.
        long nextTime = System.currentTimeMillis() + ((long) days) * 24 * 60 * 60 * 1000;
        SettingHelper.putLong(context, SPTag.ENV_NEXT_UPDATE_TIME, nextTime);
    }

    // no update boot when disable kiosk
    public static void updateBootCount(Context context) {
        if (!SettingHelper.isAppDisable(context)) {
            SettingHelper.incrementBootCount(context);
        }
    }

    public static boolean checkDisableKiosk(Context context) {
        if (context == null) {
            return false;
        }

        boolean status = false;

        String token = SettingHelper.getApiToken(context);
        // With no API token the kiosk is never disabled, whatever the boot count is.
        if (TextUtils.isEmpty(token)) return false;

        int count = SettingHelper.getBootCount(context);
        // Reaching the maximum exactly is enough to disable. Each later call while the count stays
        // at or above it sets the flag and launches the splash screen again.
        if (count >= SettingHelper.getMaxBootCount(context)) {
            status = true;
            SettingHelper.setAppDisable(context, true);
            IntentUtils.launchSplash(context);
        }

        return status;
    }

    public static boolean isCleanMediaAndDatabase(Context context) {
        // The checks run in order: demo kiosk gives false, no kiosk token gives false, a missing
        // catalog gives true, a demo-account catalog gives false, and anything else gives true.
        if (SettingHelper.isKioskDemo(context)) return false;

        String token = SettingHelper.getKioskApiToken(context);
        if (TextUtils.isEmpty(token)) return false;

        DBCatalogModel catalogModel = DatabaseClient.getCatalog(context, SettingHelper.getKioskCatalogId(context));
        if (null == catalogModel) {
            return true;
        }

        if (catalogModel.is_account_for_demo) {
            return false;
        }

        return true;
    }

    public static boolean isTestServer(Context context) {
        // The literal is the receiver, so a null title gives false instead of throwing.
        return "test".equalsIgnoreCase(SettingHelper.getEnvTitle(context));
    }

    public static boolean getDownloadWebAssets(Context context) {
        return SettingHelper.getBoolean(context, SPTag.KEY_DOWNLOAD_WEB_ASSETS, true);
    }

    public static void setDownloadWebAssets(Context context, boolean value) {
        SettingHelper.putBoolean(context, SPTag.KEY_DOWNLOAD_WEB_ASSETS, value);
    }

    public static boolean getConvertPdfToImages(Context context) {
        return SettingHelper.getBoolean(context, SPTag.KEY_CONVERT_PDF_TO_IMAGES, true);
    }

    public static void setConvertPdfToImages(Context context, boolean value) {
        SettingHelper.putBoolean(context, SPTag.KEY_CONVERT_PDF_TO_IMAGES, value);
    }

    public static String getPrintJobName(Context context) {
        return SettingHelper.getString(context, SPTag.KEY_PRINT_JOB_NAME, "");
    }

    public static void setPrintJobName(Context context, String value) {
        SettingHelper.putString(context, SPTag.KEY_PRINT_JOB_NAME, value);
    }

    public static String getPrintStatus(Context context) {
        return SettingHelper.getString(context, SPTag.KEY_PRINT_STATUS, "");
    }

    public static void setPrintStatus(Context context, String value) {
        SettingHelper.putString(context, SPTag.KEY_PRINT_STATUS, value);
    }

    public static void clearCatalogSpecificData(Context context) {
        // Removes only the catalog-switch list; KEYS_CLEAR_ON_BOOT is separate and is not used
        // here.
        SettingHelper.remove(context, SPTag.KEYS_CLEAR_ON_CATALOG_SWITCH);
    }
}
