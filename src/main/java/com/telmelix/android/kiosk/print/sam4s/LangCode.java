/*
 * Ties short language keys to integer values and resolves a key to its constant
 * case-insensitively, with English as the fallback in the one-argument form.
 */
package com.telmelix.android.kiosk.print.sam4s;

import android.text.TextUtils;

/**
 * Language_Code:  english:0, french:1, german:2, UK: 3, denmark:4, sweden:5, italia:6, spain:7, japan:8, norway:9, denmark:10, sweden:11, latin:12 ko:13
 */
public enum LangCode {
    LANG_EN("en", 0),
    LANG_FR("fr", 1),
    LANG_DE("de", 2),
    LANG_UK("uk", 3),
    LANG_DK("dk", 4),
    LANG_SE("se", 5),
    LANG_IT("it", 6),
    LANG_ES("es", 7),
    LANG_JP("jp", 8),
    LANG_NO("no", 9),
    LANG_DK2("dk2", 10),
    LANG_SE2("se2", 11),
    LANG_LAT("lat", 12),
    LANG_KO("ko", 13);

    public String langCode;
    public int value;

    LangCode(String langCode, int value) {
        this.langCode = langCode;
        this.value = value;
    }

    /**
     * Delegates with LANG_EN as default, so null, empty or unknown keys yield value 0.
     */
    public static LangCode getLangCode(String code) {
        return getLangCode(code, LANG_EN);
    }

    /**
     * Scans constants in declaration order and returns the first key match ignoring case, e.g.
     * "KO" yields LANG_KO with value 13.
     */
    public static LangCode getLangCode(String code, LangCode def) {
        if (!TextUtils.isEmpty(code)) {
            for (LangCode langCode : values()) {
                if (code.equalsIgnoreCase(langCode.langCode)) {
                    return langCode;
                }
            }
        }
        return def;
    }
}
