/*
 * Header display modes, each keyed by the string used in config.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

public enum KioskHeaderMode {
    DISPLAY("display"),
    HIDE("hide"),
    TRANSPARENT("transparent"),
    ;

    private String mode;

    KioskHeaderMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public static KioskHeaderMode getByMode(String mode) {
        return getByMode(mode, KioskHeaderMode.DISPLAY);
    }

    /**
     * Exact, case-sensitive match on the mode string; null, empty or unmatched input returns
     * defaultValue, which the one-argument overload sets to DISPLAY.
     */
    public static KioskHeaderMode getByMode(String mode, KioskHeaderMode defaultValue) {
        if(!TextUtils.isEmpty(mode)) {
            final KioskHeaderMode[] values = KioskHeaderMode.values();
            if(values != null && values.length >= 1) {
                for(KioskHeaderMode value: values) {
                    if(value != null && mode.equals(value.mode)) {
                        return value;
                    }
                }
            }
        }

        return defaultValue;
    }

}
