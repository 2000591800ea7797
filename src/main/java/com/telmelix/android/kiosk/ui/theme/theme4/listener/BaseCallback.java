/*
 * Host contract for a fragment-alive flag and the kiosk category id, added to the search
 * callbacks.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.listener;

import com.telmelix.android.kiosk.ui.base.listener.BaseSearchInterface;

public interface BaseCallback extends BaseSearchInterface {
    boolean isFragmentAlive();

    void setFragmentAlive(boolean fragmentAlive);

    int getKioskCategoryId();
}
