/*
 * Talks to an external sensor package through broadcasts and turns its replies into screen changes
 * in the kiosk. registerReceiver listens for replies on the GET action and then sends a start
 * request; when the integration is disabled in KioskConfig, it sends a stop request and
 * unregisters instead. Each reply is parsed into ResponseData and handled against the activity
 * stored by onResume. The receiver, the current activity and the last unhandled reply are all
 * static, so one activity is served at a time. onPause clears the activity, and onResume replays a
 * pending reply.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.ui.base.activity.BaseIntegrationActivity;
import com.telmelix.android.kiosk.ui.base.listener.KioskFloatingButtonCallback;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.ToastUtils;

import org.json.JSONObject;

public class SensorProximityHelper {

    private static final boolean DEBUG = false;
    private static final String TAG = "SensorHelper";
    /**
     * Used both to check that the sensor package is installed and as the explicit target of
     * requests.
     */
    public static final String PN_SENSOR_PROXIMITY_APP = "com.android.sensor";

    /**
     * Requests go out on the SEND action. The GET action is what the receiver filters on, and it
     * is named in the request's "action" extra.
     */
    public static final String ACTION_SENSOR_PROXIMITY_SEND = PN_SENSOR_PROXIMITY_APP + ".ACTION_SEND_SENSOR_DATA";
    public static final String ACTION_SENSOR_PROXIMITY_GET = PN_SENSOR_PROXIMITY_APP + ".ACTION_GET_SENSOR_DATA";
    private static final String KEY_EXTRA_ACTION = "action";

    /**
     * Null means not registered; unregisterReceiver resets it so that a later registerReceiver can
     * register again.
     */
    private static BroadcastReceiver broadcastReceiver;
    private static final String KEY_EXTRA_RESPONSE = "response";
    /**
     * Null between onPause and onResume, in which case replies take the splash-screen branch.
     */
    private static BaseIntegrationActivity integrationActivity;
    /**
     * The latest parsed reply; handled branches set it back to null, and anything still here is
     * replayed by onResume.
     */
    private static ResponseData responseData;


    private SensorProximityHelper() {
    }

    public static void registerReceiver(Context context) {

        LogUtils.sysLog(DEBUG, TAG, "SensorHelper.registerReceiver context = " + context);
        if (context == null) return;

        // The stop request is sent before unregistering, so the sensor package is told to stop
        // even when no receiver was registered.
        if (isDisableSensor(context)) {
            LogUtils.sysLog(DEBUG, TAG, "SensorHelper.registerReceiver.isDisableSensor");
            sendBroadcast(context, false);
            unregisterReceiver(context);
            return;
        }

        // Returning here keeps a single registration of the shared receiver.
        if (broadcastReceiver != null) {
            LogUtils.sysLog(DEBUG, TAG, "SensorHelper.registerReceiver broadcastReceiver = " + broadcastReceiver);
            return;
        }

        iniBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter(ACTION_SENSOR_PROXIMITY_GET);
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags = Context.RECEIVER_EXPORTED;
        } else {
            flags = Context.RECEIVER_NOT_EXPORTED;
        }
        // The flags argument exists from API 33; older versions take the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(broadcastReceiver, intentFilter, flags);
        else context.registerReceiver(broadcastReceiver, intentFilter);

        // The start request is sent only after the receiver is registered, so a reply to it finds
        // the receiver in place.
        sendBroadcast(context, true);
    }

    /**
     * Creates the receiver only once. It ignores any intent whose action is not the GET action.
     */
    private static void iniBroadcastReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        LogUtils.sysLog(DEBUG, TAG, "SensorHelper.iniBroadcastReceiver.onReceive action = " + action);
                        if (ACTION_SENSOR_PROXIMITY_GET.equals(action)) {
                            String response = intent.getStringExtra(KEY_EXTRA_RESPONSE);

                            LogUtils.sysLog(DEBUG, TAG, "SensorHelper.iniBroadcastReceiver.onReceive response = " + response);
                            // Each reply overwrites any earlier one that was not handled yet.
                            responseData = ResponseData.parse(response);
                            handleResponseData(context);
                        }
                    }
                }
            };
        }
    }

    /**
     * Status is compared without case. A status other than success or error, or a sensor value
     * other than "0" or "1", leaves responseData untouched and does nothing.
     */
    public static void handleResponseData(Context context) {
        if (responseData != null) {
            String status = responseData.status;
            boolean launchSplash = false;
            if ("success".equalsIgnoreCase(status)) {
                String sensorProximity = responseData.sensorProximity;
                switch (sensorProximity) {
                    case "0":
                        if (integrationActivity instanceof KioskFloatingButtonCallback) {
                            launchSplash = false;
                            ((KioskFloatingButtonCallback) integrationActivity).openScreensaver();
                            responseData = null;
                            break;
                        }
                        // Without a callback activity, "0" keeps responseData. After the splash
                        // screen, onResume registers again and replays it after one second.
                        launchSplash = true;
                        break;
                    case "1":
                        if (integrationActivity instanceof KioskFloatingButtonCallback) {
                            launchSplash = false;
                            ((KioskFloatingButtonCallback) integrationActivity).openHome();
                        } else {
                            launchSplash = true;
                        }
                        // For "1", the reply is cleared whether home was opened or the splash
                        // screen is launched.
                        responseData = null;
                        break;
                }
                if (launchSplash) {
                    // The shared receiver is unregistered before launching the splash screen; the
                    // next onResume registers it again.
                    unregisterReceiver(context);
                    IntentUtils.launchSplash(context);
                }
            } else if ("error".equalsIgnoreCase(status)) {
                // Shows the reply's error text and drops the reply.
                ToastUtils.toast(context, responseData.error);
                responseData = null;
            }
        }
    }

    /**
     * Sends {"sensorStart":true} or {"sensorStart":false} as the "payload" extra to the sensor
     * package. The missing-package toast is shown only while the integration is enabled, so the
     * stop request from a disabled setup stays silent. The catch also covers the checked
     * JSONException from put.
     */
    private static void sendBroadcast(final Context context, boolean sensorStart) {
        LogUtils.sysLog(DEBUG, TAG, "SensorHelper.sendBroadcast context = " + context + ", sensorStart = " + sensorStart);
        try {
            if (!DeviceUtils.isPackageExist(context, PN_SENSOR_PROXIMITY_APP)) {
                LogUtils.sysLog(DEBUG, TAG, "SensorHelper.sendBroadcast package = " + PN_SENSOR_PROXIMITY_APP + " not exist.");
                if (!isDisableSensor(context)) {
                    ToastUtils.toast(context, "Sensor application is missing.");
                }
                return;
            }
            Intent intent = new Intent();
            intent.setAction(ACTION_SENSOR_PROXIMITY_SEND);
            intent.setPackage(PN_SENSOR_PROXIMITY_APP);
            intent.putExtra(KEY_EXTRA_ACTION, ACTION_SENSOR_PROXIMITY_GET);
            JSONObject dataObject = new JSONObject();
            dataObject.put("sensorStart", sensorStart);
            intent.putExtra("payload", dataObject.toString());
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing if no receiver is registered, so repeated calls are harmless.
     */
    public static void unregisterReceiver(Context context) {
        LogUtils.sysLog(DEBUG, TAG, "SensorHelper.unRegisterReceiver");
        if (context != null && broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * Treated as disabled when the config, its integrations, or the sensor-proximity flag is
     * missing or off.
     */
    public static boolean isDisableSensor(Context context) {
        KioskConfig model = KioskConfig.parse(context);
        return (model == null || model.integrations == null) ||
                !model.integrations.isEnable(KioskConfig.IntegrationType.SENSOR_PROXIMITY);
    }

    /**
     * Stores the activity that handles replies and registers the receiver if needed. If a reply is
     * still pending after that, it is handled one second later on the main thread.
     */
    public static void onResume(Context context, BaseIntegrationActivity baseIntegrationActivity) {
        integrationActivity = baseIntegrationActivity;
        if (broadcastReceiver == null) {
            registerReceiver(context);
        }
        if (broadcastReceiver != null && responseData != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleResponseData(context);
                }
            }, 1000);
        }
    }

    /**
     * Only forgets the activity; the receiver stays registered while paused.
     */
    public static void onPause() {
        integrationActivity = null;
    }

    public static final class ResponseData {
        public String status;
        public String actionType;

        /**
         * Payload object; its "sensor" value is read as "0" or "1".
         */
        public JSONObject data;
        public String sensorProximity;
        public String error;

        private ResponseData() {
        }

        /**
         * Reads status, actionType, data and error from the top level and the sensor value from
         * inside data. For example, {"status":"success","data":{"sensor":"1"}} gives status
         * success and sensorProximity "1", which opens home.
         */
        public static ResponseData parse(String response) {
            ResponseData responseData = new ResponseData();
            JSONObject responseObject = JSONReader.getJSONObject(response);
            responseData.status = JSONReader.getString(responseObject, "status");
            responseData.actionType = JSONReader.getString(responseObject, "actionType");
            responseData.data = JSONReader.getJSONObject(responseObject, "data");
            responseData.sensorProximity = JSONReader.getString(responseData.data, "sensor");
            responseData.error = JSONReader.getString(responseObject, "error");


            return responseData;
        }
    }
}
