/*
 * Creates an order on the server and returns the raw reply to the caller. run sends the bundle
 * through APICall.createOrder. onApiSuccess and onApiFail end the call, reacting only to the ORDER
 * tag, and status callbacks are ignored.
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

public class CallOnCreateOrder extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnCreateOrder";

    public CallOnCreateOrder(Context context, APIClientCallBack callback, Bundle data, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, callback, APIClientCallBack.TAG.ORDER, data, thread_type);
    }

    @Override
    public void run() {
        APICall.createOrder(mContext, this.apiCallBack, APIBaseCallBack.TAG.ORDER, this.bundle, this.thread_type);
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.ORDER) {
            // An empty or null body is treated as failure here rather than passed on, unlike the
            // form and package-code calls. The body is not parsed, so checking its content is left
            // to the caller.
            if (TextUtils.isEmpty(response)) {
                endCall("api_client_failed");
            } else {
                endCall(response);
            }
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.ORDER) {
            endCall("api_client_failed");
        }
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }
}
