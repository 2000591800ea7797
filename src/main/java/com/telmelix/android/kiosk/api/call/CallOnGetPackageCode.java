/*
 * Asks the server for a package code and passes the reply through unchanged. The success and
 * failure handlers act only on the GET_PACKAGE_CODE tag, and status updates are ignored.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;

public class CallOnGetPackageCode extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnGetPackageCode";

    public CallOnGetPackageCode(Context context, APIClientCallBack callback, Bundle data, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, callback, APIClientCallBack.TAG.GET_PACKAGE_CODE, data, thread_type);
    }

    @Override
    public void run() {
        APICall.getPackageCode(mContext, this.apiCallBack, APIBaseCallBack.TAG.GET_PACKAGE_CODE, this.bundle, this.thread_type);
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.GET_PACKAGE_CODE) {
            // Neither emptiness nor content is checked, so a null or empty reply reaches endCall
            // unchanged; only onApiFail produces the failure marker.
            endCall(response);
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.GET_PACKAGE_CODE) {
            endCall("api_client_failed");
        }
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }
}
