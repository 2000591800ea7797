/*
 * Reads a short text question's placeholder and its min and max ints from JSON, using JSONReader's
 * defaults when keys are absent.
 */
package com.telmelix.android.kiosk.forms.config;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ConfigShortText {

    public String placeholder;
    public int min, max;

    public static ConfigShortText parse(String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);

        ConfigShortText data = new ConfigShortText();
        data.placeholder = JSONReader.getString(configJSON, "placeholder");
        data.min = JSONReader.getInt(configJSON, "min");
        data.max = JSONReader.getInt(configJSON, "max");

        return data;
    }

}
