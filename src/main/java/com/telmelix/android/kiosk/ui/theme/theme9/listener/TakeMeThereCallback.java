package com.telmelix.android.kiosk.ui.theme.theme9.listener;

/**
 * showTakeMeThere decides for each form element whether navigation is offered.
 */
public interface TakeMeThereCallback {
    boolean showTakeMeThere(int formElementId);
    void showNavigation(int mapId, int toPinId, int resetApp, int[] formElementId);
}
