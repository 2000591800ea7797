/*
 * Requests a verification code and returns the server reply unchanged. run sends the caller's
 * bundle with the VERIFICATION_CODE_GET tag, and results with other tags are ignored. A success
 * ends with the raw reply and a failure with the failure marker.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;

public class CallOnGetVerificationCode extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnGetVerificationCode";

    public CallOnGetVerificationCode(Context context, APIClientCallBack callback, Bundle data, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, callback, APIClientCallBack.TAG.VERIFICATION_CODE_GET, data, thread_type);
    }

    @Override
    public void run() {
        APICall.getVerificationCode(mContext, this.apiCallBack, APIBaseCallBack.TAG.VERIFICATION_CODE_GET, this.bundle, this.thread_type);
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.VERIFICATION_CODE_GET) {
            // The reply is passed on unchecked, so an empty or null body reaches endCall as is.
            endCall(response);
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.VERIFICATION_CODE_GET) {
            endCall("api_client_failed");
        }
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }
}
