package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;
import com.telmelix.android.kiosk.api.json.JSONClient;

public class CallOnGetOrderPackages extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnGetOrderPackages";

    public CallOnGetOrderPackages(Context context, final APIClientCallBack apiCallBack,
                                  final Bundle bundle, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, apiCallBack, APIClientCallBack.TAG.ORDER_PACKAGES, bundle,
                thread_type);
    }

    @Override
    public void run() {
        APICall.getOrderPackages(mContext, apiCallBack, APIBaseCallBack.TAG.ORDER_PACKAGES, bundle,
                thread_type);
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {

        // Callbacks carrying any other tag are ignored and do not end this call.
        if (tag == APIBaseCallBack.TAG.ORDER_PACKAGES) {
            // An empty body counts as a failure, so nothing is stored and the call ends with the
            // failed status.
            if (TextUtils.isEmpty(response)) {
                endCall("api_client_failed");
            } else {
                // The package ids come from the request bundle under "packages"; getIntArray gives
                // null when that key is absent.
                JSONClient.insertPackages(mContext, response, bundle.getIntArray("packages"));
                endCall("api_client_success");
            }
        }
    }

    /**
     * Status updates are ignored; only success or failure ends this call.
     */
    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.ORDER_PACKAGES) {
            endCall("api_client_failed");
        }
    }
}
