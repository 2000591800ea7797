/*
 * Screensaver display modes keyed by config name; the lookup is exact and case-sensitive.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

public enum ScreenSaverMode {
    IMAGE_VIDEO("image_video"),
    DEFAULT("default");

    private String name;

    ScreenSaverMode(String name) {
        this.name = name;
    }

    /**
     * DEFAULT is the fallback for null, empty or unknown names.
     */
    public static ScreenSaverMode getByName(String name) {
        return getByName(name, DEFAULT);
    }

    /**
     * Case-sensitive, so "IMAGE_VIDEO" returns defaultValue and only "image_video" selects
     * IMAGE_VIDEO.
     */
    public static ScreenSaverMode getByName(String name, ScreenSaverMode defaultValue) {
        if (!TextUtils.isEmpty(name)) {
            final ScreenSaverMode[] values = ScreenSaverMode.values();
            for (ScreenSaverMode value : values) {
                if (name.equals(value.name)) {
                    return value;
                }
            }
        }
        return defaultValue;
    }
}
