/*
 * Turns JSON strings into display settings for kiosk content. ContentTextConfig holds an
 * alignment, a vertical position and a text style, each filled from a JSON object with its own
 * fallback. It turns them into Android Gravity flags, Typeface style constants and cached Roboto
 * typefaces. parse builds a key/value pair of these from the "key" and "value" objects, and
 * parseImageConfig reads logo and search-icon settings from the "app" and "kiosk" objects. Both
 * parsers start from defaults and return those defaults when the string is empty or is not valid
 * JSON.
 */
package com.telmelix.android.kiosk.model.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.ui.utils.FontCache;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    /**
     * Pairs the text settings for a label (key) with those for its value; parse gives the key
     * NORMAL style and the value BOLD style by default.
     */
    public static class KeyValueConfig {
        public ContentTextConfig key;
        public ContentTextConfig value;

        public KeyValueConfig(ContentTextConfig key, ContentTextConfig value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * The field initialisers are the values parseImageConfig returns when its input is empty or
     * fails to parse.
     */
    public static class ImageConfig {
        public ConfigPosition configPosition = ConfigPosition.NONE;
        public int search_icon_size = AppConstants.DEFAULT_SEARCH_ICON_SIZE;
        public boolean showSearchIcon = true;
        public ConfigSearchPosition searchPosition = ConfigSearchPosition.RIGHT_CENTER;
    }

    public static class ContentTextConfig {

        private ConfigAlignment align;
        private ConfigVertical vertical;
        private ConfigStyle style;

        public ContentTextConfig(ConfigAlignment align, ConfigVertical vertical, ConfigStyle style) {
            this.align = align;
            this.vertical = vertical;
            this.style = style;
        }

        /**
         * Reads the "align", "vertical" and "style" strings from object. A null object, a missing
         * field, or a value that maps to null or NONE falls back to the matching default argument.
         * Example: {"style":"italic"} with defaults LEFT, CENTER, NORMAL gives LEFT, CENTER,
         * ITALIC.
         */
        public ContentTextConfig(JSONObject object, ConfigAlignment defAlign, ConfigVertical defVertical, ConfigStyle defStyle) {
            ConfigAlignment align = null;
            ConfigVertical vertical = null;
            ConfigStyle style = null;
            if (object != null) {
                align = ConfigAlignment.getConfigAlignment(JSONReader.getString(object, "align"));
                vertical = ConfigVertical.getConfigVertical(JSONReader.getString(object, "vertical"));
                style = ConfigStyle.getConfigStyle(JSONReader.getString(object, "style"));
            }
            this.align = (align == null || align == ConfigAlignment.NONE) ? defAlign : align;
            this.vertical = (vertical == null || vertical == ConfigVertical.NONE) ? defVertical : vertical;
            this.style = (style == null || style == ConfigStyle.NONE) ? defStyle : style;
        }

        /**
         * Only LEFT, RIGHT and CENTER have their own gravity; any other alignment value gives
         * Gravity.LEFT.
         */
        public int getAlignGravity() {
            switch (align) {
                case LEFT:
                    return Gravity.LEFT;

                case RIGHT:
                    return Gravity.RIGHT;

                case CENTER:
                    return Gravity.CENTER_HORIZONTAL;
            }
            return Gravity.LEFT;
        }

        /**
         * CENTER and any value other than TOP or BOTTOM, such as NONE, give
         * Gravity.CENTER_VERTICAL.
         */
        public int getVerticalGravity() {
            switch (vertical) {
                case BOTTOM:
                    return Gravity.BOTTOM;

                case TOP:
                    return Gravity.TOP;

                case CENTER:
                    //Ignore
                    break;
            }
            return Gravity.CENTER_VERTICAL;
        }

        /**
         * REGULAR, NORMAL and NONE all map to Typeface.NORMAL.
         */
        public int getTextStyle() {
            switch (style) {
                case BOLD:
                    return Typeface.BOLD;

                case ITALIC:
                    return Typeface.ITALIC;

                case BOLD_ITALIC:
                    return Typeface.BOLD_ITALIC;

                case NORMAL:
                    //Ignore
                    break;
            }
            return Typeface.NORMAL;
        }

        /**
         * Picks the Roboto face from FontCache that matches the style; NORMAL, REGULAR and NONE
         * all use the regular face.
         */
        public Typeface getTypeface(Context context) {
            switch (style) {
                case NORMAL:
                case REGULAR:
                    return FontCache.getTypeface(context, FontCache.FontType.ROBOTO_REGULAR.name);
                case BOLD:
                    return FontCache.getTypeface(context, FontCache.FontType.ROBOTO_BOLD.name);
                case ITALIC:
                    return FontCache.getTypeface(context, FontCache.FontType.ROBOTO_ITALIC.name);
                case BOLD_ITALIC:
                    return FontCache.getTypeface(context, FontCache.FontType.ROBOTO_BOLDITALIC.name);
                case NONE:
                    //ignore;
            }
            return FontCache.getTypeface(context, FontCache.FontType.ROBOTO_REGULAR.name);
        }
    }

    /**
     * The default pair is built first, so an empty string or a JSONException returns a LEFT/CENTER
     * key in NORMAL style and a LEFT/CENTER value in BOLD style. The JSON path uses the same
     * defaults for any field it cannot read.
     */
    public static KeyValueConfig parse(String jsonString) {
        KeyValueConfig keyValueConfig = new KeyValueConfig(
                new ContentTextConfig(ConfigAlignment.LEFT, ConfigVertical.CENTER, ConfigStyle.NORMAL),
                new ContentTextConfig(ConfigAlignment.LEFT, ConfigVertical.CENTER, ConfigStyle.BOLD)
        );
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject root = new JSONObject(jsonString);
                JSONObject keyObject = JSONReader.getJSONObject(root, "key");
                JSONObject valueObject = JSONReader.getJSONObject(root, "value");

                ContentTextConfig key = new ContentTextConfig(keyObject, ConfigAlignment.LEFT, ConfigVertical.CENTER, ConfigStyle.NORMAL);
                ContentTextConfig value = new ContentTextConfig(valueObject, ConfigAlignment.LEFT, ConfigVertical.CENTER, ConfigStyle.BOLD);

                // The result is replaced only after both configs have been built from the JSON.
                keyValueConfig = new KeyValueConfig(key, value);
            } catch (JSONException e) {
                //Invalid jsonString
            }
        }
        return keyValueConfig;
    }

    /**
     * Every lookup happens before any field is written, so a JSONException anywhere in the try
     * leaves all of the ImageConfig defaults in place.
     */
    public static ImageConfig parseImageConfig(String jsonString) {
        ImageConfig config = new ImageConfig();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject object = new JSONObject(jsonString);
                JSONObject appConfigJSON = JSONReader.getJSONObject(object, "app");
                String configPositionString = JSONReader.getString(appConfigJSON, "logo_with_banner_position");

                JSONObject kioskConfigJSON = JSONReader.getJSONObject(object, "kiosk");
                int search_icon_size = JSONReader.getInt(kioskConfigJSON, "search_icon_size", AppConstants.DEFAULT_SEARCH_ICON_SIZE);
                // Visibility defaults to "show"; any other string, including "show" in a different
                // letter case, hides the icon.
                String show_icon = JSONReader.getString(kioskConfigJSON, "search_icon_visibility", "show");
                String search_icon_position = JSONReader.getString(kioskConfigJSON, "search_icon_position");

                config.configPosition = ConfigPosition.getConfigPosition(configPositionString);
                config.search_icon_size = search_icon_size;
                config.showSearchIcon = "show".equals(show_icon);
                // A missing or unknown position keeps RIGHT_CENTER, which is the same value as the
                // ImageConfig default.
                config.searchPosition = ConfigSearchPosition.getConfigSearchPosition(search_icon_position, ConfigSearchPosition.RIGHT_CENTER);
            } catch (JSONException e) {
                //Invalid jsonString
            }
        }
        return config;
    }
}
