/*
 * Reports image-loading progress: total, loaded and failed counts plus elapsed milliseconds.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public interface ImageStateCallback {

    void refreshCount(int total, int loaded, int fail, long elapsedTimeMillis);
}
