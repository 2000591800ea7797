/*
 * Shows one catalog's settings: its title, last sync time and the disk space its media uses, with
 * buttons to sync it or clear its media. readIntent takes the catalog id and loadFromStorage reads
 * the catalog; isValidActivity is true only when the catalog was found. A sync tap logs an
 * analytics event and starts APIClient.syncCatalog with this activity as callback. A "ready"
 * status then restarts the activity if it is visible, so the screen reloads the catalog. Clearing
 * asks for confirmation, then deletes the media and refreshes the labels.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;

public class CatalogSettingsActivity extends BaseDebugActivity implements APIClientCallBack, AnalyticsConstants {

    /**
     * Held in a field so the anonymous click listener can pass the activity as the API callback;
     * inside the listener, this refers to the listener.
     */
    private APIClientCallBack apiClientCallBack = this;
    private int catalogId;
    private DBCatalogModel catalog;
    private static final String LOG_CLASS = "CatalogSettingsActivity";

    private TextView tvTitle,
            tvLastSyncLabel,
            tvLastSync,
            tvDiskSpace;
    private ImageView ivSync,
            ivClearData;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.activity_catalog_settings);
    }

    @Override
    public void readIntent() {
        // Defaults to 0 when no id was passed.
        catalogId = getIntent().getIntExtra("catalogId", 0);
    }

    @Override
    public void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
    }

    @Override
    public boolean isValidActivity() {
        return catalog != null;
    }

    @Override
    public void configData() {
        mTheme = catalog.getTheme();
        mPageTitle = catalog.title;
    }

    @Override
    public void findView() {
        tvTitle = findViewById(R.id.title);
        tvLastSyncLabel = findViewById(R.id.last_sync_label);
        tvLastSync = findViewById(R.id.lastSync);
        tvDiskSpace = findViewById(R.id.disk_space);
        ivSync = findViewById(R.id.sync);
        ivClearData = findViewById(R.id.clear_data);
    }

    @Override
    public void configView() {
        tvLastSyncLabel.setText(LocalizeStringUtils.getString(mContext, R.string.txt_last_sync));
    }

    @Override
    public void setListener() {
        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(EVENT.SYNC, TRIGGER.BUTTON));

                toast(R.string.txt_updating_your_app);

                // The sync request carries the catalog's title and updated_at in this bundle.
                Bundle data = new Bundle();
                data.putString("title", catalog.title);
                data.putString("updated_at", catalog.updated_at);
                APIClient.syncCatalog(mContext, apiClientCallBack, APIClientCallBack.TAG.SYNC_CATALOG, catalogId, data);
            }
        });
        ivClearData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearData();
            }
        });
    }

    private void clearData() {
        // The "no" button has no listener. Only "yes" logs the event, clears the media and
        // refreshes the screen.
        showAlertDialog(R.string.msg_are_you_sure, R.string.msg_clear_data,
                R.string.txt_no, R.string.txt_yes,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(EVENT.CLEAR, TRIGGER.BUTTON));

                        FileUtils.clearMediaFiles(mContext, catalogId);
                        // updateUI recomputes the disk-space label, so it shows the size left
                        // after clearing.
                        updateUI();
                    }
                });
    }

    @Override
    public void updateUI() {
        tvTitle.setText(catalog.title);
        tvLastSync.setText(TimeUtils.getMillisAsText(catalog.last_synced_at, TimeUtils.Pattern.DEFAULT));
        tvDiskSpace.setText(FileUtils.getSizeInFormat(mContext, catalogId));
    }

    @Override
    public void onApiClientSuccess(String status, APIClientCallBack.TAG tag) {
        if (tag == APIClientCallBack.TAG.SYNC_CATALOG) {
            // Only a "ready" status for a catalog sync triggers a restart; other statuses and tags
            // are ignored.
            if ("ready".equals(status)) {
                if (isActivityVisible()) {
                    restartActivity();
                }
            }
        }
    }
}
