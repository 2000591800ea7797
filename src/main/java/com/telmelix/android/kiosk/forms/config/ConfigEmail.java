/*
 * Reads an email question's placeholder and its min and max ints from JSON, using JSONReader's own
 * defaults when a key is absent.
 */
package com.telmelix.android.kiosk.forms.config;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ConfigEmail {

    public String placeholder;
    public int min, max;

    public static ConfigEmail parse(String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);
        ConfigEmail data = new ConfigEmail();
        data.placeholder = JSONReader.getString(configJSON, "placeholder");
        data.min = JSONReader.getInt(configJSON, "min");
        data.max = JSONReader.getInt(configJSON, "max");
        return data;
    }
}
