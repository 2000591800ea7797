/*
 * Logs labelled values: a fixed class, function, model and tag are captured at construction. Each
 * print call turns its value into a string and sends "[model] [tag] [message] [value]" to
 * LogUtils.d, so its output follows the DEBUG switch in LogUtils.
 */
package com.telmelix.android.kiosk.misc.util;

public class ModelUtils {
    String LOG_CLASS_SOURCE;
    String LOG_FUNCTION_SOURCE;
    String LOG_MODEL;
    String LOG_TAG;

    public ModelUtils(String class_src,
                      String function_src,
                      String model_class,
                      int tag_id) {
        // The numeric tag is stored as its decimal text.
        this(class_src, function_src, model_class, "" + tag_id);
    }

    public ModelUtils(String class_src, String function_src, String model_class, String tag) {
        LOG_CLASS_SOURCE = class_src;
        LOG_FUNCTION_SOURCE = function_src;
        LOG_MODEL = model_class;
        LOG_TAG = tag;
    }

    public void print(String message, boolean o) {
        print(message, "" + o);
    }

    public void print(String message, int o) {
        print(message, "" + o);
    }

    public void print(String message, double o) {
        print(message, "" + o);
    }

    public void print(String message, String o) {
        LogUtils.d(LOG_CLASS_SOURCE, LOG_FUNCTION_SOURCE, "[" + LOG_MODEL + "] " +
                "[" + LOG_TAG + "] " +
                "[" + message + "] " +
                "[" + o + "]");
    }
}
