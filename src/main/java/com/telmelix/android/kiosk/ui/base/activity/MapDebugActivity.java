/*
 * Debug screen for the map of one catalog, with three switches: the master map-debug switch,
 * showing point IDs and showing track IDs. The catalog is looked up by the id passed in the
 * intent, and its theme styles the page. configView reads all three settings from SettingHelper
 * and paints the title rows. Each switch listener writes its setting back and then calls
 * configView again, so the other rows stay in step with the master switch.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class MapDebugActivity extends BaseDebugActivity {
    private static final String LOG_CLASS = "MapDebugActivity";

    /**
     * Taken from the "catalogId" extra; it is 0 when the extra is absent, and that value is passed
     * straight to the database lookup.
     */
    private int catalogId;
    private DBCatalogModel catalog;

    private TextView tvDebugMapTitle;
    private TextView tvDebugMapShowPointIdTitle;
    private TextView tvDebugMapShowTrackIdTitle;

    private SwitchCompat scDebugMapToggle;
    private SwitchCompat scDebugMapShowPointIdToggle;
    private SwitchCompat scDebugMapShowTrackIdToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActivity(LOG_CLASS, R.layout.layout_map_debug);
    }

    /* Initialisation */
    @Override
    public void readIntent() {
        catalogId = getIntent().getIntExtra("catalogId", 0);
    }

    @Override
    public void loadFromStorage() {
        // Stays null when no catalog matches; isValidActivity reports that case.
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
    }

    @Override
    public boolean isValidActivity() {
        return catalog != null;
    }

    @Override
    public void configData() {
        // catalog is dereferenced without a check, so this must only run once loadFromStorage has
        // found a catalog.
        mTheme = catalog.getTheme();
        mPageTitle = getResources().getString(R.string.debug_map_debug);
    }

    @Override
    public void findView() {
        // Each row layout holds a child with id title and a child with id toggle_btn, so each
        // lookup is scoped to its own row.
        LinearLayout ll = findViewById(R.id.debug_map);
        tvDebugMapTitle = ll.findViewById(R.id.title);
        scDebugMapToggle = ll.findViewById(R.id.toggle_btn);

        ll = findViewById(R.id.debug_map_show_point_id);
        tvDebugMapShowPointIdTitle = ll.findViewById(R.id.title);
        scDebugMapShowPointIdToggle = ll.findViewById(R.id.toggle_btn);

        ll = findViewById(R.id.debug_map_show_track_id);
        tvDebugMapShowTrackIdTitle = ll.findViewById(R.id.title);
        scDebugMapShowTrackIdToggle = ll.findViewById(R.id.toggle_btn);
    }

    @Override
    public void configView() {
        boolean isDebug = SettingHelper.isDebugMap(mContext);
        boolean isPointIDShown = SettingHelper.getBoolean(mContext, "debug_map_show_point_id", false);
        // The track flag uses the key "debug_map_track_id". The listener below writes the same
        // key, and the two must stay equal.
        boolean isTrackIDShown = SettingHelper.getBoolean(mContext, "debug_map_track_id", false);

        setProperty(tvDebugMapTitle, scDebugMapToggle, getResources().getString(R.string.debug), isDebug);
        // A sub-switch shows as checked only while the master switch is on. With master off and
        // the point-ID setting true, the switch shows unchecked but the stored true is kept.
        setProperty(tvDebugMapShowPointIdTitle, scDebugMapShowPointIdToggle, getResources().getString(R.string.debug_show_point_id), isDebug && isPointIDShown);
        setProperty(tvDebugMapShowTrackIdTitle, scDebugMapShowTrackIdToggle, getResources().getString(R.string.debug_show_track_id), isDebug && isTrackIDShown);
    }

    private void setProperty(TextView tvDebugMapTitle, SwitchCompat scDebugMapToggle, String title, boolean isToggleSelected) {
        tvDebugMapTitle.setText(title);
        // The label colour follows the screen colour, white on a dark screen and black otherwise,
        // so the text stays readable under the catalog theme.
        tvDebugMapTitle.setTextColor(ViewUtils.isDarkTheme(getScreenColor()) ? Color.WHITE : Color.BLACK);
        scDebugMapToggle.setChecked(isToggleSelected);
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void setListener() {
        scDebugMapToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the switch on stores the current time in millis, and turning it off
                // stores 0. configView then re-reads isDebugMap to redraw the master switch and
                // its dependent rows.
                SettingHelper.setDebugMapTime(mContext, scDebugMapToggle.isChecked() ? System.currentTimeMillis() : 0);
                configView();
            }
        });

        scDebugMapShowPointIdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored flag changes here. The configView call that follows still shows
                // this switch unchecked if the master switch is off.
                SettingHelper.putBoolean(mContext, "debug_map_show_point_id", scDebugMapShowPointIdToggle.isChecked());
                configView();
            }
        });

        scDebugMapShowTrackIdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingHelper.putBoolean(mContext, "debug_map_track_id", scDebugMapShowTrackIdToggle.isChecked());
                configView();
            }
        });
    }
}
