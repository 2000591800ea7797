/*
 * Tracks how long the kiosk app stays in the foreground by keeping one row per session in the
 * local uptime table and moving its updated_at forward every minute. A single shared instance from
 * getInstance is driven by the static lifecycle hooks. onResume starts a repeating task on a
 * worker thread, and onStop cancels it only if onPause ran first. onDestroy drops the instance
 * once the app is both hidden and stopped. A registered Callback is told on the UI thread after
 * each refresh, and submitKioskUptimeToServer uploads stored rows in batches.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;

import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.misc.thread.NewWorkerThread;
import com.telmelix.android.kiosk.model.db.DBKioskUptimeModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class UptimeUtils {

    /**
     * Interval between refreshes of the current row: 60 000 ms.
     */
    public final static long UPDATE_TIME = 60 * 1000;

    /**
     * Tag for the worker-thread refresh task, used with clear(WHAT) to cancel a pending refresh.
     */
    private static final int WHAT = 531;
    private static UptimeUtils upTimeUtils;
    private Context context;
    private Callback callback;
    /**
     * When newEntry is true, the next refresh inserts a new row. It is true at construction and
     * after each effective onStop, and the first refresh clears it.
     */
    private boolean appInForeground, isVisible, newEntry;
    private int catalogId;
    private NewWorkerThread workerThread;

    private UptimeUtils(Context context) {
        this.context = context;
        // The catalog id is read once per instance. A stored row for another catalog is replaced
        // by a new row rather than extended.
        catalogId = SettingHelper.getKioskCatalogId(context);
        appInForeground = true;
        isVisible = true;
        newEntry = true;
        this.workerThread = NewWorkerThread.newInstance("Uptime", Thread.NORM_PRIORITY, NewWorkerThread.WORK_ORDER.FIFO);
    }

    /**
     * Lazily creates the shared instance without synchronization. The first context passed is kept
     * for the instance's whole life, and later arguments are ignored.
     */
    public static UptimeUtils getInstance(Context context) {
        if (upTimeUtils == null) {
            upTimeUtils = new UptimeUtils(context);
        }
        return upTimeUtils;
    }

    public static void onStart(Context context) {
        if (upTimeUtils != null) {
            upTimeUtils.appInForeground = true;
        }
    }

    /**
     * The loop is scheduled only while newEntry is true, that is, on first start or after a full
     * stop. A resume after just onPause leaves the existing loop running. Pending WHAT tasks are
     * cleared first so two loops do not overlap.
     */
    public static void onResume(Context context) {
        if (upTimeUtils != null) {
            upTimeUtils.isVisible = true;

            if (upTimeUtils.newEntry) {
                final UptimeUtils instance = upTimeUtils;
                instance.workerThread.clear(WHAT);
                instance.workerThread.run(new Runnable() {
                    @Override
                    public void run() {
                        instance.updateEndTime();

                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Callback callback = instance.callback;
                                if (callback != null) {
                                    callback.onUpdateUpTime();
                                }
                            }
                        });

                        // Reschedules itself while in the foreground, so it keeps running until
                        // clear(WHAT) is called or the app is stopped.
                        NewWorkerThread thread = instance.workerThread;
                        if (thread != null && instance.appInForeground) {
                            thread.run(this, UPDATE_TIME, WHAT);
                        }
                    }
                }, WHAT);
            }
        }
    }

    public static void onPause(Context context) {
        if (upTimeUtils != null) {
            upTimeUtils.isVisible = false;
        }
    }

    /**
     * Acts only after onPause: it cancels the loop and marks the next resume to start a new row.
     * An onStop without a preceding onPause changes nothing.
     */
    public static void onStop(Context context) {
        if (upTimeUtils != null) {
            if (!upTimeUtils.isVisible) {
                upTimeUtils.appInForeground = false;
                upTimeUtils.newEntry = true;
                upTimeUtils.workerThread.clear(WHAT);
            }
        }
    }

    /**
     * The instance is dropped only when the app is both hidden and stopped. The next getInstance
     * then builds a fresh one and reads the catalog id again.
     */
    public static void onDestroy() {
        if (upTimeUtils != null) {
            if (!upTimeUtils.isVisible) {
                if (!upTimeUtils.appInForeground) {
                    upTimeUtils.freeMemory();
                    upTimeUtils = null;
                }
            }
        }
    }

    private void freeMemory() {
        workerThread.clear(WHAT);
        workerThread = null;
    }

    /**
     * Runs on the worker thread. When newEntry is set, or the stored row is missing, has no id or
     * belongs to another catalog, it inserts a row with created_at equal to updated_at equal to
     * now and returns. Otherwise it only moves the stored row's updated_at to now. So a session of
     * several minutes ends up as one row spanning its first and last refresh.
     */
    private void updateEndTime() {
        DBKioskUptimeModel dbKioskUptimeModel = null;

        if (!newEntry) {
            dbKioskUptimeModel = DatabaseClient.getKioskUptime(context);
        }

        if (dbKioskUptimeModel != null && dbKioskUptimeModel.id > 0 && catalogId == dbKioskUptimeModel.catalog_id) {
            // Valid
        } else {
            // Invalid
            dbKioskUptimeModel = new DBKioskUptimeModel();
            dbKioskUptimeModel.catalog_id = catalogId;
            dbKioskUptimeModel.created_at = TimeUtils.getDeviceTimeInGMT();
            dbKioskUptimeModel.updated_at = dbKioskUptimeModel.created_at;
            DatabaseClient.insertKioskUptime(context, dbKioskUptimeModel);

            newEntry = false;
            return;
        }

        dbKioskUptimeModel.updated_at = TimeUtils.getDeviceTimeInGMT();
        DatabaseClient.updateKioskUptime(context, dbKioskUptimeModel);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Uploads stored uptime rows for a catalog. After each reply tagged SUBMIT_KIOSK_UPTIME with
     * the body "api_client_success", it calls itself for the next batch. It stops when the query
     * returns null or an empty list, or when a reply does not match.
     */
    public static void submitKioskUptimeToServer(final Context mContext, final int catalog_id) {
        ArrayList<DBKioskUptimeModel> dbKioskUptimeModels = DatabaseClient.getKioskUptimeList(mContext, catalog_id, true, "1, 50");
        if (dbKioskUptimeModels != null && !dbKioskUptimeModels.isEmpty()) {

            // Submit API Kiosk Uptime To Server
            APIClient.submitKioskUptime(mContext, dbKioskUptimeModels, new APIClientCallBack() {
                @Override
                public void onApiClientSuccess(String json, TAG tag) {
                    if (tag == TAG.SUBMIT_KIOSK_UPTIME && "api_client_success".equals(json)) {
                        submitKioskUptimeToServer(mContext, catalog_id);
                    }
                }
            }, APIThread.THREAD_TYPE.KIOSK_UPTIME_THREAD);
        }
    }

    public interface Callback {
        void onUpdateUpTime();
    }
}
