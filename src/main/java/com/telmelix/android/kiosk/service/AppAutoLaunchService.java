package com.telmelix.android.kiosk.service;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telmelix.android.kiosk.VirtuKiosk;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.storage.setting.SPTag;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

/**
 * Started by VirtuKiosk when the last kiosk screen goes to the background and stopped when one
 * comes back. After the app_auto_launch_time setting (1 minute by default, 5 minutes after a
 * debug screen, 30 minutes when the debug switch is on) it brings the kiosk back by relaunching
 * the splash, unless a kiosk screen is visible again by then.
 */
public class AppAutoLaunchService extends Service implements AppConstants {

    private static final String LOG_CLASS = "AppAutoLaunchService";

    private Handler handler;
    private final Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(LOG_CLASS, "run", "Auto launch");
            Application application = getApplication();
            if (application instanceof VirtuKiosk) {
                ((VirtuKiosk) application).launchIntentIfNotVisible();
            }
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        long delay = SettingHelper.getLong(this, SPTag.KEY_APP_AUTO_LAUNCH_TIME, DELAY_APP_AUTO_LAUNCH_DEFAULT);
        handler.removeCallbacks(launchRunnable);
        handler.postDelayed(launchRunnable, delay);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(launchRunnable);
        }
        super.onDestroy();
    }
}
