/*
 * Names the page transition styles. Each style carries a string key used to look it up and a flag
 * that says whether random selection may pick it.
 */
package com.telmelix.android.kiosk.ui.transformer;

import android.text.TextUtils;

import java.util.ArrayList;

public enum VPTransformerType {

    CUBE_IN("pager_cube_in", false),
    CUBE_OUT("pager_cube_out", true),
    DEPTH("pager_depth", true),
    FLIP_HORIZONTAL("pager_flip_horizontal", true),
    FLIP_VERTICAL("pager_flip_vertical", false),
    ROTATE_UP("pager_rotate_up", true),
    ROTATE_DOWN("pager_rotate_down", true),
    ZOOM_IN("pager_zoom_in", true),
    ZOOM_OUT("pager_zoom_out", true),
    TABLET("pager_tablet", true),
    FOREGROUND_TO_BACKGROUND("pager_foreground_to_background", true),
    BACKGROUND_TO_FOREGROUND("pager_background_to_foreground", true),
    RANDOM("random", false),
    NONE("none", true);

    /**
     * Lookup key matched by getByType.
     */
    private String type;
    /**
     * When true, getRandomArray includes this constant.
     */
    private boolean showInRandom;

    VPTransformerType(String type, boolean showInRandom) {
        this.type = type;
        this.showInRandom = showInRandom;
    }

    /**
     * Collects the flagged constants in declaration order. CUBE_IN, FLIP_VERTICAL and RANDOM are
     * excluded, but NONE is included. Leaving RANDOM out stops setTransformer's random pick from
     * choosing RANDOM again.
     */
    public static ArrayList<VPTransformerType> getRandomArray() {
        ArrayList<VPTransformerType> array = new ArrayList<>();
        for (VPTransformerType tt : VPTransformerType.values()) {
            if (tt.showInRandom) {
                array.add(tt);
            }
        }
        return array;
    }

    /**
     * A null, empty or unknown key falls back to NONE.
     */
    public static VPTransformerType getByType(String type) {
        return getByType(type, VPTransformerType.NONE);
    }

    public static VPTransformerType getByType(String type, VPTransformerType defaultValue) {
        if (!TextUtils.isEmpty(type)) {
            for (VPTransformerType tt : VPTransformerType.values()) {
                // The match is exact and case-sensitive: "Pager_Zoom_In" finds nothing and yields
                // the default.
                if (type.equals(tt.type)) {
                    return tt;
                }
            }
        }
        return defaultValue;
    }

}
