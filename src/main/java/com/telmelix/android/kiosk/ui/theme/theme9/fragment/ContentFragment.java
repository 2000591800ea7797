/*
 * Base for theme9 content screens that ties an optional back button to a host callback. onAttach
 * keeps the context as the callback when it implements ContentFragmentCallback. findView and
 * configView look up and tint the back control, and setListener attaches its click handler. The
 * back button shows only when callback.isShowBack returns true, and it is hidden when no callback
 * is attached. isFragmentAlive is set true in onCreate and false after a back click.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.ui.theme.theme9.listener.ContentFragmentCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

/**
 * Every content view should extend this class.
 */

public abstract class ContentFragment extends BaseFragment {

    protected ContentFragmentCallback callback;
    protected RelativeLayout rlBack;
    protected ImageView ivBack;

    private boolean isFragmentAlive;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface leaves callback null, and every use of it
        // here checks for that.
        if (context instanceof ContentFragmentCallback) {
            callback = (ContentFragmentCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragmentAlive(true);
    }

    public boolean isFragmentAlive() {
        return isFragmentAlive;
    }

    public void setFragmentAlive(boolean fragmentAlive) {
        this.isFragmentAlive = fragmentAlive;
    }

    @Override
    public void findView(View view) {
        rlBack = view.findViewById(R.id.back_layout);
        ivBack = view.findViewById(R.id.back);
    }

    @Override
    public void configView() {
        // Layouts without the back views skip theming entirely. This null check also guards
        // setBackBtnVisibility, which uses rlBack without checking it.
        if (rlBack != null && ivBack != null) {
            ViewUtils.setColorFilterOnDrawable(rlBack.getBackground(), getThemeBGColor());
            ivBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            ivBack.setColorFilter(getThemeTextColor());
            setBackBtnVisibility(isShowBack());
        }
    }

    protected void setBackBtnVisibility(boolean isShowBack) {
        if (isShowBack) {
            rlBack.setVisibility(View.VISIBLE);
        } else {
            rlBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        // The click handler is attached only when the button is shown, so a hidden button never
        // calls handleBack.
        if (rlBack != null && isShowBack()) {
            rlBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBack();
                    // The flag is cleared after handleBack returns, so code run from the callback
                    // still sees the fragment as alive.
                    setFragmentAlive(false);
                }
            });
        }
    }

    protected boolean isShowBack() {
        return callback == null ? false : callback.isShowBack();
    }

    protected void handleBack() {
        if (callback != null) {
            callback.onFragmentBackPressed();
        }
    }
}
