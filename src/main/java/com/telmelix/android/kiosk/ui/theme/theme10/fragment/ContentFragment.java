/*
 * Base for theme10 content screens that wires an optional back button to a host callback. The host
 * is picked up in onAttach only if it implements ContentFragmentCallback; with no such host, the
 * back button is hidden and back handling does nothing. findView looks up the back views,
 * configView themes them and sets their visibility, and setListener attaches the click that calls
 * handleBack, which subclasses may override.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.ui.theme.theme10.listener.ContentFragmentCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public abstract class ContentFragment extends BaseFragment {

    /**
     * Set true in onCreate and cleared after a back-button click.
     */
    private boolean isFragmentAlive;
    protected ContentFragmentCallback callback;

    protected ImageView ivBack;
    protected RelativeLayout rlBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ContentFragmentCallback) {
            callback = (ContentFragmentCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //marking the fragment alive to consider that the particular fragment is launched.
        setFragmentAlive(true);
    }

    public boolean isFragmentAlive() {
        return isFragmentAlive;
    }

    public void setFragmentAlive(boolean fragmentAlive) {
        isFragmentAlive = fragmentAlive;
    }

    @Override
    public void findView(View v) {
        // Does not call super.findView; layouts without these ids leave both fields null, which
        // configView and setListener check for.
        rlBack = v.findViewById(R.id.back_layout);
        ivBack = v.findViewById(R.id.back);
    }

    @Override
    public void configView() {

        if (rlBack != null && ivBack != null) {
            ViewUtils.setColorFilterOnDrawable(rlBack.getBackground(), getThemeBGColor());
            ivBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            ivBack.setColorFilter(getThemeTextColor());

            setBackBtnVisibility(isShowBack());
        }
    }

    /**
     * Needs rlBack to be non-null; configView only calls it after checking that.
     */
    protected void setBackBtnVisibility(boolean visible) {
        if (visible) {
            rlBack.setVisibility(View.VISIBLE);
        } else {
            rlBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        super.setListener();

        if (rlBack != null && isShowBack()) {
            rlBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBack();
                    // Cleared after handleBack returns, whatever an override of handleBack did.
                    setFragmentAlive(false);
                }
            });
        }
    }


    /**
     * Also decides whether setListener attaches the back click listener at all.
     */
    protected boolean isShowBack() {
        if (callback == null) {
            return false;
        } else {
            return callback.isShowBack();
        }
    }

    protected void handleBack() {
        if (callback != null) {
            callback.onFragmentBackPressed();
        }
    }
}
