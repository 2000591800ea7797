/*
 * Maps alignment names to constants, ignoring case, with a fallback for names that are empty or
 * unknown.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

public enum ConfigAlignment {
    LEFT("left"),
    RIGHT("right"),
    CENTER("center"),
    NONE("na");

    public String name;

    ConfigAlignment(String name) {
        this.name = name;
    }

    public static ConfigAlignment getConfigAlignment(String name) {
        return getConfigAlignment(name, NONE);
    }

    /**
     * A null or empty name skips the scan and returns the fallback. Otherwise the first constant
     * whose name matches ignoring case is returned, so "Center" gives CENTER and "NA" gives NONE.
     */
    public static ConfigAlignment getConfigAlignment(String name, ConfigAlignment alignmentDefault) {
        if (!TextUtils.isEmpty(name)) {
            ConfigAlignment[] _values = ConfigAlignment.values();
            if (_values != null && _values.length > 0) {
                for (ConfigAlignment configAlignment : _values) {
                    if (configAlignment.name.equalsIgnoreCase(name)) {
                        return configAlignment;
                    }
                }
            }
        }

        return alignmentDefault;
    }
}
