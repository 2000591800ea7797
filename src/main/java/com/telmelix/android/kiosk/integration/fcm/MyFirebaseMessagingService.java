package com.telmelix.android.kiosk.integration.fcm;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telmelix.android.kiosk.misc.cmd.CommandUtil;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.db.DBCommandModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

import java.util.Map;

/**
 * The app's Firebase Cloud Messaging service. Its token is the push token that registration sends
 * to the server as push_token (SettingHelper fcmToken). Each message the server pushes is one
 * remote command: its data (id, cmd, config) is queued as CommandUtil reads it, and the queue is
 * worked through. Without a configured Firebase app (no google-services values) saveFcmToken asks
 * nothing and the stored token is kept as it is.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String LOG_CLASS = "MyFirebaseMessagingService";

    @Override
    public void onNewToken(String token) {
        SettingHelper.setFCMToken(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        LogUtils.d(LOG_CLASS, "onMessageReceived", data.toString());

        // The id is the server's own for the command: its response names it.
        DatabaseClient.insertCommand(this, new DBCommandModel(Integer.parseInt(data.get("id")), data.get("cmd"),
                DBCommandModel.STATUS.RECEIVED.status, data.get("config")));
        CommandUtil.init(this);
    }

    public static void saveFcmToken(final Context context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            LogUtils.w(LOG_CLASS, "saveFcmToken", "Firebase is not configured");
            return;
        }

        final Context appContext = context.getApplicationContext();
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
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
