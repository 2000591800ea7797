/*
 * Keeps one saved order for a one-time hand-off, polls the server for a paid order and prints its
 * receipt, reports each print outcome back to the server, and builds cart and payment strings.
 * Per-order state lives in the static MAP_INFO, keyed by order id. Each Info holds a deadline, a
 * running flag that keeps the polling loop alive, and a printing flag that stops a second print.
 * When a fetched order is paid and carries print data, the polling loop calls print, which clears
 * running. Every printable print path ends in remove, and the caller's Callback hears the result
 * before the status is sent through sendPrintStatus.
 */
package com.telmelix.android.kiosk.ui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.misc.util.OrderPrintStatusResponseUtils;
import com.telmelix.android.kiosk.model.api.APIOrdersModel;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.print.IPrinter;
import com.telmelix.android.kiosk.print.IPrinterResultCallback;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BasePrintActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderUtils {

    /**
     * Time values are in milliseconds: MAX_TIME is 360000 (six minutes) and DELAY is 30000 (half a
     * minute), so a deadline that starts now allows about twelve passes of the polling loop.
     */
    private final static long ONE_MIN = 60 * 1000;
    private final static long MAX_TIME = ONE_MIN * 6;
    private final static long DELAY = ONE_MIN / 2;

    /**
     * Tracking state per order id; getInfo creates the entries and remove drops them.
     */
    private final static Map<Integer, Info> MAP_INFO = new HashMap<>();
    /**
     * A single slot holding the last saved order until consumeOrder takes it.
     */
    private static APIOrdersModel apiOrdersModel;

    /**
     * Overwrites any earlier saved order, so only the latest one is kept.
     */
    public static void saveOrder(APIOrdersModel apiOrdersModel){
        OrderUtils.apiOrdersModel = apiOrdersModel;
    }

    /**
     * Returns a clone of the saved order and empties the slot, so a second call returns null until
     * saveOrder runs again. If clone throws CloneNotSupportedException, the slot is still cleared
     * and null is returned.
     */
    public static APIOrdersModel consumeOrder(){
        if(apiOrdersModel == null){
            return null;
        }

        APIOrdersModel apiOrdersModelTemp = null;
        try{
            apiOrdersModelTemp = apiOrdersModel.clone();
        }
        catch (CloneNotSupportedException e) {
        }

        apiOrdersModel = null;
        return apiOrdersModelTemp;
    }

    /**
     * Private constructor, because only static members are used.
     */
    private OrderUtils() {
    }

    /**
     * Starts a background loop that fetches the order every 30 seconds until its Info stops
     * running or its deadline passes, and does nothing when the kiosk cannot print. An existing
     * Info for the same order is reused, so the deadline set by the first call stays in force.
     */
    @Deprecated
    public static void add(final Context context, final int catalogId, final int orderId, boolean kioskPrintable) {

        if(!kioskPrintable) {
            return;
        }

        final Info finalInfo = getInfo(context, orderId);
        ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {

                // Set before the loop because the loop condition reads this flag; print, remove
                // and the callbacks below clear it to end polling.
                finalInfo.setRunning(true);

                // Poll the order until it is handled or the time limit is reached
                while ((finalInfo.isRunning) && (finalInfo.endTime - System.currentTimeMillis() > 0)) {
                    // The reply is handled in this callback, and the loop sleeps DELAY after each
                    // call whatever the reply is.
                    APIClient.getOrder(context, orderId, new APIClientCallBack() {
                        @Override
                        public void onApiClientSuccess(String value, TAG tag) {
                            // Replies with another tag or with the "api_client_failed" marker are
                            // ignored, and the next pass tries again.
                            if (tag == TAG.GET_ORDER && !("api_client_failed".equalsIgnoreCase(value))) {

                                APIOrdersModel apiOrdersModel = APIOrdersModel.parse(value);
                                // Only a parsed order whose payment equals "Payment Success" and
                                // that carries print data moves on; any other order leaves polling
                                // running.
                                if ((apiOrdersModel != null) && "Payment Success".equals(apiOrdersModel.payment) && (apiOrdersModel.print != null)) {

                                    // Printing needs a BasePrintActivity context; with any other
                                    // context the result is dropped.
                                    if (context instanceof BasePrintActivity) {
                                        BasePrintActivity basePrintActivity = (BasePrintActivity) context;

                                        // When the server asks to clear the cart, the saved
                                        // pending items are removed by their comma-separated
                                        // package ids; an empty saved string skips the removal.
                                        if (apiOrdersModel.clear_cart) {
                                            String csvPackageIds = SettingHelper.getString(context, "last_pending_order_csv_items", "");
                                            if (!TextUtils.isEmpty(csvPackageIds)) {
                                                DatabaseClient.removeCart(context, catalogId, csvPackageIds);
                                            }
                                        }

                                        // print sets this order's printing flag and clears
                                        // running, so the loop ends and later calls to print for
                                        // the order return early.
                                        OrderUtils.print(basePrintActivity, catalogId, orderId, kioskPrintable, apiOrdersModel.print, new OrderUtils.Callback() {
                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onCompleteWithoutPrint() {
                                                // Completion clears the pending-order settings and
                                                // stops the loop.
                                                printComplete(context, catalogId, apiOrdersModel);
                                                finalInfo.setRunning(false);
                                            }

                                            @Override
                                            public void onPrintComplete() {
                                                printComplete(context, catalogId, apiOrdersModel);
                                                finalInfo.setRunning(false);
                                            }

                                            @Override
                                            public void onPrintError(String error) {
                                                printError(context, error);
                                                finalInfo.setRunning(false);
                                            }

                                            @Override
                                            public void onSendPrintStatusSuccess() {

                                            }

                                            @Override
                                            public void onSendPrintStatusFailed() {

                                            }

                                            @Override
                                            public void onSendPrintStatusEmpty() {

                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }, APIThread.THREAD_TYPE.NONE);

                    // Waits half a minute between polls; an interruption is swallowed and the loop
                    // carries on.
                    try {
                        Thread.sleep(DELAY);
                    }
                    catch (InterruptedException e) {
                    }
                }
            }
        });
    }

    /**
     * Returns the order's Info and creates it on first use, with a deadline six minutes after the
     * stored last pending order time. A missing setting defaults to now, and a stored value below
     * 1 (such as the 0 written by printComplete) is also replaced by now; for example, a stored
     * time T gives an endTime of T + 360000.
     */
    private static Info getInfo(Context context, int orderId) {
        Info info = MAP_INFO.get(orderId);
        if (info == null) {

            long lastPendingOrderTime = SettingHelper.getLong(context, "last_pending_order_time", System.currentTimeMillis());
            if(lastPendingOrderTime < 1){
                lastPendingOrderTime = System.currentTimeMillis();
            }

            info = new Info(lastPendingOrderTime + MAX_TIME);
            MAP_INFO.put(orderId, info);
        }

        return info;
    }

    /**
     * On the UI thread, removes the pending cart items when the order has clear_cart set. It then
     * resets the pending items to "" and the pending time to 0, so the next new Info measures its
     * deadline from the current time.
     */
    private static void printComplete(final Context context, final int catalogId, final APIOrdersModel apiOrdersModel) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String csvPackageIds = SettingHelper.getString(context, "last_pending_order_csv_items", "");
                if (!TextUtils.isEmpty(csvPackageIds) && (apiOrdersModel != null) && (apiOrdersModel.clear_cart)) {
                    DatabaseClient.removeCart(context, catalogId, csvPackageIds);
                }

                SettingHelper.putString(context, "last_pending_order_csv_items", "");
                SettingHelper.putLong(context, "last_pending_order_time", 0);
            }
        });
    }

    private static void printError(Context context, String error) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SettingHelper.getLong(context, "last_pending_order_time", 0);
            }
        });
    }

    /**
     * Prints the order's data when the kiosk can print; otherwise it reports completion without
     * printing and sends a "success" status. A second call for the same order while the first is
     * still printing returns at once, because the printing flag stays set until remove drops the
     * Info.
     */
    public static void print(final Context context, final int catalogId, final int orderId, boolean kioskPrintable, PrintData printData, final Callback callback) {
        if(kioskPrintable) {

            Info info = getInfo(context, orderId);
            if(info.isPrinting()) {
                return;
            }
            info.setPrinting(true);
            // Clearing running ends any polling loop for this order after its current sleep.
            info.setRunning(false);

            // onStart and all printer work run inside this Runnable handed to
            // loadDataInBackground, not directly in this call.
            PrintData.loadDataInBackground(context, printData, new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onStart();
                    }

                    PrintController printController = PrintController.getInstance(context, KioskConfig.parse(context));
                    // The printer is chosen by the data's mode; a null or disconnected printer
                    // takes the else branch and is reported as a failure.
                    final IPrinter printer = printController.getPrinter(printData.mode);
                    if(printer != null && printer.isPrinterConnected()){
                        printController.printData(printData, new IPrinterResultCallback() {
                            @Override
                            public void onPrintComplete() {
                                if (callback != null) {
                                    callback.onPrintComplete();
                                }

                                // The caller is told first, then the status goes to the server,
                                // and the Info is removed last so the order can be printed again
                                // later.
                                sendPrintStatusSuccess(context, catalogId, orderId, "Print Successfully.", printer, callback);

                                remove(orderId);
                            }

                            @Override
                            public void onPrintError(String error) {
                                if (callback != null) {
                                    callback.onPrintError(error);
                                }

                                sendPrintStatusFailed(context, catalogId, orderId, "Print error = {" + error + "}", printer, callback);

                                remove(orderId);
                            }
                        });
                    }
                    else {
                        if (callback != null) {
                            callback.onPrintError("Printer Not Connected.");
                        }

                        // printer may be null here and is passed on to the status report
                        // unchanged.
                        sendPrintStatusFailed(context, catalogId, orderId, "Print error = {Printer Not Connected.}", printer, callback);

                        remove(orderId);
                    }
                }
            });
        }
        else {
            // A kiosk that cannot print still reports a "success" status with the message "Printer
            // Not Connected.", and no Info is created or removed on this path.
            if(callback != null) {
                callback.onCompleteWithoutPrint();
            }
            sendPrintStatusSuccess(context, catalogId, orderId, "Printer Not Connected.", null, callback);

        }
    }

    /**
     * Stops any polling loop that holds this Info and forgets the order; unknown ids are ignored.
     */
    public static void remove(int orderId) {
        Info info = MAP_INFO.get(orderId);
        if(info != null) {
            info.setRunning(false);
            MAP_INFO.remove(orderId);
        }
    }

    /**
     * Each sendPrintStatus method first sends its status string ("success", "fail" or "empty") and
     * then fires the matching Callback method if a callback is given.
     */
    public static void sendPrintStatusSuccess(Context context, int catalogId, int orderId, String displayMessage, IPrinter printer, final Callback callback){
        sendPrintStatus(context, catalogId, orderId, "success", displayMessage, printer);
        if(callback != null){
            callback.onSendPrintStatusSuccess();
        }
    }

    /**
     * Overload for callers without a printer; it passes null.
     */
    public static void sendPrintStatusFailed(Context context, int catalogId, int orderId, String displayMessage, final Callback callback){
        sendPrintStatusFailed(context, catalogId, orderId, displayMessage, null, callback);
    }

    public static void sendPrintStatusFailed(Context context, int catalogId, int orderId, String displayMessage, IPrinter printer, final Callback callback){
        sendPrintStatus(context, catalogId, orderId, "fail", displayMessage, printer);
        if(callback != null){
            callback.onSendPrintStatusFailed();
        }
    }

    public static void sendPrintStatusEmpty(Context context, int catalogId, int orderId, String displayMessage, final Callback callback){
        sendPrintStatus(context, catalogId, orderId, "empty", displayMessage, null);
        if(callback != null){
            callback.onSendPrintStatusEmpty();
        }
    }

    /**
     * Every status report in this class goes through here to OrderPrintStatusResponseUtils.
     */
    public static void sendPrintStatus(final Context context, final int catalogId, final int orderId, String status, String displayMessage, final IPrinter printer){
        OrderPrintStatusResponseUtils.submitOrderPrintStatusResponse(context, catalogId, orderId, status, displayMessage, printer);
    }

    /**
     * Joins the package ids of the non-null cart rows with commas; for example, rows with ids 4, 7
     * and 9 give "4,7,9". A null list, an empty list or a list of only null rows gives "".
     */
    public static String getCsvPackageIds(ArrayList<DBCartModel> dbCartModelArrayList) {

        String packageId = "";

        if((dbCartModelArrayList == null) || (dbCartModelArrayList.isEmpty())) {
            return packageId;
        }

        for (DBCartModel dbCartModel : dbCartModelArrayList) {
            if(dbCartModel == null){
                continue;
            }
            int localPackageId = dbCartModel.package_id;
            if(TextUtils.isEmpty(packageId)) {
                packageId = String.valueOf(localPackageId);
            }
            else {
                packageId += "," + localPackageId;
            }
        }
        return packageId;
    }

    /**
     * Stores a JSON record of the payment under "payment_" plus key, scoped by the kiosk catalog
     * id and the given catalog id. An empty key stores nothing.
     */
    public static void savePaymentStatus(Context context, String key, final int catalogId, String status, String statusMessage, int orderId, String txnId, String amount){
        if(TextUtils.isEmpty(key)){
            return;
        }

        int kioskCatalogId = SettingHelper.getKioskCatalogId(context);
        String internalKey = "payment_" + key;

        JSONObject jsonObject = new JSONObject();
        String dataJsonString = "";
        try{

            // Each field is added once to a fresh object, giving for example
            // {"status":...,"order_id":12,...}; if a JSONException is thrown, the empty string is
            // stored instead.
            jsonObject.accumulate("status", status);
            jsonObject.accumulate("status_message", statusMessage);
            jsonObject.accumulate("order_id", orderId);
            jsonObject.accumulate("order_txn_id", txnId);
            jsonObject.accumulate("order_amount", amount);

            dataJsonString = jsonObject.toString();
        }
        catch (JSONException e){

        }
        DatabaseClient.insertScriptStorageItem(context, kioskCatalogId, catalogId, internalKey, dataJsonString);
    }

    /**
     * Per-order state: a fixed deadline, running (keeps the poll loop going) and printing (blocks
     * a second print).
     */
    private static class Info {
        public final long endTime;
        public boolean isRunning;
        public boolean isPrinting;

        public Info(long endTime) {
            this.endTime = endTime;
        }

        void setRunning(boolean running) {
            isRunning = running;
        }

        public boolean isPrinting() {
            return isPrinting;
        }

        public void setPrinting(boolean printing) {
            isPrinting = printing;
        }
    }

    /**
     * Result events of print. onStart fires only on the printing path and onCompleteWithoutPrint
     * only on the non-printing path. On the printing path, one of onPrintComplete and onPrintError
     * fires, and each result is followed by its status callback; onSendPrintStatusEmpty comes only
     * from sendPrintStatusEmpty.
     */
    public interface Callback {
        void onStart();
        void onCompleteWithoutPrint();
        void onPrintComplete();
        void onPrintError(String error);
        void onSendPrintStatusSuccess();
        void onSendPrintStatusFailed();
        void onSendPrintStatusEmpty();
    }
}
