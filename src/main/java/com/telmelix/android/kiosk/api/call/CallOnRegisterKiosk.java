/*
 * Registers the kiosk with the server and applies the answer to stored settings. The instance
 * callbacks delegate to static helpers that take any CallOnAPIBase and work through that object's
 * context and endCall. On success the app is re-enabled, the boot count is reset and the response
 * is stored. Outside demo mode, other catalog directories are also cleared. When the API token is
 * new or has changed, catalog-specific data is wiped as well.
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
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.storage.setting.SettingClient;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

public class CallOnRegisterKiosk extends CallOnAPIBase {

    private static final String LOG_CLASS = "CallOnRegisterKiosk";

    public CallOnRegisterKiosk(Context context, APIClientCallBack clientCallBack, APIClientCallBack.TAG tag, Bundle bundle, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, clientCallBack, tag, bundle, thread_type);
    }

    @Override
    public void run() {
        registerKiosk();
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {
        // nothing to do at the moment
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.REGISTER_KIOSK) {
            onApiSuccess(this, response);
        }
    }

    static void onApiSuccess(CallOnAPIBase callClass, String response) {
        Context context = callClass.mContext;
        SettingHelper.setAppDisable(context, false);
        SettingHelper.resetBootCount(context);
        // Demo kiosks store the response and finish without any of the directory or catalog
        // cleanup below.
        if (SettingHelper.isKioskDemo(context)) {
            JSONClient.registerKiosk(context, response);
            callClass.endCall("api_client_success", APIClientCallBack.TAG.REGISTER_KIOSK);
            return;
        }

        // Both values are read before the response is applied. This lets the token comparison
        // below see the pre-registration token, and the image cache is cleared for the previous
        // catalog id.
        String oldToken = SettingHelper.getKioskApiToken(context);
        String catalogId = String.valueOf(SettingHelper.getKioskCatalogId(context));
        JSONClient.registerKiosk(context, response);
        // The caller is told of success before the cleanup steps run.
        callClass.endCall("api_client_success", APIClientCallBack.TAG.REGISTER_KIOSK);

        FileUtils.clearKioskOtherCatalogDirectory(context);
        // Cleanup runs when there was no earlier token, or when the stored token now differs. Old
        // "a" and new "a" skips it; old "a" and new "b" runs it.
        if (TextUtils.isEmpty(oldToken) || !oldToken.equals(SettingHelper.getKioskApiToken(context))) {
            SettingClient.clearCatalogSpecificData(context);
            SettingHelper.setDisableAllEnableConfigValues(context);
            ImageUtils.clearMemory(context, catalogId);
        }
    }

    @Override
    public void onApiFail(Exception exception, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.REGISTER_KIOSK) {
            onApiFail(this);
        }
    }

    static void onApiFail(CallOnAPIBase callClass) {
        // The failure is reported first, and then the disable check runs against the same context.
        callClass.endCall("api_client_failed", APIClientCallBack.TAG.REGISTER_KIOSK);
        SettingClient.checkDisableKiosk(callClass.mContext);
    }

    private void registerKiosk() {
        APICall.registerKiosk(mContext, apiCallBack, APIBaseCallBack.TAG.REGISTER_KIOSK, bundle, thread_type);
    }
}
