/*
 * Maps a color-mode string to one of three constants by case-insensitive match on each constant's
 * key, so "Gray" yields GRAY_SCALE.
 */
package com.telmelix.android.kiosk.print.config;

import android.text.TextUtils;

public enum PrintColorMode {
    GRAY_SCALE("gray"),
    COLOR("color"),
    NA("na");

    private final String mode;

    PrintColorMode(String mode) {
        this.mode = mode;
    }

    /**
     * Null, empty or unmatched input returns def unchanged.
     */
    public static PrintColorMode getByMode(String mode, PrintColorMode def) {
        if(!TextUtils.isEmpty(mode)) {
            for (PrintColorMode value : values()) {
                if (mode.equalsIgnoreCase(value.mode))
                    return value;
            }
        }
        return def;
    }
}
