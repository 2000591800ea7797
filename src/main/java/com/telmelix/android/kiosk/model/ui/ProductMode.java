/*
 * Content modes for product panes, keyed by lowercase, mostly dot-separated strings and matched
 * case-sensitively.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

public enum ProductMode {
    FORM("form"),
    VIDEO("video"),
    RESOURCE("resource"),
    BANNERS("banners"),
    IMAGES("images"),
    MEDIA_FILE_IMAGES("media.file.images"),
    GALLERY("gallery"),
    ALL_IMAGES("all.images"),
    NO_BANNER("no.banner"),
    SCRIPT("script"),
    FLIP_BOOK("flip.book"),
    TAKE_ME_THERE("take.me.there"),
    DEFAULT("default");

    public final String mode;

    ProductMode(String mode) {
        this.mode = mode;
    }

    /**
     * DEFAULT is the fallback for null, empty or unknown modes.
     */
    public static ProductMode getProductMode(String mode) {
        return getProductMode(mode, DEFAULT);
    }

    /**
     * Null or empty input returns defaultValue early. Unmatched strings such as "Video" also
     * return defaultValue, while the literal "default" selects DEFAULT itself.
     */
    public static ProductMode getProductMode(String mode, ProductMode defaultValue) {
        if (TextUtils.isEmpty(mode)) {
            return defaultValue;
        }
        final ProductMode[] productModes = ProductMode.values();
        for (ProductMode productMode : productModes) {
            if (mode.equals(productMode.mode)) {
                return productMode;
            }
        }
        return defaultValue;
    }
}
