/*
 * Shows a bottom-anchored text entry dialog styled with theme colours and reports the text through
 * Callback and an optional TextWatcher. show dismisses any held dialog, then builds and shows a
 * new one on the UI thread and stores it in the static dialog field. Every edit forwards the
 * trimmed text to callback.onClose as well as to the watcher, so the caller sees live values. The
 * done key and the OK button dismiss the dialog and hand the final text to the watcher if one is
 * set, otherwise to onClose. Dismissal clears the field and reports onDismiss.
 */
package com.telmelix.android.kiosk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.base.listener.DialogUserInteractionCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class InputDialog {
    /**
     * The dialog currently held, or null; cleared by dismiss() and by the dismiss listener.
     */
    private static Dialog dialog;

    /**
     * inputType and filters go straight to the EditText, and filters may be null to keep its
     * defaults. name pre-fills the field when it is not empty, and watcher and callback may both
     * be null.
     */
    public static void show(final Context context, final int themeBgColor, final int themeBorderColor, final int themeTxtColor, final String name, final String txtHint,
                            final int inputType, final InputFilter[] filters, final String txtBtnOk, final TextWatcher watcher, final Callback callback) {

        if (dialog != null) {
            dismiss();
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                View view = LayoutInflater.from(context).inflate(R.layout.layout_input_dialog, null, false);
                // Dimension resources are read in pixels and rounded, so 7.5 becomes 8.
                int space_4 = Math.round(context.getResources().getDimension(R.dimen.space_4));
                int space_8 = Math.round(context.getResources().getDimension(R.dimen.space_8));
                int space_16 = Math.round(context.getResources().getDimension(R.dimen.space_16));

                ViewUtils.applyMargin(view, new BoxSpace(space_8));

                dialog.setContentView(view);

                Window window = dialog.getWindow();
                // The window background takes themeTxtColor while the field's tint, text and hint
                // take themeBgColor, so inside this dialog the two colours play the opposite roles
                // to their names.
                window.setBackgroundDrawable(new ColorDrawable(themeTxtColor));
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);

                final EditText et = dialog.findViewById(R.id.edit_text);
                ViewUtils.applyMargin(et, new BoxSpace(space_4, space_16));

                ViewUtils.setColorFilterOnDrawable(et.getBackground(), themeBgColor);
                et.setTextColor(themeBgColor);
                et.setHintTextColor(themeBgColor);
                et.setInputType(inputType);

                if (filters != null) {
                    et.setFilters(filters);
                }

                et.setHint(txtHint);

                // The field is pre-filled before the text listener is attached, so the starting
                // value is not reported as an edit.
                if (!TextUtils.isEmpty(name)) {
                    et.setText(name);
                    // Puts the cursor after the last character, e.g. at position 5 for "Lobby".
                    et.setSelection(et.getText().toString().length());
                }

                et.requestFocus();
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        if (watcher != null) {
                            watcher.beforeTextChanged(s, start, count, after);
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (watcher != null) {
                            watcher.onTextChanged(s, start, before, count);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // onClose receives the trimmed text on every change, not only when the
                        // dialog closes, so callers get it again and again while the user types.
                        if (callback != null) {
                            callback.onClose(et.getText().toString().trim());
                        }

                        if (watcher != null) {
                            watcher.afterTextChanged(s);
                        }

                        // Lets the host activity record that the user interacted, when it
                        // implements the interface.
                        if (context instanceof DialogUserInteractionCallback) {
                            ((DialogUserInteractionCallback) context).onDialogUserInteraction();
                        }
                    }
                });

                et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the done action is handled; returning false for other actions
                        // leaves the keyboard's default behaviour.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            dismiss();
                            // With a watcher set, the final text goes only to
                            // watcher.afterTextChanged, untrimmed, and onClose is not called from
                            // here.
                            if (watcher == null) {
                                if (callback != null) {
                                    callback.onClose(et.getText().toString().trim());
                                }
                            } else {
                                watcher.afterTextChanged(et.getText());
                            }

                            return true;
                        }

                        return false;
                    }
                });

                TextView btnOk = dialog.findViewById(R.id.btn_ok);
                ViewUtils.applyMarginAndPadding(btnOk, new BoxSpace(space_4), new BoxSpace(space_8, space_4));

                // The colour arguments are in the opposite order from the field's tint, which
                // pairs the button with the window background.
                ViewUtils.setThemeProperty(btnOk, txtBtnOk,themeTxtColor, themeBgColor,  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (watcher == null) {
                            if (callback != null) {
                                callback.onClose(et.getText().toString().trim());
                            }
                        } else {
                            watcher.afterTextChanged(et.getText());
                        }
                    }
                });

                // Any dismissal clears the static field if it still holds this dialog and reports
                // onDismiss, including back or an outside tap, since cancelable stays at its default.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (InputDialog.dialog == dialog) {
                            InputDialog.dialog = null;
                        }
                        if (callback != null) {
                            callback.onDismiss();
                        }
                    }
                });

                dialog.show();
            }
        });

    }

    /**
     * Can be called when no dialog is held. The field is cleared even if dismissing throws, and a
     * real dismissal also fires the listener that reports onDismiss.
     */
    public static void dismiss() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                dialog = null;
            }
        });
    }

    /**
     * onClose may be called many times for one dialog; onDismiss follows when the dialog is
     * dismissed.
     */
    public interface Callback {
        void onClose(String text);

        void onDismiss();
    }
}
