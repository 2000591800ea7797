/*
 * Runs an idle timer for kiosk screens: once no touch or dialog interaction happens for the
 * configured time, it empties the current catalog's cart and then either sends the user to the
 * catalog home screen or starts a screensaver activity. A main-looper Handler holds one pending
 * Runnable that each interaction removes and posts again, so the deadline keeps moving forward.
 * onResume arms the timer and onPause cancels it. A visibility flag stops a second timeout from
 * launching another screensaver until onActivityResult or the home-screen hook clears it.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.ScreenSaverAction;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.DialogUserInteractionCallback;
import com.telmelix.android.kiosk.ui.base.listener.IScreensaverCallback;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.ThemeUtils;

/**
 * An extended activity that will automatically
 * reset catalog cart and go to common screen after
 * configured time is reached.
 *
 * Child classes may override
 * {@link #getScreenSaverTime()} method to give
 * the time in ms.
 *
 * The timer is restarted by {@link #resetDisconnectTimer()} in
 * {@link #onUserInteraction()} and {@link #onDialogUserInteraction()}.
 *
 * Override {@link #isInitScreenSaverHandler()} to false if this activity
 * doesn't want to run std screensaver.
 *
 */

public abstract class IdleBaseActivity extends BaseFragmentActivity implements DialogUserInteractionCallback, IScreensaverCallback {

    /**
     * Intent extra key that getScreenSaverTime reads as milliseconds; values under one second are
     * ignored.
     */
    public static final String SCREEN_SAVER_TIME = "screen_saver_time";

    public static final long SECOND_TO_MILLIS = 1000L;
    public static final long MINUTE_TO_MILLIS = 60 * SECOND_TO_MILLIS;

    /**
     * Lets onActivityResult tell the screensaver's result apart from other requests.
     */
    private static final int REQUEST_SCREEN_SAVER = 1145;

