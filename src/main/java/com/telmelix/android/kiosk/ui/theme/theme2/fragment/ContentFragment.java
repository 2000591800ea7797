/*
 * Base for theme2 content fragments whose host activity implements ContentFragmentCallbackI, which
 * supplies the alive state, theme colors and floating search control. Aliveness belongs to the
 * host: without that callback, isFragmentAlive is false, so BaseFragment skips loading, init and
 * every view step.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.theme.theme2.listener.ContentFragmentCallbackI;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public abstract class ContentFragment extends BaseFragment {
    protected static final String IS_FULL_SCREEN = "isFullScreen";

    protected boolean isFullScreen;
    protected ContentFragmentCallbackI callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ContentFragmentCallbackI) {
            // onAttach runs before onCreate, so the callback is set in time for setFragmentAlive
            // to mark the host alive.
            callback = (ContentFragmentCallbackI)context;
        }
    }

    @Override
    protected void setFragmentAlive() {
        super.setFragmentAlive();
        if(callback != null) {
            callback.setFragmentAlive(true);
        }
    }

    @Override
    protected boolean isFragmentAlive() {
        return callback != null && callback.isFragmentAlive();
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        isFullScreen = args.getBoolean(IS_FULL_SCREEN, false);
    }

    @Override
    public IThemeColorCallback getThemeColorCallback() {
        return callback;
    }

    @Override
    public void configView() {
        if(callback != null) {
            // The floating search is always shown, but its position is reset only when a subclass
            // opts in through isResetFloatingSearchPos.
            callback.showFloatingSearch();
        }

        resetFloatingSearchPos();
    }

    private void resetFloatingSearchPos() {
        if(isResetFloatingSearchPos()) {
            if(callback != null) {
                callback.resetFloatingSearchPos();
            }
        }
    }

    protected boolean isResetFloatingSearchPos() {
        return false;
    }

    protected int getThemeColor() {
        // Returns white on a dark background and gray otherwise.
        return ViewUtils.isDarkTheme(getThemeBGColor()) ? Color.WHITE: Color.GRAY;
    }

    public void changeContent(ExpandableGridModel model) {

    }

    public void hideFloatingSearch() {

    }

    public void showFloatingSearch() {

    }

    /**
     * Repeats the opt-in position reset each time the fragment becomes visible again.
     */
    public void onFragmentResume() {
        resetFloatingSearchPos();
    }
}
