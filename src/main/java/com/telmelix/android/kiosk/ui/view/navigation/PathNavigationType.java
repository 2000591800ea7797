/*
 * Lists the navigation drawing modes, each with a text key, and looks a mode up from a string
 * without regard to case.
 */
package com.telmelix.android.kiosk.ui.view.navigation;

import android.text.TextUtils;

public enum PathNavigationType {
    FOOT_PRINT("foot_print"),
    MOVING_LINE("moving_line"),
    MOVING_DOT("moving_dot"),
    ;

    private String type;

    PathNavigationType(String type) {
        this.type = type;
    }

    /**
     * A string that is unknown, null or empty gives FOOT_PRINT.
     */
    public static PathNavigationType getByType(String type) {
        return getByType(type, FOOT_PRINT);
    }

    public static PathNavigationType getByType(String type, PathNavigationType defaultType) {
        // A null or empty string skips the search and returns the given default. Example:
        // "MOVING_DOT" matches moving_dot because case is ignored.
        if (!TextUtils.isEmpty(type)) {
            for (PathNavigationType each : values()) {
                if (type.equalsIgnoreCase(each.type)) {
                    return each;
                }
            }
        }
        return defaultType;
    }
}
