/*
 * Shows a title, a message and two buttons built from string resource ids localized through
 * LocalizeStringUtils, and runs the caller's listener for the tapped button before dismissing. The
 * shorter show overload sizes the window to full width and wrapped height. Each dialog keeps its
 * own reference, so its buttons clear the static field only while it still holds that dialog,
 * whereas hide clears whatever is held. Nothing is shown when the host is not running, and errors
 * are swallowed.
 */
package com.telmelix.android.kiosk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.ui.base.activity.DialogContextWrapper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class PermissionDialog {

    /**
     * Package-visible: the dialog most recently shown, or null once it has been dismissed.
     */
    static Dialog dialog;

    /**
     * title, message, btnPositive and btnNegative are string resource ids, not text.
     */
    public static void show(final DialogContextWrapper dialogContextWrapper, final int title, final int message, final int btnPositive, final int btnNegative, final View.OnClickListener positiveListener, final View.OnClickListener negativeListener, final int positiveBtnBgColor, final int positiveBtnTextColor) {
        show(dialogContextWrapper, title, message, btnPositive, btnNegative, positiveListener, negativeListener, positiveBtnBgColor, positiveBtnTextColor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void show(final DialogContextWrapper dialogContextWrapper, final int title, final int message, final int btnPositive, final int btnNegative, final View.OnClickListener positiveListener, final View.OnClickListener negativeListener, final int positiveBtnBgColor, final int positiveBtnTextColor, final int width, final int height) {

        if (dialog != null) {
            hide(dialogContextWrapper);
        }

        try {

            if (dialogContextWrapper.isRunning()) {

                final Context context = dialogContextWrapper.context;
                final Activity activity = (Activity) context;

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            // Capturing the new dialog lets its buttons dismiss it even after a
                            // later show has replaced the field.
                            final Dialog current = dialog = new Dialog(context);

                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.permission_dialog_alert);
                            // Not cancelable, so the dialog stays until one of the two buttons is
                            // tapped or hide is called.
                            dialog.setCancelable(false);

                            // Copies the activity's system UI flags to the dialog window, so the
                            // dialog keeps the same immersive or fullscreen state as the screen
                            // behind it.
                            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());

                            dialog.getWindow().setLayout(width, height);

                            // The title strip takes the positive button's background colour,
                            // giving the dialog one accent colour.
                            dialog.findViewById(R.id.ll_title).setBackgroundColor(positiveBtnBgColor);

                            ((TextView) dialog.findViewById(R.id.title)).setText(LocalizeStringUtils.getString(dialogContextWrapper.context, title));
                            ((TextView) dialog.findViewById(R.id.message)).setText(LocalizeStringUtils.getString(dialogContextWrapper.context, message));

                            final TextView positiveBtn = dialog.findViewById(R.id.btn_positive);
                            ViewUtils.setThemeProperty(positiveBtn, LocalizeStringUtils.getString(dialogContextWrapper.context, btnPositive), positiveBtnBgColor, positiveBtnTextColor, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The listener runs while the dialog is still showing, before
                                    // it is dismissed.
                                    if (positiveListener != null) {
                                        positiveListener.onClick(view);
                                    }
                                    current.dismiss();
                                    // Clears the field only if no newer dialog has taken its
                                    // place, so a dialog shown later keeps its reference.
                                    if (dialog == current) {
                                        dialog = null;
                                    }
                                }
                            });
                            positiveBtn.setAllCaps(false);


                            TextView negativeBtn = dialog.findViewById(R.id.btn_negative);
                            // Zero colours are passed for the negative button; its text colour is
                            // then set to the accent colour below.
                            ViewUtils.setThemeProperty(negativeBtn, LocalizeStringUtils.getString(dialogContextWrapper.context, btnNegative),0,0, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (negativeListener != null) {
                                        negativeListener.onClick(view);
                                    }
                                    current.dismiss();
                                    if (dialog == current) {
                                        dialog = null;
                                    }
                                }
                            });
                            negativeBtn.setAllCaps(false);
                            negativeBtn.setTextColor(positiveBtnBgColor);


                            dialog.show();


                        } catch (Exception e) {
                        }

                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the button handlers, this clears the field whatever dialog it holds. With no dialog
     * held, the dismiss throws and is swallowed.
     */
    public static void hide(final DialogContextWrapper dialogContextWrapper) {
        try {
            ((Activity) (dialogContextWrapper.context)).runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        dialog.dismiss();
                        dialog = null;
                    } catch (Exception e) {
                    }

                }
            });
        } catch (Exception e) {
        }
    }
}
