/*
 * Asks an external smart-scale package for a reading and passes its reply to JavaScript. call
 * checks that the integration is enabled and the package is installed, registers a receiver for
 * the reply action, and then broadcasts the request with a request id and a device model.
 * Receivers are kept in a static map keyed by action, so each action has at most one. A new
 * registration replaces the old one, and the receiver unregisters itself after its first matching
 * reply.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.model.js.KioskResponseCommandType;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.ui.base.listener.JSIAndroid;

import java.util.HashMap;
import java.util.Map;

public class SmartScaleConnectHelper {
    public static final String ACTION_SMART_SCALE_CONNECT_SEND = "com.android.smartscaleconnect.ACTION_SEND_SCALE_DATA";
    public static final String ACTION_SMART_SCALE_CONNECT_GET = "com.android.virtukiosk.ACTION_GET_SCALE_DATA";
    /**
     * Entries are added on registration and removed when that action is unregistered.
     */
    private static final Map<String, BroadcastReceiver> mapBroadcastReceiver;

    static {
        mapBroadcastReceiver = new HashMap<>();
    }

    private static void registerReceiver(final Context context, final String action, final JSIAndroid jsiAndroid) {
        if (context == null || TextUtils.isEmpty(action)) return;
        if (isDisableSmartScale(context)) return;
        // Dropping any earlier receiver for the same action keeps repeated calls from stacking
        // receivers.
        unRegisterReceiver(context, action);

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) return;

                String action1 = intent.getAction();

                if (ACTION_SMART_SCALE_CONNECT_GET.equals(action1)) {
                    String response = intent.getStringExtra("response");
                    if (jsiAndroid != null) {
                        // The raw response string is passed on under the SMART_SCALE command, with
                        // an empty third argument.
                        jsiAndroid.callJSMethod(KioskResponseCommandType.SMART_SCALE.command, response, "");
                    }
                    // The receiver is one-shot: after the first reply, the next call must register
                    // again.
                    unRegisterReceiver(context, action);
                }
            }
        };

        // The flags argument exists from API 33; older versions take the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(broadcastReceiver, new IntentFilter(action), Context.RECEIVER_EXPORTED);
        else context.registerReceiver(broadcastReceiver, new IntentFilter(action));
        mapBroadcastReceiver.put(action, broadcastReceiver);
    }

    public static void unRegisterReceiver(Context context, String action) {
        if (context == null || TextUtils.isEmpty(action)) return;
        // While the integration is disabled this returns early, so receivers registered while it
        // was enabled stay registered and stay in the map.
        if (isDisableSmartScale(context)) return;

        BroadcastReceiver broadcastReceiver;
        broadcastReceiver = mapBroadcastReceiver.get(action);
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
            mapBroadcastReceiver.remove(action);
        }
    }

    /**
     * Throws an Exception with a message when the integration is disabled or the package is
     * missing, and sends nothing in either case. The receiver is registered before the broadcast
     * so the reply is not missed; requestId and deviceModel travel as the "request_id" and
     * "payload" extras.
     */
    public static void call(Context context, JSIAndroid jsiAndroid, int requestId, String deviceModel) throws Exception {
        if (isDisableSmartScale(context)) {
            throw new Exception("Integration is disable.");
        }
        if (!DeviceUtils.isPackageExist(context, "com.android.smartscaleconnect")) {
            throw new Exception("com.android.smartscaleconnect : package is not exist.");
        }
        registerReceiver(context, ACTION_SMART_SCALE_CONNECT_GET, jsiAndroid);
        Intent intent = new Intent();
        intent.setAction(ACTION_SMART_SCALE_CONNECT_SEND);
        intent.setPackage("com.android.smartscaleconnect");
        intent.putExtra("action", ACTION_SMART_SCALE_CONNECT_GET);
        intent.putExtra("request_id", requestId);
        intent.putExtra("payload", deviceModel);
        context.sendBroadcast(intent);
    }

    /**
     * Treated as disabled when the config, its integrations, or the smart-scale flag is missing or
     * off.
     */
    public static boolean isDisableSmartScale(Context context) {
        KioskConfig model = KioskConfig.parse(context);

        return (model == null || model.integrations == null) ||
                !model.integrations.isEnable(KioskConfig.IntegrationType.SMART_SCALE);
    }
}
