/*
 * Base for advanced screen saver fragments: when attached, it keeps the host as a
 * ScreenSaverCloseListener if the host implements that interface, and it makes setListener final.
 */
package com.telmelix.android.kiosk.ui.base.fragment.advanced.screensaver;

import android.content.Context;

import androidx.annotation.NonNull;

import com.telmelix.android.kiosk.ui.base.fragment.BaseFragment;
import com.telmelix.android.kiosk.ui.base.listener.ScreenSaverCloseListener;

public abstract class BaseAdvancedScreenSaverFragment extends BaseFragment {

    protected ScreenSaverCloseListener screenSaverCloseListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // If the host does not implement the interface, the field stays null.
        if (context instanceof ScreenSaverCloseListener) {
            screenSaverCloseListener = (ScreenSaverCloseListener) context;
        }
    }

    @Override
    protected final void setListener() {
        super.setListener();
    }
}
