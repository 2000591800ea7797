/*
 * Submits a catalog form response and ends the call with whatever the server returned. The
 * handlers respond only to the CATALOG_FORM_RESPONSE tag. A request failure ends with the failure
 * marker, and status updates are ignored.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;

public class CallOnFormResponse extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnFormResponse";

    public CallOnFormResponse(Context context, APIClientCallBack callback, Bundle data, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, callback, APIClientCallBack.TAG.CATALOG_FORM_RESPONSE, data, thread_type);
    }

    @Override
    public void run() {
        APICall.submitFormResponse(mContext, this.apiCallBack, APIBaseCallBack.TAG.CATALOG_FORM_RESPONSE, bundle, thread_type);
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.CATALOG_FORM_RESPONSE) {
            // No empty check here: an empty or null body is passed to endCall unchanged, so
            // callers must handle that case themselves.
            endCall(response);
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.CATALOG_FORM_RESPONSE) {
            endCall("api_client_failed");
        }
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }
}
