/*
 * Shows a full-screen, non-cancelable prompt that offers to close, hide or remove the demo
 * account, and reports the choice through Callback. show first hides any held dialog, then builds
 * the view on the activity's UI thread and stores it in the static dialog field, which hide
 * dismisses and clears. Choosing remove swaps the buttons for a progress bar and calls
 * APIClient.removeDemoKiosk. A success string under the KIOSK_DEMO_REMOVE tag dismisses the
 * dialog, reports remove and relaunches the splash screen, while any other data restores the
 * buttons and shows a toast. Errors while building or dismissing are swallowed.
 */
package com.telmelix.android.kiosk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.ui.base.activity.DialogContextWrapper;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class DemoDialog {

    /**
     * One dialog shared by every caller; only runnables posted through the activity's
     * runOnUiThread assign it or clear it.
     */
    private static Dialog dialog = null;

    /**
     * Nothing is shown when the wrapper reports that its host is not running. themeBgColor and
     * themeTxtColor style all three action buttons, and callback may be null.
     */
    public static void show(final DialogContextWrapper dialogContextWrapper, final int themeBgColor, final int themeTxtColor, final Callback callback) {
        // hide and the runnable below both go through the same activity's runOnUiThread, which
        // runs inline on the UI thread and otherwise queues in order, so the old dialog is
        // dismissed before the new one is assigned.
        if (dialog != null) {
            hide(dialogContextWrapper);
        }

        try {
            if (dialogContextWrapper.isRunning()) {

                final Context context = dialogContextWrapper.context;

                ((Activity) (context)).runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            // Picks the layout by screen shape: a screen 1080 wide by 1920 high is
                            // portrait and gets the vertical layout, while a square or wider
                            // screen gets the other one.
                            boolean isPortrait = DeviceUtils.getWidth(context) < DeviceUtils.getHeight(context);

                            // The translucent full-screen theme makes the inflated root cover the
                            // whole screen, so its own click listener catches taps outside the
                            // content.
                            dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

                            View view = LayoutInflater.from(context).inflate(isPortrait ? R.layout.layout_dialog_demo_catalog_remove_vertical : R.layout.layout_dialog_demo_catalog_remove, null, false);

                            dialog.setContentView(view);
                            // Back does not dismiss it; the only exits are the taps handled below.
                            dialog.setCancelable(false);

                            final LinearLayout llContent = view.findViewById(R.id.layout_content);
                            TextView txtTitle = view.findViewById(R.id.title);
                            TextView txtDesc = view.findViewById(R.id.description);
                            TextView txtClose = view.findViewById(R.id.kiosk_demo_close);
                            TextView txtHide = view.findViewById(R.id.kiosk_demo_hide);
                            TextView txtRemove = view.findViewById(R.id.kiosk_demo_remove);
                            final ProgressBar pb = dialog.findViewById(R.id.progress_bar);

                            txtTitle.setText(LocalizeStringUtils.getString(context, R.string.txt_demo_account));
                            txtDesc.setText(LocalizeStringUtils.getString(context, R.string.msg_demo_remove));

                            // A tap on the root outside the buttons counts as close.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hide(dialogContextWrapper);
                                    if (callback != null) {
                                        callback.close();
                                    }
                                }
                            });

                            ViewUtils.setThemeProperty(txtClose, LocalizeStringUtils.getString(context, R.string.txt_close), themeBgColor, themeTxtColor, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hide(dialogContextWrapper);
                                    if (callback != null) {
                                        callback.close();
                                    }
                                }
                            });

                            // Hide differs from close only in which callback method it reports.
                            ViewUtils.setThemeProperty(txtHide, LocalizeStringUtils.getString(context, R.string.txt_hide), themeBgColor, themeTxtColor, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hide(dialogContextWrapper);
                                    if (callback != null) {
                                        callback.hide();
                                    }
                                }
                            });

                            ViewUtils.setThemeProperty(txtRemove, LocalizeStringUtils.getString(context, R.string.txt_remove), themeBgColor, themeTxtColor, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Only the content is hidden, not the dialog, so the same
                                    // dialog can show the buttons again if removal does not
                                    // succeed.
                                    llContent.setVisibility(View.GONE);
                                    pb.setVisibility(View.VISIBLE);

                                    // Responses under other tags are ignored. The success check
                                    // compares the data string case-insensitively, so
                                    // "API_CLIENT_SUCCESS" also counts.
                                    APIClient.removeDemoKiosk(context, new APIClientCallBack() {
                                        @Override
                                        public void onApiClientSuccess(String data, TAG tag) {
                                            if (tag == TAG.KIOSK_DEMO_REMOVE) {
                                                if ("api_client_success".equalsIgnoreCase(data)) {
                                                    // The API callback may arrive off the UI thread, so
                                                    // dismissal and callback.remove are posted there,
                                                    // while launchSplash is called directly from the
                                                    // callback's thread.
                                                    ViewUtils.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            hide(dialogContextWrapper);
                                                            if (callback != null) {
                                                                callback.remove();
                                                            }
                                                        }
                                                    });

                                                    IntentUtils.launchSplash(context);
                                                } else {
                                                    // Restores the buttons so the user can try again or
                                                    // choose another action.
                                                    ViewUtils.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pb.setVisibility(View.GONE);
                                                            llContent.setVisibility(View.VISIBLE);
                                                            Toast.makeText(context, LocalizeStringUtils.getString(context, R.string.err_something_went_wrong), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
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
     * Dismissal runs on the UI thread. If no dialog is held, the dismiss call throws and is
     * swallowed, so the call has no effect. The field is cleared only after a dismiss that does
     * not throw.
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

    /**
     * Each user action reports one of these methods, after the dialog has been asked to hide.
     */
    public interface Callback {

        void close();

        void hide();

        void remove();
    }
}
