/*
 * Maps a catalog's status string to a localized message and to a show-tag flag, repairs stored
 * statuses that are unrecognized or stale, and starts server sync requests for catalogs.
 * syncCatalog keeps a set of catalog ids with a request already sent in shared preferences. An id
 * enters that set when its request is sent and leaves it only when the request reports "failed".
 * While an id is in the set, further sync calls for it are skipped.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.storage.setting.SPHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class CatalogUtils implements AppConstants {

    /**
     * Any status outside the seven known strings gets the "unknown" message. catalog_status must
     * be non-null, because a switch on a null string throws NullPointerException.
     */
    public static String getStatusMessage(Context context, DBCatalogModel dbCatalog) {
        int message;
        switch (dbCatalog.catalog_status) {
            case "ready":
                message = R.string.msg_catalog_status_ready;
                break;
            case "new":
                message = R.string.msg_catalog_status_new;
                break;
            case "failed":
                message = R.string.msg_catalog_status_failed;
                break;
            case "updating":
                message = R.string.msg_catalog_status_updating;
                break;
            case "shared":
                message = R.string.msg_catalog_status_shared;
                break;
            case "syncing":
                message = R.string.msg_catalog_status_syncing;
                break;
            case "sync_request":
                message = R.string.msg_catalog_status_sync_request;
                break;
            case "unknown":
            default:
                message = R.string.msg_catalog_status_unknown;
        }

        return LocalizeStringUtils.getString(context, message);
    }

    /**
     * Returns true only for statuses other than unknown, failed and ready, and only while
     * updated_at is empty or the literal "null". For example, "syncing" with updated_at "null"
     * gives true, and "syncing" with any real timestamp gives false.
     */
    public static boolean showStatusTag(DBCatalogModel dbCatalog) {
        boolean val;

        switch (dbCatalog.catalog_status) {
            case "unknown":
            case "failed":
            case "ready":
                val = false;
                break;
            default:
                val = true;
        }

        if (val) {
            if (!TextUtils.isEmpty(dbCatalog.updated_at) && !dbCatalog.updated_at.equalsIgnoreCase("null"))
                val = false;
        }

        return val;
    }

    /**
     * Writes go to the database by catalog_id, and dbCatalog.catalog_status is not changed here.
     * An unrecognized status can be rewritten twice in one call: first to "unknown", then to
     * "failed".
     */
    public static void fixBrokenState(Context context, DBCatalogModel dbCatalog) {
        switch (dbCatalog.catalog_status) {
            case "failed":
            case "sync_request":
            case "shared":
            case "syncing":
            case "updating":
            case "ready":
            case "new":
                break;
            default:
                DatabaseClient.updateCatalogStatus(context, dbCatalog.catalog_id, "unknown");
        }

        // last_synced_at is read as epoch milliseconds. A value of 0 gives a gap of decades, so
        // any catalog that was never synced is marked failed.
        long diffInMinute = TimeUtils.getDateDiffInMinutes(new Date(System.currentTimeMillis()), new Date(dbCatalog.last_synced_at));
        if (diffInMinute > 60) {
            DatabaseClient.updateCatalogStatus(context, dbCatalog.catalog_id, "failed");
        }
    }

    public static void proceedToNextStage(Context context, DBCatalogModel dbCatalog) {
        // The switch below reads the in-memory status, not the values fixBrokenState may have just
        // written to the database.
        fixBrokenState(context, dbCatalog);

        switch (dbCatalog.catalog_status) {
            case "ready":
                break;
            case "new":
                break;
            case "failed":
                break;
            case "updating":
                break;
            case "shared":
                break;
            case "syncing":
                break;
            case "sync_request":
                break;
            case "unknown":
                break;
        }
    }

    /**
     * Preference key for the set of catalog ids, as strings, whose sync request has been sent and
     * has not failed.
     */
    private static String catalogsReqInfo = "catalogsReqInfo";

    /**
     * Synchronized on the class, together with syncCatalog, so the preference set is read and
     * rewritten by one caller at a time. A null catalog list sends nothing.
     */
    public static synchronized void syncCatalogs(final Context context,
                                                 APIClientCallBack apiClientCallBack,
                                                 APIClientCallBack.TAG tag) {

        ArrayList<DBCatalogModel> dbCatalogs = DatabaseClient.getCatalogs(context);

        if (dbCatalogs != null) {

            for (DBCatalogModel dbCatalog : dbCatalogs)
                syncCatalog(context, apiClientCallBack, tag,
                        dbCatalog.id, dbCatalog.title, dbCatalog.updated_at);

        }
    }

    public static synchronized void syncCatalog(final Context context,
                                                final APIClientCallBack apiClientCallBack,
                                                final APIClientCallBack.TAG tag,
                                                int id, String title, String updatedAt) {
        // Without internet access the caller's callback gets "failed" at once, and the preference
        // set is left untouched.
        if (!WifiUtils.isInternetAccess(context)) {
            apiClientCallBack.onApiClientSuccess("failed", tag);
            return;
        }

        Set<String> catalogsLastReq = null;
        catalogsLastReq = SPHelper.getStringSet(context, catalogsReqInfo, catalogsLastReq);

        String catalogId = String.valueOf(id);
        // When the id is already in the set, the method returns without a request and without
        // calling the callback. For example, id 7 is stored as "7".
        if (catalogsLastReq == null || (catalogsLastReq != null && !catalogsLastReq.contains(catalogId))) {
            // Wraps the caller's callback. On a "failed" response it re-reads the set and removes
            // the id, so a later call can retry. Every response is then passed on unchanged.
            APIClientCallBack tempApiClientCallBack = new APIClientCallBack() {
                @Override
                public void onApiClientSuccess(String response, TAG tag) {
                    if ("failed".equalsIgnoreCase(response)) {
                        Set<String> catalogsLastReq = null;
                        catalogsLastReq = SPHelper.getStringSet(context, catalogsReqInfo, catalogsLastReq);

                        if (catalogsLastReq != null && catalogsLastReq.contains(catalogId)) {
                            catalogsLastReq.remove(catalogId);
                            SPHelper.putStringSet(context, catalogsReqInfo, catalogsLastReq);
                        }
                    }

                    if (apiClientCallBack != null)
                        apiClientCallBack.onApiClientSuccess(response, tag);
                }
            };

            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("updated_at", updatedAt);
            APIClient.syncCatalog(context, tempApiClientCallBack, tag, id, bundle);

            // A new set is created when the key has never been stored.
            if (catalogsLastReq == null)
                catalogsLastReq = new HashSet<>();

            catalogsLastReq.add(catalogId);

            SPHelper.putStringSet(context, catalogsReqInfo, catalogsLastReq);
        }

    }

}
