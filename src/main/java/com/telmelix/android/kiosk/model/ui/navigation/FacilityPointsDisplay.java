/*
 * Maps a config string to where facility points are placed, top or bottom, or whether they are
 * hidden. Matching is exact and case-sensitive, with TOP as the default.
 */
package com.telmelix.android.kiosk.model.ui.navigation;

import android.text.TextUtils;

public enum FacilityPointsDisplay {

    TOP("top"),
    BOTTOM("bottom"),
    HIDE("hide");

    private String value;

    FacilityPointsDisplay(String value) {
        this.value = value;
    }

    public static FacilityPointsDisplay getByValue(String value) {
        return getByValue(value, TOP);
    }

    /**
     * Null, empty or unmatched input, for example "Top", returns defaultValue.
     */
    public static FacilityPointsDisplay getByValue(String value, FacilityPointsDisplay defaultValue) {
        if (!TextUtils.isEmpty(value)) {
            for (FacilityPointsDisplay facilityPointsDisplay : FacilityPointsDisplay.values()) {
                if (value.equals(facilityPointsDisplay.value)) {
                    return facilityPointsDisplay;
                }
            }
        }
        return defaultValue;
    }
}
