/*
 * Records the print result of an order in the local database and sends every pending record of a
 * catalog to the server. submitOrderPrintStatusResponse stores one row and then calls
 * submitAllPendingOrderPrintStatusResponse, which keeps the work off the main thread.
 * doTaskSubmitOrderPrintStatusResponse then posts each stored row. Rows the server answers with
 * status success or fail are deleted, and other answers are written back as the row's status.
 * Counters in a shared Bundle let the caller's callback learn whether every row was removed.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIConstant;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBOrderPrintStatusResponseModel;
import com.telmelix.android.kiosk.print.IPrinter;
import com.telmelix.android.kiosk.print.PrinterServiceType;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPrintStatusResponseUtils {

    private OrderPrintStatusResponseUtils() {}

    /**
     * Invalid input (a catalog or order id below 1, or an empty status) returns without storing
     * anything. The new row is inserted before the pending pass, so it is sent together with any
     * earlier unsent rows.
     */
    public static void submitOrderPrintStatusResponse(Context context, int catalog_id, int order_id, String status, String message, IPrinter printer) {
        if ((catalog_id < 1) || (order_id < 1) || (TextUtils.isEmpty(status))) {
            return;
        }

        String json = "";
        // If building the JSON throws, data stays empty, and the submit loop skips rows with empty
        // data.
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.accumulate("printed_at", TimeUtils.getDeviceTimeInGMT());
            jsonData.accumulate("status", status);
            jsonData.accumulate("message", message);
            json = jsonData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DBOrderPrintStatusResponseModel model = new DBOrderPrintStatusResponseModel();
        model.catalog_id = catalog_id;
        model.order_id = order_id;
        model.data = json;

        // Without a printer the config is empty. Otherwise the printer's name, printer name,
        // vendor and product ids and thermal flag are saved as JSON alongside the status.
        if (printer == null) {
            model.config = "";
        } else {
            PrinterServiceType printerServiceType = printer.getPrinterServiceType();

            DBOrderPrintStatusResponseModel.Config config = DBOrderPrintStatusResponseModel.Config.newInstance();
            config.printerInfo.setName(printerServiceType.getName());
            config.printerInfo.setPrinter_name(printerServiceType.getPrinterName());
            config.printerInfo.setVendor_id(printerServiceType.getVendorId());
            config.printerInfo.setProduct_id(printerServiceType.getProductId());
            config.printerInfo.setThermal(printerServiceType.isThermal());
            model.config = config.getJson();
        }

        DatabaseClient.insertOrderPrintStatusResponse(context, model);
        submitAllPendingOrderPrintStatusResponse(context, catalog_id);
    }

    public static void submitAllPendingOrderPrintStatusResponse(Context context, int catalog_id) {
        submitAllPendingOrderPrintStatusResponse(context, catalog_id, null);
    }

    public static void submitAllPendingOrderPrintStatusResponse(Context context,
                                                                 int catalog_id,
                                                                 APIClientCallBack callBack) {
        // myLooper equals the main looper only on the UI thread. In that case the database read
        // and the submit calls are queued on the sync API thread; on any other thread they run
        // directly.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // current execution is in main thread
            // run logic in sync thread
            APIThread.getInstance().runOnThread(new Runnable() {
                @Override
                public void run() {
                    doTaskSubmitOrderPrintStatusResponse(context, catalog_id, callBack);
                }
            }, APIConstant.THREAD_WHAT_SUBMIT_ORDER_PRINT_STATUS, APIThread.THREAD_TYPE.SYNC_THREAD);
        } else {
            // current execution is out of the main thread
            // run logic directly
            doTaskSubmitOrderPrintStatusResponse(context, catalog_id, callBack);
        }
    }

    private static void doTaskSubmitOrderPrintStatusResponse(final Context context,
                                                              int catalog_id,
                                                              final APIClientCallBack callBack) {
        ArrayList<DBOrderPrintStatusResponseModel> pendingResponses = DatabaseClient.getPendingOrderPrintStatusResponses(context, catalog_id);
        // With nothing pending, the caller is told api_client_failed right away.
        if ((pendingResponses == null) || (pendingResponses.isEmpty())) {
            if (callBack != null) {
                callBack.onApiClientSuccess("api_client_failed", APIClientCallBack.TAG.ORDER_PRINT_STATUS);
            }
            return;
        }

        // Shared by all per-row callbacks: the total number of rows, the rows answered, and the
        // rows removed after a success or fail answer.
        final Bundle bInfo = new Bundle();
        bInfo.putInt("response_count", pendingResponses.size());  // count of responses
        bInfo.putInt("response_process_count", 0);  // count of responses processed
        bInfo.putInt("response_submit_count", 0);   // count of responses submitted

        APIClientCallBack apiClientCallBack = new APIClientCallBack() {
            @Override
            public void onApiClientSuccess(String result, TAG tag) {
                // Called once per answered row. Take 3 rows, 2 of them removed: the third call
                // raises processCount to 3, equal to the total, and submitCount 2 differs from 3,
                // so the caller gets api_client_failed. Only when all 3 rows are removed does the
                // caller get api_client_success. The processed count is stored only while rows
                // remain.
                int processCount = bInfo.getInt("response_process_count");
                int responseCount = bInfo.getInt("response_count");
                processCount++;
                int submitCount = bInfo.getInt("response_submit_count");
                if (processCount == responseCount) {
                    if (submitCount == responseCount) {
                        if (callBack != null) {
                            callBack.onApiClientSuccess("api_client_success", TAG.ORDER_PRINT_STATUS);
                        }
                    } else if (callBack != null) {
                        callBack.onApiClientSuccess("api_client_failed", TAG.ORDER_PRINT_STATUS);
                    }
                } else {
                    bInfo.putInt("response_process_count", processCount);
                }
            }
        };

        // Rows that are null or have empty data are not sent.
        for (final DBOrderPrintStatusResponseModel response : pendingResponses) {
            if (response == null
                    || TextUtils.isEmpty(response.data)) {
                continue;
            }

            Bundle info = new Bundle();
            info.putInt("catalog_id", response.catalog_id);
            info.putInt("order_id", response.order_id);
            info.putString("data", response.data);
            info.putString("printer_info", response.getConfig().printerInfo.getJson());

            APIClient.submitOrderPrintStatus(context, info, new APIClientCallBack() {
                @Override
                public void onApiClientSuccess(String result, TAG tag) {
                    // An api_client_failed answer or a non-JSON answer is stored verbatim as the
                    // row's status. A JSON answer with any other status stores its message
                    // instead, and in each of these cases the row stays in the database.
                    if ("api_client_failed".equalsIgnoreCase(result)) {
                        DatabaseClient.updateStatusOrderPrintStatusResponse(context, response.id, result);
                    } else {
                        JSONObject jsonObject = JSONReader.getJSONObject(result);
                        if (jsonObject == null) {
                            DatabaseClient.updateStatusOrderPrintStatusResponse(context, response.id, result);
                        } else {
                            String STATUS = JSONReader.getString(jsonObject, "status");
                            String MESSAGE = JSONReader.getString(jsonObject, "message");
                            if ("success".equalsIgnoreCase(STATUS)
                                    || "fail".equalsIgnoreCase(STATUS)) {
                                // success and fail responses should be removed here
                                DatabaseClient.removeOrderPrintStatusResponse(context, response.id);
                                // The removed count is raised before the shared callback runs, so
                                // the last row's removal is included when the totals are compared.
                                int submitCount = bInfo.getInt("response_submit_count");
                                bInfo.putInt("response_submit_count", ++submitCount); // increase count
                            } else {
                                DatabaseClient.updateStatusOrderPrintStatusResponse(context, response.id, MESSAGE);
                            }
                        }
                    }
                    // last step, notify caller
                    apiClientCallBack.onApiClientSuccess(result, tag);
                }
            }, APIThread.THREAD_TYPE.NONE);
        }
    }
}
