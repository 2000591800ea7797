/*
 * Maps a JSON scroll direction name to horizontal or vertical grid scrolling.
 */
package com.telmelix.android.kiosk.model.ui.config;

import android.text.TextUtils;

public enum GridScrollType {
    HORIZONTAL("horizontal"),
    VERTICAL("vertical");

    private String type;

    GridScrollType(String type) {
        this.type = type;
    }

    /**
     * Matches case-insensitively, so "Vertical" gives VERTICAL; null, empty or unmatched input
     * returns def.
     */
    public static GridScrollType getByType(String type, GridScrollType def) {
        if (!TextUtils.isEmpty(type)) {
            GridScrollType[] types = GridScrollType.values();
            if (types != null && types.length > 0) {
                for (GridScrollType t : types) {
                    if (type.equalsIgnoreCase(t.type)) {
                        return t;
                    }
                }
            }
        }
        return def;
    }
}
