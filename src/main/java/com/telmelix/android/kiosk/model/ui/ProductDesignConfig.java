/*
 * Describes the product screen layout for one theme: a left and a right content pane, whether the
 * center is shown, and a package grid. Visibility flags default to shown. A pane is hidden only by
 * a "visibility" value that differs from "show", ignoring case.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.ui.config.Ratio;

import org.json.JSONObject;

public class ProductDesignConfig {

    // header -> kioskConfig.header

    public Content left;
    public Content right;
    public boolean show_content;
    public PackageConfig packageConfig;

    private ProductDesignConfig() {

    }

    public static ProductDesignConfig parse(JSONObject object) {
        ProductDesignConfig config = new ProductDesignConfig();
        // Center visibility sits under "center"; the read defaults to "show", which gives true.
        config.show_content = "show".equalsIgnoreCase(JSONReader.getString(JSONReader.getJSONObject(object, "center"), "visibility", "show"));
        // No fallback mode is given, so a missing or unknown mode leaves mode null. The default
        // aspect ratio is 9:16.
        config.left = Content.parse(JSONReader.getJSONObject(object, "left"), null, new Ratio(9, 16));
        config.right = Content.parse(JSONReader.getJSONObject(object, "right"), null, new Ratio(9, 16));
        // "package" is read as a string and parsed again by PackageConfig, which applies its own
        // grid defaults.
        config.packageConfig = PackageConfig.parse(JSONReader.getString(object, "package"));

        return config;
    }

    public static class Content {
        public ProductMode mode;
        public Ratio ratio;
        public boolean visibility;

        private Content() {

        }

        /**
         * productMode is the fallback for mode. Visibility example: "hide" gives false, "SHOW"
         * gives true, and a missing value gives true.
         */
        public static Content parse(JSONObject object, ProductMode productMode, Ratio defaultRatio) {
            Content content = new Content();
            content.visibility = "show".equalsIgnoreCase(JSONReader.getString(object, "visibility", "show"));
            content.mode = ProductMode.getProductMode(JSONReader.getString(object, "mode"), productMode);
            content.ratio = Ratio.parse(JSONReader.getString(object, "ratio"), defaultRatio);
            return content;
        }
    }
}
