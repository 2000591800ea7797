/*
 * Parses printing rules from JSON, either a single object or an array of objects, into a mode and
 * a key. The mode decides when the rule applies, and an absent or unrecognised mode falls back to
 * ALWAYS. The key is stored as given and never checked here.
 */
package com.telmelix.android.kiosk.model.ui.print;

import android.text.TextUtils;

import com.telmelix.android.kiosk.api.json.JSONReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintRule {

    public Mode mode;
    public Rule rule;

    private PrintRule() {

    }

    public static ArrayList<PrintRule> parses(String content) {
        return parses(JSONReader.getJSONArray(content));
    }

    public static ArrayList<PrintRule> parses(JSONArray array) {
        // A null or empty array gives null rather than an empty list.
        if (array == null || array.length() < 1) {
            return null;
        }

        ArrayList<PrintRule> result = new ArrayList<>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            // Each element is parsed into its own rule, so the result has one entry for each array
            // element.
            result.add(PrintRule.parse(JSONReader.getJSONObject(array, i)));
        }

        return result;
    }

    public static PrintRule parse(String content) {
        return parse(JSONReader.getJSONObject(content));
    }

    public static PrintRule parse(JSONObject object) {
        PrintRule rule = new PrintRule();
        rule.mode = Mode.getByMode(JSONReader.getString(object, "mode"));
        // The key string is copied as read; a missing key is not rejected here.
        rule.rule = new Rule(JSONReader.getString(object, "key"));
        return rule;
    }

    public enum Mode {
        END("end"),
        ANYWHERE("anywhere"),
        ALWAYS("always");

        private String mode;

        Mode(String mode) {
            this.mode = mode;
        }

        private static Mode getByMode(String str) {
            return getByMode(str, Mode.ALWAYS);
        }

        /**
         * Matching is exact and case-sensitive against the lower-case strings; anything else
         * returns defaultMode.
         */
        private static Mode getByMode(String str, Mode defaultMode) {
            if (!TextUtils.isEmpty(str)) {
                Mode[] values = Mode.values();
                if (values != null) {
                    for (Mode mode : values) {
                        if (str.equals(mode.mode)) {
                            return mode;
                        }
                    }
                }
            }
            return defaultMode;
        }
    }

    public static class Rule {

        public String key;

        private Rule(String key) {
            this.key = key;
        }
    }

}
