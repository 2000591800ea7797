/*
 * Keeps a dialog-like view whose lifetime is driven by a DialogViewFragment. Arguments must be set
 * before onCreate, where subclasses read them. onCreate must precede onCreateView because
 * subclasses pick the layout from state loaded there. onViewCreated stores the inflated root,
 * which show and hide toggle and onDestroy clears; dismiss hands the dialog back to its fragment
 * to hide.
 */
package com.telmelix.android.kiosk.ui.base.dialogview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.telmelix.android.kiosk.ui.base.fragment.DialogViewFragment;

public abstract class DialogView implements DialogViewLifeCycle {

    private DialogViewFragment dialogViewFragment;
    private Bundle arguments;

    protected Context mContext;

    protected View view;

    @Override
    public void onCreate(Context context) {
        this.mContext = context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(getLayoutResId(), container, attachToRoot);
    }

    @Override
    public void onViewCreated(View view) {
        this.view = view;

        // Taps not consumed by a clickable child reach the root and dismiss the dialog.
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public View getView() {
        return this.view;
    }

    @Override
    public boolean isVisible() {
        // Assumes view is set, so call it only between onViewCreated and onDestroy.
        return view.getVisibility() == View.VISIBLE;
    }

    public void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void dismiss() {
        DialogViewFragment fragment = getDialogViewFragment();
        // Without an attached fragment, dismiss does nothing.
        if (fragment != null) {
            fragment.hideDialogView(this);
        }
    }

    public FragmentManager getChildFragmentManager() {
        DialogViewFragment fragment = getDialogViewFragment();
        if (fragment != null) {
            return fragment.getChildFragmentManager();
        }
        // Null until setDialogViewFragment has supplied a host.
        return null;
    }

    public abstract int getLayoutResId();

    @Override
    public void setArguments(Bundle bundle) {
        this.arguments = bundle;
    }

    @Override
    public Bundle getArguments() {
        return this.arguments;
    }

    @Override
    public void setDialogViewFragment(DialogViewFragment fragment) {
        this.dialogViewFragment = fragment;
    }

    @Override
    public DialogViewFragment getDialogViewFragment() {
        return dialogViewFragment;
    }

    @Override
    public void onDestroy() {
        // Afterwards show and hide become no-ops because both check view for null.
        this.view = null;
    }

}
