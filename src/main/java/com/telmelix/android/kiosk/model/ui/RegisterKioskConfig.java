/*
 * Reads the ping URL from registration JSON along the path root → "ping" → "url". It is the only
 * value this config keeps.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class RegisterKioskConfig {

    public String pingUrl;

    private RegisterKioskConfig() {

    }

    public static RegisterKioskConfig parse(String json) {
        RegisterKioskConfig config = new RegisterKioskConfig();
        final JSONObject root = JSONReader.getJSONObject(json);
        final JSONObject ping = JSONReader.getJSONObject(root, "ping");
        config.pingUrl = JSONReader.getString(ping, "url");
        return config;
    }
}
