package com.telmelix.android.kiosk.integration.fcm;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

/**
 * Keeps the push token that registration sends to the server as push_token (SettingHelper
 * fcmToken). The build has no firebase-messaging, so the messaging service itself (and its token
 * and message callbacks) is not here: the token stored is this app's Firebase installation id,
 * the id Firebase Cloud Messaging registers the app under. Without a configured Firebase app
 * (no google-services values) nothing is asked and the stored token is kept as it is.
 */
public class MyFirebaseMessagingService {

    private static final String LOG_CLASS = "MyFirebaseMessagingService";

    private MyFirebaseMessagingService() {
    }

    public static void saveFcmToken(final Context context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            LogUtils.w(LOG_CLASS, "saveFcmToken", "Firebase is not configured");
            return;
        }

        final Context appContext = context.getApplicationContext();
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    SettingHelper.setFCMToken(appContext, task.getResult());
                } else {
                    LogUtils.w(LOG_CLASS, "saveFcmToken", "No token: " + task.getException());
                }
            }
        });
    }
}
