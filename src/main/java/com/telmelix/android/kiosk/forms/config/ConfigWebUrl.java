/*
 * Reads a web URL question's placeholder and its min and max ints from JSON, using JSONReader's
 * defaults for absent keys.
 */
package com.telmelix.android.kiosk.forms.config;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ConfigWebUrl {

    public String placeholder;
    public int min, max;

    public static ConfigWebUrl parse(String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);
        ConfigWebUrl data = new ConfigWebUrl();
        data.placeholder = JSONReader.getString(configJSON, "placeholder");
        data.min = JSONReader.getInt(configJSON, "min");
        data.max = JSONReader.getInt(configJSON, "max");
        return data;
    }
}
