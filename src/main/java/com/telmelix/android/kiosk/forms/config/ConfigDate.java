/*
 * Reads a date question's min and max bounds as unparsed strings, plus past and future flags, all
 * taken directly from the JSON config.
 */
package com.telmelix.android.kiosk.forms.config;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ConfigDate {

    public String min, max;
    public boolean past, future;

    public static ConfigDate parse(String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);
        ConfigDate data = new ConfigDate();
        data.min = JSONReader.getString(configJSON, "min");
        data.max = JSONReader.getString(configJSON, "max");
        data.past = JSONReader.getBoolean(configJSON, "past");
        data.future = JSONReader.getBoolean(configJSON, "future");

        return data;
    }
}
