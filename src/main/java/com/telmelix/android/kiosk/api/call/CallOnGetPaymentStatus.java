/*
 * Polls payment status on a repeating handler until the order is reported paid, a request fails,
 * or five minutes pass. run starts the poll and each tick re-sends the request. onApiSuccess
 * forwards replies to endCall until one shows "success" with "paid" true. The alreadyPaid flag and
 * msgHandler are shared between the polling task and the result handlers.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.helper.MsgHandler;

import org.json.JSONObject;

public class CallOnGetPaymentStatus extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnGetPaymentStatus";

    /**
     * Set when the object is constructed, not when run starts, so any time before run counts
     * against the five-minute window.
     */
    private final long startTime = System.currentTimeMillis();
    private final MsgHandler msgHandler = new MsgHandler();
    /**
     * Once true, later replies from requests already in flight are dropped instead of ending the
     * call again.
     */
    private boolean alreadyPaid;

    public CallOnGetPaymentStatus(Context context, APIClientCallBack callback, Bundle data, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, callback, APIClientCallBack.TAG.GET_PAYMENT_STATUS, data, thread_type);
    }

    @Override
    public void run() {
        msgHandler.setLoop(true);
        msgHandler.start(new Runnable() {
            @Override
            public void run() {
                // keep polling for at most five minutes
                msgHandler.setLoop(System.currentTimeMillis() < (startTime + (60000L * 5L)));

                // The request is still sent on the tick that clears the loop flag: a tick at
                // startTime + 301000 ms sets the flag to false, since the limit is 300000, and
                // then sends one last request.
                APICall.getPaymentStatus(mContext, apiCallBack, APIBaseCallBack.TAG.GET_PAYMENT_STATUS, bundle, thread_type);
            }
        }, 5000L);
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.GET_PAYMENT_STATUS) {
            JSONObject jsonObject = JSONReader.getJSONObject(response);
            String str_status = JSONReader.getString(jsonObject, "status");
            boolean isPaidOnline = JSONReader.getBoolean(jsonObject, "paid");

            // endCall comes before the paid check, so the reply that first reports payment is
            // itself delivered. Unpaid replies are delivered too, one per poll.
            if (!alreadyPaid) {
                endCall(response);
            }

            // This status comparison is case-sensitive, unlike the order and stock-report calls.
            // Both conditions must hold to stop polling.
            if ("success".equals(str_status) && isPaidOnline) {
                alreadyPaid = true;
                msgHandler.onDestroy();
            }
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.GET_PAYMENT_STATUS) {
            // A single failed request ends the call and stops polling, with no retry within the
            // five-minute window.
            endCall("api_client_failed");
            msgHandler.onDestroy();
        }
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }
}
