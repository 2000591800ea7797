/*
 * Pings the URL configured for the registered kiosk and reduces the reply to "api_client_success"
 * or "api_client_failed". The constructor copies pingUrl from the stored register-kiosk config
 * into the bundle as "url", and run sends that bundle. Success depends on the reply's "status"
 * field, and a failed request always ends as failed.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.ui.RegisterKioskConfig;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

public class CallOnPing extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnPing";

    public CallOnPing(Context context,
                      APIClientCallBack apiClientCallBack,
                      Bundle bundle,
                      APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, apiClientCallBack, APIClientCallBack.TAG.PING, bundle, thread_type);

        //  set url
        RegisterKioskConfig registerKioskConfig = RegisterKioskConfig.parse(SettingHelper.getRegisterKioskConfig(mContext));
        // Must come after super, which provides mContext and this.bundle. The config is read only
        // once, so a URL changed later is not seen by this object.
        this.bundle.putString("url", registerKioskConfig.pingUrl);
    }

    @Override
    public void run() {
        APICall.ping(mContext, apiCallBack, APIBaseCallBack.TAG.PING, bundle, thread_type);
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }

    @Override
    public void onApiSuccess(String apiResponse, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.PING) {
            // "success" is passed as the fallback for status, so a reply with no status field
            // counts as a success. A reply with status "error", for example, ends as failed.
            String status = JSONReader.getString(JSONReader.getJSONObject(apiResponse), "status", "success");
            if ("success".equalsIgnoreCase(status)) {
                endCall("api_client_success");
            } else {
                endCall("api_client_failed");
            }
        }
    }

    @Override
    public void onApiFail(Exception e, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.PING) {
            // Only failures tagged PING end the call; failures under other tags are ignored.
            endCall("api_client_failed");
        }
    }
}
