package com.telmelix.android.kiosk.ui.theme.theme9.listener;

/**
 * showTakeMeThere decides for each map point whether navigation is offered.
 */
public interface TakeMeThereCallback {
    boolean showTakeMeThere(int mapPointId);
    void showNavigation(int productId, int facilityId, int facilityPointId, int[] mapPointIds);
}
