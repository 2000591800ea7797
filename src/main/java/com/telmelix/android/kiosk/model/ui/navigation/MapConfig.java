/*
 * Builds the map screen's grid settings from JSON, preferring the "kiosk" object of the kiosk
 * config and otherwise reading the UI config string. Each numeric field is read with a default
 * and, where bounded, clamped. The grid mode and points placement come from their getByValue
 * lookups and the ratio from Ratio.parse with a 1:1 fallback argument.
 */
package com.telmelix.android.kiosk.model.ui.navigation;

import android.text.TextUtils;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.model.ui.config.Ratio;

import org.json.JSONObject;

public class MapConfig {

    public int items_grid_count;
    public GridMode items_grid_mode;
    public int items_grid_font;
    public Ratio items_grid_ratio;
    public FacilityPointsDisplay facility_points_display;

    private MapConfig() {
    }

    /**
     * The fallback parse always constructs an object, so this never returns null.
     */
    public static MapConfig parse(String config, String uiConfig) {
        JSONObject jsonParent = JSONReader.getJSONObject(config);
        JSONObject jsonChild = JSONReader.getJSONObject(jsonParent, "kiosk");

        MapConfig mapConfig = null;

        if (jsonParent != null && jsonChild != null) {
            mapConfig = parse(jsonChild.toString(), true);
        }
        if (mapConfig != null) {
            return mapConfig;
        }
        return parse(uiConfig, false);
    }

    /**
     * In kiosk mode a missing or unparseable payload yields null so the caller can fall back;
     * otherwise the object is built whatever the JSON holds.
     */
    private static MapConfig parse(String jsonData, boolean forKiosk) {
        if (TextUtils.isEmpty(jsonData) && forKiosk) {
            return null;
        }

        JSONObject json = JSONReader.getJSONObject(jsonData);
        if (json == null && forKiosk) {
            return null;
        }

        MapConfig mapConfig = new MapConfig();
        // Only an upper cap applies here, with 0 passed as the default: a value above
        // MAX_MAP_ITEMS_GRID_COUNT is lowered to that maximum.
        mapConfig.items_grid_count = JSONReader.getInt(json, "items_grid_count", 0);
        if (mapConfig.items_grid_count > AppConstants.MAX_MAP_ITEMS_GRID_COUNT) {
            mapConfig.items_grid_count = AppConstants.MAX_MAP_ITEMS_GRID_COUNT;
        }
        mapConfig.items_grid_mode = GridMode.getByValue(JSONReader.getString(json, "items_grid_mode"));
        mapConfig.items_grid_font = JSONReader.getInt(json, "items_grid_font", AppConstants.DEFAULT_MAP_ITEMS_GRID_FONT);
        // The font size is clamped to the MIN..MAX range, and the default passed in goes through
        // the same clamp.
        if (mapConfig.items_grid_font < AppConstants.MIN_MAP_ITEMS_GRID_FONT) {
            mapConfig.items_grid_font = AppConstants.MIN_MAP_ITEMS_GRID_FONT;
        } else if (mapConfig.items_grid_font > AppConstants.MAX_MAP_ITEMS_GRID_FONT) {
            mapConfig.items_grid_font = AppConstants.MAX_MAP_ITEMS_GRID_FONT;
        }
        mapConfig.items_grid_ratio = Ratio.parse(JSONReader.getString(json, "items_grid_ratio"), new Ratio(1, 1));
        mapConfig.facility_points_display = FacilityPointsDisplay.getByValue(JSONReader.getString(json, "facility_points_display"));

        return mapConfig;
    }
}
