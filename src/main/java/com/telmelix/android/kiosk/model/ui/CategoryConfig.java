/*
 * Parses category screen settings from JSON and takes the style values for the current kiosk
 * theme's code name. One public parse always builds an object. The other combines a core string
 * with a theme string, and a valid core wins outright. getDefault builds the same grid, cell, text
 * and image structure without JSON, with the grid scrolling vertically for vertical themes and
 * horizontally otherwise.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.ui.box.BoxModel;
import com.telmelix.android.kiosk.model.ui.box.BoxModelType;
import com.telmelix.android.kiosk.model.ui.config.ConfigCell;
import com.telmelix.android.kiosk.model.ui.config.ConfigGrid;
import com.telmelix.android.kiosk.model.ui.config.ConfigImage;
import com.telmelix.android.kiosk.model.ui.config.ConfigText;
import com.telmelix.android.kiosk.model.ui.config.GridScrollType;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;
import com.telmelix.android.kiosk.ui.transformer.VPTransformerType;

import java.util.HashMap;

import org.json.JSONObject;

public class CategoryConfig {
    public CategoryKioskConfig kiosk;

    private CategoryConfig() {

    }

    /**
     * ifNull forces an object even when the string is not valid JSON, and the nested parsers then
     * run on whatever getJSONObject returns for it. With ifNull false, invalid input gives null.
     */
    private static CategoryConfig parse(String string, boolean ifNull, KioskTheme theme) {
        CategoryConfig object = JSONReader.isValidJSON(string) || ifNull ? new CategoryConfig() : null;

        if (object != null) {
            JSONObject jString = JSONReader.getJSONObject(string);
            object.kiosk = CategoryKioskConfig.parse(JSONReader.getJSONObject(jString, "kiosk"), theme);
        }

        return object;
    }

    public static CategoryConfig parse(String string, KioskTheme theme) {
        return parse(string, true, theme);
    }

    /**
     * The core string is parsed strictly and the theme string leniently, so configTheme is never
     * null and this method always returns an object.
     */
    public static CategoryConfig parse(String core, String theme, KioskTheme kioskTheme) {
        CategoryConfig configCore = parse(core, false, kioskTheme);
        CategoryConfig configTheme = parse(theme, true, kioskTheme);

        return merge(configCore, configTheme);
    }

    /**
     * Does no field-level merge. A non-null core replaces the theme completely, and the theme is
     * used only when core is null.
     */
    private static CategoryConfig merge(CategoryConfig core, CategoryConfig theme) {
        if (core == null && theme == null) {
            return null;
        }

        return core == null ? theme : core;
    }

    public static CategoryConfig getDefault(KioskTheme kioskTheme) {
        CategoryConfig object = new CategoryConfig();
        object.kiosk = CategoryKioskConfig.getDefault(kioskTheme.isVerticalTheme());
        return object;
    }

    public static class CategoryKioskConfig {
        public VPTransformerType slide_transition;
        public HashMap<BoxModelType, BoxModel> mapBox;
        public CategoryKioskSubConfig config;
        public KioskHeaderModeConfig header;

        private CategoryKioskConfig() {}

        private static CategoryKioskConfig parse(JSONObject jsonObject, KioskTheme kioskTheme) {
            CategoryKioskConfig object = new CategoryKioskConfig();
            // Styles are nested per theme under style.<themeCodeName>. With no theme or an empty
            // code name, jStyle is null, and box and config are parsed from null.
            JSONObject jStyle = kioskTheme == null || TextUtils.isEmpty(kioskTheme.getThemeCodeName()) ? null : JSONReader.getJSONObject(JSONReader.getJSONObject(jsonObject, "style"), kioskTheme.getThemeCodeName());
            // Vertical mode also needs a non-empty theme code name, so a vertical theme without
            // one gets horizontal grid defaults.
            boolean isVerticalMode = kioskTheme != null && !TextUtils.isEmpty(kioskTheme.getThemeCodeName()) && kioskTheme.isVerticalTheme();

            object.mapBox = BoxModel.parse(JSONReader.getJSONObject(jStyle, "box"));
            object.config = CategoryKioskSubConfig.parse(JSONReader.getJSONObject(jStyle, "config"), isVerticalMode);
            // header and slide_transition come from the kiosk object itself, not from the themed
            // style.
            object.header = KioskHeaderModeConfig.parse(JSONReader.getJSONObject(jsonObject, "header"));
            object.slide_transition = VPTransformerType.getByType(JSONReader.getString(JSONReader.getJSONObject(jsonObject,"config"), "slide_transition"));
            return object;
        }

        /**
         * Unlike parse, leaves header and slide_transition null.
         */
        public static CategoryKioskConfig getDefault(boolean isVerticalMode) {
            CategoryKioskConfig object = new CategoryKioskConfig();
            object.mapBox = BoxModel.getDefault();
            object.config = CategoryKioskSubConfig.getDefault(isVerticalMode);
            return object;
        }
    }

    public static class CategoryKioskSubConfig {
        public ConfigGrid grid;
        public ConfigCell cell;
        public ConfigText text;
        public ConfigImage image;

        private CategoryKioskSubConfig() {}

        private static CategoryKioskSubConfig parse(JSONObject jsonObject, boolean isVerticalMode) {
            CategoryKioskSubConfig object = new CategoryKioskSubConfig();

            // The ConfigGrid built with 4, and with a scroll type from isVerticalMode, is the
            // fallback handed to ConfigGrid.parse. It matches the grid that getDefault builds.
            object.grid = ConfigGrid.parse(JSONReader.getJSONObject(jsonObject, "grid"), new ConfigGrid(4, isVerticalMode ? GridScrollType.VERTICAL : GridScrollType.HORIZONTAL));
            object.cell = ConfigCell.parse(JSONReader.getJSONObject(jsonObject, "cell"));
            object.text = ConfigText.parse(JSONReader.getJSONObject(jsonObject, "text"));
            object.image = ConfigImage.parse(JSONReader.getJSONObject(jsonObject, "image"));

            return object;
        }

        public static CategoryKioskSubConfig getDefault(boolean isVerticalMode) {
            CategoryKioskSubConfig object = new CategoryKioskSubConfig();
            object.grid = new ConfigGrid(4, isVerticalMode ? GridScrollType.VERTICAL : GridScrollType.HORIZONTAL);
            object.cell = new ConfigCell();
            object.text = new ConfigText();
            object.image = new ConfigImage();
            return object;
        }
    }
}
