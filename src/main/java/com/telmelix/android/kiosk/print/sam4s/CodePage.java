/*
 * Ties each charset name to an integer code and finds a constant by case-insensitive charset name.
 * Several constants share code 0, so only the charset name tells constants apart.
 */
package com.telmelix.android.kiosk.print.sam4s;

import android.text.TextUtils;

public enum CodePage {

    //Windows
    WPC1250("windows-1250", 45),
    WPC1251("windows-1251", 46),
    WPC1252("windows-1252", 16),
    WPC1253("windows-1253", 47),
    WPC1255("windows-1255", 49),
    WPC1256("windows-1256", 50),
    WPC1257("windows-1257", 51),

    //PC
    CP437("Cp437", 0),
    CP737("Cp737", 14),
    CP775("Cp775", 33),
    CP850("Cp850", 2),
    CP852("Cp852", 18),
    CP855("Cp855", 34),
    CP858("Cp858", 19),
    CP860("Cp860", 3),
    CP862("Cp862", 36),
    CP863("Cp863", 4),
    CP864("Cp864", 37),
    CP865("Cp865", 5),
    CP866("Cp866", 17),

    Korean("MS949", 0),

    NA("na", 0);

    public String charset;
    public int code;

    CodePage(String charset, int code) {
        this.charset = charset;
        this.code = code;
    }

    /**
     * Shorthand that falls back to NA when nothing matches.
     */
    public static CodePage getPageCode(String code) {
        return getPageCode(code, NA);
    }

    /**
     * Returns the first constant in declaration order whose charset equals code ignoring case,
     * e.g. "CP850" yields CP850 with code 2; null or empty input returns def.
     */
    public static CodePage getPageCode(String code, CodePage def) {
        if (!TextUtils.isEmpty(code)) {
            for (CodePage langCode : values()) {
                if (code.equalsIgnoreCase(langCode.charset)) {
                    return langCode;
                }
            }
        }
        return def;
    }
}
