/*
 * Holds a theme group's heading text with its background and text colours as int values, all set
 * once by the constructor.
 */
package com.telmelix.android.kiosk.model.ui;

public class KioskThemeGroupModel {

    public String heading;
    public int headingBgColor;
    public int headingTextColor;

    public KioskThemeGroupModel(String heading, int headingBgColor, int headingTextColor) {
        this.heading = heading;
        this.headingBgColor = headingBgColor;
        this.headingTextColor = headingTextColor;
    }
}
