/*
 * Fetches a patch for one catalog and applies it, using a cloud file record stored under
 * "trigger_from_patch" to track the file while the server prepares it. run resumes a stored record
 * if one exists and otherwise requests the patch. syncZipApi saves the patch reply and every
 * status reply into that record, then branches on the stored status. A pending status is polled
 * again after a delay on a main-thread handler, a ready file is downloaded and applied, and any
 * other status clears the record. That record, keyed by catalog id and trigger, is the state
 * shared across these steps and across separate runs.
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
import com.telmelix.android.kiosk.api.json.JSONClient;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.CloudFileUtil;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.model.db.DBCloudFileModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

public class CallOnPatchCatalog extends CallOnAPIBase {

    private final static String LOG_CLASS = "CallOnPatchCatalog";
    /**
     * catalog_id keys the stored record. calledAfterFailedCount counts status-check failures for
     * this object, starting from zero.
     */
    private int catalog_id, calledAfterFailedCount;
    /**
     * Tied to the main looper, so each delayed status poll is posted to the main thread whatever
     * thread this call runs on.
     */
    private final Handler handler;

    public CallOnPatchCatalog(Context context,
                              APIClientCallBack apiClientCallBack,
                              APIClientCallBack.TAG tag,
                              int catalog_id,
                              Bundle bundle,
                              APIThread.THREAD_TYPE thread_type) {
        super(LOG_CLASS, context, apiClientCallBack, tag, bundle, thread_type);
        this.catalog_id = catalog_id;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        //  check if a patch cloud file is already being processed
        DBCloudFileModel dbCloudFileModel = DatabaseClient.getCloudFile(mContext, catalog_id, "trigger_from_patch");
        // An existing record means an earlier run already asked the server. Polling resumes from
        // the stored status instead of requesting a new patch.
        if (dbCloudFileModel != null) {
            syncZipApi(null);
        } else {
            getPatchFromServer();
        }
    }

    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }

    @Override
    public void onApiSuccess(String apiResponse, APIBaseCallBack.TAG tag) {
        // Both replies follow one path: they are saved into the record, which is then read back to
        // choose the next step.
        if (tag == APIBaseCallBack.TAG.PATCH_CATALOG) {
            //  call sync catalog
            syncZipApi(apiResponse);
        } else if (tag == APIBaseCallBack.TAG.CLOUD_FILE_STATUS) {
            //  call sync
            syncZipApi(apiResponse);
        }
    }

    @Override
    public void onApiFail(Exception e, APIBaseCallBack.TAG tag) {
        if (tag == APIBaseCallBack.TAG.PATCH_CATALOG) {
            endCall("api_client_failed");
        } else if (tag == APIBaseCallBack.TAG.CLOUD_FILE_STATUS) {
            // The counter is never reset, so over the life of this call only two status failures
            // are retried. The third failure ends the call as failed.
            if (calledAfterFailedCount < AppConstants.MAX_CLOUD_FILE_STATUS_FAILED_ALLOWED) {
                calledAfterFailedCount += 1;
                // Passing null re-reads the stored status without saving anything, so a
                // still-pending status schedules another delayed poll.
                syncZipApi(null);
            } else {
                endCall("api_client_failed");
            }
        }
    }

    public void getPatchFromServer() {
        APICall.getCatalogPatch(mContext, apiCallBack, APIBaseCallBack.TAG.PATCH_CATALOG, bundle, thread_type);
    }

    private void syncZipApi(String apiResponse) {
        // A null or empty reply stores nothing, and the record already in the database decides
        // what happens next.
        if (!TextUtils.isEmpty(apiResponse)) {
            JSONClient.insertCloudFile(mContext, apiResponse, "trigger_from_patch");
        }

        DBCloudFileModel dbCloudFileModel = DatabaseClient.getCloudFile(mContext, catalog_id, "trigger_from_patch");
        if (dbCloudFileModel == null) {
            // This path ends with "failed", not the "api_client_failed" used by the other failures
            // in this class.
            endCall("failed");
        } else {
            CloudFileStatus cloudFileStatus = CloudFileStatus.getCloudFileStatus(dbCloudFileModel.status);
            // Only these three statuses lead anywhere. Any other status removes the stored record
            // and ends this run as failed.
            switch (cloudFileStatus) {
                case PROCESSING:
                case REQUESTED:
                    // Each poll is one delayed request. Its reply comes back as CLOUD_FILE_STATUS
                    // and re-enters syncZipApi, so the loop runs until the status changes or
                    // status failures reach the limit.
                    checkCloudStatus(dbCloudFileModel);
                    break;
                case READY:
                    downloadCatalogJson(dbCloudFileModel);
                    break;
                default:
                    DatabaseClient.removeCloudFile(mContext, catalog_id, "trigger_from_patch");
                    endCall("api_client_failed");
                    break;
            }
        }
    }

    private void checkCloudStatus(final DBCloudFileModel dbCloudFileModel) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("cloud_file_hash_id", dbCloudFileModel.hash_id);
                // Only the record's hash id is sent. The local bundle hides the call's own bundle
                // inside this runnable.
                APICall.getCloudFileStatus(mContext, apiCallBack, APIBaseCallBack.TAG.CLOUD_FILE_STATUS, bundle, thread_type);
            }
        }, AppConstants.DELAY_CLOUD_FILE_STATUS);
    }

    private void downloadCatalogJson(DBCloudFileModel dbCloudFileModel) {
        CloudFileUtil.downloadCloudFile(mContext, APIBaseCallBack.TAG.PATCH_CATALOG, "patch_zip", dbCloudFileModel, new CloudFileUtil.Callback() {
            @Override
            public void onComplete(APIBaseCallBack.TAG tag, String apiResponse) {
                // The patch is stored, the record is removed and success is reported, all before
                // the downloaded "patch_zip" data for this catalog is cleared.
                JSONClient.insertCatalogPatch(mContext, apiResponse);
                DatabaseClient.removeCloudFile(mContext, catalog_id, "trigger_from_patch");
                endCall("api_client_success");
                FileUtils.clearData(mContext, catalog_id, "patch_zip", true);
            }

            @Override
            public void onError(APIBaseCallBack.TAG tag, String apiResponse) {
                // The record is kept after a download error. If it still reads READY, a later run
                // resumes from it and tries the download again.
                endCall("api_client_failed");
            }
        });
    }
}
