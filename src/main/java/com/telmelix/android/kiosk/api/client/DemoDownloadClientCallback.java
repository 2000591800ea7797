/*
 * Extends APIClientCallBack with notifications for stages of a catalog's handling, each receiving
 * the DBCatalogModel, plus a failure callback that also carries a message title.
 */
package com.telmelix.android.kiosk.api.client;

import com.telmelix.android.kiosk.model.db.DBCatalogModel;

public interface DemoDownloadClientCallback extends APIClientCallBack {
    void onAddedInQueue(DBCatalogModel catalog);
    void onCatalogUpdating(DBCatalogModel catalog);
    void onSyncStarted(DBCatalogModel catalog);
    void onSyncComplete(DBCatalogModel catalog);
    void onComplete(DBCatalogModel catalog);
    void onFailed(DBCatalogModel catalog, String msgTitle);
}
