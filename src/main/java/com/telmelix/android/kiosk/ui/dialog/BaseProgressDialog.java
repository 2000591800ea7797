/*
 * A ProgressDialog in the AppCompat light alert theme that swallows the back key on release. Once
 * shown, it copies the activity's system UI visibility flags onto its own window.
 */
package com.telmelix.android.kiosk.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

public class BaseProgressDialog extends ProgressDialog {
    public Context mContext;

    public BaseProgressDialog(Context context) {
        super(context, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
        this.mContext = context;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the back release, so the dialog stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
        super.show();
        // mContext must be an Activity. The flags are copied after super.show(), so they are
        // applied to the window that is already showing.
        getWindow().getDecorView().setSystemUiVisibility(((Activity) mContext).getWindow().getDecorView().getSystemUiVisibility());
    }


}
