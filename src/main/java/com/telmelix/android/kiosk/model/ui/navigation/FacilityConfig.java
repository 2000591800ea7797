/*
 * Reads the facility action from JSON. It prefers the "kiosk" object inside the kiosk config and
 * falls back to the UI config string when that object is absent or cannot be read.
 */
package com.telmelix.android.kiosk.model.ui.navigation;

import android.text.TextUtils;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class FacilityConfig {

    public FacilityAction facility_action;

    private FacilityConfig() {
    }

    /**
     * This never returns null, because the fallback parse always builds an object.
     */
    public static FacilityConfig parse(String config, String uiConfig) {
        JSONObject jsonParent = JSONReader.getJSONObject(config);
        JSONObject jsonChild = JSONReader.getJSONObject(jsonParent, "kiosk");

        FacilityConfig facilityConfig = null;

        if (jsonParent != null && jsonChild != null) {
            facilityConfig = parse(jsonChild.toString(), true);
        }
        if (facilityConfig != null) {
            return facilityConfig;
        }
        return parse(uiConfig, false);
    }

    private static FacilityConfig parse(String jsonData, boolean forKiosk) {
        // Null results only arise in kiosk mode, which lets the public parse move on to the UI
        // config.
        if (TextUtils.isEmpty(jsonData) && forKiosk) {
            return null;
        }

        JSONObject json = JSONReader.getJSONObject(jsonData);
        if (json == null && forKiosk) {
            return null;
        }

        FacilityConfig facilityConfig = new FacilityConfig();
        facilityConfig.facility_action = FacilityAction.getByValue(JSONReader.getString(json, "facility_action"));

        return facilityConfig;
    }
}
