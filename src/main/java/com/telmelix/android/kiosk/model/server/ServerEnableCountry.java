/*
 * Represents a country that the server lists as enabled, together with the states enabled inside
 * it. The country part converts to a DBCountryModel. The country fields and the enabled_states
 * array sit side by side in the same JSON object, so parse reads the country from that object
 * directly rather than from a nested key. parses collects one entry per object element and returns
 * an empty list rather than null.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBCountryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerEnableCountry {

    public ServerCountryModel country;
    public ArrayList<ServerStateModel> enabled_states;

    /**
     * Requires country to be set. parse sets it for any non-null object, because
     * ServerCountryModel.parse returns non-null there. The enabled states are not written to the
     * DB model.
     */
    public DBCountryModel getDBModel() {
        DBCountryModel item = new DBCountryModel();

        item.id = country.id;
        item.title = country.title;
        item.country_codes_iso2 = country.country_codes_iso2;
        item.country_codes_iso3 = country.country_codes_iso3;
        item.dial_code = country.dial_code;

        return item;
    }

    public static ServerEnableCountry parse(JSONObject jsonObject, String key) {
        return parse(JSONReader.getJSONObject(jsonObject, key));
    }

    public static ServerEnableCountry parse(JSONObject jsonObject) {
        ServerEnableCountry item = null;

        if (jsonObject != null) {
            item = new ServerEnableCountry();
            item.country = ServerCountryModel.parse(jsonObject);
            item.enabled_states = ServerStateModel.parses(jsonObject, "enabled_states");

            if (item.enabled_states != null) {
                // Each state is given a reference to the same ServerCountryModel instance, so all
                // states of one entry share it.
                for (ServerStateModel state : item.enabled_states) {
                    state.country = item.country;
                }
            }
        }

        return item;
    }

    public static ArrayList<ServerEnableCountry> parses(JSONObject jsonObject, String key) {
        return parses(JSONReader.getJSONArray(jsonObject, key));
    }

    public static ArrayList<ServerEnableCountry> parses(JSONArray jsonArray) {
        ArrayList<ServerEnableCountry> items = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (jsonObject != null) {
                    ServerEnableCountry item = parse(jsonObject);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }

        return items;
    }


}
