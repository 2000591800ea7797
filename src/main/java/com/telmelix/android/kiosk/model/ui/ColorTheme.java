/*
 * Reads a set of color strings and a content background opacity from a JSON "color" object, and
 * can lay a theme's colors over a core set. Being Parcelable lets the result move between Android
 * components. For that, the Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them.
 */
package com.telmelix.android.kiosk.model.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.StringUtils;

import org.json.JSONObject;

public class ColorTheme implements Parcelable {
    public String bg;
    public String text;
    public String screen;
    public String heading;
    public String content;
    public String content_bg;
    public int content_bg_opacity;

    public ColorTheme() {
    }

    protected ColorTheme(Parcel in) {
        bg = in.readString();
        text = in.readString();
        screen = in.readString();
        heading = in.readString();
        content = in.readString();
        content_bg = in.readString();
        content_bg_opacity = in.readInt();
    }

    /**
     * The core is parsed only if it is valid JSON, while the theme is always parsed. The theme
     * result is therefore non-null and the merge returns an object here.
     */
    public static ColorTheme parse(String core, String theme) {
        ColorTheme colorThemeCore = parse(core, false);
        ColorTheme colorThemeTheme = parse(theme, true);

        return merge(colorThemeCore, colorThemeTheme);
    }

    /**
     * Returns the theme when core is null. Otherwise each color is resolved by
     * StringUtils.getThemeColor from the core and theme values, writing into the core object in
     * place and returning it.
     */
    private static ColorTheme merge(ColorTheme colorThemeCore, ColorTheme colorThemeTheme) {
        if (colorThemeCore == null && colorThemeTheme == null) {
            return null;
        }

        if (colorThemeCore == null) {
            return colorThemeTheme;
        }

        if (colorThemeTheme != null) {
            colorThemeCore.bg = StringUtils.getThemeColor(colorThemeCore.bg, colorThemeTheme.bg);
            colorThemeCore.text = StringUtils.getThemeColor(colorThemeCore.text, colorThemeTheme.text);
            colorThemeCore.screen = StringUtils.getThemeColor(colorThemeCore.screen, colorThemeTheme.screen);
            colorThemeCore.heading = StringUtils.getThemeColor(colorThemeCore.heading, colorThemeTheme.heading);
            colorThemeCore.content = StringUtils.getThemeColor(colorThemeCore.content, colorThemeTheme.content);

            colorThemeCore.content_bg = StringUtils.getThemeColor(colorThemeCore.content_bg, colorThemeTheme.content_bg);
            // Opacity follows the theme only when the resolved content_bg equals the theme's value
            // ignoring case, which keeps an opacity with the color it came with. If content_bg
            // resolved to the theme's color, the theme's opacity is taken; otherwise the core's
            // opacity stays.
            if (colorThemeCore.content_bg.equalsIgnoreCase(colorThemeTheme.content_bg)) {
                colorThemeCore.content_bg_opacity = colorThemeTheme.content_bg_opacity;
            }
        }

        return colorThemeCore;
    }

    private static ColorTheme parse(String string, boolean ifNull) {
        // With ifNull false, invalid JSON yields null, which lets merge fall back to the theme.
        return JSONReader.isValidJSON(string) || ifNull ? ColorTheme.parse(string) : null;
    }

    public static ColorTheme parse(String string) {
        ColorTheme object = new ColorTheme();

        JSONObject jsonObject = JSONReader.getJSONObject(string);
        JSONObject jsonColorObject = JSONReader.getJSONObject(jsonObject, "color");
        object.bg = JSONReader.getString(jsonColorObject, "bg");
        object.text = JSONReader.getString(jsonColorObject, "text");
        object.screen = JSONReader.getString(jsonColorObject, "screen");
        object.heading = JSONReader.getString(jsonColorObject, "heading");
        object.content = JSONReader.getString(jsonColorObject, "content");
        object.content_bg = JSONReader.getString(jsonColorObject, "content_bg");
        // Opacity defaults to 100 when the key is missing. The color strings have no explicit
        // default.
        object.content_bg_opacity = JSONReader.getInt(jsonColorObject, "content_bg_opacity", 100);

        return object;
    }

    /**
     * Every color is an empty string rather than null, and opacity is 100.
     */
    public static ColorTheme getDefault() {
        ColorTheme object = new ColorTheme();
        object.bg = "";
        object.text = "";
        object.screen = "";
        object.heading = "";
        object.content = "";

        object.content_bg = "";
        object.content_bg_opacity = 100;
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bg);
        dest.writeString(text);
        dest.writeString(screen);
        dest.writeString(heading);
        dest.writeString(content);
        dest.writeString(content_bg);
        dest.writeInt(content_bg_opacity);
    }

    public static final Creator<ColorTheme> CREATOR = new Creator<ColorTheme>() {
        @Override
        public ColorTheme createFromParcel(Parcel in) {
            return new ColorTheme(in);
        }

        @Override
        public ColorTheme[] newArray(int size) {
            return new ColorTheme[size];
        }
    };
}
