/*
 * Base for theme1 content pages, linking each to its host activity through
 * ContentFragmentCallbackI. onAttach picks up the host only if it implements that interface;
 * otherwise callback stays null and the calls here that use it are skipped. configView paints the
 * background, sets the logo and title, shows the floating search and, if a subclass opts in,
 * resets its position. updateUI signals that content loading is complete before the base update
 * runs. Subclasses override the no-op hooks for back handling, content changes and search
 * visibility.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.theme.theme1.listener.ContentFragmentCallbackI;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public abstract class ContentFragment extends BaseFragment {
    protected ContentFragmentCallbackI callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ContentFragmentCallbackI) {
            callback = (ContentFragmentCallbackI) context;
        }
    }

    @Override
    protected void setFragmentAlive() {
        super.setFragmentAlive();

        if (callback != null) {
            callback.setFragmentAlive(true);
        }
    }

    @Override
    protected boolean isFragmentAlive() {
        // Without a host callback the fragment reports that it is not alive.
        return callback != null && callback.isFragmentAlive();
    }

    /**
     * Binds no views; subclasses call super.findView and then bind their own views.
     */
    @Override
    public void findView(View view) {
    }

    @Override
    public void configView() {
        view.setBackgroundColor(baseActivity.getScreenColor());

        setLogoTitle();

        if (callback != null) {
            callback.showFloatingSearch();
        }
        resetFloatingSearchPos();
    }

    private void resetFloatingSearchPos() {
        if (isResetFloatingSearchPos()) {
            if (callback != null) {
                callback.resetFloatingSearchPos();
            }
        }
    }

    protected int getThemeColor() {
        // White on a dark theme background, gray otherwise.
        if (ViewUtils.isDarkTheme(getThemeBGColor())) {
            return Color.WHITE;
        }

        return Color.GRAY;
    }

    @Override
    public void setListener() {
        super.setListener();
    }

    @Override
    public void updateUI() {
        // Completion is posted to the UI thread before the base update; subclasses return false
        // from isCallCompleteContentLoading to skip it.
        if (isCallCompleteContentLoading()) {
            completeContentLoading();
        }
        super.updateUI();
    }

    protected boolean isCallCompleteContentLoading() {
        return true;
    }

    protected void completeContentLoading() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleteContentLoading();
                }
            }
        });
    }

    protected boolean isResetFloatingSearchPos() {
        // Defaults to false; subclasses return true to reset the search position in configView and
        // onFragmentResume.
        return false;
    }

    protected abstract void setLogoTitle();

    @Override
    public IThemeColorCallback getThemeColorCallback() {
        // Null when the host does not implement the callback interface.
        return callback;
    }

    /**
     * Reapplies the search position and the logo and title when the page comes back into view.
     */
    public void onFragmentResume() {
        resetFloatingSearchPos();
        setLogoTitle();
    }

    public void changeContent(ExpandableGridModel gridModel) {
    }

    public boolean canGoBack() {
        return false;
    }

    public boolean handleBack() {
        return false;
    }

    public void hideFloatingSearch() {
    }

    public void showFloatingSearch() {
    }
}
