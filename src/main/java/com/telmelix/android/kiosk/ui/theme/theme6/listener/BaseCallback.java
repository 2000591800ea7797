/*
 * Adds to the search interface the host's kiosk category id and a settable flag for whether the
 * fragment is alive.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.listener;

import com.telmelix.android.kiosk.ui.base.listener.BaseSearchInterface;

public interface BaseCallback extends BaseSearchInterface{
    int getKioskCategoryId();
    boolean isFragmentAlive();
    void setFragmentAlive(boolean fragmentAlive);
}
