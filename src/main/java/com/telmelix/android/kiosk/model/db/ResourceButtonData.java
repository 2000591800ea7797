/*
 * Reads a button's text, text color, background color and custom flag from a JSON config string.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ResourceButtonData {
    public ResourceButtonData(String config) {
        JSONObject o = JSONReader.getJSONObject(config);
        // When JSONReader returns no object, the strings stay null and custom stays false.
        if (o != null) {
            text = JSONReader.getString(o, "text");
            color_text = JSONReader.getString(o, "color_text");
            color_bg = JSONReader.getString(o, "color_bg");
            custom = JSONReader.getBoolean(o, "custom");
        }
    }

    public String text;
    public String color_text;
    public String color_bg;
    public boolean custom;
}
