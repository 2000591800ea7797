/*
 * Supplies the theme4 text, screen and background colours as int values.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.listener;

public interface ThemeColorCallback extends BaseCallback
{
    int getThemeTextColor();

    int getScreenColor();

    int getThemeBGColor();
}
