/*
 * Image size codes appended to image names, with lookup by code and fixed orders for size
 * preference and debug labels.
 */
package com.telmelix.android.kiosk.misc.util;

import android.text.TextUtils;

import com.telmelix.android.kiosk.R;

public enum VirtuboxImageSize {
    /**
     * DEFAULT shares "md" with MEDIUM, so getBySize("md") returns MEDIUM, which comes first in
     * values().
     */
    SMALL("sm"), MEDIUM("md"), ORIGINAL("orig"), DEFAULT(MEDIUM.size);

    public String size;

    VirtuboxImageSize(String size) {
        this.size = size;
    }

    public static String[] getSizesInPriority() {
        return new String[]{MEDIUM.size, ORIGINAL.size, SMALL.size};
    }

    /**
     * Label order is small, medium, original, unlike the medium, original, small order of
     * getSizesInPriority.
     */
    public static int[] getNameResIds() {
        return new int[]{
                R.string.debug_image_cache_small,
                R.string.debug_image_cache_medium,
                R.string.debug_image_cache_original
        };
    }

    public static VirtuboxImageSize getBySize(String size, VirtuboxImageSize defaultValue) {
        if (!TextUtils.isEmpty(size)) {
            for (VirtuboxImageSize element : values()) {
                if (element != null && element.size.equalsIgnoreCase(size)) {
                    return element;
                }
            }
        }
        return defaultValue;
    }
}
