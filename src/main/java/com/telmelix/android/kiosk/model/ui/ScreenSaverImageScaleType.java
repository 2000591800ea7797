/*
 * Image scaling options for the screensaver, keyed by lowercase names matched regardless of case.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

public enum ScreenSaverImageScaleType {
    FIT("fit"),
    FILL("fill"),
    CROP("crop");

    private final String type;

    ScreenSaverImageScaleType(String type) {
        this.type = type;
    }

    /**
     * FIT is the fallback for null, empty or unknown types.
     */
    public static ScreenSaverImageScaleType getByType(String type) {
        return getByType(type, FIT);
    }

    /**
     * "CROP" and "crop" both select CROP; anything unmatched returns defaultValue.
     */
    public static ScreenSaverImageScaleType getByType(String type, ScreenSaverImageScaleType defaultValue) {
        if (!TextUtils.isEmpty(type)) {
            final ScreenSaverImageScaleType[] values = ScreenSaverImageScaleType.values();
            for (ScreenSaverImageScaleType value : values) {
                if (type.equalsIgnoreCase(value.type)) {
                    return value;
                }
            }
        }

        return defaultValue;
    }

    /**
     * Returns the lowercase key, e.g. "fill".
     */
    public String getType() {
        return type;
    }
}
