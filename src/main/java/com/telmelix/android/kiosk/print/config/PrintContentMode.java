/*
 * Maps a content-mode string to one of five constants by case-insensitive match on each public
 * key, returning the caller's default when nothing matches.
 */
package com.telmelix.android.kiosk.print.config;

import android.text.TextUtils;

public enum PrintContentMode {
    TEXT("text"),
    JSON("json"),
    URL("url"),
    BASE64("base64"),
    NA("na");

    public final String mode;

    PrintContentMode(String mode) {
        this.mode = mode;
    }

    /**
     * Null or empty mode skips the search; "JSON" yields JSON.
     */
    public static PrintContentMode getByMode(String mode, PrintContentMode def) {
        if(!TextUtils.isEmpty(mode)) {
            for (PrintContentMode value : values()) {
                if (mode.equalsIgnoreCase(value.mode))
                    return value;
            }
        }
        return def;
    }
}
