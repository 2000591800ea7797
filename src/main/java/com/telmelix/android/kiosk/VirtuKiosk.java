/*
 * Manages the app process for the kiosk. It tracks the last resumed activity, stops the
 * auto-launch service whenever an activity resumes and starts it again once no activity is
 * visible, and handles any uncaught exception by scheduling a restart of SplashActivity with
 * AlarmManager and then exiting. Key presses are buffered and flushed as one scanned text 500 ms
 * after the last key. Callbacks are kept in a per-type registry, and network and text input
 * results are delivered to them on the UI thread.
 */
package com.telmelix.android.kiosk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.cmd.CommandUtil;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.TextInputUtils;
import com.telmelix.android.kiosk.misc.util.UptimeUtils;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.model.ui.KioskOfflineStatusConfig;
import com.telmelix.android.kiosk.receiver.ConnectivityReceiver;
import com.telmelix.android.kiosk.service.AppAutoLaunchService;
import com.telmelix.android.kiosk.storage.setting.SPTag;
import com.telmelix.android.kiosk.storage.setting.SettingClient;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.base.activity.BaseDebugActivity;
import com.telmelix.android.kiosk.ui.base.activity.SplashActivity;
import com.telmelix.android.kiosk.ui.helper.KioskOfflineStatusHelper;
import com.telmelix.android.kiosk.ui.helper.NFCReaderHelper;
import com.telmelix.android.kiosk.ui.helper.SensorProximityHelper;
import com.telmelix.android.kiosk.ui.utils.FontCache;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtuKiosk extends Application implements Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler, AppConstants {
    public static final String ACTION_APP_AUTO_LAUNCH = "com.telmelix.android.kiosk.APP_AUTO_LAUNCH";
    /**
     * Changed only through setCurrentActivity and clearCurrentActivity by outside callers; the
     * lifecycle callbacks below update the separate activity field instead.
     */
    private Activity mCurrentActivity = null;
    /**
     * Guards against starting AppAutoLaunchService twice; only unRegisterService resets it.
     */
    private boolean isServiceRunning;
    /**
     * True from resume to pause. When A opens B, the order is A paused (false), B resumed (true),
     * A stopped, so A's stop sees true and does not start the service.
     */
    private boolean isActivityVisible;
    /**
     * Once set by uncaughtException, registerService refuses to start the service for the rest of
     * this process.
     */
    private boolean appCrash;

    /**
     * The last resumed activity, never cleared on destroy; launchIntent finishes it and unclaimed
     * scanned text is handed to it.
     */
    private Activity activity;
    private Runnable textInputRunnable;
    private Handler textInputHandler;
    /**
     * Collects printing characters typed since the last flush; only the main-looper handler and
     * onKeyDown touch it.
     */
    private StringBuilder textInputScannedData;

    @Override
    public void onCreate() {
        super.onCreate();

        isActivityVisible = false;
        appCrash = false;

        // Installed before the rest of onCreate so a failure in the later setup is also routed to
        // the restart path.
        Thread.setDefaultUncaughtExceptionHandler(this);
        registerActivityLifecycleCallbacks(this);

        // Each start of the app is a boot: the keys that must not outlive it go, its time is kept
        // for the five-minute "Go to home" window, and the offline boot count goes up (a
        // successful registration resets it).
        SettingHelper.remove(this, SPTag.KEYS_CLEAR_ON_BOOT);
        SettingHelper.setBootTime(this);
        SettingClient.updateBootCount(this);

        // The static list is emptied first, so after onCreate it holds just the callback
        // registered here.
        ConnectivityReceiver.clearCallbacks();
        ConnectivityReceiver.registerCallback(new ConnectivityReceiver.ConnectivityCallback() {
            @Override
            public void onNetworkConnectivityChange(boolean connected) {
                // Ignores the connected flag and runs a fresh internet check, sending the result
                // to every NETWORK listener because the target is null.
                notifyNetworkEvent(null);

                if (connected) {
                    // Check commands once connected to network
                    CommandUtil.init(VirtuKiosk.this.getApplicationContext());

                    // Hide kiosk offline status once if its shown
                    KioskOfflineStatusHelper.hideKioskOfflineStatus(KioskOfflineStatusConfig.Type.INTERNET);
                }
            }
        });
        (((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))).registerNetworkCallback(
                new NetworkRequest.Builder().build(),
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        sendBroadcast(getConnectivityIntent());
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        sendBroadcast(getConnectivityIntent());
                    }
                }
        );

        textInputScannedData = new StringBuilder();
        textInputHandler = new Handler(Looper.getMainLooper());
        textInputRunnable = new Runnable() {
            @Override
            public void run() {
                final String text = textInputScannedData.toString().trim();

                // Only the first TEXT_INPUT listener's data decides the decode flag, though the
                // result goes to every TEXT_INPUT listener. If that first listener is not a
                // BaseEventResultCallback, the text is dropped. With no listeners, the text goes
                // to the last resumed activity instead.
                ArrayList<EventResultCallback> list = mapEventListener.get(EventListenerType.TEXT_INPUT);
                if (list != null && !list.isEmpty()) {
                    EventResultCallback callback = list.get(0);
                    if (callback instanceof BaseEventResultCallback) {
                        JSONObject object = JSONReader.getJSONObject(((BaseEventResultCallback) callback).data);
                        boolean decode = JSONReader.getBoolean(object, "decode");
                        notifyTextInputEvent(text, decode);
                    }
                } else if (activity != null && !activity.isFinishing()) {
                    TextInputUtils.handle(activity, text, true);
                }

                //Reset value
                textInputScannedData.setLength(0);
            }
        };

        //Clear stale NFC events
        NFCReaderHelper.callbacks.clear();

        //Initialize pdf box
        PDFBoxResourceLoader.init(getApplicationContext());
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    /**
     * Clears only when the same instance is passed, so an activity finishing late cannot wipe a
     * newer one that already set itself.
     */
    public void clearCurrentActivity(Activity activity) {
        if (mCurrentActivity == activity) {
            setCurrentActivity(null);
        }
    }

    private Intent getConnectivityIntent() {
        // Addressed to this app, so its manifest-registered ConnectivityReceiver gets it.
        return new Intent("com.telmelix.android.kiosk.CONNECTIVITY_CHANGE").setPackage(getPackageName());
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        UptimeUtils.getInstance(activity);

        //Load catalog fonts
        FontCache.loadCatalogFonts(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        UptimeUtils.onStart(activity);

        // Registered on every start; unregistered on stop only when no activity is visible.
        NFCReaderHelper.registerReceiver(activity);
        SensorProximityHelper.registerReceiver(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        this.activity = activity;

        isActivityVisible = true;
        UptimeUtils.onResume(activity);

        /*
         * Change the app auto launch time to long as we opened the app.
         * */

        if (activity instanceof BaseDebugActivity) {
            SettingHelper.putLong(activity, "app_auto_launch_time", DELAY_APP_AUTO_LAUNCH_FIVE_MIN);
        } else {
            SettingHelper.putLong(activity, "app_auto_launch_time", DELAY_APP_AUTO_LAUNCH_DEFAULT);
        }

        //Stop service
        unRegisterService();
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        isActivityVisible = false;
        UptimeUtils.onPause(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        UptimeUtils.onStop(activity);

        // Only a stop with nothing resumed after it counts as leaving the app. Only then is the
        // service started and are the NFC and proximity receivers released.
        if (!isActivityVisible) {
            //Register service
            registerService();

            NFCReaderHelper.unregisterReceiver(activity);
            SensorProximityHelper.unregisterReceiver(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    /**
     * Starts the service only when an API token is stored, it is not already running, and no crash
     * has happened in this process.
     */
    private void registerService() {
        if (!TextUtils.isEmpty(SettingHelper.getApiToken(getApplicationContext()))) {
            if (!isServiceRunning) {
                if (!appCrash) {
                    isServiceRunning = true;
                    startService(new Intent(getApplicationContext(), AppAutoLaunchService.class));
                }
            }
        }
    }

    private void unRegisterService() {
        isServiceRunning = false;
        stopService(new Intent(getApplicationContext(), AppAutoLaunchService.class));
    }

    /**
     * Used to bring the kiosk back only when no activity of this app is resumed; otherwise it does
     * nothing.
     */
    public void launchIntentIfNotVisible() {
        if (isActivityVisible) {
            return;
        }
        launchIntent();
    }

    public void launchIntent() {
        Context context = getApplicationContext();;

        Intent mStartActivity = new Intent(context, SplashActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.putExtra("crash", false);

        // Request code 0 with FLAG_IMMUTABLE. The RTC alarm fires 100 ms later by wall-clock time
        // and does not wake a sleeping device.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mStartActivity, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100 , mPendingIntent);

        // The last resumed activity is finished before the process exits.
        if (activity != null) {
            activity.finish();
        }

        /*
         * Kills the app completely; the alarm set above
         * restarts it shortly afterwards.
         * */
        System.exit(2);
        System.gc();
    }

    /*
     * This handles the crash of our app and
     * re-configure the App for launch
     * */
    @Override
    public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
        // Crash reporting runs before launchIntent because launchIntent ends the process; anything
        // placed after that call would not run.
        paramThrowable.printStackTrace();

        //Crash state
        appCrash = true;

        FirebaseCrashlytics.getInstance().recordException(paramThrowable);
        AnalyticsUtils.logEvent(getApplicationContext(), new AnalyticsModel(AnalyticsConstants.EVENT.CRASH, AnalyticsConstants.TRIGGER.CRASH), paramThrowable);
        launchIntent();
    }

    /**
     * Every ACTION_DOWN, printing or not, restarts the 500 ms timer and returns true. Non-printing
     * keys only extend the wait. For example, a scanner typing A, B, C 20 ms apart yields one
     * flush of "ABC" 500 ms after C.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.isPrintingKey()) {
                char pressedKey = (char) event.getUnicodeChar();
                textInputScannedData.append(pressedKey);
            }

            // Stop the previous handler
            textInputHandler.removeCallbacks(textInputRunnable);

            // Post handler after X
            textInputHandler.postDelayed(textInputRunnable, 500);

            return true;
        }

        return false;
    }

    /**
     * Key-up events are never consumed here.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Exactly one of the two methods is called per notification: onResponse when a JSON object
     * exists, onError otherwise.
     */
    public interface EventResultCallback {
        void onResponse(JSONObject paramJSONObject);
        void onError(String paramString);
    }

    public enum EventListenerType {
        NETWORK("network"),
        PING("ping"),
        SHOW_KIOSK_ID("show_kiosk_id"),
        TOAST_KIOSK_ID("toast_kiosk_id"),
        SCRIPT_EVENT("script_event"),
        TEXT_INPUT("text_input"),
        NA("na");

        private final String type;

        EventListenerType(String type) {
            this.type = type;
        }

        /**
         * Matching ignores case, so "NETWORK" and "network" both give NETWORK. A null, empty or
         * unknown string returns defaultValue.
         */
        public static EventListenerType getByType(String type, EventListenerType defaultValue) {
            if (!TextUtils.isEmpty(type)) {
                EventListenerType[] types = values();
                for (EventListenerType currentType : types) {
                    if (type.equalsIgnoreCase(currentType.type)) {
                        return currentType;
                    }
                }
            }
            return defaultValue;
        }
    }

    /**
     * Maps each event type to its listeners. A type's entry is removed once its list empties, so a
     * missing key means no listeners.
     */
    private Map<EventListenerType, ArrayList<EventResultCallback>> mapEventListener = new HashMap<>();

    /**
     * Duplicates, judged by equals, are added once. For NETWORK, data is read as JSON whose
     * "call_on_load" defaults to true, so the new listener alone gets the current state right away
     * unless data sets it false.
     */
    public void registerEventListener(EventListenerType type, String data, EventResultCallback listenerCallback) {
        ArrayList<EventResultCallback> listeners = mapEventListener.get(type);
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        if (!listeners.contains(listenerCallback)) {
            listeners.add(listenerCallback);
        }

        // Needed because a list created above is not yet in the map.
        mapEventListener.put(type, listeners);

        //Send the current network state to the new listener right away
        if (type == EventListenerType.NETWORK) {
            JSONObject jData = JSONReader.getJSONObject(data);

            //Check for On Load Request
            final boolean anonOnLoad = JSONReader.getBoolean(jData, "call_on_load", true);
            if (anonOnLoad) {
                notifyNetworkEvent(listenerCallback);
            }
        }
    }

    public void unRegisterEventListener(EventListenerType type, EventResultCallback listenerCallback) {
        // Null arguments and NA are ignored, since NA is never meant to be a registered type.
        if (type == null || type == EventListenerType.NA || listenerCallback == null) {
            return;
        }

        ArrayList<EventResultCallback> listeners = mapEventListener.get(type);
        if (listeners != null) {
            listeners.remove(listenerCallback);
        }

        // Drops the key when no listeners remain, which makes the text input flush fall back to
        // the activity.
        if (listeners == null || listeners.isEmpty()) {
            mapEventListener.remove(type);
        }
    }

    private void notifyNetworkEvent(EventResultCallback call) {
        // The result goes only to call when one is given, otherwise to every NETWORK listener.
        WifiUtils.isInternetAccess(getApplicationContext(), new WifiUtils.Callback() {
            @Override
            public void onOnline() {
                JSONObject jResponse = new JSONObject();
                try {
                    jResponse.accumulate("connected", true);
                } catch (JSONException e) {
                }

                notifyEventListener(EventListenerType.NETWORK, jResponse, "", call);
            }

            @Override
            public void onOffline(String error) {
                JSONObject jResponse = new JSONObject();
                try {
                    jResponse.accumulate("connected", false);

                    //Add Error if state is offline
                    if (!TextUtils.isEmpty(error)) {
                        jResponse.accumulate("error", error);
                    }
                } catch (JSONException e) {
                }

                notifyEventListener(EventListenerType.NETWORK, jResponse, "", call);
            }
        });
    }

    private void notifyTextInputEvent(String text, boolean decode) {
        JSONObject jResponse = new JSONObject();
        try {
            if (decode) {
                // With decode set, the text is Base64-encoded with DEFAULT flags, which appends a
                // newline, then URL-encoded. "AB" becomes "QUI=\n", then "QUI%3D%0A". Empty text
                // becomes "".
                text = !TextUtils.isEmpty(text) ? URLEncoder.encode(Base64.encodeToString(text.getBytes(), Base64.DEFAULT), "UTF-8") : "";
                jResponse.accumulate("text", text);
            } else {
                jResponse.accumulate("text", text);
            }
        } catch (JSONException | UnsupportedEncodingException e) {
        }

        // Sent to every TEXT_INPUT listener, not just the first one whose data chose the flag.
        notifyEventListener(EventListenerType.TEXT_INPUT, jResponse, "");
    }

    public void notifyEventListener(EventListenerType event, JSONObject jResponse, String error) {
        notifyEventListener(event, jResponse, error, null);
    }

    /**
     * A null event does nothing. A non-null jResponse goes to onResponse and error is unused; a
     * null jResponse sends error to onError. Delivery is posted through ViewUtils to the UI
     * thread, so listeners run there whatever thread called this.
     */
    public void notifyEventListener(EventListenerType event, JSONObject jResponse, String error, EventResultCallback callback) {
        if (event == null) {
            return;
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    ArrayList<EventResultCallback> eventCallbacks = mapEventListener.get(event);
                    if (eventCallbacks != null) {
                        for (EventResultCallback listenerCallback : eventCallbacks) {
                            if (jResponse != null) {
                                listenerCallback.onResponse(jResponse);
                            } else {
                                listenerCallback.onError(error);
                            }
                        }
                    }
                } else {
                    if (jResponse != null) {
                        callback.onResponse(jResponse);
                    } else {
                        callback.onError(error);
                    }
                }
            }
        });
    }

    /**
     * Carries the raw JSON string given at registration. The text input flush reads "decode" from
     * it.
     */
    public abstract static class BaseEventResultCallback implements EventResultCallback {
        public final String data;

        public BaseEventResultCallback(String data) {
            this.data = data;
        }
    }
}
