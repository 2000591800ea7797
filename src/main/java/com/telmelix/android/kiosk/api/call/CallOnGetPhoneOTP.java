/*
 * Requests a phone OTP from the server and returns the reply unchanged. run forwards the caller's
 * bundle. onApiSuccess passes any body, empty or not, to endCall, and onApiFail ends with the
 * failure marker; both react only to the GET_PHONE_OTP tag.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;

public class CallOnGetPhoneOTP extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnGetPhoneOTP";

    public CallOnGetPhoneOTP(Context context, APIClientCallBack callback, Bundle data, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, callback, APIClientCallBack.TAG.GET_PHONE_OTP, data, thread_type);
    }

    @Override
    public void run() {
        APICall.getPhoneOTP(mContext, this.apiCallBack, APIBaseCallBack.TAG.GET_PHONE_OTP, this.bundle, this.thread_type);
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.GET_PHONE_OTP) {
            // Nothing is validated here; if the caller needs to detect an empty reply, it must do
            // so after endCall.
            endCall(response);
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.GET_PHONE_OTP) {
            endCall("api_client_failed");
        }
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }
}
