/*
 * Defines the kiosk layouts the app can run, each with a display name, a slug-style code name, a
 * numeric code and feature flags that the UI reads to decide screen orientation, screen saver,
 * sub-categories, refresh on sync, floating buttons and printing. getByCode turns a stored string
 * code back into a constant and falls back to DEFAULT for anything it cannot match.
 * isFacilitySearchSupported reads the active theme through SettingHelper and checks it against a
 * fixed set of layouts.
 */
package com.telmelix.android.kiosk.ui.theme;

import android.content.Context;
import android.text.TextUtils;

import com.telmelix.android.kiosk.storage.setting.SettingHelper;

/**
 * Constructor arguments are in this order: name, code name, numeric code, vertical, screen saver,
 * sub-categories, refresh on sync, floating buttons, and an optional print flag that defaults to
 * false.
 */
public enum KioskTheme {
    BASE_THEME_HORIZONTAL("Base Theme Horizontal", "base-theme-horizontal",
            1, false, true, true, false, true),
    CONTENT_VIEW_HORIZONTAL("Content View Horizontal #1", "content-view-horizontal-1",
            2, false, true, true, false, true),
    CONTENT_VIEW_HORIZONTAL_2("Content View Horizontal #2", "content-view-horizontal-2",
            3, false, true, true, false, true),
    CONTENT_VIEW_VERTICAL("Content View Vertical #1", "content-view-vertical-1",
            4, true, true, true, false, true),
    /**
     * This constant and FULL_VIEW_HORIZONTAL use the nine-argument constructor, so they are the
     * only constants with printing enabled.
     */
    FULL_VIEW_VERTICAL("Full View Vertical #1", "full-view-vertical-1",
            5, true, true, true, false, true, true),
    FULL_VIEW_HORIZONTAL("Full View Horizontal #1", "full-view-horizontal-1",
            6, false, true, true, false, true, true),
    SIGNAGE_VERTICAL("Signage Vertical #1", "signage-vertical-1",
            7, true, false, true, true, false),
    SIGNAGE_HORIZONTAL("Signage Horizontal #1", "signage-horizontal-1",
            8, false, false, true, true, false),
    FULL_MAP_VERTICAL("Full Map Vertical #1", "full-map-vertical-1",
            9, true, true, false, false, true),
    FULL_MAP_HORIZONTAL("Full Map Horizontal #1", "full-map-horizontal-1",
            10, false, true, false, false, true),

    /**
     * This copies BASE_THEME_HORIZONTAL's fields, which is possible because enum constants are
     * built in declaration order. Since the base theme already supports sub-categories, DEFAULT
     * matches it in every flag and also shares its code 1.
     */
    DEFAULT(BASE_THEME_HORIZONTAL.themeName, BASE_THEME_HORIZONTAL.themeCodeName,
            BASE_THEME_HORIZONTAL.themeCode,
            BASE_THEME_HORIZONTAL.isVerticalTheme, BASE_THEME_HORIZONTAL.isShowScreenSaver, true, BASE_THEME_HORIZONTAL.isRefreshOnSync, BASE_THEME_HORIZONTAL.isKioskSupportFloatingButtons);


    private String themeName;
    private String themeCodeName;
    private int themeCode;
    private boolean isVerticalTheme;
    private boolean isShowScreenSaver;
    private boolean isSupportSubCategories;
    private boolean isRefreshOnSync;
    private boolean isKioskSupportFloatingButtons;
    private boolean isPrintSupported;

    KioskTheme(String themeName, String themeCodeName, int themeCode, boolean isVerticalTheme, boolean isShowScreenSaver, boolean isSupportSubCategories, boolean isRefreshOnSync, boolean isKioskSupportFloatingButtons) {
        this(themeName, themeCodeName, themeCode, isVerticalTheme, isShowScreenSaver, isSupportSubCategories, isRefreshOnSync, isKioskSupportFloatingButtons, false);
    }

    KioskTheme(String themeName, String themeCodeName, int themeCode, boolean isVerticalTheme, boolean isShowScreenSaver, boolean isSupportSubCategories, boolean isRefreshOnSync, boolean isKioskSupportFloatingButtons, boolean isPrintSupported) {
        this.themeName = themeName;
        this.themeCodeName = themeCodeName;
        this.themeCode = themeCode;
        this.isVerticalTheme = isVerticalTheme;
        this.isShowScreenSaver = isShowScreenSaver;
        this.isSupportSubCategories = isSupportSubCategories;
        this.isRefreshOnSync = isRefreshOnSync;
        this.isKioskSupportFloatingButtons = isKioskSupportFloatingButtons;
        this.isPrintSupported = isPrintSupported;
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * Returns the numeric code as a string, from "1" to "10", and getByCode matches against this
     * form.
     */
    public String getThemeCode() {
        return String.valueOf(themeCode);
    }

    public String getThemeCodeName() {
        return themeCodeName;
    }

    public int getThemeCodeAsInt() {
        return themeCode;
    }

    /**
     * Builds a key from the numeric code, so FULL_VIEW_VERTICAL gives "theme5".
     */
    public String getTheme() {
        return "theme" + themeCode;
    }

    public boolean isVerticalTheme() {
        return isVerticalTheme;
    }

    public boolean isShowScreenSaver() {
        return isShowScreenSaver;
    }

    public boolean isSupportSubCategories() {
        return isSupportSubCategories;
    }

    public boolean isRefreshOnSync() {
        return isRefreshOnSync;
    }

    public boolean isKioskSupportFloatingButtons() {
        return isKioskSupportFloatingButtons;
    }

    public boolean isPrintSupported() {
        return isPrintSupported;
    }

    /**
     * Matches by exact string equality, so "05" or " 5" returns DEFAULT rather than
     * FULL_VIEW_VERTICAL. A null or empty code also returns DEFAULT.
     */
    public static KioskTheme getByCode(String code) {

        if (TextUtils.isEmpty(code)) {
            return DEFAULT;
        }

        KioskTheme[] types = KioskTheme.values();

        if (types == null || types.length <= 0) {
            return DEFAULT;
        }
        // The first match in declaration order wins, so "1" returns BASE_THEME_HORIZONTAL, never
        // DEFAULT, even though both share that code.
        for (KioskTheme theme : types) {

            if (theme.getThemeCode().equals(code)) {
                return theme;
            }
        }

        return DEFAULT;
    }

    /**
     * CONTENT_VIEW_HORIZONTAL_2 and the signage and map layouts are not in this set, so they
     * report no facility search.
     */
    public static boolean isFacilitySearchSupported(Context context){
        KioskTheme theme = SettingHelper.getKioskTheme(context);
        return theme == KioskTheme.CONTENT_VIEW_HORIZONTAL
                || theme == KioskTheme.CONTENT_VIEW_VERTICAL
                || theme == KioskTheme.FULL_VIEW_VERTICAL
                || theme == KioskTheme.FULL_VIEW_HORIZONTAL;
    }

    /**
     * Compares display names rather than identity, so only the two signage constants return true.
     */
    public boolean isSignage(){
        return this.themeName.equals(SIGNAGE_HORIZONTAL.themeName)
                || this.themeName.equals(SIGNAGE_VERTICAL.themeName);
    }
}
