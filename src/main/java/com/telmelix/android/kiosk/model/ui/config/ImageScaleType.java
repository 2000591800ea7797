/*
 * Maps a JSON image scaling name to fit or crop, and exposes that name back through getType.
 */
package com.telmelix.android.kiosk.model.ui.config;

import android.text.TextUtils;

public enum ImageScaleType {
    FIT("fit"),
    CROP("crop");

    private String type;

    ImageScaleType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Matches case-insensitively; null, empty or unmatched input returns def, so "fill" gives def.
     */
    public static ImageScaleType getByType(String type, ImageScaleType def) {
        if (!TextUtils.isEmpty(type)) {
            ImageScaleType[] types = values();
            if (types != null && types.length > 0) {
                for (ImageScaleType t : types) {
                    if (type.equalsIgnoreCase(t.type)) {
                        return t;
                    }
                }
            }
        }
        return def;
    }
}
