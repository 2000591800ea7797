/*
 * Picks the activity class to launch for the kiosk theme stored in settings, so each theme can
 * supply its own version of a screen.
 */
package com.telmelix.android.kiosk.ui.utils;

import android.content.Context;
import android.content.Intent;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;

public class ThemeUtils implements AppConstants {
    /**
     * For the default theme, targetActivity is returned as-is. Otherwise a class name is built by
     * formatting the theme_package_activity string with the theme string and the target's simple
     * name, and loaded by reflection. If no such class exists, it falls back to targetActivity.
     */
    public static Intent getIntent(Context context, Class targetActivity) {
        KioskTheme theme = SettingHelper.getKioskTheme(context);
        String themePackageActivityString = theme.getTheme();
        if (themePackageActivityString.equals(KioskTheme.DEFAULT.getTheme()))
            return new Intent(context, targetActivity);
        try {
            String classPath = context.getResources().getString(R.string.theme_package_activity, themePackageActivityString, targetActivity.getSimpleName());
            return new Intent(context, Class.forName(classPath));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return new Intent(context, targetActivity);
        }
    }
}