    private Handler disconnectHandler;
    private Runnable disconnectCallback;
    /**
     * Set while a screensaver launch or home redirect is in progress so repeated timeouts do
     * nothing; cleared in onActivityResult or onIdleShowHomeScreen.
     */
    private boolean isVisibleScreenSaver = false;
    /**
     * While true, showScreenSaver only re-arms the timer and shows nothing.
     */
    protected boolean hideScreenSaver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When a subclass opts out, handler and callback stay null, and resetDisconnectTimer and
        // stopDisconnectTimer then do nothing.
        if (isInitScreenSaverHandler()) {
            disconnectHandler = new Handler(getMainLooper());
            disconnectCallback = new Runnable() {
                @Override
                public void run() {
                    showScreenSaver();
                }
            };
        }
    }

    protected boolean isInitScreenSaverHandler() {
        return true;
    }

    /**
     * This method is launched by handler after
     * screen saver timeout is reached.
     * It clears the cart and shows either the
     * home screen or the screensaver.
     */
    protected void showScreenSaver() {
        if (hideScreenSaver) {
            resetDisconnectTimer();
            return;
        }

        // isScreenActive is false here; a subclass returning true skips the screensaver without
        // re-arming, so the timer restarts only on the next interaction or resume.
        if (isScreenActive()) {
            return;
        }

        if (isVisibleScreenSaver) {
            return;
        }

        isVisibleScreenSaver = true;

        // The cart and pending order items are cleared before either branch, so the next visitor
        // starts empty whichever screen follows.
        int catalogId = SettingHelper.getKioskCatalogId(mContext);
        DatabaseClient.clearCart(mContext, catalogId);
        SettingHelper.remove(mContext, new String[]{"last_pending_order_csv_items"});

        DBCatalogModel catalog = DatabaseClient.getCatalog(mContext, catalogId);
        CatalogConfig config = catalog == null ? null : catalog.getConfig();

        // Only an explicit HOME action picks the home screen; a missing catalog, a missing config
        // or any other action falls through to the screensaver.
        if (config != null && ScreenSaverAction.HOME == config.screensaver_action) {
            boolean hasConsumed = onIdleShowHomeScreen();
            if (!hasConsumed) {
                IntentUtils.launchCatalog(mContext);
            }
        } else {
            onIdleShowScreensaver(catalogId);
        }
    }

    /**
     * The default clears the flag, re-arms the timer and returns false, so showScreenSaver then
     * calls launchCatalog; a subclass returning true handles navigation itself.
     */
    protected boolean onIdleShowHomeScreen() {
        isVisibleScreenSaver = false;
        resetDisconnectTimer();
        return false;
    }

    protected void onIdleShowScreensaver(int catalogId) {
        int screensaverId = SettingHelper.getKioskScreensaverId(mContext);
        // An id of zero or less skips the lookup and counts as no screensaver.
        boolean hasScreensaver = ((screensaverId > 0) ? DatabaseClient.getKioskScreensaver(mContext, screensaverId, catalogId) : null) != null;

        Intent intent;
        // A missing or empty screensaver gets the plain activity; otherwise the themed advanced
        // one is started.
        if (!hasScreensaver || DatabaseClient.isEmptyScreensaver(mContext, screensaverId, catalogId)) {
            intent = new Intent(mContext, ScreenSaverActivity.class);
        } else {
            intent = ThemeUtils.getIntent(mContext, AdvancedScreenSaverActivity.class);
        }
        startActivityForResult(intent, REQUEST_SCREEN_SAVER);
    }

    /**
     * Stop handler, and start handler again
     */
    public void resetDisconnectTimer(){

        // removeCallbacks before postDelayed keeps at most one pending run, so each interaction
        // pushes the deadline out instead of stacking timeouts.
        if (disconnectCallback != null && disconnectHandler != null) {
            disconnectHandler.removeCallbacks(disconnectCallback);
            disconnectHandler.postDelayed(disconnectCallback, getScreenSaverTime());
        }
    }

    protected long getScreenSaverTime() {
        long timeFromIntent = getIntent().getLongExtra(SCREEN_SAVER_TIME, 0);
        long timeFromSetting = SettingHelper.getKioskSleepTimeMin(mContext) * MINUTE_TO_MILLIS +
                KioskConfig.parse(mContext).screensaver.sleep_time_sec * SECOND_TO_MILLIS;

        // Example: extra 30000 and settings of 2 min plus 15 s (135000) give max = 135000; an
        // extra of 500 is ignored and the settings value is used; if both are under a second, the
        // result is 60000.
        if (timeFromIntent >= SECOND_TO_MILLIS) {
            return Math.max(timeFromIntent, timeFromSetting);
        } else if (timeFromSetting >= SECOND_TO_MILLIS) {
            return timeFromSetting;
        }
        return 1 * MINUTE_TO_MILLIS; // Timeout is 1 minute as default
    }

    public boolean isScreenActive() {
        return false;
    }

    /**
     * Stop handler
     */
    public void stopDisconnectTimer(){
        if (disconnectCallback != null && disconnectHandler != null) {
            disconnectHandler.removeCallbacks(disconnectCallback);
        }
    }

    /**
     * Each time user touch anything in screen, reset the handler that
     * is used to detect idle
     */
    @Override
    public void onUserInteraction() {
        resetDisconnectTimer();
    }

    /**
     * Restart handler
     */
    @Override
    public void onDialogUserInteraction() {
        resetDisconnectTimer();
    }

    /**
     * always reset handler in onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        resetDisconnectTimer();
    }

    /**
     * Stop handler when activity go to background
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Cancelled while another activity, such as the screensaver, is on top; onResume re-arms
        // it.
        stopDisconnectTimer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCREEN_SAVER) {
            // Cleared for every result code so the next timeout can show the screensaver again;
            // codes other than OK and CANCELED only do this.
            isVisibleScreenSaver = false;
            if (resultCode == RESULT_OK) {
                IntentUtils.launchCatalog(mContext);
            } else if (resultCode == RESULT_CANCELED) {
                onScreenSaverResultCanceled();
            }
        }
    }

    protected void onScreenSaverClose() {}

    protected void onScreenSaverResultCanceled() {}

    @Override
    public void setHideScreenSaver(boolean value) {
        // The timer is re-armed before the flag changes, so the next timeout reads the new value.
        resetDisconnectTimer();
        hideScreenSaver = value;
    }

    @Override
    public void resetScreenSaverTimer() {
        resetDisconnectTimer();
    }

    @Override
    public long getScreenSaverTimeInMillis() {
        return getScreenSaverTime();
    }
}
