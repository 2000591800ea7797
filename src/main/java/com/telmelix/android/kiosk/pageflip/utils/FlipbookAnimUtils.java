/*
 * Static entry points for starting and stopping a page animation; both methods return immediately
 * without doing anything.
 */
package com.telmelix.android.kiosk.pageflip.utils;

public class FlipbookAnimUtils {

    public static void startPageAnim() {
    }

    public static void stopPageAnimation() {
    }

}
