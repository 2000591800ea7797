/*
 * Turns color strings from data into ARGB ints, and falls back to app color resources when a
 * string is empty or cannot be parsed. Alpha is a percentage that scales the parsed color's own
 * alpha. Overloads differ only in which resource acts as the fallback.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.ui.box.BoxColor;

public class ColorUtils {

    public static int getBgColor(Context context, String color) {
        return getColor(context, color, R.color.vp_theme_bg);
    }

    public static int getTextColor(Context context, String color) {
        return getColor(context, color, R.color.vp_theme_text);
    }

    public static int getScreenColor(Context context, String color) {
        return getColor(context, color, R.color.vp_theme_screen);
    }

    public static int getHeadingColor(Context context, String color) {
        return getColor(context, color, R.color.vp_soft_black);
    }

    public static int getContentColor(Context context, String color) {
        return getColor(context, color, R.color.vp_black);
    }

    /**
     * configColor fills the alpha-percent parameter of the four-argument overload, and vp_white is
     * the fallback resource.
     */
    public static int getContentBgColor(Context context, String color, int configColor) {
        return getColor(context, color, configColor,
                R.color.vp_white);
    }

    public static int getColor(Context context, String color, int defaultColor) {
        // An alpha of 100 keeps the parsed alpha unchanged.
        return getColor(context, color, 100, defaultColor);
    }

    public static int getColor(Context context, BoxColor boxColor, int defaultColor) {
        // A null BoxColor resolves to the default resource color.
        if (boxColor == null)
            return getColor(context, "", 100, defaultColor);
        else
            return getColor(context, boxColor.color, boxColor.alpha, defaultColor);
    }

    public static int getColor(Context context, String color, int alpha, int defaultColor) {
        return getColor(color, alpha, ContextCompat.getColor(context, defaultColor));
    }

    /**
     * defaultColor is already a color int here. For example, "#80FF0000" with alpha 50 gives
     * round(128 × 0.5) = 64, so the result is 0x40FF0000. The fallback is returned without any
     * alpha scaling.
     */
    public static int getColor(String color, int alpha, int defaultColor) {
        if (!TextUtils.isEmpty(color)) {
            try {
                defaultColor = Color.parseColor(color);
                return Color.argb(Math.round(Color.alpha(defaultColor) * (((float) alpha) / 100.0f)), Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor));
            } catch (Exception e) {
                // invalid color string: fall back to the default color
            }
        }
        return defaultColor;
    }

    /**
     * Validity means only that Color.parseColor accepts the string without throwing.
     */
    public static boolean isValidColor(String color) {
        try {
            Color.parseColor(color);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
