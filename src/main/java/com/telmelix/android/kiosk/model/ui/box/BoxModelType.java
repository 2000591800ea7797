/*
 * Names the view kinds that carry a box style, each with a JSON key and flags telling BoxModel
 * which defaults to zero.
 */
package com.telmelix.android.kiosk.model.ui.box;

import android.text.TextUtils;

public enum BoxModelType {
    /**
     * The two-argument form sets only emptyBg; emptyMargin and emptyPadding stay false.
     */
    SCROLL_VIEW("scroll_view", true),
    CELL("cell"),
    IMAGE("image", true),
    TEXT("text", true);

    public String type;
    public boolean emptyMargin;
    public boolean emptyPadding;
    public boolean emptyBg;

    BoxModelType(String type) {
        this(type, false);
    }

    BoxModelType(String type, boolean emptyBg) {
        this(type, false, false, emptyBg);
    }

    BoxModelType(String type, boolean emptyMargin, boolean emptyPadding, boolean emptyBg) {
        this.type = type;
        this.emptyMargin = emptyMargin;
        this.emptyPadding = emptyPadding;
        this.emptyBg = emptyBg;
    }

    /**
     * Compares type to each constant's key ignoring case, so "Image" gives IMAGE; null, empty or
     * unmatched input returns def.
     */
    public static BoxModelType getByType(String type, BoxModelType def) {
        if (!TextUtils.isEmpty(type)) {
            BoxModelType[] types = BoxModelType.values();
            if (types != null && types.length > 0) {
                for (BoxModelType t : types) {
                    if (type.equalsIgnoreCase(t.type)) {
                        return t;
                    }
                }
            }
        }
        return def;
    }
}
