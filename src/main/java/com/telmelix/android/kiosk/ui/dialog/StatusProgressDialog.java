/*
 * Shows an indeterminate, non-cancelable progress dialog with a message and hides it on request.
 * The shorter overloads default to the localized loading text. Each show replaces any dialog held
 * in the static field, dismissing it first.
 */
package com.telmelix.android.kiosk.ui.dialog;

import android.app.Activity;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.ui.base.activity.DialogContextWrapper;

public class StatusProgressDialog {

    /**
     * The progress dialog currently held, or null after hide.
     */
    static BaseProgressDialog progressDialog;

    public static void show(DialogContextWrapper dialogContextWrapper) {

        // A null wrapper shows nothing.
        if (dialogContextWrapper == null) return;

        show(dialogContextWrapper, R.string.msg_loading);
    }

    public static void show(DialogContextWrapper dialogContextWrapper, int message) {

        if (dialogContextWrapper == null) return;

        show(dialogContextWrapper, LocalizeStringUtils.getString(dialogContextWrapper.context, message));
    }

    public static void show(DialogContextWrapper dialogContextWrapper, String message) {

        if (progressDialog != null) {
            hide(dialogContextWrapper);
        }

        try {

            if (dialogContextWrapper.isRunning()) {

                ((Activity) (dialogContextWrapper.context)).runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            // When StringUtils.checkEmptyString picks the default, the loading
                            // text comes from context.getString instead of LocalizeStringUtils.
                            String msg = StringUtils.checkEmptyString(message, dialogContextWrapper.context.getString(R.string.msg_loading));

                            // Dismisses any dialog the field still holds when this runs, before
                            // the reference is replaced, so the earlier dialog is not left on
                            // screen without a reference.
                            if (progressDialog != null) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception ignored) {
                                }
                            }

                            progressDialog = new BaseProgressDialog(dialogContextWrapper.context);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage(msg);
                            progressDialog.show();

                        } catch (Exception e) {
                        }

                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when no dialog is held. The field is cleared only after a dismiss that does not
     * throw.
     */
    public static void hide(DialogContextWrapper dialogContextWrapper) {
        try {
            ((Activity) (dialogContextWrapper.context)).runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                    } catch (Exception e) {
                    }

                }
            });
        } catch (Exception e) {
        }
    }
}
