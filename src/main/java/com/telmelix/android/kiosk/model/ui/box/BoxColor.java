package com.telmelix.android.kiosk.model.ui.box;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONArray;

/**
 * BoxColor holds color and alpha values
 */
public class BoxColor {
    public static final String DEF_COLOR = "#FFFFFF";
    public static final int DEF_ALPHA = 100;

    public String color;
    public int alpha;

    /**
     * Creates BoxColor instance with default values
     */
    public BoxColor() {
        this(DEF_COLOR, DEF_ALPHA);
    }

    /**
     * Creates BoxColor instance copied from another BoxColor instance
     * @param other Instance of another BoxColor instance
     */
    public BoxColor(BoxColor other) {
        if (other != null) {
            this.color = other.color;
            this.alpha = other.alpha;
        } else {
            this.color = DEF_COLOR;
            this.alpha = DEF_ALPHA;
        }
    }

    /**
     * Creates BoxColor instance
     * @param color Color in hex string starting with '#'; example: #EEEEEE
     * @param alpha Alpha value, from 0 to 100
     */
    public BoxColor(String color, int alpha) {
        this.color = color;
        this.alpha = alpha;
    }

    public static BoxColor parse(JSONArray data) {
        return parse(data, new BoxColor());
    }

    public static BoxColor parse(JSONArray data, BoxColor def) {
        // Copies def first so def itself is never modified; a null def yields white at alpha 100.
        final BoxColor model = new BoxColor(def);

        // Expects a positional array where index 0 is the hex color and index 1 the alpha, e.g.
        // ["#EEEEEE", 50]; the copied values are passed as fallbacks.
        model.color = JSONReader.getString(data, 0, model.color);
        model.alpha = JSONReader.getInt(data, 1, model.alpha);

        return model;
    }
}
