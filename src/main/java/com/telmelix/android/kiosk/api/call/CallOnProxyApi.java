/*
 * Forwards a proxied request through APICall and turns its outcome into a single string for
 * endCall. run starts the request under the API_PROXY tag. The result comes back through the
 * callbacks: the byte array success overload decodes the body, and the failure handler wraps the
 * exception message in a small JSON object. Callbacks carrying any other tag are ignored.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CallOnProxyApi extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnProxyApi";

    public CallOnProxyApi(Context context, APIClientCallBack apiCallBack, Bundle bundle, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, apiCallBack, APIClientCallBack.TAG.API_PROXY, bundle, thread_type);
    }

    @Override
    public void run() {
        callApiProxy();
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
    }

    @Override
    public void onApiSuccess(byte[] response, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.API_PROXY) {
            // A null or empty body ends the call with an empty string. Otherwise the bytes are
            // decoded with the platform default charset, so the bytes of {"ok":1} become that same
            // text.
            endCall((response != null && response.length > 0) ? new String(response, 0, response.length) : "");
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.API_PROXY) {
            // A failure with message "timeout" yields {"status":"error","error":"timeout"}. If
            // building the JSON throws, the fixed failure string is sent instead.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", "error");
                jsonObject.put("error", exception.getMessage());
                endCall(jsonObject.toString());
            } catch (JSONException e) {
                endCall("api_client_failed");
            }
        }
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {
        // nothing to do
    }

    private void callApiProxy() {
        APICall.callApiProxy(mContext, apiCallBack, APIBaseCallBack.TAG.API_PROXY, bundle, thread_type);
    }
}
