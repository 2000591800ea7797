/*
 * Action a floating button runs on the fragment it is given.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.listener;

import com.telmelix.android.kiosk.ui.theme.theme5.fragment.BaseFragment;

public interface FloatingButtonsActionCallback {

    void doAction(BaseFragment baseFragment);
}
