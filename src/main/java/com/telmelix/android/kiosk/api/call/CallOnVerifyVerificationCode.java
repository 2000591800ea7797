/*
 * Sends a verification-code check with the caller's bundle and ends the call with the raw server
 * response on success, or api_client_failed on failure. Status updates are ignored, and replies
 * for any other tag leave the call open.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;

public class CallOnVerifyVerificationCode extends CallOnAPIBase {
    private static final String LOG_CLASS = "CallOnVerifyVerificationCode";

    public CallOnVerifyVerificationCode(Context context, APIClientCallBack callBack, Bundle bundle, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, callBack, APIClientCallBack.TAG.VERIFICATION_CODE_VERIFY, bundle, thread_type);
    }

    @Override
    public void run() {
        APICall.verifyVerificationCode(mContext, apiCallBack, APIBaseCallBack.TAG.VERIFICATION_CODE_VERIFY, bundle, thread_type);
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG callingTAG) {

    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG callingTAG) {
        if(callingTAG == APIBaseCallBack.TAG.VERIFICATION_CODE_VERIFY){
            // The response body itself is passed on as the status, so callers must interpret the
            // verification result from it.
            endCall(response);
        }
    }

    @Override
    public void onApiFail(Exception ex, APIBaseCallBack.TAG callingTAG) {
        if(callingTAG == APIBaseCallBack.TAG.VERIFICATION_CODE_VERIFY){
            endCall("api_client_failed");
        }
    }
}
