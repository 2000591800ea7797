/*
 * Verifies a cart with the server and, when the reply is non-empty, stores package data from it
 * before passing the reply on. run starts the request. onApiSuccess and onApiFail end the call,
 * and each acts only on results tagged CART_VERIFY. apiStatusCallback ignores status updates.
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

public class CallOnCartVerify extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnCartVerify";

    public CallOnCartVerify(Context context, APIClientCallBack callback, Bundle data, APIThread.THREAD_TYPE thread_type) {
        // The CART_VERIFY tag given to the base here is also passed to APICall in run and checked
        // in each handler, so all three must stay in step.
        super(LOG_CLASS, context, callback, APIClientCallBack.TAG.CART_VERIFY, data, thread_type);
    }

    @Override
    public void run() {
        // Sends the constructor's bundle unchanged; the same bundle's "packages" int array is read
        // again when the reply arrives.
        APICall.cartVerify(mContext, this.apiCallBack, APIBaseCallBack.TAG.CART_VERIFY, this.bundle, this.thread_type);
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.CART_VERIFY) {
            // An empty or null reply counts as failure, so insertPackages only ever receives a
            // non-empty string.
            if (TextUtils.isEmpty(response)) {
                endCall("api_client_failed");
            } else {

                // Runs before endCall, so the packages are inserted before the caller gets the
                // reply. getIntArray yields null if the bundle has no "packages" key.
                JSONClient.insertPackages(mContext, response, bundle.getIntArray("packages"));
                endCall(response);
            }
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.CART_VERIFY) {
            endCall("api_client_failed");
        }
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }
}
