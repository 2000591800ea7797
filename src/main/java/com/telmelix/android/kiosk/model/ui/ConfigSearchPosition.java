/*
 * Lists the nine search-icon placements as horizontal-vertical names such as "right-center".
 * getConfigSearchPosition matches a name ignoring case and returns the caller's default for a
 * null, empty or unknown name, which lets parseImageConfig keep RIGHT_CENTER.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

public enum ConfigSearchPosition {

    LEFT_TOP("left-top"),
    LEFT_CENTER("left-center"),
    LEFT_BOTTOM("left-bottom"),
    CENTER_TOP("center-top"),
    CENTER("center"),
    CENTER_BOTTOM("center-bottom"),
    RIGHT_TOP("right-top"),
    RIGHT_CENTER("right-center"),
    RIGHT_BOTTOM("right-bottom");

    public String name;

    ConfigSearchPosition(String name) {
        this.name = name;
    }

    public static ConfigSearchPosition getConfigSearchPosition(String name, ConfigSearchPosition def) {
        if (!TextUtils.isEmpty(name)) {
            ConfigSearchPosition[] positions = values();
            for (ConfigSearchPosition position : positions) {
                if (position.name.equalsIgnoreCase(name)) {
                    return position;
                }
            }
        }
        return def;
    }

}
