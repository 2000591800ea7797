/*
 * Decides what the screensaver does, by config name; the lookup is exact and case-sensitive.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

public enum ScreenSaverAction {
    SCREENSAVER("screensaver"),
    HOME("home");

    private String name;

    ScreenSaverAction(String name) {
        this.name = name;
    }

    /**
     * SCREENSAVER is the fallback for null, empty or unknown names.
     */
    public static ScreenSaverAction getByName(String name) {
        return getByName(name, SCREENSAVER);
    }

    /**
     * Case-sensitive, so "Home" returns defaultValue.
     */
    public static ScreenSaverAction getByName(String name, ScreenSaverAction defaultValue) {
        if (!TextUtils.isEmpty(name)) {
            final ScreenSaverAction[] values = ScreenSaverAction.values();
            for (ScreenSaverAction value : values) {
                if (name.equals(value.name)) {
                    return value;
                }
            }
        }
        return defaultValue;
    }
}
