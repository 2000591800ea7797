/*
 * Submits a command response to the server and reports only whether it went through. run delegates
 * to submitCommandResponse. The reply body is discarded, and both outcomes end the call with a
 * fixed marker string, acting only on the COMMAND_RESPONSE tag.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;

public class CallOnCommandResponse extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnCommandResponse";

    public CallOnCommandResponse(Context context, APIClientCallBack callback, Bundle data, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, callback, APIClientCallBack.TAG.COMMAND_RESPONSE, data, thread_type);
    }

    @Override
    public void run() {
        submitCommandResponse();
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.COMMAND_RESPONSE) {
            // Any success ends with "api_client_success", even an empty body, because the response
            // text is never inspected.
            endCall("api_client_success");
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.COMMAND_RESPONSE) {
            endCall("api_client_failed");
        }
    }

    private void submitCommandResponse() {
        // The bundle built by the caller is sent as is; this class adds nothing to it.
        APICall.submitCommandResponse(mContext, apiCallBack, APIBaseCallBack.TAG.COMMAND_RESPONSE, this.bundle, thread_type);
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }
}
