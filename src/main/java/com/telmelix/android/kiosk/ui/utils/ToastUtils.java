/*
 * Shows short toasts from any thread by posting to the UI thread through ViewUtils; the resource
 * overload first resolves a localized string.
 */
package com.telmelix.android.kiosk.ui.utils;

import android.content.Context;
import android.widget.Toast;

import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;

public class ToastUtils {
    private ToastUtils() {

    }

    public static void toast(final Context context, int resource) {
        toast(context, LocalizeStringUtils.getString(context, resource));
    }

    public static void toast(final Context context, final String string) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check runs when the posted runnable executes on the UI thread, not at
                // call time.
                if (context != null)
                    Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
