/*
 * Reads a linear scale config from JSON: whether it starts at zero, the end value, labels for both
 * ends, and the header size as raw text. None of these keys has an explicit fallback here, so
 * absent keys take JSONReader's defaults.
 */
package com.telmelix.android.kiosk.forms.config;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ConfigLinearScale {

    public boolean start_with_zero;
    public int end;
    public String start_label, end_label;
    public String header_size;

    public static ConfigLinearScale parse(String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);

        ConfigLinearScale data = new ConfigLinearScale();
        data.start_with_zero = JSONReader.getBoolean(configJSON, "start_with_zero");
        data.end = JSONReader.getInt(configJSON, "end");
        data.start_label = JSONReader.getString(configJSON, "start_label");
        data.end_label = JSONReader.getString(configJSON, "end_label");
        data.header_size = JSONReader.getString(configJSON, "header_size");
        return data;
    }
}
