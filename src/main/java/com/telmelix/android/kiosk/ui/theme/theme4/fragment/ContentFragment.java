/*
 * Base for theme-4 content screens that talk to their host activity through
 * ContentFragmentCallbackI. onAttach captures the host, which is then used for the alive flag, the
 * floating search control, the theme colours and a completion notice after each UI update. If the
 * host does not implement that interface, every callback call is skipped and the fragment reports
 * itself as not alive.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

import android.content.Context;

import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.theme.theme4.listener.ContentFragmentCallbackI;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public abstract class ContentFragment extends BaseFragment {

    protected ContentFragmentCallbackI callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ContentFragmentCallbackI) {
            this.callback = (ContentFragmentCallbackI) context;
        }
    }

    @Override
    protected void setFragmentAlive() {
        super.setFragmentAlive();
        if (this.callback != null) {
            this.callback.setFragmentAlive(true);
        }
    }

    @Override
    protected boolean isFragmentAlive() {
        return this.callback != null && this.callback.isFragmentAlive();
    }

    @Override
    public void configView() {
        if (this.callback != null) {
             this.callback.showFloatingSearch();
        }
        // The floating search is shown whenever a host is attached. Its position is reset only by
        // subclasses that return true from isResetFloatingSearchPos.
        this.resetFloatingSearchPos();
    }

    private void resetFloatingSearchPos() {
        if (this.isResetFloatingSearchPos()) {
            if (this.callback != null) {
                this.callback.resetFloatingSearchPos();
            }
        }
    }

    protected boolean isResetFloatingSearchPos() {
        return false;
    }

    public void showFloatingSearch() {

    }

    public void hideFloatingSearch() {

    }

    protected int getThemeColor() {
        int themeColor;
        // Uses the first constant when ViewUtils judges the background dark and the second
        // constant otherwise.
        if (ViewUtils.isDarkTheme(this.getThemeBGColor())) {
            themeColor = -1;
        } else {
            themeColor = -7829368;
        }
        return themeColor;
    }


    @Override
    public void updateUI() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleteContentLoading();
                }
            }
        });

        super.updateUI();
    }

    @Override
    public IThemeColorCallback getThemeColorCallback() {
        // Returns null when the host does not implement the callback interface.
        return this.callback;
    }

    public void onFragmentResume() {
        this.resetFloatingSearchPos();
    }

    public void changeContent(ExpandableGridModel parentProduct) {

    }
}
