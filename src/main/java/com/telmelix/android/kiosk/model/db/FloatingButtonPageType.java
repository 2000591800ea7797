/*
 * Lists the page types for floating buttons, each with a string key and an enable flag. Six are
 * enabled, while ORDER, SEARCH and UNKNOWN are not, and UNKNOWN uses the key "na".
 */
package com.telmelix.android.kiosk.model.db;

public enum FloatingButtonPageType {
    PRODUCT("products", true),
    CATEGORY("categories", true),
    CART("cart", true),
    ORDER("order", false),
    SEARCH("search", false),
    MAP("maps", true),
    NAVIGATION("navigations", true),
    GLOBAL("global", true),
    UNKNOWN("na", false);

    public final String pageType;
    public final boolean enable;

    FloatingButtonPageType(String pageType, boolean enable) {
        this.pageType = pageType;
        this.enable = enable;
    }
}
