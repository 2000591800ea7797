/*
 * Holds the margin and padding read from the "margin" and "padding" arrays of a JSON object. It
 * hands BoxSpace.parse a fallback built from 0 for margin and 6 for padding. Because the
 * constructor is private, instances can only come from parse.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;

import org.json.JSONObject;

public class ContentDesignConfig {

    private static int DEF_MARGIN = 0;
    private static int DEF_PADDING = 6;

    public BoxSpace margin;
    public BoxSpace padding;

    private ContentDesignConfig() {
        // Only allow to parse
    }

    public static ContentDesignConfig parse(JSONObject object) {
        ContentDesignConfig config = new ContentDesignConfig();
        config.margin = BoxSpace.parse(JSONReader.getJSONArray(object, "margin"), new BoxSpace(DEF_MARGIN));
        config.padding = BoxSpace.parse(JSONReader.getJSONArray(object, "padding"), new BoxSpace(DEF_PADDING));
        return config;
    }

}
