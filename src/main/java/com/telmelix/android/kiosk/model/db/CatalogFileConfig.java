/*
 * Reads a catalog file's JSON config string into a title, a slide value and a mute flag.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public final class CatalogFileConfig {

    public String title;
    public int slide;
    public boolean mute;

    /**
     * The constructor is private, so instances come only from parse.
     */
    private CatalogFileConfig() {}

    public static CatalogFileConfig parse(String jsonConfig) {
        CatalogFileConfig config = new CatalogFileConfig();

        JSONObject jConfig = JSONReader.getJSONObject(jsonConfig);

        config.title = JSONReader.getString(jConfig, "title");
        config.slide = JSONReader.getInt(jConfig, "slide");
        config.mute = JSONReader.getBoolean(jConfig, "mute");

        return config;
    }
}
