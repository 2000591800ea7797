package com.telmelix.android.kiosk.storage.setting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Static accessors over the one preference file of the app (SPTag.SP_NAME). A put with a trailing
 * true commits at once, so the value is on disk when the call returns; the other puts apply in the
 * background.
 */
@SuppressWarnings({"SpellCheckingInspection"})
public class SPHelper {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SPTag.SP_NAME, Context.MODE_PRIVATE);
    }

    private static void save(SharedPreferences.Editor editor, boolean isCommit) {
        if (isCommit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void putString(Context context, String key, String value) {
        putString(context, key, value, false);
    }

    public static void putString(Context context, String key, String value, boolean isCommit) {
        save(getPreferences(context).edit().putString(key, value), isCommit);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        putInt(context, key, value, false);
    }

    public static void putInt(Context context, String key, int value, boolean isCommit) {
        save(getPreferences(context).edit().putInt(key, value), isCommit);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        save(getPreferences(context).edit().putLong(key, value), false);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        save(getPreferences(context).edit().putBoolean(key, value), false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * A null set removes the key.
     */
    public static void putStringSet(Context context, String key, Set<String> values) {
        save(getPreferences(context).edit().putStringSet(key, values), false);
    }

    /**
     * Returns a copy, so callers may change the set and put it back: a set changed in place
     * would equal the stored one and the change would never be written.
     */
    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValues) {
        Set<String> values = getPreferences(context).getStringSet(key, defaultValues);
        return values == null ? null : new HashSet<>(values);
    }

    public static void remove(Context context, String[] keys) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        save(editor, false);
    }

    public static void clear(Context context) {
        save(getPreferences(context).edit().clear(), false);
    }
}
