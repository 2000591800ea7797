/*
 * Runs one catalog sync as a shared instance: run either resumes from a stored cloud-file record
 * or asks the server for the catalog, and every catalog or cloud-file reply is routed through
 * syncZipApi. syncZipApi finishes at once when the catalog came back inline, or else walks the
 * stored cloud file's status, polling it on a main-thread Handler until it is ready, then
 * downloads and inserts the catalog JSON. The catalog's stored status moves through sync_request,
 * syncing, updating and then ready or failed, and each step is also reported with endCall.
 * isRunning stops run from starting twice and decides in endCall whether the shared instance is
 * released.
 */
package com.telmelix.android.kiosk.api.call;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APICall;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.CallOnAPIBase;
import com.telmelix.android.kiosk.api.client.CloudFileStatus;
import com.telmelix.android.kiosk.api.client.SyncAndRegisterClientCallback;
import com.telmelix.android.kiosk.api.json.JSONClient;
import com.telmelix.android.kiosk.misc.cache.CatalogCache;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.CloudFileUtil;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.FormUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.MemoryInfoUtil;
import com.telmelix.android.kiosk.misc.util.OrderPrintStatusResponseUtils;
import com.telmelix.android.kiosk.misc.util.ScriptUtils;
import com.telmelix.android.kiosk.misc.util.UptimeUtils;
import com.telmelix.android.kiosk.model.api.APICatalogModel;
import com.telmelix.android.kiosk.model.api.APICloudFileModel;
import com.telmelix.android.kiosk.model.db.DBCloudFileModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;

public class CallOnSyncCatalog extends CallOnAPIBase implements AppConstants {
    private static final String LOG_CLASS = "CallOnSyncCatalog";
    private final Handler handler;
    /**
     * Catalog whose status, cloud-file record and sync data this instance updates; set once by the
     * constructor.
     */
    private int catalog_id;
    /**
     * Number of failed cloud-file status requests so far; it is never reset, so the limit applies
     * to the whole sync and not to consecutive failures.
     */
    private int calledAfterFailedCount;
    /**
     * True from the first run until a final ready or failed outcome; it is cleared before that
     * final endCall so the override below can release the shared instance.
     */
    private boolean isRunning;

