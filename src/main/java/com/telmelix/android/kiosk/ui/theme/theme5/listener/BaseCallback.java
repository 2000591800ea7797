/*
 * Host state shared by the content and tag fragment callbacks: search, an alive flag and the kiosk
 * category id.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.listener;

import com.telmelix.android.kiosk.ui.base.listener.BaseSearchInterface;

public interface BaseCallback extends BaseSearchInterface {

    boolean isFragmentAlive();
    void setFragmentAlive(boolean fragmentAlive);

    int getKioskCategoryId();
}
