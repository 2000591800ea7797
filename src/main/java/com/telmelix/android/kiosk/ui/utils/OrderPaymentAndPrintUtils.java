/*
 * Tracks, per order id, a payment-status check followed by a receipt print, and lets a screen
 * attach to or detach from work that keeps running without it. addOrderTask creates or reuses an
 * OrderTask. That task asks for the payment status, counts down from five minutes, and on a paid
 * success may hand off to addPrintTask. A PrintTask fetches the order and stores its packages,
 * then prints automatically, waits for a manual print, or reports why it stopped. Each status list
 * goes to its callback or, with no callback attached, the task clears the cart itself. Both task
 * kinds share two static maps that only the synchronized add and remove methods touch, and a
 * finished task removes itself from them.
 */
package com.telmelix.android.kiosk.ui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONClient;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.helper.MsgHandler;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.api.APIOrdersModel;
import com.telmelix.android.kiosk.model.ui.KioskOrderConfig;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.OrderItemStatusAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderPaymentAndPrintUtils {

    private static final boolean DEBUG = false;
    private static final String LOG_TAG = "OrderPaymentAndPrintUtils";

    /**
     * Holds one live task per order id, so a returning screen rebinds to the same task; all reads
     * and writes go through the synchronized static methods below.
     */
    private static final Map<Integer, OrderTask> mapOrderTask = new HashMap<>();
    private static final Map<Integer, PrintTask> mapPrintTask = new HashMap<>();

    /**
     * The running flag is set by runTask and never cleared here, so further runTask calls on the
     * same instance return without sending a new request.
     */
    private abstract static class Task {
        boolean running;

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        abstract void runTask(final Context mContext);

        abstract void taskComplete();

        /**
         * Detaches only the UI callback; the work and the map entry stay, so the task can be
         * picked up again.
         */
        public abstract void onDestroy();
    }

    /**
     * Gets OrderTask progress: the parsed UI data after each status reply, the remaining
     * milliseconds at attach time and on every tick, then onComplete or onError when the task
     * ends.
     */
    public interface IOrderTaskCompleteCallback {
        void updateUI(OrderUIData orderUIData);

        void updateTimeCounter(long timeInMillis);

        void onComplete();

        void onError(String reason);
    }

    /**
     * Gets PrintTask events: the fetched order, each full status list with its cart and thank-you
     * flags, a request to save the pending order, and a prompt when printing is left to the user.
     */
    public interface IPrintTaskCompleteCallback {
        void saveOrder(boolean visibility);

        void update(APIOrdersModel apiOrder);

        void updateListStatus(boolean removeFromCart, boolean thankyou, OrderItemStatusAdapter.Data... data);

        void onManualPrint();
    }

    /**
     * Checks payment for one order, shows the QR code and statuses the server returns, and counts
     * down from five minutes; a paid success can start a PrintTask with the same order settings.
     */
    public static class OrderTask extends Task {
        private final MsgHandler timeMsgHandler;
        private final int catalogId, orderId;
        private final String csvPackageIds;
        private final boolean addPrintTask;
        private final boolean printEnable;
        private final KioskOrderConfig kioskOrderConfig;
        private final OrderUIData orderUIData;
        /**
         * Not final because each addOrderTask call replaces it and onDestroy sets it to null, so
         * every use checks for null first.
         */
        private IOrderTaskCompleteCallback callback;
        /**
         * Retry count taken from the last status reply and sent with the next getPaymentStatus
         * request; it starts at 0.
         */
        private int retry;
        /**
         * Remaining countdown time, starting at 5 * 60 * 1000 = 300000 ms and lowered by 1000 on
         * each tick.
         */
        private long timeInMillis;

        private OrderTask(final int catalogId, final int orderId, final boolean addPrintTask, final String csvPackageIds,
                          boolean printEnable, final KioskOrderConfig kioskOrderConfig) {
            LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils.OrderTask",
                    "OrderTask" +
                            " catalogId = " + catalogId +
                            ", orderId = " + orderId +
                            ", addPrintTask = " + addPrintTask +
                            ", csvPackageIds = " + csvPackageIds +
                            ", printEnable = " + printEnable +
                            ", kioskOrderConfig = " + kioskOrderConfig);
            this.catalogId = catalogId;
            this.orderId = orderId;
            this.addPrintTask = addPrintTask;
            this.csvPackageIds = csvPackageIds;
            this.printEnable = printEnable;
            this.kioskOrderConfig = kioskOrderConfig;

            // Starts empty; addOrderTask fills blank fields from the caller's data, and each
            // status reply overwrites time, statuses and QR.
            orderUIData = new OrderUIData();
            timeInMillis = 5 * 60 * 1000;
            timeMsgHandler = new MsgHandler();
        }

        private void setCallback(IOrderTaskCompleteCallback callback) {
            LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils.OrderTask", "setCallback" +
                    " callback = " + callback);
            this.callback = callback;
        }

        @Override
        void runTask(final Context mContext) {
            LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils.OrderTask", "runTask" +
                    " context = " + mContext);
            // A task reused by addOrderTask is already running, so only the first call sends a
            // request and starts the timer.
            if (isRunning()) {
                LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils.OrderTask", "runTask" +
                        " isRunning = " + true);
                return;
            }
            LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils.OrderTask", "runTask" +
                    " isRunning = " + false);
            setRunning(true);
            getPaymentStatus(mContext, orderId);
        }

        private void getPaymentStatus(final Context mContext, final int orderId) {
            LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils.OrderTask", "getPaymentStatus" +
                    " mContext = " + mContext +
                    ", orderId = " + orderId);
            // The reply is handled on the UI thread, so every callback and the shared orderUIData
            // are touched from there.
            APIClient.getPaymentStatus(mContext, orderId, retry, new APIClientCallBack() {
                @Override
                public void onApiClientSuccess(String result, TAG tag) {
                    LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils.OrderTask", "getPaymentStatus" +
                            " result = " + result +
                            ", tag = " + tag);
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The client reports a failed request with this sentinel string
                            // instead of JSON.
                            if ("api_client_failed".equalsIgnoreCase(result)) {
                                onError("Payment Status Failed");
                                return;
                            }

                            JSONObject jsonObject = JSONReader.getJSONObject(result);
                            String status = JSONReader.getString(jsonObject, "status");
                            String error = JSONReader.getString(jsonObject, "error");
                            JSONReader.getInt(jsonObject, "order_id");
                            boolean paid = JSONReader.getBoolean(jsonObject, "paid");

                            APIOrdersModel.QRModel qr;
                            qr = APIOrdersModel.QRModel.parse(JSONReader.getJSONObject(jsonObject, "qr"));

                            // Stored before the outcome is checked, so any later request carries
                            // the server's retry value.
                            retry = JSONReader.getInt(jsonObject, "retry");
                            orderUIData.time = JSONReader.getString(jsonObject, "time");
                            orderUIData.statuses = JSONReader.getStringArray(jsonObject, "statuses");

                            orderUIData.qrModel = qr;
                            // The UI is refreshed for every parsed reply, including replies that
                            // then end in an error.
                            updateUI();

                            // A success without paid leaves the task and its countdown running
                            // with no further action here; only success with paid completes it.
                            if ("success".equals(status)) {
                                if (paid) {
                                    onComplete(mContext);
                                }
                            } else {
                                // Falls back to a localized generic message when the server sends
                                // no error text.
                                if (TextUtils.isEmpty(error)) {
                                    error = LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong);
                                }
                                onError(error);
                            }
                        }
                    });
                }
            }, APIThread.THREAD_TYPE.FOREGROUND_THREAD);

            // Shows the remaining time at once, then a tick runs every 1000 ms through MsgHandler,
            // lowering the time and passing timeInMillis > 0 to setLoop. From 300000 ms the 300th
            // tick reaches 0, so setLoop gets false and updateTimeCounter reports expiry.
            updateTimeCounter();
            timeMsgHandler.start(new Runnable() {
                @Override
                public void run() {
                    timeInMillis -= 1000;
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeMsgHandler.setLoop(timeInMillis > 0);
                            updateTimeCounter();
                        }
                    });
                }
            }, true, 1000);
        }

        /**
         * The print task is queued before the callback hears onComplete, and taskComplete runs
         * last to stop the timer and drop the map entry. The print task gets a null callback, so
         * until a screen attaches through addPrintTask it saves the order and clears the cart on
         * its own.
         */
        private void onComplete(final Context mContext) {
            if (addPrintTask) {
                addPrintTask(mContext, catalogId, orderId, csvPackageIds, printEnable, kioskOrderConfig, null);
            }

            if (callback != null) {
                callback.onComplete();
            }

            taskComplete();
        }

        private void updateUI() {
            LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils.OrderTask", "updateUI");
            if (callback != null) {
                callback.updateUI(orderUIData);
            }
        }

        /**
         * Called on each tick and from addOrderTask. The expiry check lives here, so the tick that
         * brings the time to 0 is the one that reports "Time Expired".
         */
        private void updateTimeCounter() {
            LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils.OrderTask", "updateTimeCounter");
            if (callback != null) {
                callback.updateTimeCounter(timeInMillis);
            }

            if (timeInMillis < 1) {
                onError("Time Expired");
            }
        }

        /**
         * Every failure ends here: a failed request, a server error or expiry. It then cleans up
         * the same way a success does.
         */
        private void onError(String reason) {
            LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils.OrderTask", "onError" +
                    " reason = " + reason);
            if (callback != null) {
                callback.onError(reason);
            }
            taskComplete();
        }

        /**
         * Drops the map entry so a later addOrderTask for this id builds a fresh task, and stops
         * the countdown handler.
         */
        @Override
        void taskComplete() {
            LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils.OrderTask", "taskComplete");
            removeOrderTask(orderId);
            timeMsgHandler.onDestroy();
        }

        /**
         * Detaching leaves the request and countdown running; a later addOrderTask for the same id
         * attaches a new callback to this instance.
         */
        @Override
        public void onDestroy() {
            LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils.OrderTask", "onDestroy");
            callback = null;
        }
    }

    /**
     * Data shown on the payment screen; any field may be null until a reply or the caller supplies
     * it.
     */
    public static class OrderUIData {
        public String time;
        public ArrayList<String> statuses;
        public APIOrdersModel.QRModel qrModel;

        public OrderUIData() {
            this(null, null, null);
        }

        public OrderUIData(String time, ArrayList<String> statuses, APIOrdersModel.QRModel qrModel) {
            LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils.OrderUIData", "OrderUIData" +
                    " time = " + time +
                    ", statuses = " + statuses +
                    ", qrModel = " + qrModel);
            this.time = time;
            this.statuses = statuses;
            this.qrModel = qrModel;
        }

        /**
         * Fills only blank fields from the given data, so values already received from the server
         * win over what the caller passes. For example, with time "" and statuses set here, time
         * is taken from the argument and statuses stay. The argument is read whenever any field
         * here is blank.
         */
        public void copyIfValueIsNullOrEmpty(OrderUIData orderUIData) {
            LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils.OrderUIData", "copyIfValueIsNullOrEmpty" +
                    " before time = " + time +
                    ", statuses = " + statuses +
                    ", qrModel = " + qrModel);

            if (TextUtils.isEmpty(time)) {
                time = orderUIData.time;
            }

            if (statuses == null) {
                statuses = orderUIData.statuses;
            }

            if (qrModel == null) {
                qrModel = orderUIData.qrModel;
            }

            LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils.OrderUIData", "copyIfValueIsNullOrEmpty" +
                    " after time = " + time +
                    ", statuses = " + statuses +
                    ", qrModel = " + qrModel);
        }
    }

    /**
     * Creates the task for an order id or reuses the stored one. When it is reused, the new
     * constructor arguments are ignored and only the callback and blank UI fields change.
     */
    public synchronized static OrderTask addOrderTask(
            final Context mContext,
            final int catalogId, final int orderId, final boolean addPrintTask,
            final String csvPackageIds, boolean printEnable, final KioskOrderConfig kioskOrderConfig,
            final OrderUIData orderUIData, final IOrderTaskCompleteCallback callback) {

        OrderTask orderTask = mapOrderTask.get(orderId);
        if (orderTask == null) {
            orderTask = new OrderTask(catalogId, orderId, addPrintTask,
                    csvPackageIds, printEnable, kioskOrderConfig);
        }
        mapOrderTask.put(orderId, orderTask);

        orderTask.setCallback(callback);

        orderTask.orderUIData.copyIfValueIsNullOrEmpty(orderUIData);

        // Pushed before runTask, so a screen that comes back sees the current QR, statuses and
        // time without waiting for a reply.
        orderTask.updateUI();
        orderTask.updateTimeCounter();
        // The task outlives the screen, so it keeps only the application context. On a reused task
        // this call does nothing.
        orderTask.runTask(mContext.getApplicationContext());
        LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils", "addOrderTask mapOrderTask = " + mapOrderTask);
        return orderTask;
    }

    public synchronized static void removeOrderTask(final int orderId) {
        mapOrderTask.remove(orderId);
        LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils", "removeOrderTask mapOrderTask = " + mapOrderTask);
    }

    /**
     * Fetches one order's details and prints or stages its receipt. Each step is reported as a
     * whole status list, and the rows shown are those of the last list sent.
     */
    public static class PrintTask extends Task {
        private final int catalogId, orderId;
        private final String csvPackageIds;
        private final boolean printEnable;
        private final KioskOrderConfig kioskOrderConfig;
        /**
         * Null when the task was created from OrderTask.onComplete or after onDestroy; saveOrder
         * and updateListStatus then do the work themselves.
         */
        private IPrintTaskCompleteCallback callback;

        private PrintTask(final int catalogId, final int orderId, final String csvPackageIds,
                          boolean printEnable, final KioskOrderConfig kioskOrderConfig) {
            this.catalogId = catalogId;
            this.orderId = orderId;
            this.csvPackageIds = csvPackageIds;
            this.printEnable = printEnable;
            this.kioskOrderConfig = kioskOrderConfig;
        }

        private void setCallback(IPrintTaskCompleteCallback callback) {
            this.callback = callback;
        }

        @Override
        void runTask(final Context mContext) {
            if (isRunning()) {
                return;
            }
            setRunning(true);
            fetchOrderDetailsAndPrint(mContext);
        }

        private void fetchOrderDetailsAndPrint(final Context mContext) {
            // A non-positive id ends the task at once, because thankyou true makes
            // updateListStatus call taskComplete.
            if (orderId <= 0) {
                updateListStatus(mContext, false, true,
                        new OrderItemStatusAdapter.Data("Invalid Order Id : " + orderId, true));
                return;
            }

            updateListStatus(mContext, false, false,
                    new OrderItemStatusAdapter.Data("Fetching Order Detail...", false));

            APIClient.getOrder(mContext, orderId, new APIClientCallBack() {
                @Override
                public void onApiClientSuccess(String msg, TAG tag) {
                    // Replies with any other tag are ignored.
                    if (tag == TAG.GET_ORDER) {
                        if ("api_client_failed".equalsIgnoreCase(msg)) {
                            updateListStatus(mContext, false, true,
                                    new OrderItemStatusAdapter.Data("Unable to connect to server", true));
                            OrderUtils.sendPrintStatusFailed(mContext, catalogId, orderId, "Print error = {Order details not found.}", null);
                            return;
                        }

                        APIOrdersModel apiOrder = JSONClient.createOrder(msg);
                        // A reply that parses to no order is reported to the server as a parse
                        // failure.
                        if (apiOrder.order == null) {
                            updateListStatus(mContext, false, true,
                                    new OrderItemStatusAdapter.Data("Received order detail", true));
                            OrderUtils.sendPrintStatusFailed(mContext, catalogId, orderId, "Print error = {Json parse error.}", null);
                            return;
                        }
                        // Packages are stored before the callback sees the order.
                        DatabaseClient.insertPackages(mContext, apiOrder.products, csvPackageIds);

                        if (callback != null) {
                            callback.update(apiOrder);
                        }

                        final boolean clearCart = apiOrder.clear_cart;

                        PrintData printData = apiOrder.print;
                        // Nothing to print: the order is still saved, this status ends the task,
                        // and the server is told the print data was empty.
                        if (printData == null || printData.pages == null || printData.pages.isEmpty()) {
                            updateListStatus(mContext, clearCart, true,
                                    new OrderItemStatusAdapter.Data("Received order detail", true),
                                    new OrderItemStatusAdapter.Data(apiOrder.payment, true));

                            saveOrder(mContext, true);
                            OrderUtils.sendPrintStatusEmpty(mContext, catalogId, orderId, "Empty print data.", null);
                            return;
                        }

                        // In auto mode thankyou stays false because printReceipt sends the final
                        // status. In manual mode this status ends the task right away, yet the
                        // PrintTask object can still have printReceipt called on it, since ending
                        // only removes it from the maps.
                        updateListStatus(mContext, clearCart, !kioskOrderConfig.print.auto,
                                new OrderItemStatusAdapter.Data("Received order detail", true),
                                new OrderItemStatusAdapter.Data(apiOrder.payment, true));

                        if (kioskOrderConfig.print.auto) {
                            printReceipt(mContext, apiOrder, true, null);

                        } else {
                            saveOrder(mContext, true);

                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onManualPrint();
                                    }
                                }
                            });
                        }
                    }
                }
            }, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
        }

        /**
         * Prints the order's print data, turns each print event into a status list and forwards
         * the event to the optional callback. Each list repeats the earlier rows: onStart sends
         * three rows ending with "Printing ...", and onPrintComplete swaps that row for "Print
         * completed.". onPrintComplete, onCompleteWithoutPrint and onPrintError pass thankyou true
         * and so end the task.
         */
        public void printReceipt(final Context mContext, final APIOrdersModel apiOrder,
                                 final boolean savePendingOrder, final OrderUtils.Callback callback) {
            final boolean clearCart = apiOrder.clear_cart;

            OrderUtils.print(mContext, catalogId, orderId, printEnable,
                    apiOrder.print, new OrderUtils.Callback() {
                        @Override
                        public void onStart() {
                            updateListStatus(mContext, clearCart, false,
                                    new OrderItemStatusAdapter.Data("Received order detail", true),
                                    new OrderItemStatusAdapter.Data(apiOrder.payment, true),
                                    new OrderItemStatusAdapter.Data("Printing ...", false));
                            if (callback != null) {
                                callback.onStart();
                            }
                        }

                        @Override
                        public void onPrintComplete() {
                            // Posted ahead of the final status update, so the save is queued
                            // before taskComplete.
                            saveOrder(mContext, true);

                            updateListStatus(mContext, clearCart, true,
                                    new OrderItemStatusAdapter.Data("Received order detail", true),
                                    new OrderItemStatusAdapter.Data(apiOrder.payment, true),
                                    new OrderItemStatusAdapter.Data("Print completed.", true));
                            if (callback != null) {
                                callback.onPrintComplete();
                            }
                        }

                        @Override
                        public void onSendPrintStatusSuccess() {
                            if (callback != null) {
                                callback.onSendPrintStatusSuccess();
                            }
                        }

                        @Override
                        public void onSendPrintStatusFailed() {
                            if (callback != null) {
                                callback.onSendPrintStatusFailed();
                            }
                        }

                        @Override
                        public void onSendPrintStatusEmpty() {
                            if (callback != null) {
                                callback.onSendPrintStatusEmpty();
                            }
                        }

                        @Override
                        public void onCompleteWithoutPrint() {
                            saveOrder(mContext, true);

                            updateListStatus(mContext, clearCart, true,
                                    new OrderItemStatusAdapter.Data("Received order detail", true),
                                    new OrderItemStatusAdapter.Data(apiOrder.payment, true));
                            if (callback != null) {
                                callback.onCompleteWithoutPrint();
                            }
                        }

                        @Override
                        public void onPrintError(String reason) {
                            updateListStatus(mContext, clearCart, true,
                                    new OrderItemStatusAdapter.Data("Received order detail", true),
                                    new OrderItemStatusAdapter.Data(apiOrder.payment, true),
                                    new OrderItemStatusAdapter.Data("Print error = {" + reason + "}", true));
                            // Only print errors depend on savePendingOrder; the automatic path
                            // from fetchOrderDetailsAndPrint passes true.
                            if (savePendingOrder) {
                                saveOrder(mContext, true);
                            }
                            if (callback != null) {
                                callback.onPrintError(reason);
                            }
                        }
                    });
        }

        /**
         * Without a callback, the package ids go into settings under last_pending_order_csv_items;
         * with one, the screen saves the order. Every shown call passes true.
         */
        private void saveOrder(final Context mContext, final boolean backBtnVisibility) {
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback == null) {
                        SettingHelper.putString(mContext, "last_pending_order_csv_items",
                                csvPackageIds, true);
                        return;
                    }

                    callback.saveOrder(backBtnVisibility);
                }
            });
        }

        /**
         * Needs both the flag and a non-empty id list; with an empty list the cart is left alone.
         */
        private void removeFromCart(Context mContext, boolean removeFromCart) {
            if (removeFromCart && !TextUtils.isEmpty(csvPackageIds)) {
                DatabaseClient.removeCart(mContext, catalogId, csvPackageIds);
            }
        }

        /**
         * Runs on the UI thread. With a screen attached, the screen gets the flags and rows and
         * handles the cart; without one, only the cart removal happens and the rows are dropped.
         * Either way, thankyou true ends the task, and that is how every final status cleans up.
         */
        private void updateListStatus(final Context mContext, final boolean removeFromCart, final boolean thankyou,
                                      final OrderItemStatusAdapter.Data... data) {
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback == null) {
                        removeFromCart(mContext, removeFromCart);

                    } else {
                        callback.updateListStatus(removeFromCart, thankyou, data);
                    }

                    if (thankyou) {
                        taskComplete();
                    }
                }
            });
        }

        /**
         * Also drops any order task stored for the same id.
         */
        @Override
        void taskComplete() {
            removePrintTask(orderId);
            removeOrderTask(orderId);
        }

        /**
         * Detaches only; a pending reply still runs and falls back to the paths used when no
         * callback is attached.
         */
        @Override
        public void onDestroy() {
            this.callback = null;
        }
    }

    /**
     * Same reuse rule as addOrderTask: an existing task for the id keeps its settings and only
     * gets the new callback, and runTask does nothing once it has started. OrderTask calls this
     * with a null callback when payment completes.
     */
    public synchronized static PrintTask addPrintTask(
            final Context mContext,
            final int catalogId, final int orderId,
            final String csvPackageIds, boolean printEnable, final KioskOrderConfig kioskOrderConfig,
            final IPrintTaskCompleteCallback callback) {

        LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils", "addPrintTask before mapPrintTask = " + mapPrintTask);

        PrintTask printTask = mapPrintTask.get(orderId);
        if (printTask == null) {
            printTask = new PrintTask(catalogId, orderId, csvPackageIds, printEnable, kioskOrderConfig);
        }
        mapPrintTask.put(orderId, printTask);

        printTask.setCallback(callback);
        // As in addOrderTask, the long-lived task keeps only the application context.
        printTask.runTask(mContext.getApplicationContext());

        LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils", "addPrintTask after mapPrintTask = " + mapPrintTask);
        return printTask;
    }

    /**
     * Called from taskComplete of both task types; removing an id that is not present leaves the
     * map unchanged.
     */
    public synchronized static void removePrintTask(final int orderId) {
        mapPrintTask.remove(orderId);
        LogUtils.sysLog(DEBUG, "OrderPaymentAndPrintUtils", "removePrintTask mapPrintTask = " + mapPrintTask);
    }
}
