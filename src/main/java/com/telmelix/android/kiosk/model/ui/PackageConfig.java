/*
 * Builds a package grid layout from a JSON string, where the scroll direction decides what the
 * "grid" number means. With vertical scrolling, the default, the number is both the grid count and
 * the items per row. With horizontal scrolling, grid is fixed at 1 and the number becomes the
 * items per row.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.model.ui.config.GridScrollType;

import org.json.JSONObject;

public class PackageConfig {

    public GridScrollType scroll;
    public int grid;
    public int itemsInRow;

    private PackageConfig() {

    }

    public static PackageConfig parse(String packageConfig) {
        PackageConfig config = new PackageConfig();

        final JSONObject jsonObject = JSONReader.getJSONObject(packageConfig);

        // A missing or unrecognised "scroll" value falls back to VERTICAL.
        config.scroll = GridScrollType.getByType(JSONReader.getString(jsonObject, "scroll"), GridScrollType.VERTICAL);
        if (config.scroll == GridScrollType.HORIZONTAL) {
            config.grid = 1;
            int value = JSONReader.getInt(jsonObject, "grid", AppConstants.DEFAULT_PACKAGE_GRID_COUNT_HORIZONTAL);
            // Values below 1, e.g. 0 or -3, are replaced by the horizontal default and not kept as
            // a zero-item row.
            config.itemsInRow = value >= 1 ? value : AppConstants.DEFAULT_PACKAGE_GRID_COUNT_HORIZONTAL;
        } else {
            config.grid = JSONReader.getInt(jsonObject, "grid", AppConstants.DEFAULT_PACKAGE_GRID_COUNT);
            // Same lower bound of 1 for vertical scrolling; itemsInRow is then copied from the
            // corrected grid value.
            config.grid = config.grid >= 1 ? config.grid : AppConstants.DEFAULT_PACKAGE_GRID_COUNT;
            config.itemsInRow = config.grid;
        }

        return config;
    }

}
