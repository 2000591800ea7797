/*
 * Holds grid layout settings (cell count, scroll direction, cell positions to skip) read from JSON
 * over a given fallback.
 */
package com.telmelix.android.kiosk.model.ui.config;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConfigGrid {
    private int count;
    public GridScrollType scroll;
    public ArrayList<Integer> skip_cells;

    /**
     * A null other leaves count 0 and scroll and skip_cells null; skip_cells is shared with other,
     * not copied.
     */
    public ConfigGrid(ConfigGrid other) {
        if (other != null) {
            this.count = other.count;
            this.scroll = other.scroll;
            skip_cells = other.skip_cells;
        }
    }

    public ConfigGrid(int count, GridScrollType scroll) {
        this.count = count;
        this.scroll = scroll;
        this.skip_cells = null;
    }

    public static ConfigGrid parse(JSONObject data, ConfigGrid def) {
        final ConfigGrid model = new ConfigGrid(def);

        model.count = JSONReader.getInt(data, "count", model.count);
        model.scroll = GridScrollType.getByType(JSONReader.getString(data, "scroll"), model.scroll);
        // Unlike count and scroll, skip_cells takes no value from def and always holds what
        // "skipcells" yields.
        model.skip_cells = StringUtils.getIntArrayFromCsv(JSONReader.getString(data, "skipcells"));

        return model;
    }

    public int getCount() {
        // Clamps to at least 1, so a count of 0 or below, as left by a null default, reads as 1.
        return Math.max(1, count);
    }
}
