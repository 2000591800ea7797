/*
 * Sends an order's print status, taken from the bundle, in a single request tagged
 * ORDER_PRINT_STATUS. On success the raw reply string goes straight to endCall instead of a fixed
 * status word, so the caller has to read it. A failed request ends with "api_client_failed".
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;

public class CallOnOrderPrintStatus extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnSendOrderPrintStatus";

    public CallOnOrderPrintStatus(Context context,
                                  APIClientCallBack apiClientCallBack,
                                  Bundle bundle,
                                  APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, apiClientCallBack, APIClientCallBack.TAG.ORDER_PRINT_STATUS, bundle, thread_type);
    }

    @Override
    public void run() {
        // The bundle is forwarded unchanged; no key in it is checked here.
        APICall.submitOrderPrintStatus(mContext, apiCallBack, APIBaseCallBack.TAG.ORDER_PRINT_STATUS, bundle, thread_type);
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }

    @Override
    public void onApiSuccess(String apiResponse, APIBaseCallBack.TAG tag) {
        if(tag == APIBaseCallBack.TAG.ORDER_PRINT_STATUS) {
            // The reply is not checked, so an empty or error body still arrives at the caller
            // through this success path.
            endCall(apiResponse);
        }
    }

    @Override
    public void onApiFail(Exception e, APIBaseCallBack.TAG tag) {
        if(tag == APIBaseCallBack.TAG.ORDER_PRINT_STATUS) {
            // Only a failure under this call's own tag ends the call.
            endCall("api_client_failed");
        }
    }
}
