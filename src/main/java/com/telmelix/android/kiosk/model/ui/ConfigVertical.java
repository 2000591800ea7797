/*
 * Maps vertical placement names to TOP, BOTTOM, CENTER or NONE ("na"). Matching ignores case. A
 * null, empty or unknown name returns the default, which is NONE for the one-argument form;
 * callers treat NONE as not set and put in their own default.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

public enum ConfigVertical {

    TOP("top"),
    BOTTOM("bottom"),
    CENTER("center"),
    NONE("na");

    public String name;

    ConfigVertical(String name) {
        this.name = name;
    }

    public static ConfigVertical getConfigVertical(String name) {
        return getConfigVertical(name, NONE);
    }

    public static ConfigVertical getConfigVertical(String name, ConfigVertical defObject) {
        if (!TextUtils.isEmpty(name)) {
            ConfigVertical[] verticals = values();
            if (verticals != null && verticals.length > 0) {
                for (ConfigVertical vertical : verticals) {
                    if (vertical.name.equalsIgnoreCase(name)) {
                        return vertical;
                    }
                }
            }
        }
        return defObject;
    }

}
