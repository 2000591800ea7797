/*
 * Asks the host to close the screensaver.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public interface ScreenSaverCloseListener {
    void closeScreenSaver();
}
