/*
 * Maps a config string to a facility action by exact, case-sensitive match on each constant's
 * string, falling back to a default when nothing matches.
 */
package com.telmelix.android.kiosk.model.ui.navigation;

import android.text.TextUtils;

public enum FacilityAction {

    TAKE_TO_CLOSEST("take_to_closest"),
    SHOW_LIST("show_list"),
    SHOW_PINS("show_pins");

    private String value;

    FacilityAction(String value) {
        this.value = value;
    }

    public static FacilityAction getByValue(String value) {
        return getByValue(value, TAKE_TO_CLOSEST);
    }

    /**
     * Null, empty or unmatched input, such as "SHOW_LIST" in upper case, returns defaultValue.
     */
    public static FacilityAction getByValue(String value, FacilityAction defaultValue) {
        if (!TextUtils.isEmpty(value)) {
            for (FacilityAction facilityAction : FacilityAction.values()) {
                if (value.equals(facilityAction.value)) {
                    return facilityAction;
                }
            }
        }
        return defaultValue;
    }
}
