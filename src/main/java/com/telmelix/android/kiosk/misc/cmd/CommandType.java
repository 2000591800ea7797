/*
 * Turns a command string into its enum constant. getCommandType walks every constant in
 * declaration order, compares its cmd string with an exact, case-sensitive equals, and returns NA
 * when the input is null, empty or matches nothing.
 */
package com.telmelix.android.kiosk.misc.cmd;

import android.text.TextUtils;

public enum  CommandType {
    PING("ping"),
    QUEUE("queue"),
    CLEAR_QUEUE("clear.queue"),
    SILENT_SYNC("silent.sync"),
    SYNC("sync"),
    FULL_SYNC("full.sync"),
    REGISTER("register"),
    HOME("home"),
    SCREENSHOT("screenshot"),
    SCREEN_RECORD("screen.record"),
    CLEAR_DATA("clear.data"),
    RESTART_APP("restart.app"),
    REBOOT_DEVICE("reboot.device"),
    SHOW_KIOSK_ID("show.kiosk.id"),
    TOAST_KIOSK_ID("toast.kiosk.id"),
    SCRIPT_EVENT("script.event"),
    NA("na");

    public String cmd;

    CommandType(String cmd) {
        this.cmd = cmd;
    }

    /**
     * Example: "clear.queue" gives CLEAR_QUEUE, while "Clear.Queue" or " clear.queue" gives NA.
     */
    public static CommandType getCommandType(String cmd) {
        if (TextUtils.isEmpty(cmd))
            return CommandType.NA;

        CommandType[] array = CommandType.values();
        if (array != null && array.length > 0) {
            for (CommandType e : array) {
                if (e.cmd.equals(cmd)) {
                    return e;
                }
            }
        }

        return CommandType.NA;
    }
}
