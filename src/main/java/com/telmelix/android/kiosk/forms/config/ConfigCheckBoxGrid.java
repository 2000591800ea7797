/*
 * Reads a checkbox grid config from JSON: row labels, column labels and the header size, which
 * stays raw text and is not parsed into a number.
 */
package com.telmelix.android.kiosk.forms.config;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ConfigCheckBoxGrid {
    public String[] rows, columns;
    public String header_size;

    public static ConfigCheckBoxGrid parse(String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);

        ConfigCheckBoxGrid data = new ConfigCheckBoxGrid();
        data.rows = JSONReader.getStringArrayFromJsonArray(configJSON, "rows");
        data.columns = JSONReader.getStringArrayFromJsonArray(configJSON, "columns");
        // header_size is kept as a string; this class never interprets it.
        data.header_size = JSONReader.getString(configJSON, "header_size");
        return data;
    }
}
