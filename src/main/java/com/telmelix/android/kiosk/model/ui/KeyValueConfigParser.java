/*
 * Turns an optional JSON string into text settings for a key label and its value, then converts
 * each setting into Android gravity flags, a Typeface style constant or a font from FontCache.
 * parse starts from fixed defaults: left aligned and vertically centered for both, with a normal
 * key and a bold value. It replaces those defaults only when the whole string parses. Inside each
 * side, alignment, vertical position and style each fall back to their own default, so a partial
 * JSON object still yields a complete config.
 */
package com.telmelix.android.kiosk.model.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.ui.utils.FontCache;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValueConfigParser {

    /**
     * A null or empty string skips parsing, and a JSONException is swallowed. In both cases the
     * caller receives the default pair built above, so this method never throws for bad JSON
     * input.
     */
    public static KeyValueConfig parse(String json){
        KeyValueConfig keyValueConfig = new KeyValueConfig(
                new ContentTextConfig(ConfigAlignment.LEFT, ConfigVertical.CENTER, ConfigStyle.NORMAL),
                new ContentTextConfig(ConfigAlignment.LEFT, ConfigVertical.CENTER, ConfigStyle.BOLD));

        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject jConfig = new JSONObject(json);

                if(jConfig == null) {
                    return keyValueConfig;
                }

                JSONObject jKeys = JSONReader.getJSONObject(jConfig, "key");
                JSONObject jValues = JSONReader.getJSONObject(jConfig, "value");

                // These defaults repeat the ones used for the fallback pair. That way an absent or
                // partial "key" or "value" object resolves to the same result as no JSON at all.
                ContentTextConfig key = new ContentTextConfig(jKeys, ConfigAlignment.LEFT, ConfigVertical.CENTER, ConfigStyle.NORMAL);
                ContentTextConfig value = new ContentTextConfig(jValues, ConfigAlignment.LEFT, ConfigVertical.CENTER, ConfigStyle.BOLD);

                // The result is replaced only after both sides are built. An exception thrown
                // earlier leaves the defaults in place rather than a half-filled config.
                keyValueConfig = new KeyValueConfig(key, value);
            } catch (JSONException e) {}
        }

        return keyValueConfig;
    }

    /**
     * Plain holder whose public fields callers read directly. parse always fills both fields with
     * non-null configs.
     */
    public static class KeyValueConfig {

        public ContentTextConfig key;
        public ContentTextConfig value;

        public KeyValueConfig(ContentTextConfig key, ContentTextConfig value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class ContentTextConfig {
        private ConfigAlignment align;
        private ConfigVertical vertical;
        private ConfigStyle style;

        public ContentTextConfig(ConfigAlignment align, ConfigVertical vertical, ConfigStyle style){
            this.align = align;
            this.vertical = vertical;
            this.style = style;
        }

        /**
         * jObj may be null, and then all three fields take their defaults. Otherwise each lookup
         * is resolved on its own. For example, an object giving only an alignment keeps that
         * alignment, while vertical and style take defaultVertical and defaultStyle. A lookup
         * result of NONE is treated the same as null.
         */
        public ContentTextConfig(JSONObject jObj, ConfigAlignment defaultAlign, ConfigVertical defaultVertical,
                                 ConfigStyle defaultStyle){
            ConfigAlignment newAlign = null;
            ConfigVertical newVertical = null;
            ConfigStyle newStyle = null;

            if(jObj != null) {
                newAlign = ConfigAlignment.getConfigAlignment(JSONReader.getString(jObj, "align"));
                newVertical = ConfigVertical.getConfigVertical(JSONReader.getString(jObj, "vertical"));
                newStyle = ConfigStyle.getConfigStyle(JSONReader.getString(jObj, "style"));
            }

            if(newAlign == null || newAlign == ConfigAlignment.NONE){
                newAlign = defaultAlign;
            }
            this.align = newAlign;

            if(newVertical == null || newVertical == ConfigVertical.NONE){
                newVertical = defaultVertical;
            }
            this.vertical = newVertical;

            if(newStyle == null || newStyle == ConfigStyle.NONE){
                newStyle = defaultStyle;
            }
            this.style = newStyle;
        }

        /**
         * Horizontal gravity for the text. Any value other than LEFT, CENTER or RIGHT falls to
         * Gravity.LEFT, so the result is always a usable horizontal flag that can be OR-ed with
         * getVerticalGravity.
         */
        public int getAlignGravity(){
            int value;

            switch (align) {
                case LEFT:
                    value = Gravity.LEFT;
                    break;
                case CENTER:
                    value = Gravity.CENTER_HORIZONTAL;
                    break;
                case RIGHT:
                    value = Gravity.RIGHT;
                    break;
                default:
                    value = Gravity.LEFT;
            }

            return value;
        }

        /**
         * Vertical counterpart of getAlignGravity. Values other than TOP, CENTER or BOTTOM fall
         * back to Gravity.CENTER_VERTICAL, matching parse's default vertical setting.
         */
        public int getVerticalGravity(){
            int value;

            switch (vertical) {
                case TOP:
                    value = Gravity.TOP;
                    break;
                case CENTER:
                    value = Gravity.CENTER_VERTICAL;
                    break;
                case BOTTOM:
                    value = Gravity.BOTTOM;
                    break;
                default:
                    value = Gravity.CENTER_VERTICAL;
            }

            return value;
        }

        /**
         * NONE and any unlisted style both map to Typeface.NORMAL.
         */
        public int getTextStyle(){
            int value;

            switch (style){
                case NORMAL:
                case NONE:
                    value = Typeface.NORMAL;
                    break;
                case BOLD:
                    value = Typeface.BOLD;
                    break;
                case ITALIC:
                    value = Typeface.ITALIC;
                    break;
                case BOLD_ITALIC:
                    value = Typeface.BOLD_ITALIC;
                    break;
                default:
                    value = Typeface.NORMAL;
            }

            return value;
        }

        /**
         * Picks the Roboto weight matching the style and passes the context on to FontCache. NONE
         * and any unlisted style get the regular font, mirroring getTextStyle.
         */
        public Typeface getTypeface(Context mContext){
            Typeface tf;
            switch (style){
                case NORMAL:
                    tf = FontCache.getTypeface(mContext, FontCache.FontType.ROBOTO_REGULAR.name);
                    break;
                case BOLD:
                    tf = FontCache.getTypeface(mContext, FontCache.FontType.ROBOTO_BOLD.name);
                    break;
                case ITALIC:
                    tf = FontCache.getTypeface(mContext, FontCache.FontType.ROBOTO_ITALIC.name);
                    break;
                case BOLD_ITALIC:
                    tf = FontCache.getTypeface(mContext, FontCache.FontType.ROBOTO_BOLDITALIC.name);
                    break;
                case NONE:
                    tf = FontCache.getTypeface(mContext, FontCache.FontType.ROBOTO_REGULAR.name);
                    break;
                default:
                    tf = FontCache.getTypeface(mContext, FontCache.FontType.ROBOTO_REGULAR.name);
            }
            return tf;
        }
    }
}
