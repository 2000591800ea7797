/*
 * Reads a multiple choice grid config from JSON: row labels, column labels and the header size.
 * The header size is kept as unparsed text, the same shape that ConfigCheckBoxGrid produces.
 */
package com.telmelix.android.kiosk.forms.config;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ConfigMultipleChoiceGrid {

    public String[] rows, columns;
    public String header_size;

    public static ConfigMultipleChoiceGrid parse(String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);

        ConfigMultipleChoiceGrid data = new ConfigMultipleChoiceGrid();
        data.rows = JSONReader.getStringArrayFromJsonArray(configJSON, "rows");
        data.columns = JSONReader.getStringArrayFromJsonArray(configJSON, "columns");
        data.header_size = JSONReader.getString(configJSON, "header_size");

        return data;
    }
}
