/*
 * Asks the server for the session and app version, passes the reply to
 * JSONClient.setAppVersionAndSession, and ends the call with success when the reply is valid JSON
 * or fail when it is not. A request failure ends with api_client_failed.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;
import com.telmelix.android.kiosk.api.json.JSONClient;
import com.telmelix.android.kiosk.api.json.JSONReader;

public class CallOnVersionCheck extends CallOnAPIBase {
    private static final String LOG_CLASS = "CallOnVersionCheck";

    /**
     * The tag given here is only the one reported to callers; replies are matched on VERSION_CHECK
     * no matter what tag was passed.
     */
    public CallOnVersionCheck(Context context, APIClientCallBack callBack, APIClientCallBack.TAG callingTAG, Bundle bundle, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, callBack, callingTAG, bundle, thread_type);
    }

    @Override
    public void run() {
        checkVersionFromServer();
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG callingTAG) {

    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG callingTAG) {
        if (callingTAG == APIBaseCallBack.TAG.VERSION_CHECK) {
            String status;
            // The result only reflects whether the body parses as JSON; the body is handed to
            // setAppVersionAndSession in both cases.
            if (JSONReader.isValidJSON(response)) {
                status = "success";
            } else {
                status = "fail";
            }
            JSONClient.setAppVersionAndSession(mContext, response);
            endCall(status);
        }
    }

    @Override
    public void onApiFail(Exception ex, APIBaseCallBack.TAG callingTAG) {
        if (callingTAG == APIBaseCallBack.TAG.VERSION_CHECK) {
            endCall("api_client_failed");
        }
    }

    private void checkVersionFromServer() {
        APICall.getSession(mContext, apiCallBack, APIBaseCallBack.TAG.VERSION_CHECK, bundle, thread_type);
    }
}
