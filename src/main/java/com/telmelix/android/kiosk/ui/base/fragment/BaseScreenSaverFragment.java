/*
 * Base class for screen-saver pages. onAttach looks for a ScreenSaverPageChangeListener, first in
 * the host activity and then in the parent fragment. onCreate stores the host activity as the
 * context, passes any arguments to readArguments and then runs init. The layout comes from
 * getLayoutResId. onViewCreated calls findView, then either configView or, when isValidFragment is
 * false, asks the listener to close the screen saver. Paging code drives onPageSelected and
 * onPageUnSelected, and subclasses are left to clear the isStart flag.
 */
package com.telmelix.android.kiosk.ui.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telmelix.android.kiosk.ui.base.listener.ScreenSaverPageChangeListener;

public abstract class BaseScreenSaverFragment extends Fragment {

    protected Context mContext;
    protected ScreenSaverPageChangeListener callback;
    /**
     * True between onPageSelected and onPageUnSelected.
     */
    protected boolean isPageSelected;
    /**
     * Set on every selection and never cleared in this class, so a subclass can use it to act once
     * per selection.
     */
    protected boolean isStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContext runs here, in onAttach and in onResume, so mContext follows the current
        // activity.
        setContext();

        Bundle args = getArguments();
        if(args!=null) {
            readArguments(args);
        }
        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        setContext();

        if(context!=null && context instanceof ScreenSaverPageChangeListener) {
            callback = (ScreenSaverPageChangeListener)context;
        }

        // The parent fragment is checked only when the activity is not a listener, so the activity
        // wins when both are.
        if(callback==null) {
            Fragment fragment = getParentFragment();
            if(fragment instanceof ScreenSaverPageChangeListener) {
                callback = (ScreenSaverPageChangeListener)fragment;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setContext();
    }

    protected void init() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        return layoutInflater.inflate(getLayoutResId(), viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findView(view);
        // An invalid page still gets findView but never configView, and with no listener nothing
        // closes it.
        if(isValidFragment()) {
            configView();
        } else {
            if(callback!=null) {
                callback.closeScreenSaver();
            }
        }
    }

    /**
     * Keeps the previous value when getActivity returns null, so mContext is null only until an
     * attached activity is first seen.
     */
    private void setContext() {
        FragmentActivity fragmentActivity = getActivity();
        if(fragmentActivity!=null) {
            mContext = fragmentActivity;
        }
    }

    public void onPageSelected() {
        isPageSelected = true;
        isStart = true;
    }

    public void onPageUnSelected() {
        isPageSelected = false;
    }

    public abstract Parcelable getModel();
    protected abstract void readArguments(Bundle args);
    protected abstract int getLayoutResId();
    protected abstract void findView(View view);
    protected abstract void configView();
    protected abstract boolean isValidFragment();
}
