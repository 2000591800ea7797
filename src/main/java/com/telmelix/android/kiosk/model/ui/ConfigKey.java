/*
 * Maps config key names to constants ignoring case, with NONE for any name that has no match.
 */
package com.telmelix.android.kiosk.model.ui;

public enum ConfigKey {
    TYPE("type"),
    ALIGN("align"),
    VERTICAL("vertical"),
    WIDTH("width"),
    COLOR("color"),
    BACKGROUND("background"),
    STYLE("style"),
    NONE("na");

    public String name;

    ConfigKey(String name) {
        this.name = name;
    }

    /**
     * A null name finds no match, because equalsIgnoreCase returns false for null, so it also
     * returns NONE.
     */
    public static ConfigKey getConfigKey(String name) {
        ConfigKey[] _values = ConfigKey.values();
        for (ConfigKey configKey : _values) {
            if (configKey.name.equalsIgnoreCase(name)) {
                return configKey;
            }
        }
        return NONE;
    }
}
