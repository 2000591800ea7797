/*
 * Shows one alert at a time, held in a static field: each show first dismisses any dialog still
 * held, then builds and displays a new one. The only public entry, the no-internet alert, resolves
 * localized title, message and button strings and passes them to the string overload. All window
 * work is posted with runOnUiThread on the wrapper's context, which must be an Activity. Any
 * exception, including a failed cast, is swallowed and nothing is shown.
 */
package com.telmelix.android.kiosk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.ui.base.activity.DialogContextWrapper;

public class AlertMessageDialog {
    /**
     * Set on the UI thread when a dialog is built; only hide sets it back to null.
     */
    static Dialog dialog = null;

    public static void showNoInternet(DialogContextWrapper dialogContextWrapper) {
        show(dialogContextWrapper, R.string.txt_error, R.string.err_no_internet, R.string.txt_ok);
    }

    private static void show(DialogContextWrapper dialogContext, int title, int msg, int dismiss) {
        // A null wrapper stops here, before its context is read for the string lookups.
        if (dialogContext == null) {
            return;
        }
        show(dialogContext, LocalizeStringUtils.getString(dialogContext.context, title), LocalizeStringUtils.getString(dialogContext.context, msg), LocalizeStringUtils.getString(dialogContext.context, dismiss));

    }

    private static void show(final DialogContextWrapper dialogContextWrapper, final String title, final String subject, final String okMsg) {
        // hide posts its dismissal before the new dialog is posted, and runOnUiThread keeps that
        // order, running inline on the UI thread or queued from elsewhere. The old dialog is
        // therefore dismissed and the field cleared before the field is set to the new one.
        if (AlertMessageDialog.dialog != null) {
            AlertMessageDialog.hide(dialogContextWrapper);
        }
        try {
            // Nothing is shown unless the wrapper reports isRunning.
            if (dialogContextWrapper.isRunning()) {
                ((Activity) dialogContextWrapper.context).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            AlertMessageDialog.dialog = new Dialog(dialogContextWrapper.context);
                            AlertMessageDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            AlertMessageDialog.dialog.setContentView(R.layout.layout_alert);
                            // Full screen width, with the height fitted to the content.
                            AlertMessageDialog.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            TextView tvTitle = (TextView) AlertMessageDialog.dialog.findViewById(R.id.title);
                            TextView tvSubject = (TextView) AlertMessageDialog.dialog.findViewById(R.id.subject);
                            TextView tvOk = (TextView) AlertMessageDialog.dialog.findViewById(R.id.ok);
                            tvTitle.setText(title);
                            tvSubject.setText(subject);
                            tvOk.setText(okMsg);
                            tvOk.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    // Dismisses without clearing the field; the next show or hide
                                    // clears it.
                                    AlertMessageDialog.dialog.dismiss();
                                }
                            });
                            AlertMessageDialog.dialog.show();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    public static void hide(DialogContextWrapper dialogContextWrapper) {
        try {
            ((Activity) dialogContextWrapper.context).runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AlertMessageDialog.dialog.dismiss();
                        AlertMessageDialog.dialog = null;
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
