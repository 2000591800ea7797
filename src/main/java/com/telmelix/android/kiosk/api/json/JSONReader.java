/*
 * Null-tolerant readers over org.json that return a caller-supplied or built-in default instead of
 * throwing. Each accessor checks for a null container, and for arrays an index outside
 * 0..length-1, then uses the opt or get call and catches any exception. The list helpers build
 * ArrayLists by calling the single-element readers for each index. The built-in defaults are the
 * empty string, 0, false, and null for objects and arrays.
 */
package com.telmelix.android.kiosk.api.json;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONReader {

    public JSONReader() {
    }

    /**
     * Empty or null input is invalid. The text is tried as an object first and then as an array,
     * so "{}" and "[]" both count as valid while "abc" does not.
     */
    public static boolean isValidJSON(String jsonObject) {
        boolean isValidJSONObject = false;
        if (TextUtils.isEmpty(jsonObject)) {
            return isValidJSONObject;
        }
        JSONObject object = getJSONObject(jsonObject);
        if (object == null) {
            JSONArray array = null;
            try {
                array = new JSONArray(jsonObject);
            } catch (JSONException e) {
            }
            return array != null;
        } else {
            return object != null;
        }
    }

    public static String getString(JSONObject jsonObject, String name) {
        return getString(jsonObject, name, "");
    }

    public static String getString(JSONObject jsonObject, String name, String defaultValue) {
        return getString(jsonObject, name, defaultValue, false);
    }

    /**
     * Reads with optString, then falls back to the default when useDefaultIfEmpty is set and the
     * value is empty.
     */
    public static String getString(JSONObject jsonObject, String name, String defaultValue, boolean useDefaultIfEmpty) {
        if (jsonObject == null) {
            return defaultValue;
        }
        String value = defaultValue;
        try {
            value = jsonObject.optString(name, defaultValue);
            if (useDefaultIfEmpty && TextUtils.isEmpty(value)) {
                return defaultValue;
            }
        } catch (Exception e) {
        }
        // Catches a JSON null, which optString renders as the text "null", and also a real string
        // such as "NULL". For {"a":null} the default comes back; for {"a":""} with
        // useDefaultIfEmpty false, the empty string comes back.
        if ("null".equalsIgnoreCase(value)) {
            return defaultValue;
        }
        return value;
    }

    public static String getString(JSONArray jsonArray, int index) {
        return getString(jsonArray, index, "");
    }

    /**
     * Unlike the JSONObject version, this does not map "null" to the default, so a JSON null
     * element comes back as the text "null".
     */
    public static String getString(JSONArray jsonArray, int index, String defaultValue) {
        if (jsonArray == null || index < 0 || index >= jsonArray.length()) {
            return defaultValue;
        }
        try {
            return jsonArray.optString(index, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int getInt(JSONArray jsonArray, int index) {
        return getInt(jsonArray, index, 0);
    }

    public static int getInt(JSONArray jsonArray, int index, int defaultValue) {
        if (jsonArray == null || index < 0 || index >= jsonArray.length()) {
            return defaultValue;
        }
        try {
            // optInt also converts numeric strings; a value it cannot convert, such as "x", yields
            // the default.
            return jsonArray.optInt(index, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(JSONObject jsonObject, String name) {
        return getBoolean(jsonObject, name, false);
    }

    public static boolean getBoolean(JSONObject jsonObject, String name, boolean defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        try {
            return jsonObject.optBoolean(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long getLong(JSONObject jsonObject, String name) {
        return getLong(jsonObject, name, 0);
    }

    public static long getLong(JSONObject jsonObject, String name, long defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        try {
            return jsonObject.optLong(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int getInt(JSONObject jsonObject, String name) {
        return getInt(jsonObject, name, 0);
    }

    public static int getInt(JSONObject jsonObject, String name, int defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        try {
            return jsonObject.optInt(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double getDouble(JSONObject jsonObject, String name) {
        return getDouble(jsonObject, name, 0.0);
    }

    public static double getDouble(JSONObject jsonObject, String name, double defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        try {
            return jsonObject.optDouble(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static JSONObject getJSONObject(String jsonObjectString) {
        return getJSONObject(jsonObjectString, null);
    }

    /**
     * Returns the default both for empty text and for text that does not parse as an object, such
     * as an array string.
     */
    public static JSONObject getJSONObject(String jsonObjectString, JSONObject defaultValue) {
        if (!TextUtils.isEmpty(jsonObjectString)) {
            try {
                return new JSONObject(jsonObjectString);
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String name) {
        return getJSONObject(jsonObject, name, null);
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String name, JSONObject defaultValue) {
        try {
            // has is checked first. A value that is present but is not an object makes
            // getJSONObject throw, and the catch turns that into the default.
            if (jsonObject != null && jsonObject.has(name)) {
                return jsonObject.getJSONObject(name);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static JSONObject getJSONObject(JSONArray jsonArray, int index) {
        return getJSONObject(jsonArray, index, null);
    }

    public static JSONObject getJSONObject(JSONArray jsonArray, int index, JSONObject defaultValue) {
        if (jsonArray == null || index < 0 || index >= jsonArray.length()) {
            return defaultValue;
        }
        try {
            return jsonArray.getJSONObject(index);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static JSONArray getJSONArray(JSONArray jsonArray, int index) {
        return getJSONArray(jsonArray, index, null);
    }

    public static JSONArray getJSONArray(JSONArray jsonArray, int index, JSONArray defaultValue) {
        if (jsonArray == null || index < 0 || index >= jsonArray.length()) {
            return defaultValue;
        }
        try {
            return jsonArray.getJSONArray(index);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Unlike the other readers, this prints the parse error's stack trace before returning null,
     * and it takes no default.
     */
    public static JSONArray getJSONArray(String jsonArrayString) {
        if (TextUtils.isEmpty(jsonArrayString)) {
            return null;
        }
        try {
            return new JSONArray(jsonArrayString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String name) {
        return getJSONArray(jsonObject, name, null);
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String name, JSONArray defaultValue) {
        try {
            if (jsonObject != null && jsonObject.has(name)) {
                return jsonObject.getJSONArray(name);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static ArrayList<Integer> getIntArray(JSONObject jsonObject, String name) {
        return getIntArray(getJSONArray(jsonObject, name));
    }

    public static ArrayList<Integer> getIntArray(JSONArray jsonArray) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        // Each element goes through getInt, so non-numeric entries become 0 and the list keeps the
        // array's length: [1,"x",3] gives [1,0,3]. A missing or empty array gives an empty list.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return arrayList;
        }
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            arrayList.add(getInt(jsonArray, i));
        }
        return arrayList;
    }

    public static ArrayList<String> getStringArray(JSONObject jsonObject, String name) {
        return getStringArray(getJSONArray(jsonObject, name));
    }

    public static ArrayList<String> getStringArray(JSONArray jsonArray) {
        ArrayList<String> arrayList = new ArrayList<>();
        // A missing or empty array gives an empty list rather than null.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return arrayList;
        }
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            arrayList.add(getString(jsonArray, i));
        }
        return arrayList;
    }

    public static String[] getStringArrayFromJsonArray(JSONObject jsonObject, String name) {
        JSONArray jsonArray = getJSONArray(jsonObject, name);
        // Unlike getStringArray, a missing or empty array returns null here, so callers must check
        // for null.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }
        String[] arrayString = new String[jsonArray.length()];
        for (int i = 0; i < arrayString.length; i++) {
            arrayString[i] = getString(jsonArray, i);
        }
        return arrayString;
    }
}
