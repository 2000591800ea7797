/*
 * Maps a position name, ignoring case, to FIRST, LAST or NONE; a null or unknown name gives NONE,
 * as does the literal "none".
 */
package com.telmelix.android.kiosk.model.ui;

public enum ConfigPosition {
    FIRST("first"),
    LAST("last"),
    NONE("none");

    public String name;

    ConfigPosition(String name) {
        this.name = name;
    }

    public static ConfigPosition getConfigPosition(String name) {
        for (ConfigPosition position : values()) {
            if (position.name.equalsIgnoreCase(name)) {
                return position;
            }
        }
        return NONE;
    }
}
