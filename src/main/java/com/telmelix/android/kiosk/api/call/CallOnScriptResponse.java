/*
 * Submits a script response through APICall under the SCRIPT_RESPONSE tag and ends the call with
 * the server's reply text. Failures end it with a fixed string. Callbacks for other tags and all
 * status updates are ignored, so each instance finishes only from its own request.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;

public class CallOnScriptResponse extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnScriptResponse";

    public CallOnScriptResponse(Context context, APIClientCallBack apiCallBack, Bundle bundle, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, apiCallBack, APIClientCallBack.TAG.SCRIPT_RESPONSE, bundle, thread_type);
    }

    @Override
    public void run() {
        submitScriptResponse();
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
        // Only the SCRIPT_RESPONSE tag is handled here. The reply goes to endCall unparsed.
        if (tag == APIBaseCallBack.TAG.SCRIPT_RESPONSE) {
            endCall(response);
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.SCRIPT_RESPONSE) {
            // The exception detail is discarded; the caller receives only the fixed failure
            // string.
            endCall("api_client_failed");
        }
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {
        // nothing to do at the moment
    }

    private void submitScriptResponse() {
        APICall.submitScriptResponse(mContext, apiCallBack, APIBaseCallBack.TAG.SCRIPT_RESPONSE, bundle, thread_type);
    }
}
