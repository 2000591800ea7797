/*
 * Holds the header mode for a screen, built either directly from a known mode or by reading the
 * "mode" key of a config object.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class KioskHeaderModeConfig {

    public KioskHeaderMode kioskHeaderMode;

    private KioskHeaderModeConfig() {

    }

    /**
     * Wraps the given mode as is, with no defaulting, so a null mode stays null.
     */
    public static KioskHeaderModeConfig getKioskHeaderModeConfig(KioskHeaderMode mode){
        KioskHeaderModeConfig kioskHeaderModeConfig = new KioskHeaderModeConfig();
        kioskHeaderModeConfig.kioskHeaderMode = mode;
        return kioskHeaderModeConfig;
    }

    public static KioskHeaderModeConfig parse(JSONObject config) {

        KioskHeaderModeConfig kioskModeConfig = new KioskHeaderModeConfig();

        String mode = JSONReader.getString(config, "mode");

        // A missing or unknown mode falls back to DISPLAY.
        kioskModeConfig.kioskHeaderMode = KioskHeaderMode.getByMode(mode);

        return kioskModeConfig;

    }


}
