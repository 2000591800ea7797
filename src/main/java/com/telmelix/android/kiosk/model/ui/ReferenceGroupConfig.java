/*
 * Parses reference-group JSON along the path kiosk → grid into a GridConfig, giving each grid
 * field its own fallback. Only the outer parse is public; the nested parses are private, so
 * parsing always starts from the root JSON string.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.ui.config.Ratio;
import com.telmelix.android.kiosk.model.ui.navigation.GridMode;

import org.json.JSONObject;

public class ReferenceGroupConfig {
    public KioskConfig kiosk;

    private ReferenceGroupConfig() {

    }

    public static ReferenceGroupConfig parse(String referenceGroup) {
        ReferenceGroupConfig config = new ReferenceGroupConfig();
        final JSONObject root = JSONReader.getJSONObject(referenceGroup);
        config.kiosk = KioskConfig.parse(JSONReader.getJSONObject(root, "kiosk"));

        return config;
    }

    public static class KioskConfig {
        public GridConfig grid;

        private KioskConfig() {

        }

        /**
         * Only "grid" is read from the kiosk object.
         */
        private static KioskConfig parse(JSONObject object) {
            KioskConfig config = new KioskConfig();
            config.grid = GridConfig.parse(JSONReader.getJSONObject(object, "grid"));
            return config;
        }
    }

    public static class GridConfig {
        public GridMode mode;
        public int count;
        public int font;
        public Ratio ratio;

        private GridConfig() {

        }

        private static GridConfig parse(JSONObject object) {
            GridConfig config = new GridConfig();
            // count falls back to 1 when the key is missing.
            config.count = JSONReader.getInt(object, "count", 1);
            // A missing or unknown mode falls back to IMAGE_TEXT.
            config.mode = GridMode.getByValue(JSONReader.getString(object, "mode"), GridMode.IMAGE_TEXT);
            // font falls back to 10.
            config.font = JSONReader.getInt(object, "font", 10);
            // The ratio falls back to a square 1:1.
            config.ratio = Ratio.parse(JSONReader.getString(object, "ratio"), new Ratio(1, 1));
            return config;
        }
    }
}
