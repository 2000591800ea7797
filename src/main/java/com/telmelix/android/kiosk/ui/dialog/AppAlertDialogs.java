/*
 * Builds three kinds of dialog: a quantity input, a text alert, and a text alert with an image. A
 * static map keeps at most one open dialog per DialogType. Each show method first hides the dialog
 * recorded for its type, then posts creation to the UI thread with runOnUiThread and records the
 * new dialog only after its show() call returns. hide dismisses the dialog and removes it from the
 * map on the UI thread. The wrapper's context must be an Activity, nothing is shown unless the
 * wrapper reports isRunning, and exceptions during building are swallowed, so a failure leaves no
 * dialog and no map entry.
 */
package com.telmelix.android.kiosk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.ui.base.activity.DialogContextWrapper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class AppAlertDialogs {
    /**
     * One slot per DialogType; entries are written and removed inside UI-thread runnables and read
     * by the show and hide methods before they post.
     */
    private static final Map<DialogType, Dialog> dialogMap = new HashMap<>();

    /**
     * quantity is an in-out holder. Element 0 seeds the input field and receives the parsed value
     * before positiveBtnClick runs, so that listener can read quantity[0]. minQuantity and
     * maxQuantity are only shown as labels; the entered value is not compared with them here.
     */
    public static void showTakeQuantityDialog(DialogContextWrapper dialogContextWrapper, int title, final int[] quantity, int positiveBtn, int negativeBtn, final View.OnClickListener positiveBtnClick, final View.OnClickListener negativeBtnClick, String minQuantity, String maxQuantity, int bgColor, int textColor) {
        final DialogType type = DialogType.DIALOG_QUANTITY;
        Dialog old = dialogMap.get(type);
        if (old != null)
            hide(dialogContextWrapper, type);

        // This check comes after the hide, so a null or empty array still closes any open quantity
        // dialog before returning.
        if (quantity == null || quantity.length < 1)
            return;
        try {
            if (dialogContextWrapper.isRunning()) {
                ((Activity) dialogContextWrapper.context).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            final Dialog dialog = new Dialog(dialogContextWrapper.context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_alert_input);
                            // Not cancelable, so back and outside taps do nothing; it closes only
                            // through the negative button or hide.
                            dialog.setCancelable(false);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ((TextView) dialog.findViewById(R.id.title)).setText(LocalizeStringUtils.getString(dialogContextWrapper.context, title));

                            final EditText etQuantity = dialog.findViewById(R.id.et_quantity);
                            etQuantity.setText(String.valueOf(quantity[0]));
                            etQuantity.setHint(LocalizeStringUtils.getString(dialogContextWrapper.context, R.string.txt_quantity));
                            // Moves the cursor to the end of the seeded number, so typing appends
                            // to it.
                            etQuantity.setSelection(etQuantity.getText().length());

                            ((TextView) dialog.findViewById(R.id.min_quantity)).setText(minQuantity);
                            ((TextView) dialog.findViewById(R.id.max_quantity)).setText(maxQuantity);

                            TextView tvOk = dialog.findViewById(R.id.btn_positive);
                            // The positive button does not close the dialog; it stays open until
                            // hide is called for DIALOG_QUANTITY.
                            ViewUtils.setThemeProperty(tvOk, LocalizeStringUtils.getString(dialogContextWrapper.context, positiveBtn), bgColor, textColor, new View.OnClickListener() {
                                public void onClick(View v) {

                                    String q = etQuantity.getText().toString();
                                    // An empty field shows an error on the input and leaves both
                                    // quantity[0] and the listener untouched.
                                    if (TextUtils.isEmpty(q)) {
                                        etQuantity.setError(LocalizeStringUtils.getString(dialogContextWrapper.context, R.string.err_empty_quantity));
                                        return;
                                    }

                                    // Text that does not parse as an int stores 0. For example,
                                    // "1.5" stores 0, "99999999999" (past the int range) stores 0,
                                    // and "-3" stores -3.
                                    int qun = 0;
                                    try {
                                        qun = Integer.parseInt(q);
                                    } catch (NumberFormatException e) {
                                    }

                                    quantity[0] = qun;

                                    if (positiveBtnClick != null)
                                        positiveBtnClick.onClick(v);

                                }
                            });

                            TextView tvNo = dialog.findViewById(R.id.btn_negative);
                            // The two colors are passed in the reverse order of the positive
                            // button's call.
                            ViewUtils.setThemeProperty(tvNo, LocalizeStringUtils.getString(dialogContextWrapper.context, negativeBtn), textColor, bgColor, new View.OnClickListener() {
                                public void onClick(View view) {
                                    if (negativeBtnClick != null)
                                        negativeBtnClick.onClick(view);

                                    // The caller's listener runs before the dialog is hidden.
                                    hide(dialogContextWrapper, type);
                                }
                            });
                            dialog.show();
                            dialogMap.put(type, dialog);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resolves localized title and subject from resource ids; the button labels are used as given.
     */
    public static void showAlertMessageDialog(DialogContextWrapper dialogContextWrapper, int title, int subject, String positiveBtn, String negativeBtn, final View.OnClickListener positiveBtnClick, final View.OnClickListener negativeBtnClick) {
        Context context = dialogContextWrapper.context;
        showAlertMessageDialog(dialogContextWrapper, LocalizeStringUtils.getString(context, title), LocalizeStringUtils.getString(context, subject), positiveBtn, negativeBtn, positiveBtnClick, negativeBtnClick);
    }

    /**
     * Full width and content height.
     */
    public static void showAlertMessageDialog(DialogContextWrapper dialogContextWrapper, String title, String subject, String positiveBtn, String negativeBtn, final View.OnClickListener positiveBtnClick, final View.OnClickListener negativeBtnClick) {
        showAlertMessageDialog(dialogContextWrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, title, subject, positiveBtn, negativeBtn, positiveBtnClick, negativeBtnClick);
    }

    /**
     * A null or empty title, subject or button label hides that view through setText. For example,
     * a null negativeBtn leaves only the positive button.
     */
    public static void showAlertMessageDialog(DialogContextWrapper context, int width, int height, String title, String subject, final String positiveBtn, String negativeBtn, final View.OnClickListener positiveBtnClick, final View.OnClickListener negativeBtnClick) {
        final DialogType type = DialogType.DIALOG_ALERT_MESSAGE;
        Dialog old = dialogMap.get(type);
        if (old != null)
            hide(context, type);
        try {
            if (context.isRunning()) {
                ((Activity) context.context).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            final Dialog dialog = new Dialog(context.context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.layout_alert_with_message);
                            dialog.setCancelable(false);
                            // The caller's width and height go straight to the window, so they can
                            // be exact pixels or LayoutParams constants.
                            dialog.getWindow().setLayout(width, height);
                            TextView tvTitle = dialog.findViewById(R.id.title);
                            setText(tvTitle, title, null);
                            TextView tvSubject = dialog.findViewById(R.id.message);
                            setText(tvSubject, subject, null);

                            final TextView tvOk = dialog.findViewById(R.id.btn_positive);
                            setText(tvOk, positiveBtn, new View.OnClickListener() {
                                public void onClick(View view) {
                                    // The listener receives tvOk, which is also the clicked view,
                                    // because the click listener is set on tvOk.
                                    if (positiveBtnClick != null)
                                        positiveBtnClick.onClick(tvOk);

                                    // Clicks run on the UI thread, where runOnUiThread executes at
                                    // once. A dialog of the same type opened from inside the
                                    // listener is therefore recorded first, so this hide runs only
                                    // while this dialog is still the recorded one.
                                    if (dialogMap.get(type) == dialog)
                                        hide(context, type);
                                }
                            });

                            final TextView tvNo = dialog.findViewById(R.id.btn_negative);
                            setText(tvNo, negativeBtn, new View.OnClickListener() {
                                public void onClick(View view) {
                                    if (negativeBtnClick != null)
                                        negativeBtnClick.onClick(tvNo);

                                    // This runs without the identity check the positive button
                                    // uses, so it closes whatever dialog of this type is recorded
                                    // once the listener returns.
                                    hide(context, type);
                                }
                            });

                            dialog.show();
                            dialogMap.put(type, dialog);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Single-button form: the negative text and the negative listener are passed as null.
     */
    public static void showAlertMessageDialogWithIcon(DialogContextWrapper dialogContextWrapper, String title, String subject, String positiveBtn, int theme_text_color, int theme_bg_color, final DBImageModel iconFooter, final View.OnClickListener positiveBtnClick) {
        showAlertMessageDialogWithIcon(dialogContextWrapper, title, subject, positiveBtn, null, theme_text_color, theme_bg_color, iconFooter, positiveBtnClick, null);
    }

    /**
     * Each button runs its listener first and then hides the dialog recorded for this type.
     */
    public static void showAlertMessageDialogWithIcon(final DialogContextWrapper dialogContextWrapper, final String title, final String message, final String btnPositiveText, final String btnNegativeText, final int theme_color, final int theme_text_color, final DBImageModel iconMessage, final View.OnClickListener btnPositiveListener, final View.OnClickListener btnNegativeListener) {
        final DialogType type = DialogType.DIALOG_ALERT_MESSAGE_WITH_ICON;
        Dialog old = dialogMap.get(type);
        if (old != null)
            hide(dialogContextWrapper, type);
        try {
            if (dialogContextWrapper.isRunning()) {
                ((Activity) dialogContextWrapper.context).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            final Dialog dialog = new Dialog(dialogContextWrapper.context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.layout_alert_with_message_icon);
                            dialog.setCancelable(false);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            ImageView ivLogo = dialog.findViewById(R.id.logo);
                            // The image is loaded at MEDIUM size into the logo view.
                            ImageUtils.setImage(dialogContextWrapper.context, ivLogo, iconMessage, VirtuboxImageSize.MEDIUM);

                            TextView tvTitle = dialog.findViewById(R.id.title);
                            setText(tvTitle, title, null);
                            TextView tvSubject = dialog.findViewById(R.id.message);
                            setText(tvSubject, message, null);

                            final TextView tvOk = dialog.findViewById(R.id.btn_positive);
                            ViewUtils.setThemeProperty(tvOk, btnPositiveText, theme_color, theme_text_color, new View.OnClickListener() {
                                public void onClick(View view) {
                                    if (btnPositiveListener != null)
                                        btnPositiveListener.onClick(tvOk);

                                    hide(dialogContextWrapper, type);
                                }
                            });

                            final TextView tvNo = dialog.findViewById(R.id.btn_negative);
                            // Both buttons get the same color pair in the same order.
                            ViewUtils.setThemeProperty(tvNo, btnNegativeText, theme_color, theme_text_color, new View.OnClickListener() {
                                public void onClick(View view) {
                                    if (btnNegativeListener != null)
                                        btnNegativeListener.onClick(tvNo);

                                    hide(dialogContextWrapper, type);
                                }
                            });
                            dialog.show();
                            dialogMap.put(type, dialog);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null or empty text hides the view and attaches no listener. Otherwise the view is made
     * visible, its text is set, and the listener is attached when one is given.
     */
    private static void setText(TextView textView, String text, View.OnClickListener onClickListener) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
            if (onClickListener != null)
                textView.setOnClickListener(onClickListener);
        }
    }

    /**
     * The map is read on the calling thread; when no dialog is recorded for the type, nothing is
     * posted. Dismissal and removal then run on the UI thread, and any failure is swallowed.
     */
    public static void hide(DialogContextWrapper dialogContextWrapper, final DialogType type) {
        final Dialog dialog = dialogMap.get(type);
        if (dialog == null)
            return;
        try {
            ((Activity) dialogContextWrapper.context).runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        dialog.dismiss();
                        dialogMap.remove(type);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Each value keys its own slot in dialogMap, so dialogs of different types can be open at the
     * same time.
     */
    public enum DialogType {
        DIALOG_QUANTITY, DIALOG_ALERT_MESSAGE, DIALOG_ALERT_MESSAGE_WITH_ICON
    }
}
