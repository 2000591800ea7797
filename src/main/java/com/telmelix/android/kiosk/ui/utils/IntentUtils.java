package com.telmelix.android.kiosk.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.base.activity.KioskPinActivity;
import com.telmelix.android.kiosk.ui.base.activity.MapActivity;
import com.telmelix.android.kiosk.ui.base.activity.SearchActivity;
import com.telmelix.android.kiosk.ui.base.activity.SplashActivity;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;

/**
 * Starts the app's screens and the outside apps it hands over to.
 */
public class IntentUtils implements AppConstants {

    private static final String LOG_CLASS = "IntentUtils";

    /**
     * Action the radio companion app (PN_RADIOWALLA) starts its player service with.
     */
    public static final String ACTION_RADIO = PN_RADIOWALLA + ".action.RADIO";

    /**
     * Restarts the app from the splash screen in the current catalog language.
     */
    public static void launchSplash(Context context) {
        launchSplash(context, SettingHelper.getCatalogLanguageId(context));
    }

    /**
     * Restarts the app from the splash screen in a fresh task. SplashActivity stores the given
     * catalog language id (0 is the catalog's default language).
     */
    public static void launchSplash(Context context, int catalogLanguageId) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("catalog_language_id", catalogLanguageId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the CatalogActivity of the kiosk's theme (ui.theme.themeN.activity) in a fresh task.
     * The class is named, not referenced, so a theme left out of the build fails only at start.
     */
    public static void launchCatalog(Context context) {
        KioskTheme kioskTheme = SettingHelper.getKioskTheme(context);
        Intent intent = new Intent();
        intent.setClassName(context, "com.telmelix.android.kiosk.ui.theme." + kioskTheme.getTheme() + ".activity.CatalogActivity");
        intent.putExtra("catalogId", SettingHelper.getKioskCatalogId(context));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the take-me-there map: from the kiosk's map point to the product, facility or
     * facility point (its map points given in endPointIds).
     */
    public static void launchMapActivity(Context context, int catalogId, int productId, int facilityId, int facilityPointId, int[] endPointIds) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("catalogId", catalogId);
        intent.putExtra("productId", productId);
        intent.putExtra("facilityId", facilityId);
        intent.putExtra("facilityPointId", facilityPointId);
        intent.putExtra("endPointIds", endPointIds);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the search screen; its pick comes back to the activity's onActivityResult under
     * RC_SEARCH.
     */
    public static void launchSearch(Activity activity, String query) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("query", query);
        activity.startActivityForResult(intent, RC_SEARCH);
    }

    /**
     * Opens the admin PIN screen, which leads to the settings once the kiosk PIN is entered.
     */
    public static void launchKioskPinActivity(Context context, int catalogId) {
        Intent intent = new Intent(context, KioskPinActivity.class);
        intent.putExtra("catalogId", catalogId);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, RC_KIOSK_PIN);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens this app's page in the system settings, where denied permissions can be granted. The
     * return comes to onActivityResult under reqCode.
     */
    public static void openAppSettings(Activity activity, int reqCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * Leaves the kiosk for the device's home screen.
     */
    public static void gotoHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The store page of the given package.
     */
    public static Intent getPlayStoreIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
    }

    /**
     * Hands the kiosk's radio settings (autoplay and licence) to the radio companion app's
     * service, when that app is installed and the kiosk config has a radio part.
     */
    public static void startRadioIntent(Context context) {
        KioskConfig kioskConfig = KioskConfig.parse(context);
        if (kioskConfig == null || kioskConfig.radio == null || !DeviceUtils.isPackageExist(context, PN_RADIOWALLA)) {
            return;
        }
        Intent intent = new Intent(ACTION_RADIO);
        intent.setPackage(PN_RADIOWALLA);
        intent.putExtra("autoplay", kioskConfig.radio.autoplay);
        intent.putExtra("license_username", kioskConfig.radio.license_username);
        intent.putExtra("license_password", kioskConfig.radio.license_password);
        try {
            context.startService(intent);
        } catch (Exception ex) {
            LogUtils.ex(LOG_CLASS, "startRadioIntent", ex);
        }
    }
}
