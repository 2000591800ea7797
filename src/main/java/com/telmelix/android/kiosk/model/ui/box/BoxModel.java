/*
 * Builds per-view-kind styling (border, margin, padding, background) from a JSON object whose keys
 * name BoxModelType values. The public parse resolves each key to a type and hands the matching
 * child object down through two private overloads to the one that fills fields. getDefault and
 * getDefaultBoxModel build the same type-based defaults without JSON, since all paths share the
 * four getDefault helpers.
 */
package com.telmelix.android.kiosk.model.ui.box;

import com.telmelix.android.kiosk.api.json.JSONReader;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class BoxModel {
    public BoxBorder border;
    public BoxSpace margin;
    public BoxSpace padding;
    public BoxColor bg;

    /**
     * Creates a BoxModel instance; use this constructor when you want to provide all the parameter values needed.
     * @param border Instance of BoxBorder
     * @param margin Instance of BoxSpace
     * @param padding Instance of BoxSpace
     * @param bg Instance of BoxColor
     */
    private BoxModel(BoxBorder border, BoxSpace margin, BoxSpace padding, BoxColor bg) {
        this.border = border;
        this.margin = margin;
        this.padding = padding;
        this.bg = bg;
    }

    /**
     * Keys are matched case-insensitively and unknown keys are skipped; a null object gives an
     * empty map. If two keys resolve to the same type, such as "text" and "TEXT", the one visited
     * later overwrites the other.
     */
    public static HashMap<BoxModelType, BoxModel> parse(JSONObject data) {
        HashMap<BoxModelType, BoxModel> models = new HashMap<>();
        if (data != null) {
            Iterator<String> itr = data.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                BoxModelType type = BoxModelType.getByType(key, null);
                if (type != null) {
                    models.put(type, parse(data, key, type));
                }
            }
        }
        return models;
    }

    private static BoxModel parse(JSONObject data, String key, BoxModelType type) {
        return parse(data, key, getDefaultBorder(type), getDefaultMargin(type), getDefaultPadding(type), getDefaultBg(type));
    }

    private static BoxModel parse(JSONObject data, String key, BoxBorder def_border, BoxSpace def_margin, BoxSpace def_padding, BoxColor def_bg) {
        return parse(JSONReader.getJSONObject(data, key), def_border, def_margin, def_padding, def_bg);
    }

    private static BoxModel parse(JSONObject data, BoxBorder def_border, BoxSpace def_margin, BoxSpace def_padding, BoxColor def_bg) {
        // Starts from the type defaults so each field falls back to them; BoxSpace arrays are read
        // as top, right, bottom, left, so "padding": [1, 2, 3, 4] gives top 1, right 2, bottom 3,
        // left 4.
        final BoxModel model = new BoxModel(def_border, def_margin, def_padding, def_bg);

        model.border = BoxBorder.parse(JSONReader.getJSONObject(data, "border"), model.border);
        model.margin = BoxSpace.parse(JSONReader.getJSONArray(data, "margin"), model.margin);
        model.padding = BoxSpace.parse(JSONReader.getJSONArray(data, "padding"), model.padding);
        // bg is read as [color, alpha]; for TEXT, whose default alpha is 0, ["#000000"] sets the
        // color while alpha is looked up with that 0 as fallback.
        model.bg = BoxColor.parse(JSONReader.getJSONArray(data, "bg"), model.bg);

        return model;
    }

    /**
     * @return HashMap of BoxModel's with default values for different BoxModelType's
     */
    public static HashMap<BoxModelType, BoxModel> getDefault() {
        // Holds one entry for every BoxModelType constant, unlike parse, which holds only the
        // types named in the JSON.
        HashMap<BoxModelType, BoxModel> all = new HashMap<>();

        final BoxModelType[] types = BoxModelType.values();
        if (types != null) {
            for (BoxModelType type : types) {
                if (type != null) {
                    all.put(type,
                            new BoxModel(getDefaultBorder(type),
                                        getDefaultMargin(type),
                                        getDefaultPadding(type),
                                        getDefaultBg(type)));
                }
            }
        }

        return all;
    }

    /**
     * type must be non-null, since the margin, padding and background helpers read its flags.
     */
    public static BoxModel getDefaultBoxModel(BoxModelType type) {
        return new BoxModel(getDefaultBorder(type), getDefaultMargin(type), getDefaultPadding(type), getDefaultBg(type));
    }

    private static BoxBorder getDefaultBorder(BoxModelType type) {
        return new BoxBorder();
    }

    private static BoxSpace getDefaultMargin(BoxModelType type) {
        // Each side is 0 when the type sets emptyMargin, else BoxSpace.DEF_SPACE (4); none of the
        // declared constants set it.
        return new BoxSpace(type.emptyMargin ? 0 : BoxSpace.DEF_SPACE);
    }

    private static BoxSpace getDefaultPadding(BoxModelType type) {
        return new BoxSpace(type.emptyPadding ? 0 : BoxSpace.DEF_SPACE);
    }

    private static BoxColor getDefaultBg(BoxModelType type) {
        // Color is always BoxColor.DEF_COLOR; alpha is 0 for SCROLL_VIEW, IMAGE and TEXT, which
        // set emptyBg, and BoxColor.DEF_ALPHA (100) for CELL.
        return new BoxColor(BoxColor.DEF_COLOR, type.emptyBg ? 0 : BoxColor.DEF_ALPHA);
    }
}
