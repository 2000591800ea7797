/*
 * Maps the nine alignment keys used in configuration ("left_top" through "right_bottom") to a pair
 * of Android Gravity flags, one for each axis. Callers look an alignment up by its key and then
 * read the horizontal and vertical flag separately.
 */
package com.telmelix.android.kiosk.model.ui;

import android.view.Gravity;

import org.apache.http.util.TextUtils;

public enum MixAlignment {
    LEFT_TOP("left_top", Gravity.LEFT, Gravity.TOP),
    CENTER_TOP("center_top", Gravity.CENTER_HORIZONTAL, Gravity.TOP),
    RIGHT_TOP("right_top", Gravity.RIGHT, Gravity.TOP),
    LEFT_CENTER("left_center", Gravity.LEFT, Gravity.CENTER_VERTICAL),
    /**
     * The center row stores Gravity.CENTER on both axes, not the single-axis CENTER_HORIZONTAL /
     * CENTER_VERTICAL used by the other rows, so either getter returns a flag that centers both
     * ways.
     */
    CENTER_CENTER("center_center", Gravity.CENTER, Gravity.CENTER),
    RIGHT_CENTER("right_center", Gravity.RIGHT, Gravity.CENTER_VERTICAL),
    LEFT_BOTTOM("left_bottom", Gravity.LEFT, Gravity.BOTTOM),
    CENTER_BOTTOM("center_bottom", Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM),
    RIGHT_BOTTOM("right_bottom", Gravity.RIGHT, Gravity.BOTTOM);

    private String name;
    private int gravityHorizontal;
    private int gravityVertical;

    MixAlignment(String name, int gravityHorizontal, int gravityVertical) {
        this.name = name;
        this.gravityHorizontal = gravityHorizontal;
        this.gravityVertical = gravityVertical;
    }

    public String getName() {
        return name;
    }

    public int getGravityHorizontal() {
        return gravityHorizontal;
    }

    public int getGravityVertical() {
        return gravityVertical;
    }

    /**
     * Scans the values and matches the key exactly, with case. A null or empty name, or one that
     * matches no key (e.g. "Left_Top"), returns defaultValue, which the caller may pass as null.
     */
    public static MixAlignment getByName(String name, MixAlignment defaultValue) {
        if (!TextUtils.isEmpty(name)) {
            final MixAlignment[] values = MixAlignment.values();
            for (final MixAlignment value : values) {
                if (name.equals(value.getName())) {
                    return value;
                }
            }
        }
        return defaultValue;
    }
}
