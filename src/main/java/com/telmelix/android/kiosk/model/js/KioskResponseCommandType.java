/*
 * Maps a command string to one of a fixed set of constants by an exact, case-sensitive match on
 * each constant's command text, falling back to NA or a caller-given default when nothing matches.
 */
package com.telmelix.android.kiosk.model.js;

import android.text.TextUtils;

public enum KioskResponseCommandType {
    SMART_SCALE("smart_scale"),
    KIOSK_INFO("kiosk_info"),
    GET_INFO("get_info"),
    NA("na");

    public final String command;

    KioskResponseCommandType(String command) {
        this.command = command;
    }


    public static KioskResponseCommandType getByCommand(String command) {
        return getByCommand(command, KioskResponseCommandType.NA);
    }

    /**
     * Null or empty input skips the scan and returns defaultType; "Smart_Scale" also yields the
     * default, because equals does not match it to "smart_scale".
     */
    public static KioskResponseCommandType getByCommand(String command, KioskResponseCommandType defaultType) {

        if (!TextUtils.isEmpty(command)) {
            KioskResponseCommandType[] list = KioskResponseCommandType.values();
            for (KioskResponseCommandType bean : list) {
                if (command.equals(bean.command)) {
                    return bean;
                }
            }
        }

        return defaultType;
    }
}
