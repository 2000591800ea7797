/*
 * Connects the kiosk to a separate NFC reader app through broadcasts. registerReceiver listens for
 * tag-data broadcasts and then sends the reader app a start request, and unregisterReceiver
 * removes that listener. Each incoming response is parsed into ResponseData and passed to every
 * registered Callback. While native handling is on, the response is also stored and acted on: a
 * success enters the tag UID into the resumed integration activity, or launches the splash screen
 * when no activity is resumed, and an error shows a toast. onResume and onPause track the current
 * activity, and onResume replays a stored response. All state is static and shared across the
 * process.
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
import com.telmelix.android.kiosk.misc.util.TextInputUtils;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.ui.base.activity.BaseIntegrationActivity;
import com.telmelix.android.kiosk.ui.base.listener.SimpleRegisterHelper;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.ToastUtils;

import org.json.JSONObject;

public class NFCReaderHelper {

    private static final String TAG = "NFCReaderWriter";
    private static final boolean DEBUG = false;

    private static final String ACTION_GET_NFC_TAG_DATA = "com.android.nfcreaderwriter.ACTION_GET_NFC_TAG_DATA";
    private static final String ACTION_SEND_NFC_READER_DATA = "com.android.nfcreaderwriter.ACTION_SEND_NFC_READER_DATA";

    private static final String KEY_EXTRA_ACTION = "action";
    private static final String KEY_EXTRA_RESPONSE = "response";

    /**
     * Set while a receiver is registered and nulled by unregisterReceiver; a non-null value makes
     * registerReceiver return early, so the receiver is never registered twice.
     */
    private static BroadcastReceiver broadcastReceiver;
    /**
     * Holds the activity between onResume and onPause. Null means nothing can take the tag UID, so
     * a success launches the splash screen instead.
     */
    private static BaseIntegrationActivity integrationActivity;
    /**
     * Last response kept for native handling. It is cleared after a success handled by an activity
     * or after an error, so a success that arrives with no activity stays pending for the next
     * onResume.
     */
    private static ResponseData responseData;
    /**
     * When false, responses only reach callbacks and are neither stored nor handled here;
     * registerReceiver turns it back on.
     */
    private static boolean useNative;

    private static final String PN_NFC_READER_WRITER = "com.android.nfcreaderwriter";

    public static final SimpleRegisterHelper<Callback> callbacks = new SimpleRegisterHelper<>();

    private NFCReaderHelper() {
    }

    /**
     * For a null context this only re-enables native handling. When the kiosk config has NFC
     * disabled, it tells the reader app to stop and drops any receiver. Otherwise it registers a
     * single receiver and asks the reader app to start.
     */
    public static void registerReceiver(Context context) {
        LogUtils.sysLog(DEBUG, TAG, "NFCReaderWriter.registerReceiver context = " + context);
        setUseNative(true);
        if (context == null) {
            return;
        } else if (isDisableNFC(context)) {
            LogUtils.sysLog(DEBUG, TAG, "NFCReaderWriter.registerReceiver.isDisableNFC");
            sendBroadcast(context, false);
            unregisterReceiver(context);
            return;
        }
        if (broadcastReceiver != null) {
            LogUtils.sysLog(DEBUG, TAG, "NFCReaderWriter.registerReceiver broadcastReceiver = " + broadcastReceiver);
            return;
        }
        iniBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION_GET_NFC_TAG_DATA);
        // Exported so broadcasts sent by the separate reader app can be delivered to this
        // receiver.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
        // The start request is sent after registration, so a receiver is already waiting for the
        // reply.
        sendBroadcast(context, true);
    }

    private static void iniBroadcastReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        LogUtils.sysLog(DEBUG, TAG, "NFCReaderWriter.iniBroadcastReceiver.onReceive action = " + action);
                        if (ACTION_GET_NFC_TAG_DATA.equals(action)) {
                            String response = intent.getStringExtra(KEY_EXTRA_RESPONSE);
                            LogUtils.sysLog(DEBUG, TAG, "NFCReaderWriter.iniBroadcastReceiver.onReceive response = " + response);

                            // Parsed once, so the stored copy and every callback see the same
                            // object.
                            ResponseData responseData = ResponseData.parse(response);
                            if (useNative) {
                                NFCReaderHelper.responseData = responseData;
                                handleResponseData(context);
                            }

                            // Callbacks are notified whether or not native handling is on.
                            callbacks.notifyCallback(object -> {
                                if (object instanceof Callback) {
                                    ((Callback) object).onReceive(responseData);
                                }
                            });
                        }
                    }
                }
            };
        }
    }

    /**
     * Acts on the stored response by its status, ignoring case; any other status leaves the
     * response stored and untouched. Example: a success that arrives while no activity is resumed
     * unregisters and launches the splash screen but keeps the response, so the next onResume
     * hands its UID to that activity.
     */
    private static void handleResponseData(Context context) {
        if (responseData != null) {
            String status = responseData.status;
            if ("success".equalsIgnoreCase(status)) {
                if (integrationActivity == null) {
                    unregisterReceiver(context);
                    IntentUtils.launchSplash(context);
                } else {
                    TextInputUtils.handle(integrationActivity, responseData.uid, false);
                    responseData = null;
                }
            } else if ("error".equalsIgnoreCase(status)) {
                ToastUtils.toast(context, responseData.error);
                responseData = null;
            }
        }
    }

    /**
     * Tells the reader app to start or stop with a payload such as {"nfcStart":true}. When the app
     * isn't installed, it shows a toast only if NFC is enabled, so the stop request sent under a
     * disabled config stays silent. Any exception, including a JSON failure, is swallowed and
     * nothing is sent.
     */
    private static void sendBroadcast(Context context, boolean nfcStart) {
        LogUtils.sysLog(DEBUG, TAG, "NFCReaderWriter.sendBroadcast context = " + context + ", nfcEnable = " + nfcStart);
        try {
            if (!DeviceUtils.isPackageExist(context, PN_NFC_READER_WRITER)) {
                LogUtils.sysLog(DEBUG, TAG, "NFCReaderWriter.sendBroadcast package = " + PN_NFC_READER_WRITER + " not exist.");
                if (!isDisableNFC(context)) {
                    ToastUtils.toast(context, "NFC Reader application is missing.");
                }
                return;
            }
            Intent intent = new Intent();
            intent.setAction(ACTION_SEND_NFC_READER_DATA);
            intent.setPackage(PN_NFC_READER_WRITER);
            intent.putExtra(KEY_EXTRA_ACTION, ACTION_GET_NFC_TAG_DATA);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nfcStart", nfcStart);

            intent.putExtra("payload", jsonObject.toString());
            context.sendBroadcast(intent);
        } catch (Exception ignore) {
        }
    }


    public static void unregisterReceiver(Context context) {
        LogUtils.sysLog(DEBUG, TAG, "NFCReaderWriter.unRegisterReceiver");
        if (context != null && broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * True when the config is missing, has no integrations, or does not enable the NFC
     * integration.
     */
    public static boolean isDisableNFC(Context context) {
        KioskConfig config = KioskConfig.parse(context);
        return config == null || config.integrations == null || !config.integrations.isEnable(KioskConfig.IntegrationType.NFC);
    }

    /**
     * Registers if no receiver exists, which also sends a start request. If a response is pending,
     * it handles that response one second later on the main thread against this activity.
     */
    public static void onResume(BaseIntegrationActivity activity) {
        NFCReaderHelper.integrationActivity = activity;
        if (broadcastReceiver == null) {
            registerReceiver(activity);
        }
        if (responseData != null) {
            new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleResponseData(activity);
                }
            }, 1000);
        }
    }

    public static void onPause() {
        integrationActivity = null;
    }

    public static void setUseNative(boolean useNative) {
        NFCReaderHelper.useNative = useNative;
    }

    public static final class ResponseData {
        public String status;
        public String actionType;
        public String uid;
        public String data;
        public String error;

        private ResponseData() {
        }

        /**
         * status, actionType and error are read from the top level, and uid and data from the
         * nested "data" object; for example {"status":"success","data":{"uid":"X"}} gives status
         * "success" and uid "X".
         */
        public static ResponseData parse(String jsonStr) {
            ResponseData responseData = new ResponseData();

            JSONObject root = JSONReader.getJSONObject(jsonStr);
            responseData.status = JSONReader.getString(root, "status");
            responseData.actionType = JSONReader.getString(root, "actionType");

            JSONObject data = JSONReader.getJSONObject(root, "data");
            responseData.uid = JSONReader.getString(data, "uid");
            responseData.data = JSONReader.getString(data, "data");

            responseData.error = JSONReader.getString(root, "error");

            return responseData;
        }
    }

    public interface Callback {
        void onReceive(ResponseData responseData);
    }
}
