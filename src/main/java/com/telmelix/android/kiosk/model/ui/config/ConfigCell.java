package com.telmelix.android.kiosk.model.ui.config;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

/**
 * ConfigCell.class contains config settings for bound cells
 */
public class ConfigCell {
    public static final int DEF_CELL_RATIO = 1;
    public static final int DEF_ELEVATION = 6;
    public static final CellViewType DEF_CELL_VIEW = CellViewType.IMAGE_TEXT;

    public Ratio ratio;
    public CellViewType view;
    public int elevation;

    /**
     * Creates ConfigCell instance with default values
     */
    public ConfigCell() {
        // Defaults are a 1:1 ratio, the IMAGE_TEXT view and elevation 6.
        this(new Ratio(DEF_CELL_RATIO, DEF_CELL_RATIO), DEF_CELL_VIEW, DEF_ELEVATION);
    }

    /**
     * Creates ConfigCell instance; a copy from another ConfigCell instance
     * @param other Instance of another ConfigCell instance
     */
    public ConfigCell(ConfigCell other) {
        if (other != null) {
            // ratio is shared with other, not copied; parse replaces it with a new Ratio, so def's
            // Ratio is left unchanged.
            this.ratio = other.ratio;
            this.view = other.view;
            this.elevation = other.elevation;
        } else {
            this.ratio = new Ratio(DEF_CELL_RATIO, DEF_CELL_RATIO);
            this.view = DEF_CELL_VIEW;
            this.elevation = DEF_ELEVATION;
        }
    }

    /**
     * Creates ConfigCell instance
     * @param ratio Ratio for width and height
     * @param view View's CellViewType
     * @param elevation View's material elevation
     */
    public ConfigCell(Ratio ratio, CellViewType view, int elevation) {
        this.ratio = ratio;
        this.view = view;
        this.elevation = elevation;
    }

    public static ConfigCell parse(JSONObject data) {
        return parse(data, new ConfigCell());
    }

    public static ConfigCell parse(JSONObject data, ConfigCell def) {
        final ConfigCell model = new ConfigCell(def);

        // ratio is read as a "w:h" string, e.g. "4:3"; view keeps the copied value when the string
        // is missing or unrecognised.
        model.ratio = Ratio.parse(JSONReader.getString(data, "ratio"), model.ratio);
        model.view = CellViewType.getByType(JSONReader.getString(data, "view"), model.view);
        model.elevation = JSONReader.getInt(data, "elevation", model.elevation);

        return model;
    }
}
