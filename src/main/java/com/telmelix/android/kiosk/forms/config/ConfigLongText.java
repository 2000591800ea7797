/*
 * Reads a multi-line text question's placeholder, visible line count, and min and max ints from
 * JSON.
 */
package com.telmelix.android.kiosk.forms.config;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ConfigLongText {

    public String placeholder;
    public int lines, min, max;

    public static ConfigLongText parse(String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);
        ConfigLongText data = new ConfigLongText();
        data.placeholder = JSONReader.getString(configJSON, "placeholder");
        // lines falls back to 3 when the key is absent, while min and max use JSONReader's own
        // default.
        data.lines = JSONReader.getInt(configJSON, "lines", 3);
        data.min = JSONReader.getInt(configJSON, "min");
        data.max = JSONReader.getInt(configJSON, "max");
        return data;
    }
}
