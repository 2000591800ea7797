/*
 * Maps command strings to named commands. Each constant has a primary name and an alternate name,
 * usually the hyphen and underscore spellings. Constants built with one name use it for both, so
 * every constant is matched the same way.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import android.text.TextUtils;

public enum JSICommand {
    TOAST("toast"),
    RELOAD("reload"),
    OPEN("open"),
    PRINT("print"),
    PRINT_INFO("printer-info", "printer_info"),
    SCREENSAVER("screensaver"),
    MANAGE_CART("manage-cart", "manage_cart"),
    READ_CART("read-cart", "read_cart"),
    OPEN_CART("open-cart", "open_cart"),
    CLEAR_CART("clear-cart", "clear_cart"),

    SCRIPT_LOG("script-log", "script_log"),
    RESET_SCRIPT_LOG_SESSION("reset-script-log-session", "reset_script_log_session"),
    SCRIPT_RESPONSE("script-response", "script_response"),
    SCRIPT_RESPONSE_INTERIM("script-response-interim", "script_response_interim"),
    SCRIPT_RESPONSE_LIVE("script-response-live", "script_response_live"),
    KIOSK_RESPONSE("kiosk-response", "kiosk_response"),
    SCRIPT_API("script-api", "script_api"),
    API_PROXY("api-proxy", "api_proxy"),
    STORE_GET("store-get", "store_get"),
    STORE_UPDATE("store-update", "store_update"),
    STORE_DELETE("store-delete", "store_delete"),
    EVENT_LISTENER("event-listener", "event_listener"),
    NA("na");

    public final String command;
    public final String commandAnotherName;

    JSICommand(String command) {
        this(command, command);
    }

    JSICommand(String command, String commandAnotherName) {
        this.command = command;
        this.commandAnotherName = commandAnotherName;
    }

    /**
     * Searches all constants in declaration order and compares against either name,
     * case-sensitively. For example, "store_get" and "store-get" both give STORE_GET, while
     * "Store-Get" gives NA. A null, empty or unknown string also gives NA.
     */
    public static JSICommand getByCommand(String command) {
        if (TextUtils.isEmpty(command))
            return NA;

        for (JSICommand jsiCommand : JSICommand.values()) {
            if (jsiCommand.command.equals(command) || jsiCommand.commandAnotherName.equals(command)) {
                return jsiCommand;
            }
        }

        return NA;
    }
}
