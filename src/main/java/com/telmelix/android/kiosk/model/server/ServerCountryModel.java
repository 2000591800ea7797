/*
 * Maps a server country object onto five public fields: numeric id, title, two- and three-letter
 * ISO codes, and dial code. parse returns null only when given a null object. ServerCurrencyModel
 * reads the country from a nested "country" key, while ServerEnableCountry passes its enclosing
 * object itself.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ServerCountryModel {

    public int id;
    public String title;
    public String country_codes_iso2;
    public String country_codes_iso3;
    public String dial_code;

    public static ServerCountryModel parse(JSONObject jsonObject, String key) {
        return parse(JSONReader.getJSONObject(jsonObject, key));
    }

    public static ServerCountryModel parse(JSONObject jsonObject) {
        ServerCountryModel item = null;

        if (jsonObject != null) {
            item = new ServerCountryModel();
            item.id = JSONReader.getInt(jsonObject, "id");
            item.title = JSONReader.getString(jsonObject, "title");
            item.country_codes_iso2 = JSONReader.getString(jsonObject, "country_codes_iso2");
            item.country_codes_iso3 = JSONReader.getString(jsonObject, "country_codes_iso3");
            item.dial_code = JSONReader.getString(jsonObject, "dial_code");
        }

        return item;
    }
}
