/*
 * Requests the order user record and returns the raw reply. run passes the bundle to
 * APICall.getOrderUser. onApiSuccess ends with the reply when it is non-empty and with the failure
 * marker otherwise, while onApiFail always ends with the failure marker; both ignore tags other
 * than GET_ORDER_USER.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;

public class CallOnGetOrderUser extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnGetOrderUser";

    public CallOnGetOrderUser(Context context, APIClientCallBack callback, Bundle data, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, callback, APIClientCallBack.TAG.GET_ORDER_USER, data, thread_type);
    }

    @Override
    public void run() {
        APICall.getOrderUser(mContext, this.apiCallBack, APIBaseCallBack.TAG.GET_ORDER_USER, bundle, thread_type);
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.GET_ORDER_USER) {
            // The body is not parsed, so a non-empty reply that reports an error from the server
            // still reaches the caller as is.
            if (TextUtils.isEmpty(response)) {
                endCall("api_client_failed");
            } else {
                endCall(response);
            }
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.GET_ORDER_USER) {
            endCall("api_client_failed");
        }
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }
}
