/*
 * Supplies the theme6 text, screen and background colours as int values.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.listener;

public interface ThemeColorCallback extends BaseCallback
{
    int getThemeTextColor();

    int getScreenColor();

    int getThemeBGColor();
}
