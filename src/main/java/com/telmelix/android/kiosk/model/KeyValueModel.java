package com.telmelix.android.kiosk.model;

/**
 * One key and its value as text, for example one entry of a verified profile.
 */
public class KeyValueModel {

    private final String key;
    private final String value;

    public KeyValueModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
