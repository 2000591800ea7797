/*
 * Holds a width:height ratio parsed from a string such as "16:9", keeping fallback parts where the
 * text is unusable.
 */
package com.telmelix.android.kiosk.model.ui.config;

import android.text.TextUtils;

public class Ratio {
    public int rWidth;
    public int rHeight;

    public Ratio(Ratio other) {
        if (other != null) {
            this.rWidth = other.rWidth;
            this.rHeight = other.rHeight;
        } else {
            this.rWidth = 1;
            this.rHeight = 1;
        }
    }

    public Ratio(int w, int h) {
        this.rWidth = w;
        this.rHeight = h;
    }

    /**
     * A null def gives 1:1. "16:9" gives 16 and 9; "16:x" keeps def's height; "16:9:1" or "16"
     * keeps def entirely, as split must yield exactly two parts.
     */
    public static Ratio parse(String data, Ratio def) {
        final Ratio ratio = new Ratio(def);
        if (!TextUtils.isEmpty(data)) {
            String[] appended = data.split(":");
            if (appended != null && appended.length == 2) {
                ratio.rWidth = getInt(appended[0], ratio.rWidth);
                ratio.rHeight = getInt(appended[1], ratio.rHeight);
            }
        }
        return ratio;
    }

    private static int getInt(String temp, int def) {
        try {
            return Integer.parseInt(temp);
        } catch (NumberFormatException nfe) {
            return def;
        }
    }
}
