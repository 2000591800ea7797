/*
 * Parses a pair of language and country codes from server JSON. The constructor is private, so
 * instances come only from parse, which returns null for a null object.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ServerLanguageModel {

    // Language ISO 639-1 code, e.g. en, de, fr ...
    public String language_code;
    // Country ISO 3166-1 alpha-2 country code, e.g. US, DE, FR ...
    public String country_code;

    private ServerLanguageModel() {}

    public static ServerLanguageModel parse(JSONObject jsonObject, String name) {
        return parse(JSONReader.getJSONObject(jsonObject, name));
    }

    public static ServerLanguageModel parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            ServerLanguageModel model = new ServerLanguageModel();
            // Only language_code passes "en" as a third argument to JSONReader.getString;
            // country_code is read without one.
            model.language_code = JSONReader.getString(jsonObject, "language_code", "en");

            model.country_code = JSONReader.getString(jsonObject, "country_code");
            return model;
        }

        return null;
    }
}
