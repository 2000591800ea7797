package com.telmelix.android.kiosk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmelix.android.kiosk.misc.util.WifiUtils;

import java.util.ArrayList;

/**
 * Receives the app's own "com.telmelix.android.kiosk.CONNECTIVITY_CHANGE" broadcast, which
 * VirtuKiosk sends whenever a network is gained or lost, and tells every registered callback
 * whether the device is connected now.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private static final ArrayList<ConnectivityCallback> callbacks = new ArrayList<>();

    public interface ConnectivityCallback {
        void onNetworkConnectivityChange(boolean connected);
    }

    public static synchronized void registerCallback(ConnectivityCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static synchronized void clearCallbacks() {
        callbacks.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = WifiUtils.isInternetAccess(context);

        ArrayList<ConnectivityCallback> list;
        synchronized (ConnectivityReceiver.class) {
            list = new ArrayList<>(callbacks);
        }
        for (ConnectivityCallback callback : list) {
            callback.onNetworkConnectivityChange(connected);
        }
    }
}
