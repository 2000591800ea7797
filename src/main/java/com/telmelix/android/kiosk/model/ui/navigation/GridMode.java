/*
 * Maps a config string to a grid layout mode. Each mode records whether grid items show a title,
 * an image or both, and the one-argument lookup falls back to IMAGE for unmatched strings.
 */
package com.telmelix.android.kiosk.model.ui.navigation;

import android.text.TextUtils;

public enum GridMode {

    /**
     * IMAGE shows only images, TEXT only titles, and IMAGE_TEXT both.
     */
    IMAGE("image", false, true),
    TEXT("text", true, false),
    IMAGE_TEXT("image_text", true, true);

    private String value;
    private boolean showTitle;
    private boolean showImage;

    GridMode(String value, boolean showTitle, boolean showImage) {
        this.value = value;
        this.showTitle = showTitle;
        this.showImage = showImage;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public static GridMode getByValue(String value) {
        return getByValue(value, IMAGE);
    }

    /**
     * Null or empty input skips the loop and returns defaultValue.
     */
    public static GridMode getByValue(String value, GridMode defaultValue) {
        if (!TextUtils.isEmpty(value)) {
            for (GridMode gridMode : GridMode.values()) {
                if (value.equals(gridMode.value)) {
                    return gridMode;
                }
            }
        }
        return defaultValue;
    }
}
