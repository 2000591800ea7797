/*
 * Host contract that adds a kiosk category id lookup and a settable fragment-alive flag to the
 * search interface.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.listener;

import com.telmelix.android.kiosk.ui.base.listener.BaseSearchInterface;

public interface BaseCallback extends BaseSearchInterface {
    int getKioskCategoryId();

    boolean isFragmentAlive();

    void setFragmentAlive(boolean fragmentAlive);
}
