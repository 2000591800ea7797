/*
 * Adds a demo kiosk with one request and reduces the outcome to "api_client_success" or
 * "api_client_failed" for the caller. The reply goes to JSONClient.addRemoveKioskDemo, and the
 * call succeeds only when that returns a model whose status equals "success", ignoring case. A
 * failed request always ends as failed.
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
import com.telmelix.android.kiosk.model.api.APIDemoKioskModel;

public class CallOnKioskDemoAdd extends CallOnAPIBase {

    private final static String LOG_CLASS = "CallOnKioskDemoAdd";

    public CallOnKioskDemoAdd(Context context,
                              APIClientCallBack apiClientCallBack,
                              Bundle bundle,
                              APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, apiClientCallBack, APIClientCallBack.TAG.KIOSK_DEMO_ADD, bundle, thread_type);
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }

    @Override
    public void onApiSuccess(String apiResponse, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.KIOSK_DEMO_ADD) {
            APIDemoKioskModel model = JSONClient.addRemoveKioskDemo(mContext, apiResponse);
            // A null model from an unparsable reply counts as failure, and so does any status
            // other than "success".
            if (model == null || !"success".equalsIgnoreCase(model.status)) {
                endCall("api_client_failed");
            } else {
                endCall("api_client_success");
            }
        }
    }

    @Override
    public void onApiFail(Exception e, APIBaseCallBack.TAG tag) {
        // Failures under any other tag are ignored and leave the call open.
        if (tag == APIBaseCallBack.TAG.KIOSK_DEMO_ADD) {
            endCall("api_client_failed");
        }
    }

    @Override
    public void run() {
        // No tag is passed. Both handlers react only to KIOSK_DEMO_ADD, so a reply under any other
        // tag never ends the call.
        APICall.addKioskDemo(mContext, apiCallBack, bundle, thread_type);
    }
}
