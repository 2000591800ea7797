/*
 * Fetches an order and accepts it only when the reply is non-empty and its "status" field reads
 * "success". run issues the GET_ORDER request. onApiSuccess validates the body and onApiFail ends
 * with the failure marker; both ignore other tags.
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
import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class CallOnGetOrder extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnGetOrder";

    public CallOnGetOrder(Context context, APIClientCallBack callback, Bundle data, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, callback, APIClientCallBack.TAG.GET_ORDER, data, thread_type);
    }

    @Override
    public void run() {
        APICall.getOrder(mContext, this.apiCallBack, APIBaseCallBack.TAG.GET_ORDER, this.bundle, this.thread_type);
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.GET_ORDER) {
            if (TextUtils.isEmpty(response)) {
                endCall("api_client_failed");
            } else {
                // Parsing happens only after the empty check, so JSONReader never receives an
                // empty string from this call.
                JSONObject jsonObject = JSONReader.getJSONObject(response);
                String str_status = JSONReader.getString(jsonObject, "status");

                // The comparison ignores case, so "SUCCESS" passes, while any other value,
                // including null, ends with "api_client_failed". On success the full raw reply,
                // not the parsed object, is passed to endCall.
                if ("success".equalsIgnoreCase(str_status)) {
                    endCall(response);
                } else {
                    endCall("api_client_failed");
                }
            }
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.GET_ORDER) {
            endCall("api_client_failed");
        }
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }
}
