/*
 * Fetches environment settings from the server and either stores them or returns them raw,
 * depending on whether a domain was supplied. The domain is read from the bundle once, at
 * construction. run then requests the environment under the GET_ENVIRONMENT tag, and the success
 * callback picks the branch.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;
import com.telmelix.android.kiosk.api.json.JSONClient;

public class CallOnSetEnvironment extends CallOnAPIBase {

    /**
     * A null or empty domain selects the store-and-report-success path. Any other value makes the
     * call return the response text instead.
     */
    private final String domain;
    private static final String LOG_CLASS = "CallOnSetEnvironment";

    public CallOnSetEnvironment(Context context, APIClientCallBack clientCallBack, APIClientCallBack.TAG tag, Bundle bundle, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, clientCallBack, tag, bundle, thread_type);
        // The bundle must be non-null, since getString is called on it directly. A missing key
        // leaves domain null.
        domain = bundle.getString("domain");
    }

    @Override
    public void run() {
        getEnvironmentFromServer();
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {
        // nothing to do at the moment
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.GET_ENVIRONMENT) {
            if (TextUtils.isEmpty(domain)) {
                JSONClient.setEnvironment(mContext, response);
                endCall("api_client_success");
            } else {
                endCall(response);
            }
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.GET_ENVIRONMENT) {
            // Failures end the call with the fixed failure string, whichever branch the domain
            // would have chosen.
            endCall("api_client_failed");
        }
    }

    private void getEnvironmentFromServer() {
        APICall.getEnvironment(mContext, bundle, apiCallBack, APIBaseCallBack.TAG.GET_ENVIRONMENT, thread_type);
    }
}
