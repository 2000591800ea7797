/*
 * Collects the six theme colors for a screen from a Context. A Context that implements
 * IThemeColorCallback supplies each color itself. Any other Context gets the colors from
 * ColorUtils, called with an empty string, plus the extra value 100 for the content background.
 */
package com.telmelix.android.kiosk.model.ui;

import android.content.Context;

import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;

public class Theme {

    public int colorText;
    public int colorBg;
    public int colorScreen;
    public int colorHeading;
    public int colorContent;
    public int colorContentBg;

    public static Theme getTheme(Context context) {
        Theme theme = new Theme();

        // instanceof is false for a null context, so a null context goes to the ColorUtils branch.
        if (context instanceof IThemeColorCallback) {

            IThemeColorCallback callback = (IThemeColorCallback) context;

            theme.colorBg = callback.getThemeBGColor();
            theme.colorText = callback.getThemeTextColor();
            theme.colorScreen = callback.getScreenColor();
            theme.colorHeading = callback.getHeadingColor();
            theme.colorContent = callback.getContentColor();
            theme.colorContentBg = callback.getContentBGColor();

        } else {

            theme.colorBg = ColorUtils.getBgColor(context, "");
            theme.colorText = ColorUtils.getTextColor(context, "");
            theme.colorScreen = ColorUtils.getScreenColor(context, "");
            theme.colorHeading = ColorUtils.getHeadingColor(context, "");
            theme.colorContent = ColorUtils.getContentColor(context, "");
            theme.colorContentBg = ColorUtils.getContentBgColor(context, "", 100);
        }
        return theme;
    }
}
