/*
 * Reads a time question's min and max bounds as unparsed strings from the JSON config.
 */
package com.telmelix.android.kiosk.forms.config;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ConfigTime {

    public String min, max;

    public static ConfigTime parse(String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);

        ConfigTime data = new ConfigTime();
        data.min = JSONReader.getString(configJSON, "min");
        data.max = JSONReader.getString(configJSON, "max");

        return data;
    }
}
