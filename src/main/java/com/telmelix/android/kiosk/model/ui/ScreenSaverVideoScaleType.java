/*
 * Video scaling options for the screensaver, keyed by lowercase names matched regardless of case.
 * It offers fit and fill but no crop.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

public enum ScreenSaverVideoScaleType {
    FIT("fit"),
    FILL("fill");

    private final String type;

    ScreenSaverVideoScaleType(String type) {
        this.type = type;
    }

    /**
     * FIT is the fallback for null, empty or unknown types.
     */
    public static ScreenSaverVideoScaleType getByType(String type) {
        return getByType(type, FIT);
    }

    /**
     * Case-insensitive, so "FILL" selects FILL; "crop" is unmatched here and returns defaultValue.
     */
    public static ScreenSaverVideoScaleType getByType(String type, ScreenSaverVideoScaleType defaultValue) {
        if (!TextUtils.isEmpty(type)) {
            final ScreenSaverVideoScaleType[] values = ScreenSaverVideoScaleType.values();
            for (ScreenSaverVideoScaleType value : values) {
                if (type.equalsIgnoreCase(value.type)) {
                    return value;
                }
            }
        }

        return defaultValue;
    }

    /**
     * Returns the lowercase key, e.g. "fit".
     */
    public String getType() {
        return type;
    }
}
