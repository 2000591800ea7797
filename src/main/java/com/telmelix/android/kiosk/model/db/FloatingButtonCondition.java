/*
 * Pairs a floating-button Condition with an optional value string, and maps condition strings such
 * as "home:show" to enum constants.
 */
package com.telmelix.android.kiosk.model.db;

import android.text.TextUtils;

public class FloatingButtonCondition {
    public FloatingButtonCondition(Condition condition) {
        // Uses "" as the value when none is given.
        this(condition, "");
    }

    public FloatingButtonCondition(Condition condition, String value) {
        this.condition = condition;
        this.value = value;
    }

    public Condition condition;
    public String value;

    public enum Condition {
        ALL_MODE("all:mode"),
        CART_EMPTY_SHOW("cart_empty:show"),
        CART_EMPTY_HIDE("cart_empty:hide"),
        HOME_SHOW("home:show"),
        HOME_HIDE("home:hide"),
        NA("na");

        public String condition;

        Condition(String condition) {
            this.condition = condition;
        }

        public static Condition getByValue(String condition) {
            return getByValue(condition, NA);
        }

        /**
         * Compares case-insensitively against each constant's string, so "HOME:Show" gives
         * HOME_SHOW. Null, empty or unmatched input returns def, which may itself be null.
         */
        public static Condition getByValue(String condition, Condition def) {
            if (!TextUtils.isEmpty(condition)) {
                FloatingButtonCondition.Condition[] values = FloatingButtonCondition.Condition.values();

                for (FloatingButtonCondition.Condition value : values) {
                    if (condition.equalsIgnoreCase(value.condition)) {
                        return value;
                    }
                }
            }

            return def;
        }
    }
}
