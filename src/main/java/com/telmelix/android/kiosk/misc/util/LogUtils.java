/*
 * Formats and writes Android log lines, prefixing each message with a project tag, the current
 * thread name, the time in whole seconds and the calling function. Every level method funnels
 * through one private writer per level, and those writers call Log only while DEBUG is true. Stack
 * traces from ex and output from sysLog are printed regardless of DEBUG.
 */
package com.telmelix.android.kiosk.misc.util;

import android.util.Log;

public class LogUtils {
    private static final String PROJ_NAME = "VPUser";
    protected static final String LOG_SEPARATOR = ": ";
    private static final String LOG_INOUT_IN = "INOUT (IN)";
    private static final String LOG_INOUT_OUT = "INOUT (OUT)";
    /**
     * Compile-time switch for all Log output from this class. With false, the d, i, e, v, w, in,
     * out and threadName calls build their message but write nothing.
     */
    private static final boolean DEBUG = false;

    public static final boolean DEBUG_DOWNLOAD_CATALOG_FILES = false;

    public static void d(String CLASS, String FUNC, String msg) {
        logDebug(CLASS, prepareLogMessage(FUNC, msg));
    }

    public static void i(String CLASS, String FUNC, String msg) {
        logInfo(CLASS, prepareLogMessage(FUNC, msg));
    }

    public static void e(String CLASS, String FUNC, String msg) {
        logError(CLASS, prepareLogMessage(FUNC, msg));
    }

    public static void v(String CLASS, String FUNC, String msg) {
        logVerbose(CLASS, prepareLogMessage(FUNC, msg));
    }

    public static void w(String CLASS, String FUNC, String msg) {
        logWarning(CLASS, prepareLogMessage(FUNC, msg));
    }

    public static void ex(String CLASS, String FUNC, Exception ex) {
        ex(CLASS, FUNC, ex, true);
    }

    /**
     * Exception arguments resolve to this overload, and the message reads "Exception = <class
     * name> :: <message>". The stack trace goes to standard error whenever show_stacktrace is
     * true, even while DEBUG is false.
     */
    public static void ex(String CLASS, String FUNC, Exception ex, boolean show_stacktrace) {
        logError(CLASS, prepareLogMessage(FUNC, prepareExceptionMessage(ex)));
        if (show_stacktrace) {
            ex.printStackTrace();
        }
    }

    public static void ex(String CLASS, String FUNC, Throwable ex) {
        ex(CLASS, FUNC, ex, true);
    }

    /**
     * Unlike the Exception overload, this message starts at FUNC and has no project tag, thread
     * name or time.
     */
    public static void ex(String CLASS, String FUNC, Throwable ex, boolean show_stacktrace) {
        logError(CLASS, FUNC + LOG_SEPARATOR + "Exception" + " = " + ex.getClass().getName() + " :: " + ex.getMessage());
        if (show_stacktrace) {
            ex.printStackTrace();
        }
    }

    public static void in(String CLASS, String FUNC) {
        logDebug(CLASS, prepareLogMessage(FUNC, LOG_INOUT_IN));
    }

    public static void out(String CLASS, String FUNC) {
        logDebug(CLASS, prepareLogMessage(FUNC, LOG_INOUT_OUT));
    }

    /**
     * Logs an empty message, so the line carries only the thread name and time from the prefix
     * added by prepareLogMessage.
     */
    public static void threadName(String CLASS, String FUNC) {
        logDebug(CLASS, prepareLogMessage(FUNC, ""));
    }

    private static void logDebug(String CLASS, String msg) {
        if (DEBUG) {
            Log.d(CLASS, msg);
        }
    }

    private static void logInfo(String CLASS, String msg) {
        if (DEBUG) {
            Log.i(CLASS, msg);
        }
    }

    private static void logError(String CLASS, String msg) {
        if (DEBUG) {
            Log.e(CLASS, msg);
        }
    }

    private static void logVerbose(String CLASS, String msg) {
        if (DEBUG) {
            Log.v(CLASS, msg);
        }
    }

    private static void logWarning(String CLASS, String msg) {
        if (DEBUG) {
            Log.w(CLASS, msg);
        }
    }

    /**
     * Produces a line like "VPUser: [main] [<seconds>] onCreate: msg", where the seconds are
     * currentTimeMillis divided by 1000 and truncated.
     */
    private static String prepareLogMessage(String FUNC, String msg) {
        return PROJ_NAME + LOG_SEPARATOR + prepareThreadMessage()
                + FUNC + LOG_SEPARATOR + msg;
    }

    private static String prepareDebugMessage(String CLASS, String FUNC, String msg) {
        return CLASS + LOG_SEPARATOR + FUNC + LOG_SEPARATOR + msg;
    }

    private static String prepareThreadMessage() {
        return "[" + Thread.currentThread().getName() + "]" + " [" + System.currentTimeMillis()/1000 + "] ";
    }

    private static String prepareExceptionMessage(Exception ex) {
        return "Exception" + " = " + ex.getClass().getName() + " :: " + ex.getMessage();
    }

    /**
     * Independent of DEBUG: prints to standard output whenever enable is true.
     */
    public static void sysLog(boolean enable, String tag, String log) {
        if (enable) {
            System.out.println("tag = " + tag + ", log = " + log);
        }
    }
}
