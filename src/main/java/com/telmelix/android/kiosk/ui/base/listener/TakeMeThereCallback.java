/*
 * Declares a boolean query per page id and a navigation request by building, floor and marker ids.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public interface TakeMeThereCallback {
    boolean showTakeMeThere(int pageId);

    void showNavigation(int buildingId, int floorId, int markerId, int[] mapSize);
}
