/*
 * Controls the screensaver: hiding it, reading its timeout in milliseconds and restarting its
 * timer.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public interface IScreensaverCallback {
    void setHideScreenSaver(boolean isHideScreenSaver);

    long getScreenSaverTimeInMillis();

    void resetScreenSaverTimer();
}
