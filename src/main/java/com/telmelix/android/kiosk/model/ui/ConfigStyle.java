/*
 * Maps text style names to constants, with "na" naming NONE. Lookup ignores case. The one-argument
 * form falls back to NONE, which ContentTextConfig and DataSetConfig.fillValues treat as not set;
 * the two-argument form lets the caller choose the fallback for null, empty or unknown names.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

public enum ConfigStyle {
    NORMAL("normal"),
    REGULAR("regular"),
    BOLD("bold"),
    ITALIC("italic"),
    BOLD_ITALIC("bold-italic"),
    NONE("na");

    public String name;

    ConfigStyle(String name) {
        this.name = name;
    }

    public static ConfigStyle getConfigStyle(String name) {
        return getConfigStyle(name, NONE);
    }

    public static ConfigStyle getConfigStyle(String name, ConfigStyle defObject) {
        if (!TextUtils.isEmpty(name)) {
            ConfigStyle[] styles = values();
            for (ConfigStyle style : styles) {
                if (style.name.equalsIgnoreCase(name)) {
                    return style;
                }
            }
        }
        return defObject;
    }
}
