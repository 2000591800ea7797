/*
 * Single action for a floating button, given a theme6 BaseFragment.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.listener;

import com.telmelix.android.kiosk.ui.theme.theme6.fragment.BaseFragment;

public interface FloatingButtonsActionCallback {
    void doAction(BaseFragment fragment);
}
