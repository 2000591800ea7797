/*
 * Blocks the calling thread for a given time, in slices of at most one second, and can log
 * progress after each slice. The two shorter overloads fix the log flag to false and true
 * respectively.
 */
package com.telmelix.android.kiosk.misc.util;

public class ThreadUtils {

    private static final String LOG_CLASS = "ThreadUtils";

    public static void sleep(long milliSeconds) {
        sleep(LOG_CLASS, "sleep", milliSeconds, false);
    }

    public static void sleep(String className, String method, long milliSeconds) {
        sleep(className, method, milliSeconds, true);
    }

    // Sleeps in steps of at most one second
    public static void sleep(String className, String method, long milliSeconds, boolean log) {
        // For 2500 ms the loop sleeps 1000, then 1000, then 500, and zero or negative values
        // return at once. An interrupt or any other throwable is logged and ends the wait early,
        // leaving the rest unslept.
        long remain = milliSeconds;
        while (remain > 0) {
            long temp = 1000;
            if (remain <= 1000) {
                temp = remain;
            }

            try {
                Thread.sleep(temp);
                remain -= temp;

                if (log) {
                    LogUtils.d(
                            className,
                            method,
                            "Sleep [Loop:"
                                    + temp
                                    + "] [Sleep:"
                                    + (milliSeconds - remain)
                                    + "] [Remain:"
                                    + remain
                                    + "] [Total:"
                                    + milliSeconds
                                    + "]");
                }
            } catch (Exception e) {
                LogUtils.ex(className, method, e);
                break;
            } catch (Throwable t) {
                LogUtils.ex(className, method, t);
                break;
            }
        }
    }
}
