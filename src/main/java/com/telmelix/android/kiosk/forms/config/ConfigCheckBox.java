/*
 * Parses a checkbox question's JSON into its option labels and the optional "other" text, both
 * read directly with no defaults.
 */
package com.telmelix.android.kiosk.forms.config;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ConfigCheckBox {

    public String[] options;
    public String other;


    public static ConfigCheckBox parse(String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);

        ConfigCheckBox data = new ConfigCheckBox();
        data.options = JSONReader.getStringArrayFromJsonArray(configJSON, "options");
        data.other = JSONReader.getString(configJSON, "other");
        return data;
    }
}
