/*
 * Adds opening a product or a category by id to the screensaver controls.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public interface KioskFlashBannerCallback extends IScreensaverCallback {
    void openProduct(int selectedId);

    void openCategory(int selectedId);
}
