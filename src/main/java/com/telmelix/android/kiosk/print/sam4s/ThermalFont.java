/*
 * Resolves a font letter to its constant by case-insensitive match, defaulting to FONT_A when no
 * usable letter is given.
 */
package com.telmelix.android.kiosk.print.sam4s;

import android.text.TextUtils;

/**
 * ThermalFontA0, ThermalFontB1
 */
public enum ThermalFont {
    FONT_A("a", 0),
    FONT_B("b", 1),
    FONT_C("c", 0);

    public String name;
    public int value;

    ThermalFont(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public static ThermalFont getFont(String name) {
        return getFont(name, FONT_A);
    }

    /**
     * Null, empty or unknown names return def; "B" yields FONT_B with value 1.
     */
    public static ThermalFont getFont(String name, ThermalFont def) {
        if (!TextUtils.isEmpty(name)) {
            for (ThermalFont langCode : values()) {
                if (name.equalsIgnoreCase(langCode.name)) {
                    return langCode;
                }
            }
        }
        return def;
    }
}
