/*
 * Home screen content types, each keyed by the string used in config.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

public enum HomeContentType {

    BANNER("banner"),
    PRODUCT("product"),
    CATEGORY("category"),
    MAP("map"),
    ;

    public String contentType;

    HomeContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Returns BANNER for null, empty or unmatched input; matching is exact and case-sensitive, so
     * "Product" also gives BANNER.
     */
    public static HomeContentType getByType(String contentType) {
        HomeContentType defaultValue = BANNER;

        if (!TextUtils.isEmpty(contentType)) {
            final HomeContentType[] values = HomeContentType.values();
            if (values != null && values.length > 0) {
                for (HomeContentType value : values) {
                    if (contentType.equals(value.contentType)) {
                        return value;
                    }
                }
            }
        }

        return defaultValue;
    }

}
