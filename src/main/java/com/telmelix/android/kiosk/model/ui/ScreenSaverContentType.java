/*
 * Kinds of screensaver content, keyed by short lowercase names matched regardless of case, plus a
 * fixed default set.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

import java.util.ArrayList;

public enum ScreenSaverContentType {

    ROOT_CATEGORY("root"),
    SCREEN_SAVER_CATEGORY("category"),
    SCREEN_SAVER_PRODUCT("product"),
    SCREEN_SAVER_VIDEO("video"),
    SCREEN_SAVER_BANNERS("banners"),
    NA("na");

    private String type;

    ScreenSaverContentType(String type) {
        this.type = type;
    }

    /**
     * NA is the fallback for null, empty or unknown types.
     */
    public static ScreenSaverContentType getByType(String type) {
        return getByType(type, NA);
    }

    public static ScreenSaverContentType getByType(String type, ScreenSaverContentType defaultValue) {
        if (!TextUtils.isEmpty(type)) {
            final ScreenSaverContentType[] values = ScreenSaverContentType.values();
            if (values != null && values.length > 0) {
                for (ScreenSaverContentType value : values) {
                    // Case-insensitive, so "VIDEO" selects SCREEN_SAVER_VIDEO.
                    if (type.equalsIgnoreCase(value.type)) {
                        return value;
                    }
                }
            }
        }
        return defaultValue;
    }

    /**
     * Returns a new list on each call, so callers may change it. It holds five types in the order
     * root, category, banners, product, video, which differs from the declaration order, and
     * leaves out NA.
     */
    public static ArrayList<ScreenSaverContentType> getDefaultList() {
        ArrayList<ScreenSaverContentType> defaultList = new ArrayList<>(5);
        defaultList.add(ROOT_CATEGORY);
        defaultList.add(SCREEN_SAVER_CATEGORY);
        defaultList.add(SCREEN_SAVER_BANNERS);
        defaultList.add(SCREEN_SAVER_PRODUCT);
        defaultList.add(SCREEN_SAVER_VIDEO);
        return defaultList;
    }
}
