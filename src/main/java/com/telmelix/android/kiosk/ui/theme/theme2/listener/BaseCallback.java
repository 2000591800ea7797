/*
 * Host contract that adds a kiosk category id and a readable and writable fragment-alive flag to
 * the search callbacks.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.listener;

import com.telmelix.android.kiosk.ui.base.listener.BaseSearchInterface;

public interface BaseCallback extends BaseSearchInterface {

    int getKioskCategoryId();

    boolean isFragmentAlive();

    void setFragmentAlive(boolean isFragmentAlive);
}
