/*
 * Submits a script log through APICall under the SCRIPT_LOG tag and ends the call with whatever
 * the server returns. On failure it ends the call with a fixed string instead. Callbacks for other
 * tags and all status updates are ignored.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;

public class CallOnScriptLog extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnScriptLog";

    public CallOnScriptLog(Context context, APIClientCallBack apiCallBack, Bundle bundle, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, apiCallBack, APIClientCallBack.TAG.SCRIPT_LOG, bundle, thread_type);
    }

    @Override
    public void run() {
        submitScriptLog();
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
        // Only results tagged SCRIPT_LOG end this call; the response text is handed on as
        // received, without parsing.
        if (tag == APIBaseCallBack.TAG.SCRIPT_LOG) {
            endCall(response);
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.SCRIPT_LOG) {
            // The exception and its message are dropped, so every failure of this submission looks
            // the same to the caller.
            endCall("api_client_failed");
        }
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {
        // nothing to do at the moment
    }

    private void submitScriptLog() {
        APICall.submitScriptLog(mContext, apiCallBack, APIBaseCallBack.TAG.SCRIPT_LOG, bundle, thread_type);
    }
}
