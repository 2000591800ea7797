package com.telmelix.android.kiosk.model.ui.box;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

/**
 * BoxBorder holds border model
 */
public class BoxBorder {
    private static final int DEF_STROKE = 0;

    public int stroke;
    public BoxColor color;

    /**
     * Creates BoxBorder instance with default values
     */
    public BoxBorder() {
        this(DEF_STROKE, new BoxColor());
    }

    /**
     * Creates BoxBorder instance; a copy of another BoxBorder instance
     * @param other Instance of another BoxBorder
     */
    public BoxBorder(BoxBorder other) {
        if (other != null) {
            this.stroke = other.stroke;
            // Shares other's BoxColor object rather than copying it; parse replaces this field
            // with a new BoxColor, so def's color object is left unchanged.
            this.color = other.color;
        } else {
            this.stroke = DEF_STROKE;
            this.color = new BoxColor();
        }
    }

    /**
     * Creates BoxBorder instance
     * @param stroke Border's stroke pixel size
     * @param color Border's color
     */
    public BoxBorder(int stroke, BoxColor color) {
        this.stroke = stroke;
        this.color = color;
    }

    public static BoxBorder parse(JSONObject data) {
        return parse(data, new BoxBorder());
    }

    public static BoxBorder parse(JSONObject data, BoxBorder def) {
        final BoxBorder model = new BoxBorder(def);

        // Each read passes the copied value as its fallback.
        model.stroke = JSONReader.getInt(data, "stroke", model.stroke);
        model.color = BoxColor.parse(JSONReader.getJSONArray(data, "color"), model.color);

        return model;
    }
}
