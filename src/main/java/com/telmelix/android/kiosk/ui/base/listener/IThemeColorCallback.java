/*
 * Supplies the int colors a screen applies to headings, content, text and backgrounds.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public interface IThemeColorCallback {
    int getHeadingColor();
    int getContentColor();
    int getScreenColor();
    int getThemeTextColor();
    int getThemeBGColor();
    int getContentBGColor();
}
