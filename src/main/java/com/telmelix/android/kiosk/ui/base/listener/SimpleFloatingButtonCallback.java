/*
 * Implements FloatingButtonCallback as a plain state holder: it records the active flag from
 * onActive and onInactive, and the latest page type and home-screen flag given to onPage, while
 * hide, show and setText do nothing. Other code reads this state through isActive and the public
 * fields. The group id comes from the wrapped button's config type, or 0 when no button was given.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import com.telmelix.android.kiosk.model.db.DBKioskFloatingButton;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;

public class SimpleFloatingButtonCallback implements FloatingButtonCallback {
    public DBKioskFloatingButton floatingButton;
    private boolean isActive;
    public FloatingButtonPageType pageType;
    public boolean isHomeScreen;


    public SimpleFloatingButtonCallback(DBKioskFloatingButton floatingButton) {
        this.floatingButton = floatingButton;
    }

    @Override
    public void onActive() {
        this.isActive = true;
    }

    @Override
    public void onInactive() {
        this.isActive = false;
    }

    @Override
    public void onPage(FloatingButtonPageType pageType, boolean isHomeScreen) {
        this.pageType = pageType;
        this.isHomeScreen = isHomeScreen;
    }

    @Override
    public void hide() {

    }

    @Override
    public void show() {

    }

    @Override
    public void setText(String text) {

    }

    public boolean isActive() {
        return isActive;
    }

    @Override
    public int getGroupId() {
        return floatingButton == null ? 0 : floatingButton.getConfigModel().type.groupId;
    }
}
