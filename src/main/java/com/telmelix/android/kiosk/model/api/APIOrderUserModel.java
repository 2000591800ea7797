/*
 * Extracts the nested profile at profile.order.profile into a string map, after APIBaseModel has
 * read the common status fields.
 */
package com.telmelix.android.kiosk.model.api;

import android.text.TextUtils;

import com.telmelix.android.kiosk.api.json.JSONReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class APIOrderUserModel extends APIBaseModel {

    public Map<String, String> profile;

    private APIOrderUserModel(String response) {
        super(response, true);
    }

    public static APIOrderUserModel parse(String response) {
        return new APIOrderUserModel(response);
    }

    @Override
    protected void parse() {
        // The map is created before any lookup, so profile is empty rather than null when the path
        // is missing.
        profile = new HashMap<>();

        // The three lookups walk down profile, then order, then profile; each one starts from the
        // object the previous lookup returned.
        JSONObject jProfile = JSONReader.getJSONObject(jResult, "profile");
        jProfile = JSONReader.getJSONObject(jProfile, "order");
        jProfile = JSONReader.getJSONObject(jProfile, "profile");
        if (jProfile != null) {
            Iterator<String> iterator = jProfile.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Entries with an empty key, or with an empty or absent string value, are skipped,
                // so the map only holds non-empty pairs.
                if (TextUtils.isEmpty(key))
                    continue;

                String value = JSONReader.getString(jProfile, key);
                if (TextUtils.isEmpty(value))
                    continue;

                profile.put(key, value);
            }
        }
    }
}
