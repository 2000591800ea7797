/*
 * Runs the kiosk setup as a chain of three requests that all report back to this one object: first
 * the environment for the domain given in the bundle, then a session and version check, then kiosk
 * registration. Each reply reaches onApiSuccess or onApiFail, which route it by tag, and a stage
 * starts the next request only after its own checks pass. When the environment or version stage
 * fails, the call ends with "api_client_failed" under that stage's tag. The registration reply
 * goes to CallOnRegisterKiosk's static handlers.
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
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.model.api.APIAppEnvironmentModel;
import com.telmelix.android.kiosk.model.db.EnvironmentModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

public class CallOnInitKiosk extends CallOnAPIBase {

    private final static String LOG_CLASS = "CallOnInitKiosk";
    /**
     * Read once in the constructor and written back as the current domain after the settings
     * reset. Bundle.getString gives null when the bundle has no "domain" entry.
     */
    private final String domain;

    public CallOnInitKiosk(Context context,
                           APIClientCallBack apiClientCallBack,
                           Bundle bundle,
                           APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, apiClientCallBack, APIClientCallBack.TAG.SET_ENVIRONMENT, bundle, thread_type);
        domain = bundle.getString("domain");
    }

    @Override
    public void run() {
        // The reply to this request comes back to this object tagged GET_ENVIRONMENT, which opens
        // the first branch of onApiSuccess.
        APICall.getEnvironment(mContext, bundle, this, APIBaseCallBack.TAG.GET_ENVIRONMENT, thread_type);
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {
    }

    @Override
    public void onApiSuccess(String apiResponse, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.GET_ENVIRONMENT) {

            //  check is valid environment
            APIAppEnvironmentModel apiAppEnvironmentModel = APIAppEnvironmentModel.parse(apiResponse);
            // The reply must pass two checks. It must parse with a status of exactly "success"
            // (case-sensitive here), and the EnvironmentModel built from it must exist and be
            // valid. Failing either check ends the call before any local data is touched.
            if (apiAppEnvironmentModel != null && "success".equals(apiAppEnvironmentModel.status)) {
                EnvironmentModel environmentModel = EnvironmentModel.parse(apiAppEnvironmentModel);
                if (environmentModel == null || environmentModel.isInvalidEnvironment()) {
                    //  Show Error
                    endCall("api_client_failed", APIClientCallBack.TAG.SET_ENVIRONMENT);
                    return;
                }
            } else {
                //  Show Error
                endCall("api_client_failed", APIClientCallBack.TAG.SET_ENVIRONMENT);
                return;
            }

            //  Clear database and storage
            DatabaseClient.cleanDatabase(mContext, true);
            // Database and storage are wiped only once the response is validated, so a rejected
            // environment leaves the kiosk as it was.
            FileUtils.forceCleanStorage(mContext);

            //  Clear Setting but domain name
            String accountDomain = SettingHelper.getAccountDomain(mContext);
            // Clearing every setting would also drop the account domain, so it is read first and
            // restored right after. The current domain comes from this call's bundle.
            SettingHelper.clear(mContext);
            SettingHelper.setAccountDomain(mContext, accountDomain);
            SettingHelper.setCurrentDomain(mContext, domain);

            //  Set New Setting from Api
            JSONClient.setEnvironment(mContext, apiResponse);

            // Starts the second stage with an empty bundle. Its reply returns tagged
            // VERSION_CHECK.
            APICall.getSession(mContext, this, APIBaseCallBack.TAG.VERSION_CHECK, new Bundle(), thread_type);
        } else if (tag == APIBaseCallBack.TAG.VERSION_CHECK) {
            // Any reply that is valid JSON counts as a pass here. Its fields are not checked at
            // this point.
            String status = JSONReader.isValidJSON(apiResponse) ? "success" : "fail";

            //  set app version & session
            JSONClient.setAppVersionAndSession(mContext, apiResponse);

            // The version and session reply is stored before this test, so a reply that is not
            // JSON is still handed to the storage call before the call fails.
            if ("success".equals(status)) {
                APICall.registerKiosk(mContext, this, APIBaseCallBack.TAG.REGISTER_KIOSK, new Bundle(), thread_type);
            } else {
                endCall("api_client_failed", APIClientCallBack.TAG.VERSION_CHECK);
            }
        } else if (tag == APIBaseCallBack.TAG.REGISTER_KIOSK) {
            // How registration ends, including the final endCall, is decided by
            // CallOnRegisterKiosk.
            CallOnRegisterKiosk.onApiSuccess(this, apiResponse);
        }
    }

    @Override
    public void onApiFail(Exception e, APIBaseCallBack.TAG tag) {
        // A failed environment request reports SET_ENVIRONMENT, matching the tag used on the
        // success path's failures. A failed version request reports VERSION_CHECK.
        if (tag == APIBaseCallBack.TAG.GET_ENVIRONMENT) {
            endCall("api_client_failed", APIClientCallBack.TAG.SET_ENVIRONMENT);
        } else if (tag == APIBaseCallBack.TAG.VERSION_CHECK) {
            endCall("api_client_failed", APIClientCallBack.TAG.VERSION_CHECK);
        } else if (tag == APIBaseCallBack.TAG.REGISTER_KIOSK) {
            CallOnRegisterKiosk.onApiFail(this);
        }
    }
}
