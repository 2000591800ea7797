/*
 * Receives a click on a banner, identified by its index.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public interface BannerCallback {
    void onBannerClick(int index);
}
