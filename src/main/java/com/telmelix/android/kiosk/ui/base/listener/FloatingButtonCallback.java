/*
 * Controls a floating button: its group id, its text, its active state, its page changes and its
 * visibility.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;

public interface FloatingButtonCallback {

    int getGroupId();

    void setText(String txtTranslate);

    void onActive();

    void onInactive();

    void onPage(FloatingButtonPageType pageType, boolean isRefresh);

    void show();

    void hide();
}
