/*
 * Cart button display modes, each keyed by a lowercase config name and resolved by exact,
 * case-sensitive match.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

public enum ProductCartButtonMode {
    FULL("full"),
    PRODUCT("product"),
    HIDE("hide");

    private String name;

    ProductCartButtonMode(String name) {
        this.name = name;
    }

    /**
     * FULL is the fallback when name is null, empty or unknown.
     */
    public static ProductCartButtonMode getByName(String name) {
        return getByName(name, FULL);
    }

    /**
     * Matching is case-sensitive, so "Hide" does not select HIDE and returns defaultValue, just as
     * null or empty input does.
     */
    public static ProductCartButtonMode getByName(String name, ProductCartButtonMode defaultValue) {
        if (!TextUtils.isEmpty(name)) {
            final ProductCartButtonMode[] values = ProductCartButtonMode.values();
            for (ProductCartButtonMode value : values) {
                if (name.equals(value.name)) {
                    return value;
                }
            }
        }
        return defaultValue;
    }
}
