/*
 * Parses a multi-camera fallback setting, first or list, ignoring case. A null, empty or unknown
 * name gives the fallback argument, or LIST from the one-argument getByName.
 */
package com.telmelix.android.kiosk.camera;

import android.text.TextUtils;

public enum  MultiCameraFallback {
    FIRST("first"),
    LIST("list");

    public final String name;

    MultiCameraFallback(String name) {
        this.name = name;
    }

    public static MultiCameraFallback getByName(String name) {
        return getByName(name, LIST);
    }

    public static MultiCameraFallback getByName(String name, MultiCameraFallback fallback) {
        if (!TextUtils.isEmpty(name)) {
            for (MultiCameraFallback s : values()) {
                if (name.equalsIgnoreCase(s.name)) {
                    return s;
                }
            }
        }

        return fallback;
    }
}
