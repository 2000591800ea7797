/*
 * Pairs each duplex setting's lookup key with a second string value, and finds a constant by
 * case-insensitive match on the key only.
 */
package com.telmelix.android.kiosk.print.config;

import android.text.TextUtils;

public enum PrintDuplexMode {
    STANDARD("standard", "DuplexNoTumble"),
    FLIP("flip", "DuplexTumble"),
    NONE("none", "None"),
    NA("na", "na");

    private final String name;
    private final String value;
    PrintDuplexMode(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matching uses name, not value, so "flip" yields FLIP but "DuplexTumble" yields def; null or
     * empty input also yields def.
     */
    public static PrintDuplexMode getByName(String name, PrintDuplexMode def) {
        if(!TextUtils.isEmpty(name)) {
            for (PrintDuplexMode mode : values()) {
                if (name.equalsIgnoreCase(mode.name))
                    return mode;
            }
        }
        return def;
    }
}
