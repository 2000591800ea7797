/*
 * Builds card margin, padding, corner radius and elevation from a JSON object, with the
 * class-level defaults as fallbacks for missing values.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;

import org.json.JSONObject;

public class CardDesignConfig {
    public static int DEF_MARGIN = 6;
    public static int DEF_PADDING = 6;
    public static int DEF_RADIUS = 4;
    public static int DEF_ELEVATION = 6;

    public BoxSpace margin;
    public BoxSpace padding;
    public float radius;
    public float elevation;

    private CardDesignConfig() {

    }

    /**
     * Each call passes its own new BoxSpace default for margin and padding. Radius and elevation
     * are read as ints and widened to float, so 4 becomes 4.0f.
     */
    public static CardDesignConfig parse(JSONObject jsonObject) {
        CardDesignConfig object = new CardDesignConfig();
        object.margin = BoxSpace.parse(JSONReader.getJSONArray(jsonObject, "margin"), new BoxSpace(DEF_MARGIN));
        object.padding = BoxSpace.parse(JSONReader.getJSONArray(jsonObject, "padding"), new BoxSpace(DEF_PADDING));
        object.radius = JSONReader.getInt(jsonObject, "radius", DEF_RADIUS);
        object.elevation = JSONReader.getInt(jsonObject, "elevation", DEF_ELEVATION);
        return object;
    }
}
