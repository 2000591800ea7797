/*
 * Fetches the list of demo catalogs with one request and hands the reply to
 * JSONClient.insertDemoCatalogs. The call ends with "api_client_success" only when that returns a
 * model whose status is "success", ignoring case. A null model, any other status or a failed
 * request all end with "api_client_failed".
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
import com.telmelix.android.kiosk.model.api.APIDemoListModel;

public class CallOnKioskDemoList extends CallOnAPIBase {

    private final static String LOG_CLASS = "CallOnKioskDemoList";

    public CallOnKioskDemoList(Context context,
                               APIClientCallBack apiClientCallBack,
                               Bundle bundle,
                               APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, apiClientCallBack, APIClientCallBack.TAG.KIOSK_DEMO_LIST, bundle, thread_type);
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }

    @Override
    public void onApiSuccess(String apiResponse, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.KIOSK_DEMO_LIST) {
            APIDemoListModel model = JSONClient.insertDemoCatalogs(mContext, apiResponse);
            // A null model means the reply could not be turned into a list model, and it is
            // treated like a non-success status.
            if (model == null || !"success".equalsIgnoreCase(model.status)) {
                endCall("api_client_failed");
            } else {
                endCall("api_client_success");
            }
        }
    }

    @Override
    public void onApiFail(Exception e, APIBaseCallBack.TAG tag) {
        // Failures under any other tag are ignored and do not end the call.
        if (tag == APIBaseCallBack.TAG.KIOSK_DEMO_LIST) {
            endCall("api_client_failed");
        }
    }

    @Override
    public void run() {
        // No tag is passed. Only KIOSK_DEMO_LIST replies are acted on, so replies under any other
        // tag leave the call open.
        APICall.getKioskDemoList(mContext, apiCallBack, bundle, thread_type);
    }
}
