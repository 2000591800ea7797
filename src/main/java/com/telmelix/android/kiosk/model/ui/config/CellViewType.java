/*
 * Maps a cell layout name from JSON to one of four image and text arrangements.
 */
package com.telmelix.android.kiosk.model.ui.config;

import android.text.TextUtils;

public enum CellViewType {
    IMAGE("image"),
    IMAGE_TEXT("image_text"),
    TEXT_IMAGE("text_image"),
    TEXT("text");

    private String type;

    CellViewType(String type) {
        this.type = type;
    }

    /**
     * Matches case-insensitively against each constant's key; null, empty or unmatched input
     * returns def, so "Text_Image" gives TEXT_IMAGE.
     */
    public static CellViewType getByType(String type, CellViewType def) {
        if (!TextUtils.isEmpty(type)) {
            CellViewType[] types = CellViewType.values();
            if (types != null && types.length > 0) {
                for (CellViewType t : types) {
                    if (type.equalsIgnoreCase(t.type)) {
                        return t;
                    }
                }
            }
        }
        return def;
    }
}
