/*
 * Shows a bottom-anchored search box with search and cancel buttons and reports either the entered
 * text or a close through Callback. show hides any held dialog, then builds the new one on the
 * activity's UI thread and stores it in the static field, which hide dismisses and clears. A
 * search can come from the keyboard's search action or the positive button; both hide the dialog
 * first and pass the text untrimmed. Nothing is shown when the host is not running, and errors are
 * swallowed.
 */
package com.telmelix.android.kiosk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.ui.base.activity.DialogContextWrapper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class SearchDialog {

    private static Dialog dialog = null;

    /**
     * The hint and the button labels are plain strings, not resource ids; callback may be null.
     */
    public static void show(final DialogContextWrapper dialogContextWrapper, final int themeBgColor, final int themeTxtColor, final String txtSearchEditTextHint, final String txtPositiveButton, final String txtNegativeButton, final Callback callback) {
        if (dialog != null) {
            hide(dialogContextWrapper);
        }

        try {
            if (dialogContextWrapper.isRunning()) {
                final Activity activity = (Activity) (dialogContextWrapper.context);

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            dialog = new Dialog(dialogContextWrapper.context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.layout_search_dialog);
                            // Back is ignored, so the dialog ends only through search, cancel or
                            // hide.
                            dialog.setCancelable(false);

                            Window window = dialog.getWindow();
                            // Full width and wrapped height, pinned to the bottom of the screen.
                            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            window.setGravity(Gravity.BOTTOM);

                            final EditText etSearch = dialog.findViewById(R.id.et_search);
                            etSearch.setHint(txtSearchEditTextHint);
                            // Focus goes to the search field so typing can start at once.
                            etSearch.requestFocus();

                            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // Only the search action is consumed; other actions return
                                    // false and keep their default handling.
                                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                        // Editor actions arrive on the UI thread, where
                                        // runOnUiThread runs inline, so the dialog is already
                                        // dismissed when the callback runs.
                                        hide(dialogContextWrapper);
                                        if (callback != null) {
                                            callback.onSearch(etSearch.getText().toString());
                                        }
                                        return true;
                                    }
                                    return false;
                                }
                            });

                            TextView negativeBtn = dialog.findViewById(R.id.btn_negative);
                            // The colours are passed in the reverse order from the positive
                            // button, so the cancel button shows the inverse of the theme.
                            ViewUtils.setThemeProperty(negativeBtn, txtNegativeButton, themeTxtColor, themeBgColor, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hide(dialogContextWrapper);
                                    if (callback != null) {
                                        callback.onClose();
                                    }
                                }
                            });

                            TextView positiveBtn = dialog.findViewById(R.id.btn_positive);
                            ViewUtils.setThemeProperty(positiveBtn, txtPositiveButton, themeBgColor, themeTxtColor, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hide(dialogContextWrapper);
                                    if (callback != null) {
                                        callback.onSearch(etSearch.getText().toString());
                                    }
                                }
                            });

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
     * With no dialog held, the dismiss throws and is swallowed, and the field stays null.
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

    public interface Callback {

        void onSearch(String text);

        void onClose();
    }
}
