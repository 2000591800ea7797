/*
 * Uploads stored kiosk uptime records and clears them once the server answers. run sends the
 * request under the SUBMIT_KIOSK_UPTIME tag. On success, the response is applied through
 * JSONClient and the stored uptime is removed from the database. The count returned by that update
 * then decides whether the call ends as success or failure.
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
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

public class CallOnSubmitKioskUptime extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnSubmitKioskUptime";

    public CallOnSubmitKioskUptime(Context context, APIClientCallBack apiCallBack, Bundle bundle, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, apiCallBack, APIClientCallBack.TAG.SUBMIT_KIOSK_UPTIME, bundle, thread_type);
    }

    @Override
    public void run() {
        submitKioskUptime();
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.SUBMIT_KIOSK_UPTIME) {
            int updateKioskUptime = JSONClient.updateKioskUptimeStatus(mContext, response);
            // Removal happens on any successful response, including one whose update count is
            // zero. On a failed request nothing is removed.
            DatabaseClient.removeKioskUptime(mContext);
            // A count of 3 reports success, while 0 or less reports failure.
            if (updateKioskUptime > 0) {
                endCall("api_client_success");
            } else {
                endCall("api_client_failed");
            }
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.SUBMIT_KIOSK_UPTIME) {
            // Network or server failures end the call without touching the stored uptime.
            endCall("api_client_failed");
        }
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {
        // nothing to do at the moment
    }

    private void submitKioskUptime() {
        APICall.submitKioskUptime(mContext, apiCallBack, APIBaseCallBack.TAG.SUBMIT_KIOSK_UPTIME, bundle, thread_type);
    }
}
