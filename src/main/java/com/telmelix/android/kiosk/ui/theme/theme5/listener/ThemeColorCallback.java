/*
 * Supplies the theme5 text, screen and background colours as int values.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.listener;

public interface ThemeColorCallback extends BaseCallback
{
    int getThemeTextColor();

    int getScreenColor();

    int getThemeBGColor();
}
