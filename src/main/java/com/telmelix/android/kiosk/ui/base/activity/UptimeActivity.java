/*
 * Shows the most recent kiosk uptime records for one catalog in a list, refreshing them whenever
 * the shared uptime tracker reports a change. The catalog id comes from the intent, the catalog
 * supplies the theme, and a missing catalog makes the activity invalid. The adapter is bound once
 * to the `listUI` list, and each refresh replaces that list's contents in place. A database query
 * runs on a background thread, and the list is updated and redrawn on the UI thread. While the
 * activity is resumed it is registered as the `UptimeUtils` callback, so `onUpdateUpTime` triggers
 * the same refresh.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.UptimeUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBKioskUptimeModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.UptimeAdapter;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class UptimeActivity extends BaseDebugActivity implements UptimeUtils.Callback {
    private static final String LOG_CLASS = "UpTimeActivity";
    private DBCatalogModel catalog;
    private int catalogId;

    /**
     * The adapter holds this exact list, so it must only be cleared and refilled, never
     * reassigned, or the view would keep showing the old object.
     */
    private ArrayList<DBKioskUptimeModel> listUI = new ArrayList<>();

    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.activity_uptime);
    }

    @Override
    public void readIntent() {
        // Defaults to 0 when the extra is absent; `isValidActivity` then depends on whether a
        // catalog is found for that id.
        catalogId = getIntent().getIntExtra("catalogId" ,0);
    }

    @Override
    public void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext ,catalogId);
    }

    @Override
    public boolean isValidActivity() {
        return catalog != null;
    }

    @Override
    public void configData() {
        mTheme = catalog.getTheme();
        mPageTitle = getString(R.string.debug_up_time);
    }

    @Override
    public void findView() {
        lv = findViewById(R.id.list_view);
    }

    @Override
    public void configView() {
        // This guard prevents a second `configView` call from replacing the adapter already bound
        // to `listUI`.
        if (lv.getAdapter() == null) {
            lv.setAdapter(new UptimeAdapter(mContext, listUI));
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void updateUI() {
        populateUpTime();
    }

    private void populateUpTime() {
        ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DBKioskUptimeModel> list = DatabaseClient.getKioskUptimeList(mContext ,catalogId ,false , "50");
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first means a null or empty query result leaves an empty list
                        // instead of stale rows.
                        listUI.clear();
                        if (list != null && !list.isEmpty()) {
                            listUI.addAll(list);
                        }
                        ListAdapter adapter1 = lv.getAdapter();
                        if (adapter1 != null && adapter1 instanceof UptimeAdapter) {
                            ((UptimeAdapter) adapter1).notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        // The callback is set before `super.onResume()` and cleared after `super.onPause()`, so
        // uptime updates reach this screen only while it is in the foreground.
        UptimeUtils.getInstance(mContext).setCallback(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UptimeUtils.getInstance(mContext).setCallback(null);
    }

    @Override
    public void onUpdateUpTime() {
        updateUI();
    }

}
