/*
 * Holds demo settings read from a JSON object: parse copies its "tags" string array into a list
 * through JSONReader.getStringArray, and the private constructor leaves parse as the only way to
 * create one.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.config.AppConstants;

import java.util.ArrayList;

import org.json.JSONObject;

public class KioskDemoConfig implements AppConstants {

    public ArrayList<String> tags;

    private KioskDemoConfig() {}

    public static KioskDemoConfig parse(JSONObject config) {
        final KioskDemoConfig demoConfig = new KioskDemoConfig();
        demoConfig.tags = JSONReader.getStringArray(config, "tags");

        return demoConfig;
    }
}
