/*
 * Holds text styling (line count, color with alpha, size, horizontal and vertical alignment) and
 * fills it from JSON over a fallback instance. parse copies the fallback through the copy
 * constructor, then reads each field with the copied value as its fallback, so a parent style can
 * be passed as def.
 */
package com.telmelix.android.kiosk.model.ui.config;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.ui.ConfigAlignment;
import com.telmelix.android.kiosk.model.ui.ConfigVertical;
import com.telmelix.android.kiosk.model.ui.box.BoxColor;

import org.json.JSONObject;

public class ConfigText {
    public static final String DEF_COLOR = "#000000";
    public static final int DEF_LINE = 1;
    public static final int DEF_SIZE = 14;
    public static final ConfigAlignment DEF_HALIGN = ConfigAlignment.CENTER;
    public static final ConfigVertical DEF_VALIGN = ConfigVertical.CENTER;

    public int line;
    public BoxColor color;
    public int size;
    public ConfigAlignment halign;
    public ConfigVertical valign;

    /**
     * Creates ConfigText instance with default values
     */
    public ConfigText() {
        // Defaults are one line of black text at full alpha (100), size 14, centred both ways.
        this(DEF_LINE, new BoxColor(DEF_COLOR, BoxColor.DEF_ALPHA), DEF_SIZE, DEF_HALIGN, DEF_VALIGN );
    }

    /**
     * Creates ConfigText instance from another ConfigText instance
     * @param other Instance of another ConfigText instance
     */
    public ConfigText(ConfigText other) {
        if (other != null) {
            this.line = other.line;
            // The BoxColor is shared with other rather than copied; parse still leaves def's color
            // untouched because BoxColor.parse builds a new instance.
            this.color = other.color;
            this.size = other.size;
            this.halign = other.halign;
            this.valign = other.valign;
        } else {
            this.line = DEF_LINE;
            this.color = new BoxColor(DEF_COLOR, BoxColor.DEF_ALPHA);
            this.size = DEF_SIZE;
            this.halign = DEF_HALIGN;
            this.valign = DEF_VALIGN;
        }
    }

    /**
     * Creates ConfigText instance
     * @param line Number of lines or rows
     * @param color Text's color
     * @param size Text's size; in sp
     * @param halign Horizontal alignment/gravity
     * @param valign Vertical alignment/gravity
     */
    public ConfigText(int line, BoxColor color, int size, ConfigAlignment halign, ConfigVertical valign) {
        this.line = line;
        this.color = color;
        this.size = size;
        this.halign = halign;
        this.valign = valign;
    }

    public static ConfigText parse(JSONObject data) {
        return parse(data, new ConfigText());
    }

    public static ConfigText parse(JSONObject data, ConfigText def) {
        final ConfigText model = new ConfigText(def);

        model.line = JSONReader.getInt(data, "line", model.line);
        // color is read as a [hex, alpha] array, so ["#FF0000", 50] gives red at alpha 50.
        model.color = BoxColor.parse(JSONReader.getJSONArray(data, "color"), model.color);
        model.size = JSONReader.getInt(data, "size", model.size);
        // halign falls back to ConfigAlignment.CENTER whatever def holds, while valign falls back
        // to def's value.
        model.halign = ConfigAlignment.getConfigAlignment(JSONReader.getString(data, "halign"), ConfigAlignment.CENTER);
        model.valign = ConfigVertical.getConfigVertical(JSONReader.getString(data, "valign"), model.valign);

        return model;
    }
}
