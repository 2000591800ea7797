/*
 * Advances screensaver pages, now or after a delay, and cancels any pending change;
 * closeScreenSaver is redeclared here.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public interface ScreenSaverPageChangeListener extends ScreenSaverCloseListener {
    void changePage();

    void changePage(long delay);

    void clearChangePageCallback();

    void closeScreenSaver();
}
