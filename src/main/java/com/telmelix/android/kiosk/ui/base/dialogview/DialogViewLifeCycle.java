/*
 * Contract between a DialogViewFragment host and its dialog views. It covers creation, inflation,
 * post-inflation setup, visibility, arguments, the link to the host fragment and teardown;
 * DialogView implements it.
 */
package com.telmelix.android.kiosk.ui.base.dialogview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmelix.android.kiosk.ui.base.fragment.DialogViewFragment;

public interface DialogViewLifeCycle {

    void onCreate(Context context);

    View onCreateView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot);

    void onViewCreated(View view);

    View getView();

    boolean isVisible();

    void show();

    void hide();

    void setArguments(Bundle bundle);

    Bundle getArguments();

    void setDialogViewFragment(DialogViewFragment fragment);

    DialogViewFragment getDialogViewFragment();

    void onDestroy();

}
