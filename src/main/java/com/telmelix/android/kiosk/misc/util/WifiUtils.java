/*
 * Answers Wi-Fi and connectivity questions through static helpers over ConnectivityManager and
 * WifiManager. The gateway checks take the DHCP gateway address, convert it with ipToByteArray and
 * probe it on a new thread. isReachable and a synchronous testConnection block the caller by
 * polling a per-call flag every 50 ms, while an async testConnection returns the shared
 * lastTestStatus left by an earlier probe. An API ping can also decide online state, answering
 * Callback on the UI thread.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiUtils {

	public static boolean isWiFiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo.isConnected();
	}

	private static boolean isWiFiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * Calls the non-public isWifiApEnabled method on WifiManager by reflection; any failure to
	 * find or invoke it yields false.
	 */
	public static boolean isWiFiHotSpotEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			final Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(wifiManager);
		} catch (Throwable ignored) {
			return false;
		}
	}

	public static boolean isWiFiORHotSpotEnabled(Context context) {
		return (isWiFiEnabled(context) || isWiFiHotSpotEnabled(context));
	}

	public static boolean isWiFiConnectedORHotSpotEnabled(Context context) {
		return (isWiFiConnected(context) || isWiFiHotSpotEnabled(context));
	}

	/**
	 * True when some active network reports connected, false when there is no active network; no
	 * server is contacted.
	 */
	public static boolean isInternetAccess(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@SuppressWarnings("unused")
	public static void isInternetAccess(Context context, final Callback callback) {
		if (isInternetAccess(context)) {
			ping(context, callback);
		} else {
			callback.onOffline("Not connected with wifi or data.");
		}
	}

	/**
	 * Online only when the answer carries the PING tag and exactly api_client_success; any other
	 * answer goes to onOffline with tag and result in the message, always on the UI thread.
	 */
	private static void ping(final Context context, final Callback callback) {
		APIClient.ping(context, new APIClientCallBack() {
			@Override
			public void onApiClientSuccess(final String result, final TAG tag) {
				ViewUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (tag == TAG.PING && "api_client_success".equals(result)) {
							callback.onOnline();
						} else {
							callback.onOffline("tag : " + tag + ", result : " + result);
						}
					}
				});
			}
		});
	}

	/**
	 * A null BSSID means no access point is associated, so 0 is returned instead of a signal level
	 * in dBm.
	 */
	public static int getCurrentWifiRssi(Context context) {
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
		return connectionInfo.getBSSID() == null ? 0 : connectionInfo.getRssi();
	}

	public static String getCurrentWifiSSID(final Context context) {
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
		connectionInfo.getSupplicantState();
		// Null until the supplicant has finished associating and a BSSID is known, so a half-made
		// connection yields no name.
		if (connectionInfo.getSupplicantState() != SupplicantState.COMPLETED) {
			return null;
		}
		if (connectionInfo.getBSSID() == null) {
			return null;
		}
		return connectionInfo.getSSID();
	}

	/**
	 * Probes the current network's DHCP gateway under testConnection's rules, returning false
	 * without probing when not associated.
	 */
	public static boolean testLocalConnection(final Context context, final boolean playing, final boolean async) {
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
		if(connectionInfo.getBSSID() == null){
			return false;
		}
		DhcpInfo info = mWifiManager.getDhcpInfo();
		return testConnection(context, info.gateway, playing, async);
	}

	/**
	 * Uses the same gateway lookup as testLocalConnection, but with a single 6000 ms probe that
	 * blocks the caller.
	 */
	public static boolean isGatewayReachable(Context context) {
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
		if(connectionInfo.getBSSID() == null){
			return false;
		}
		DhcpInfo info = mWifiManager.getDhcpInfo();
		return isReachable(context, info.gateway);
	}

	public static boolean isGatewayReachableORHotSpotEnabled(Context context) {
		return (isGatewayReachable(context) || isWiFiHotSpotEnabled(context));
	}

	/**
	 * The result of the last testConnection probe to finish.
	 */
	private static volatile boolean lastTestStatus = false;

	/**
	 * If playing, each probe may take 1000 ms and 4 of 5 must succeed; otherwise each probe may
	 * take 60 ms and 3 of 5 must succeed. Example: playing and synchronous is at most 100 + 5 ×
	 * 1000 ms. An async call does not wait for its probe: it returns the result of the last probe
	 * to finish (false before any).
	 */
	public static boolean testConnection(final Context context, final int ipAddress, final boolean playing, final boolean async) {
		final AtomicBoolean status = new AtomicBoolean(false);
		final AtomicBoolean finished = new AtomicBoolean(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int timeout;
				int counter;
				if (playing) {
					timeout = 1000;
					counter = 4;
				} else {
					timeout = 60;
					counter = 3;
				}
				try {
					InetAddress inetAddress = InetAddress.getByAddress(ipToByteArray(ipAddress));
					// This probe's result is discarded; only the loop's probes are counted.
					inetAddress.isReachable(100);
					int count = 0;
					int maxCount = 5;
					for (int i = 0; i < maxCount; i++) {
						if (inetAddress.isReachable(timeout)) {
							count++;
						}
						// Async runs space their probes 200 ms apart, adding about 1 s to the
						// background run.
						if (async) {
							ThreadUtils.sleep(200);
						}
					}
					if (count >= counter) {
						status.set(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				lastTestStatus = status.get();
				if (!async) {
					finished.set(true);
				}
			}
		}).start();
		// finished is only set for synchronous runs, so only they wait here; async callers read
		// lastTestStatus at once, which may hold an older run's result.
		if (!async) {
			while (!finished.get()) {
				ThreadUtils.sleep(50);
			}
		}
		// Each call has its own flag, so the next call waits again.
		return async ? lastTestStatus : status.get();
	}

	public static boolean isReachable(Context context, final int ipAddress) {
		final AtomicBoolean status = new AtomicBoolean(false);
		final AtomicBoolean finished = new AtomicBoolean(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InetAddress inetAddress = InetAddress.getByAddress(ipToByteArray(ipAddress));
					// Only the 6000 ms probe decides; an exception leaves status false, and the
					// caller waits roughly 100 + 6000 ms at worst.
					inetAddress.isReachable(100);
					status.set(inetAddress.isReachable(6000));
				} catch (Exception e) {
					e.printStackTrace();
				}
				finished.set(true);
			}
		}).start();
		while (!finished.get()) {
			ThreadUtils.sleep(50);
		}
		return status.get();
	}

	/**
	 * The lowest byte of the int holds the first octet. Example: 0x0101A8C0 gives C0, A8, 01, 01,
	 * that is 192.168.1.1.
	 */
	public static byte[] ipToByteArray(int ipAddress) {
		return new byte[]{
				(byte) (ipAddress),
				(byte) (ipAddress >>> 8),
				(byte) (ipAddress >>> 16),
				(byte) (ipAddress >>> 24)};
	}

	/**
	 * True on releases with major version below 5 or at least 6; on 5.x, or when parsing throws,
	 * the configuration's status decides. Example: "5.1" with a DISABLED configuration yields
	 * false; "8" has no minor part, so parsing throws and only an ENABLED status gives true.
	 */
	public static boolean shouldDisableOthers(WifiConfiguration wifiConfiguration) {
		boolean disable = false;
		try {
			String[] version = Build.VERSION.RELEASE.split("\\.");
			Integer major = Integer.valueOf(version[0]);
			// Parsed only to fail on releases without a minor part
			Integer minor = Integer.valueOf(version[1]);
			if (major < 5) {
				disable = true;
			} else if (major >= 6) {
				disable = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!disable) {
			if (wifiConfiguration.status == WifiConfiguration.Status.ENABLED) {
				disable = true;
			}
		}
		return disable;
	}

	/**
	 * onOnline after a successful ping, onOffline with a reason otherwise.
	 */
	public interface Callback {

		void onOnline();

		void onOffline(String message);
	}
}
