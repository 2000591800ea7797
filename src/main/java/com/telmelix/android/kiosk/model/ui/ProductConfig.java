/*
 * Parses a product's JSON config into three sections: kiosk, overlay and flipbook. Each section is
 * built by a nested static parse that reads only its own sub-object, and each parse is called
 * whether or not its key is present. The kiosk section's content block is chosen by the current
 * kiosk theme from SettingHelper. When the product has no block for that theme, it is taken from
 * the catalog's product JSON instead. The enums declared here turn config strings into modes.
 * Flipbook and take-me-there keys match regardless of case; overlay keys match with case.
 */
package com.telmelix.android.kiosk.model.ui;

import android.content.Context;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBKioskFloatingButton;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.transformer.VPTransformerType;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class ProductConfig {

    public ProductKioskConfig kiosk;
    public OverlayConfig overlay;
    public FlipbookConfig flipbook;

    private ProductConfig() {

    }

    /**
     * Context and catalogConfig are passed on only to the kiosk section. Overlay and flipbook are
     * parsed from the product JSON alone.
     */
    public static ProductConfig parse(Context context, CatalogConfig catalogConfig, String product) {
        ProductConfig config = new ProductConfig();

        final JSONObject object = JSONReader.getJSONObject(product);

        config.kiosk = ProductKioskConfig.parse(context, catalogConfig, JSONReader.getJSONObject(object, "kiosk"));
        config.overlay = OverlayConfig.parse(JSONReader.getJSONObject(object, "overlay"));
        config.flipbook = FlipbookConfig.parse(JSONReader.getJSONObject(object, "flipbook"));

        return config;
    }

    /**
     * Groups the kiosk header mode, the theme-specific design content and the common settings for
     * one product.
     */
    public static class ProductKioskConfig {
        public KioskHeaderModeConfig header;
        public ProductDesignConfig content;
        public CommonConfig config;

        private ProductKioskConfig() {

        }

        public static ProductKioskConfig parse(Context context, CatalogConfig catalogConfig, JSONObject object) {
            ProductKioskConfig config = new ProductKioskConfig();
            config.header = KioskHeaderModeConfig.parse(JSONReader.getJSONObject(object, "header"));
            // Content is looked up two levels deep: first "content", then the sub-object named by
            // the current theme's code name.
            JSONObject jsonObject = JSONReader.getJSONObject(JSONReader.getJSONObject(object, "content"), SettingHelper.getKioskTheme(context).getThemeCodeName());

            // Falls back to the same content → theme path inside the catalog-level product JSON.
            // The null check keeps a missing catalogConfig from being dereferenced.
            if (jsonObject == null) {
                jsonObject = JSONReader.getJSONObject(JSONReader.getJSONObject(JSONReader.getJSONObject(catalogConfig == null ? "" : catalogConfig.product), "content"), SettingHelper.getKioskTheme(context).getThemeCodeName());
            }
            // jsonObject is passed on unchecked, even when neither the product nor the catalog had
            // a block for the theme.
            config.content = ProductDesignConfig.parse(jsonObject);
            config.config = CommonConfig.parse(context, JSONReader.getJSONObject(object, "config"));

            return config;
        }
    }

    public enum FlipbookMode {
        DOCUMENT("document"),
        COVER_PAGE("cover_page");

        private final String name;

        FlipbookMode(String name) {
            this.name = name;
        }


        /**
         * DOCUMENT is the fallback for null, empty or unknown names.
         */
        public static FlipbookMode getByName(String name) {
            return getByName(name, DOCUMENT);
        }

        public static FlipbookMode getByName(String name, FlipbookMode defaultValue) {
            if (!TextUtils.isEmpty(name)) {
                final FlipbookMode[] values = FlipbookMode.values();
                for (FlipbookMode value : values) {
                    // Case-insensitive, so "COVER_PAGE" and "Cover_Page" both select COVER_PAGE.
                    if (name.equalsIgnoreCase(value.name)) {
                        return value;
                    }
                }
            }
            return defaultValue;
        }

    }

    /**
     * Unlike the other section classes, this one has no private constructor, so it can also be
     * created outside parse.
     */
    public static class FlipbookConfig {
        public FlipbookMode mode;

        public static FlipbookConfig parse(JSONObject object) {
            FlipbookConfig config = new FlipbookConfig();
            config.mode = FlipbookMode.getByName(JSONReader.getString(object, "mode"));

            return config;
        }
    }

    public static class CommonConfig {
        public TakeMeThereMode take_me_there;
        public VPTransformerType slide_transition;

        private CommonConfig() {

        }

        /**
         * Private, so it is reached only through ProductKioskConfig.parse inside this class.
         */
        private static CommonConfig parse(Context context, JSONObject object) {
            CommonConfig config = new CommonConfig();
            // The lookup is case-insensitive and falls back to PRODUCT.
            config.take_me_there = TakeMeThereMode.getByName(JSONReader.getString(object, "take_me_there"));
            config.slide_transition = VPTransformerType.getByType(JSONReader.getString(object, "slide_transition"));

            return config;
        }
    }

    public enum TakeMeThereMode {
        PRODUCT("product"),
        MAP_FACILITY("map.facility"),
        MAP_MINI_INFO("map.mini.info"),
        HIDE("hide");

        private String name;

        TakeMeThereMode(String name) {
            this.name = name;
        }

        /**
         * PRODUCT is the fallback for null, empty or unknown names.
         */
        public static TakeMeThereMode getByName(String name) {
            return getByName(name, PRODUCT);
        }

        /**
         * Keys such as "map.facility" match regardless of case, e.g. "MAP.FACILITY" selects
         * MAP_FACILITY.
         */
        public static TakeMeThereMode getByName(String name, TakeMeThereMode defaultValue) {
            if (!TextUtils.isEmpty(name)) {
                final TakeMeThereMode[] values = TakeMeThereMode.values();
                for (TakeMeThereMode value : values) {
                    if (name.equalsIgnoreCase(value.name)) {
                        return value;
                    }
                }
            }
            return defaultValue;
        }
    }

    public enum OverlayType {
        BANNER("banner"),
        IMAGE("image"),
        SCRIPT("script"),
        DEFAULT("default");

        public String type;

        OverlayType(String type) {
            this.type = type;
        }

        /**
         * DEFAULT is returned both for the literal "default" and for null, empty or unknown input.
         */
        public static OverlayType getType(String type) {
            return getType(type, DEFAULT);
        }

        /**
         * Matching is exact and case-sensitive, unlike the flipbook and take-me-there lookups in
         * this file; "Banner" returns defaultValue.
         */
        public static OverlayType getType(String type, OverlayType defaultValue) {
            if (!TextUtils.isEmpty(type)) {
                final OverlayType[] values = OverlayType.values();
                if (values != null && values.length > 0) {
                    for (OverlayType value : values) {
                        if (type.equals(value.type)) {
                            return value;
                        }
                    }
                }
            }
            return defaultValue;
        }
    }

    public static class OverlayConfig {
        public boolean enable;
        public OverlayType type;
        public DBKioskFloatingButton.BoxArea area;

        /**
         * The fallback box spans 0 to 1000 on each axis and is handed to BoxArea as its default
         * when the area is read from the overlay object.
         */
        private static final int DEFAULT_X1 = 0;
        private static final int DEFAULT_X2 = 1000;

        private static final int DEFAULT_Y1 = 0;
        private static final int DEFAULT_Y2 = 1000;

        public static OverlayConfig parse(JSONObject object) {
            OverlayConfig config = new OverlayConfig();
            config.enable = JSONReader.getBoolean(object, "enable");
            // Missing or unknown types resolve to OverlayType.DEFAULT.
            config.type = OverlayType.getType(JSONReader.getString(object, "type"));
            config.area = new DBKioskFloatingButton.BoxArea(object, new DBKioskFloatingButton.BoxArea(DEFAULT_X1, DEFAULT_Y1, DEFAULT_X2, DEFAULT_Y2));

            return config;
        }
    }
}
