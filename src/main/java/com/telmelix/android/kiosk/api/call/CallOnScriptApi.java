/*
 * Sends a script API request through APICall and ends the call with the server's response text
 * unchanged. run issues it under the SCRIPT_API tag. The success and failure callbacks act only on
 * that tag, and status updates are ignored.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;

public class CallOnScriptApi extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnScriptApi";

    public CallOnScriptApi(Context context, APIClientCallBack apiCallBack, Bundle bundle, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, apiCallBack, APIClientCallBack.TAG.SCRIPT_API, bundle, thread_type);
    }

    @Override
    public void run() {
        callScriptApi();
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
        // Callbacks for other tags are dropped, so only this request's result ends the call.
        if (tag == APIBaseCallBack.TAG.SCRIPT_API) {
            endCall(response);
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.SCRIPT_API) {
            // The exception is not passed on; any failure of this request yields the same fixed
            // string.
            endCall("api_client_failed");
        }
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {
        // nothing to do at the moment
    }

    private void callScriptApi() {
        APICall.callScriptApi(mContext, apiCallBack, APIBaseCallBack.TAG.SCRIPT_API, bundle, thread_type);
    }
}
