/*
 * Names the kinds of content a data set cell can hold; getConfigType matches ignoring case and
 * gives NONE for a null or unknown name. getPriorityDataSetConfig uses the type to pick a default
 * alignment.
 */
package com.telmelix.android.kiosk.model.ui;

public enum ConfigType {
    TEXT("text"),
    COLOR("color"),
    CURRENCY("currency"),
    NUMBER("number"),
    EMAIL("email"),
    PHONE("phone"),
    WEB("web"),
    NONE("na");

    public String name;

    ConfigType(String name) {
        this.name = name;
    }

    public static ConfigType getConfigType(String name) {
        for (ConfigType type : values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return NONE;
    }
}
