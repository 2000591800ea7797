/*
 * Parses a dropdown question's JSON config into its array of option labels, with no other
 * settings.
 */
package com.telmelix.android.kiosk.forms.config;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ConfigDropDown {

    public String[] options;

    public static ConfigDropDown parse(String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);

        ConfigDropDown data = new ConfigDropDown();
        data.options = JSONReader.getStringArrayFromJsonArray(configJSON, "options");

        return data;
    }
}
