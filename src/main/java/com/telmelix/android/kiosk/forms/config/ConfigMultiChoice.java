/*
 * Parses a multiple choice question's JSON into its option labels and the optional "other" text,
 * read without defaults.
 */
package com.telmelix.android.kiosk.forms.config;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ConfigMultiChoice {

    public String[] options;
    public String other;

    public static ConfigMultiChoice parse(String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);

        ConfigMultiChoice data = new ConfigMultiChoice();
        data.options = JSONReader.getStringArrayFromJsonArray(configJSON, "options");
        data.other = JSONReader.getString(configJSON, "other");

        return data;
    }
}
