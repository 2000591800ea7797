/*
 * Drives a demo catalog download as a chain of requests and reports progress to a
 * DemoDownloadClientCallback. run marks the catalog as queued and then adds the demo kiosk. A
 * successful add starts a catalog sync, and sync replies map to complete or updating. A
 * REGISTER_KIOSK reply starts removal of the demo kiosk, and the removal result gives the final
 * onComplete or onFailed. The object is its own APIClientCallBack, so every stage's reply comes
 * back through onApiClientSuccess, keyed by tag.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPI;
import com.telmelix.android.kiosk.api.client.DemoDownloadClientCallback;
import com.telmelix.android.kiosk.api.client.SyncAndRegisterClientCallback;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;

public class CallOnKioskDemoDownload implements AppConstants, CallOnAPI, APIClientCallBack {

    private static final String LOG_CLASS = "CallOnKioskDemoDownload";
    private Context context;
    /**
     * Always this object, set in the constructor. It is kept as a field so the sync's anonymous
     * callback can forward to it.
     */
    private APIClientCallBack apiClientCallBack;

    private DemoDownloadClientCallback demoDownloadClientCallback;
    /**
     * Its id picks the demo to add and sync, its title and updated_at go with the sync, and the
     * same object is passed to every progress callback.
     */
    private DBCatalogModel catalog;

    /**
     * Sent only with the add request.
     */
    private int kioskThemeId;
    private APIThread.THREAD_TYPE thread_type;

    public CallOnKioskDemoDownload(Context context,
                                   DemoDownloadClientCallback demoDownloadClientCallback,
                                   DBCatalogModel catalog,
                                   int kioskThemeId,
                                   APIThread.THREAD_TYPE thread_type) {
        this.context = context;
        this.apiClientCallBack = this;

        this.demoDownloadClientCallback = demoDownloadClientCallback;
        this.catalog = catalog;
        this.kioskThemeId = kioskThemeId;
        this.thread_type = thread_type;
    }

    @Override
    public void run() {
        // The queued notice goes out before the first request is issued.
        demoDownloadClientCallback.onAddedInQueue(catalog);
        addKioskDemoCatalog();
    }

    @Override
    public void onApiClientSuccess(String response, APIClientCallBack.TAG apiClientCallBackTag) {
        if(apiClientCallBackTag == APIClientCallBack.TAG.KIOSK_DEMO_ADD) {
            // Compared ignoring case. Any other string, including null, reports failure with a
            // fixed message.
            if("api_client_success".equalsIgnoreCase(response)){
                demoDownloadClientCallback.onSyncStarted(catalog);
                syncKioskDemoCatalog();
            } else {
                demoDownloadClientCallback.onFailed(catalog, "Demo Kiosk not added.");
            }
        } else if(apiClientCallBackTag == APIClientCallBack.TAG.SYNC_CATALOG) {
            // A sync reply other than "ready" or "updating" triggers no callback, so the listener
            // hears nothing more for this catalog.
            if("ready".equalsIgnoreCase(response)){
                demoDownloadClientCallback.onSyncComplete(catalog);
            } else if("updating".equalsIgnoreCase(response)){
                demoDownloadClientCallback.onCatalogUpdating(catalog);
            }
        } else if(apiClientCallBackTag == APIClientCallBack.TAG.REGISTER_KIOSK) {
            // Removal starts on REGISTER_KIOSK whatever the response string is.
            removeKioskDemoCatalog();
        } else if(apiClientCallBackTag == APIClientCallBack.TAG.KIOSK_DEMO_REMOVE) {
            if("api_client_success".equalsIgnoreCase(response)){
                demoDownloadClientCallback.onComplete(catalog);
            } else {
                demoDownloadClientCallback.onFailed(catalog, "Demo Kiosk not removed");
            }
        }
    }

    private void addKioskDemoCatalog() {
        APIClient.addKioskDemo(context, apiClientCallBack, catalog.id, kioskThemeId, thread_type);
    }

    private void syncKioskDemoCatalog() {
        Bundle bundle = new Bundle();
        bundle.putString("title", catalog.title);
        bundle.putString("updated_at", catalog.updated_at);

        // The anonymous callback overrides only onApiClientSuccess and forwards it here, so sync
        // replies land in the SYNC_CATALOG branch above.
        APIClient.syncCatalog(context, new SyncAndRegisterClientCallback() {
            @Override
            public void onApiClientSuccess(String response, APIClientCallBack.TAG tag) {
                //  forward the sync result to this call
                if(apiClientCallBack != null) {
                    apiClientCallBack.onApiClientSuccess(response, tag);
                }
            }
        }, APIClientCallBack.TAG.SYNC_CATALOG, catalog.id, bundle, thread_type);
    }

    private void removeKioskDemoCatalog() {
        // No catalog id is sent. The removal takes only the context, the callback and the thread
        // type.
        APIClient.removeDemoKiosk(context, apiClientCallBack, thread_type);
    }

}
