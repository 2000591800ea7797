/*
 * Maps form asset slug strings to constants; getAssetImageSlug does an exact, case-sensitive match
 * and returns DEFAULT for null or unmatched slugs, including one that differs only in case.
 */
package com.telmelix.android.kiosk.model.ui;

public enum FormAssetSlug {

    BACKGROUND("background-image"),
    CAMERA_OVERLAY_IMAGE("camera-overlay-image"),
    CAMERA_BACKGROUND_IMAGE("camera-background-image"),
    WATERMARK_IMAGE("watermark-image"),
    DEFAULT("default");

    public String slug;

    FormAssetSlug(String slug) {
        this.slug = slug;
    }

    public static FormAssetSlug getAssetImageSlug(String slug) {
        for (FormAssetSlug value : FormAssetSlug.values()) {
            if (value.slug.equals(slug)) {
                return value;
            }
        }

        return FormAssetSlug.DEFAULT;
    }
}
