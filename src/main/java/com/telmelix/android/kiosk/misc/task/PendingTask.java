/*
 * Uploads locally stored pending records of one kind to the server in batches and records each
 * result in the database. Subclasses supply how to load, identify, send, mark and delete an item.
 * submitAllPendingTask moves the work off the main thread when needed. doTask then loads up to
 * LIMIT items at a time, sends each one, and recurses with the growing list of tried ids until a
 * load returns nothing, then calls the Callback. Work only starts with a context, internet access
 * and a catalog id of at least 1.
 */
package com.telmelix.android.kiosk.misc.task;

import android.content.Context;
import android.os.Looper;

import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class PendingTask<T> {

    final int what;
    final APIThread.THREAD_TYPE threadType;
    final Callback callback;
    /**
     * Batch size passed to getFromDB as the maximum number of items per load.
     */
    private static final int LIMIT = 50;

    public enum STATUS {
        RECEIVED("received"),
        UPDATED("updated"),
        FAILED("fail"),
        ERROR("error"),
        SUCCESS("success"),
        NA("na");

        public final String status;

        STATUS(String status) {
            this.status = status;
        }

        /**
         * Matches the exact, case-sensitive wire string, so "fail" gives FAILED, while "FAIL", an
         * unknown value or null gives NA.
         */
        public static STATUS getStatus(String status) {
            for (STATUS obj : values()) {
                if (obj.status.equals(status)) {
                    return obj;
                }
            }

            return NA;
        }
    }

    public interface Callback {
        void onComplete();
    }

    public PendingTask(APIThread.THREAD_TYPE threadType, int what, Callback callback) {
        this.threadType = threadType;
        this.what = what;
        this.callback = callback;
    }

    public final void submitAllPendingTask(final Context context) {
        if (context != null && WifiUtils.isInternetAccess(context)) {
            final int catalogId = SettingHelper.getKioskCatalogId(context);

            // On the main thread the work is handed to the shared API thread under this task's
            // what value and thread type; on any other thread it runs inline and returns only when
            // doTask does.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                APIThread.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        doTask(context, catalogId, new ArrayList<Integer>());
                    }
                }, what, threadType);
            } else {
                doTask(context, catalogId, new ArrayList<Integer>());
            }
        }
    }

    void doTask(final Context context, final int catalogId, final ArrayList<Integer> exclude) {
        // If any of these checks fails, nothing is loaded and onComplete is not called.
        if (context != null && WifiUtils.isInternetAccess(context) && catalogId >= 1) {
            final List<T> list = getFromDB(context, catalogId, LIMIT, exclude);

            if (list != null && !list.isEmpty()) {
                for (final T item : list) {
                    final int id = getItemId(item);

                    // Each item's id joins exclude before the item is sent, so the next load can
                    // skip items already tried in this run, whatever their outcome.
                    if (!exclude.contains(id)) {
                        exclude.add(id);
                    }

                    callApi(context, catalogId, item, new APIClientCallBack() {
                        @Override
                        public void onApiClientSuccess(String result, TAG tag) {
                            if ("api_client_failed".equalsIgnoreCase(result)) {
                                updateItemStatus(context, catalogId, item, STATUS.FAILED);
                                return;
                            }

                            JSONObject response = JSONReader.getJSONObject(result);

                            if (response == null) {
                                updateItemStatus(context, catalogId, item, STATUS.FAILED);
                                return;
                            }

                            String status = JSONReader.getString(response, "status");
                            // The server's "fail" is treated like "success": either way the item
                            // is marked SUCCESS and deleted locally, while any other status keeps
                            // it, marked ERROR.
                            if ("success".equalsIgnoreCase(status) || "fail".equalsIgnoreCase(status)) {
                                updateItemStatus(context, catalogId, item, STATUS.SUCCESS);
                                removeItem(context, catalogId, item);
                            } else {
                                updateItemStatus(context, catalogId, item, STATUS.ERROR);
                            }
                        }
                    });
                }

                // After a non-empty batch, exclude always holds that batch's ids, so another load
                // follows. When getFromDB honours the exclude list, 120 pending items load as 50,
                // 50 and 20, and onComplete fires on the fourth, empty load.
                if (!exclude.isEmpty()) {
                    doTask(context, catalogId, exclude);
                } else {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }
    }

    abstract List<T> getFromDB(Context context, int catalogId, int maxLimit, ArrayList<Integer> exclude);

    abstract int getItemId(T item);

    abstract void callApi(Context context, int catalogId, T item, APIClientCallBack callBack);

    abstract void updateItemStatus(Context context, int catalogId, T item, STATUS status);

    abstract int removeItem(Context context, int catalogId, T item);
}
