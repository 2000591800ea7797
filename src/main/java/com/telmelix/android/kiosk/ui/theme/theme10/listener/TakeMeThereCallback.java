/*
 * Asks whether to offer take-me-there for a point, and starts navigation.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.listener;

public interface TakeMeThereCallback {
    boolean showTakeMeThere(int pointId);
    void showNavigation(int productId, int facilityId, int facilityPointId, int[] mapPointIds);
}