    /**
     * Stored cloud files for this catalog are deleted before any request is made. The Handler is
     * bound to the main looper, so delayed status polls are posted to the main thread.
     */
    private CallOnSyncCatalog(Context context, APIClientCallBack callBack, APIClientCallBack.TAG callingTAG, int catalog_id, Bundle bundle, APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, callBack, callingTAG, bundle, thread_type);
        this.catalog_id = catalog_id;
        handler = new Handler(Looper.getMainLooper());
        DatabaseClient.removeCloudFiles(mContext, catalog_id);
    }

    /**
     * Shared by every caller of getInstance while a sync is in progress, so only one sync runs at
     * a time.
     */
    private static CallOnSyncCatalog callOnSyncCatalog;

    /**
     * A later caller is only added as an extra callback on the existing instance; its catalog_id,
     * tag, bundle and thread type are ignored until the instance is released.
     */
    public static CallOnSyncCatalog getInstance(Context context, APIClientCallBack callBack, APIClientCallBack.TAG callingTAG, int catalog_id, Bundle clientBundle, APIThread.THREAD_TYPE type) {
        if (callOnSyncCatalog == null) {
            callOnSyncCatalog = new CallOnSyncCatalog(context, callBack, callingTAG, catalog_id, clientBundle, type);
        } else {
            callOnSyncCatalog.addCallback(callBack);
        }
        return callOnSyncCatalog;
    }

    @Override
    public void endCall(String status, APIClientCallBack.TAG callingTAG) {
        super.endCall(status, callingTAG);
        // Intermediate reports such as syncing or updating happen while isRunning is still true,
        // so only a final outcome drops the shared instance.
        if (!isRunning) {
            callOnSyncCatalog = null;
        }
    }

    @Override
    protected void callApiClientSuccess(String response, APIClientCallBack.TAG callingTAG, APIClientCallBack cb) {
        // REGISTER_KIOSK replies come from the registration that syncComplete starts after the
        // catalog is ready.
        if (callingTAG == APIClientCallBack.TAG.REGISTER_KIOSK) {
            // only sync-and-register callbacks are told about the kiosk registration
            if (cb instanceof SyncAndRegisterClientCallback) {
                super.callApiClientSuccess(response, callingTAG, cb);
            }
        } else {
            super.callApiClientSuccess(response, callingTAG, cb);
        }
    }


    @Override
    public void run() {
        // A second run on the same instance does nothing while a sync is in progress.
        if (!isRunning) {
            isRunning = true;
            // A stored cloud-file record tagged trigger_from_sync means a sync can resume without
            // asking for the catalog again.
            DBCloudFileModel cloudFile = DatabaseClient.getCloudFile(mContext, catalog_id, "trigger_from_sync");
            if (cloudFile != null) {
                DatabaseClient.updateCatalogStatus(mContext, catalog_id, "syncing");
                endCall("syncing");
                // Passing null skips parsing, so syncZipApi goes straight to the stored record's
                // status.
                syncZipApi(null, null);
            } else {
                DatabaseClient.updateCatalogStatus(mContext, catalog_id, "sync_request");
                APICall.getCatalog(mContext, apiCallBack, APIBaseCallBack.TAG.DOWNLOAD_CATALOG, bundle, thread_type);
            }
        }
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG callingTAG) {
        // Only the catalog request moves the sync state here; STARTED marks it syncing and reports
        // it.
        if (callingTAG == APIBaseCallBack.TAG.DOWNLOAD_CATALOG) {
            if (status == APIBaseCallBack.STATUS.STARTED) {
                DatabaseClient.updateCatalogStatus(mContext, catalog_id, "syncing");
                endCall("syncing");
            } else if (status == APIBaseCallBack.STATUS.FAILED) {
                // On FAILED only the stored status changes here; isRunning and the final failed
                // report are handled in onApiFail.
                DatabaseClient.updateCatalogStatus(mContext, catalog_id, "failed");
            }
        }
    }

    @Override
    public void onApiSuccess(String response, APIBaseCallBack.TAG callingTAG) {
        // Catalog replies and cloud-file status replies both go through syncZipApi, which stores
        // the reply and then decides the next step from the stored record.
        if (callingTAG == APIBaseCallBack.TAG.DOWNLOAD_CATALOG) {
            syncZipApi(response, callingTAG);
        } else if (callingTAG == APIBaseCallBack.TAG.CLOUD_FILE_STATUS) {
            syncZipApi(response, callingTAG);
        } else if (callingTAG == APIBaseCallBack.TAG.REGISTER_KIOSK) {
            CallOnRegisterKiosk.onApiSuccess(this, response);
        }
    }

    @Override
    public void onApiFail(Exception ex, APIBaseCallBack.TAG callingTAG) {
        if (callingTAG == APIBaseCallBack.TAG.DOWNLOAD_CATALOG) {
            // This path reports failed without changing the stored catalog status.
            isRunning = false;
            endCall("failed");
        } else if (callingTAG == APIBaseCallBack.TAG.CLOUD_FILE_STATUS) {
            // The counter is raised before each retry. For example, with a limit of 3, failures
            // one to three each re-read the stored record and poll again, and the fourth failure
            // ends the sync as failed.
            if (calledAfterFailedCount < MAX_CLOUD_FILE_STATUS_FAILED_ALLOWED) {
                calledAfterFailedCount = calledAfterFailedCount + 1;
                syncZipApi(null, null);
            } else {
                isRunning = false;
                endCall("failed");
            }
        } else if (callingTAG == APIBaseCallBack.TAG.REGISTER_KIOSK) {
            CallOnRegisterKiosk.onApiFail(this);
        }
    }

    private void syncZipApi(String response, APIBaseCallBack.TAG callingTAG) {
        // Becomes true only when the reply already carried the finished catalog and syncComplete
        // has run.
        boolean cloudFileInserted = false;
        if (!TextUtils.isEmpty(response)) {
            // The reply is stored as a cloud-file record for both catalog and status replies.
            APICloudFileModel apiCloudFileModel = JSONClient.insertCloudFile(mContext, response, "trigger_from_sync");
            // catalog returned directly without a cloud file: nothing left to download
            if (apiCloudFileModel != null && (apiCloudFileModel.cloud_file == null) && (callingTAG == APIBaseCallBack.TAG.DOWNLOAD_CATALOG) && "success".equalsIgnoreCase(apiCloudFileModel.status)) {
                cloudFileInserted = true;
                syncComplete(apiCloudFileModel.catalog_updated_at);
            }
        }
        if (!cloudFileInserted) {
            // Otherwise the stored record decides what happens next; if no record exists, the sync
            // ends as failed.
            DBCloudFileModel dbCloudFileModel = DatabaseClient.getCloudFile(mContext, catalog_id, "trigger_from_sync");
            if (dbCloudFileModel != null) {
                CloudFileStatus cloudFileStatus = CloudFileStatus.getCloudFileStatus(dbCloudFileModel.status);
                switch (cloudFileStatus) {
                    // Still being prepared on the server: poll its status again after a delay.
                    case REQUESTED:
                    case PROCESSING:
                        checkCloudStatus(dbCloudFileModel);
                        break;
                    // The file is ready: download it and insert the catalog.
                    case READY:
                        downloadCatalogJson(dbCloudFileModel);
                        break;
                    case FAILED:
                        DatabaseClient.updateCatalogStatus(mContext, catalog_id, "failed");
                        isRunning = false;
                        endCall("failed");
                        break;
                    case REMOVED:
                        DatabaseClient.updateCatalogStatus(mContext, catalog_id, "failed");
                        isRunning = false;
                        endCall("failed");
                        break;
                }
            } else {
                isRunning = false;
                endCall("failed");
            }
        }
    }

    /**
     * Records updated_at only when one was given, so an empty value keeps the previous timestamp
     * while still marking the catalog ready. The stored cloud-file record is removed and isRunning
     * cleared before the ready report, so the next sync starts fresh.
     */
    private void syncComplete(String catalog_updated_at) {
        if (!TextUtils.isEmpty(catalog_updated_at)) {
            DatabaseClient.updateCatalogUpdateAt(mContext, catalog_id, catalog_updated_at);
        }
        DatabaseClient.updateCatalogStatus(mContext, catalog_id, "ready");
        DatabaseClient.updateCatalogLastSync(mContext, catalog_id);
        DatabaseClient.removeCloudFile(mContext, catalog_id, "trigger_from_sync");
        isRunning = false;
        endCall("ready");

        // Registration starts only after the sync has been reported ready, so its outcome does not
        // change the sync result.
        APICall.registerKiosk(mContext, apiCallBack, APIBaseCallBack.TAG.REGISTER_KIOSK, bundle, thread_type);
        LocalizeStringUtils.initCatalogLanguageStrings(mContext);

        // Clears the data stored under the sync_zip key, the same key downloadCatalogJson passes
        // to the download.
        FileUtils.clearData(mContext, catalog_id, "sync_zip", true);

        // start download catalog cache files
        CatalogCache.downloadMediaFiles(mContext, catalog_id);

        // submit pending forms
        FormUtils.submitAllPendingForms(mContext, catalog_id);

        // submit pending uptime data
        UptimeUtils.submitKioskUptimeToServer(mContext, catalog_id);

        // reset all scripts
        ScriptUtils.reset(mContext);

        // submit pending order-print-status-response
        OrderPrintStatusResponseUtils.submitAllPendingOrderPrintStatusResponse(mContext, catalog_id);

        // calculate cache size
        MemoryInfoUtil.calculateCacheSize(mContext);

        // start radio intent service
        IntentUtils.startRadioIntent(mContext);
    }

    /**
     * A new Bundle carrying only the cloud file's hash id is used for the poll, not the client's
     * bundle; the reply comes back in onApiSuccess or onApiFail under CLOUD_FILE_STATUS.
     */
    private void checkCloudStatus(final DBCloudFileModel dbCloudFileModel) {
        // poll the cloud file status again after 10 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("cloud_file_hash_id", dbCloudFileModel.hash_id);
                APICall.getCloudFileStatus(mContext, apiCallBack, APIBaseCallBack.TAG.CLOUD_FILE_STATUS, bundle, thread_type);
            }
        }, DELAY_CLOUD_FILE_STATUS);
    }

    /**
     * Downloads the ready cloud file under the sync_zip key and reports through the callback
     * below: onComplete inserts the catalog and completes the sync, onError marks it failed.
     */
    private void downloadCatalogJson(final DBCloudFileModel cloudFile) {
        CloudFileUtil.downloadCloudFile(mContext, APIBaseCallBack.TAG.DOWNLOAD_CATALOG, "sync_zip", cloudFile, new CloudFileUtil.Callback() {
            @Override
            public void onComplete(APIBaseCallBack.TAG callingTAG, String jsonContent) {
                // The catalog is marked updating before the insert, so listeners see the change
                // while the JSON is being written.
                DatabaseClient.updateCatalogStatus(mContext, catalog_id, "updating");
                endCall("updating");
                APICatalogModel apiCatalogModel = JSONClient.insertCatalog(mContext, jsonContent);
                String catalog_updated_at = "";
                // If the JSON could not be turned into a catalog, updated_at stays empty and
                // syncComplete keeps the previous timestamp.
                if (apiCatalogModel != null && apiCatalogModel.catalog != null) {
                    catalog_updated_at = apiCatalogModel.catalog.updated_at;
                }
                syncComplete(catalog_updated_at);
            }

            @Override
            public void onError(APIBaseCallBack.TAG callingTAG, String message) {
                DatabaseClient.updateCatalogStatus(mContext, catalog_id, "failed");
                isRunning = false;
                endCall("failed");
            }
        });
    }
}
