/*
 * Debug screen with one switch that picks the delay stored under the "app_auto_launch_time"
 * setting: 30 minutes when on and 1 minute when off. The screen reads a catalog id from the intent
 * and loads that catalog for its theme. It is valid only when the catalog exists. The switch is
 * bound from the stored value, and each tap writes the new delay and redraws from storage.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class AppAutoLaunchDebugActivity extends BaseDebugActivity implements AppConstants {
    /**
     * Tag passed to setupActivity, alongside the layout id.
     */
    private static final String LOG_CLASS = "AppAutoLaunchDebugActivity";
    private DBCatalogModel catalog;
    private int catalogId;

    private TextView tvTitle;
    private SwitchCompat scToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActivity(LOG_CLASS, R.layout.layout_app_auto_launch_debug);
    }

    @Override
    public void readIntent() {
        // A missing "catalogId" extra gives 0, which is then looked up like any other id.
        this.catalogId = getIntent().getIntExtra("catalogId", 0);
    }

    @Override
    public void loadFromStorage() {
        this.catalog = DatabaseClient.getCatalog(mContext, catalogId);
    }

    @Override
    public boolean isValidActivity() {
        // A null catalog, such as one not found for the id, marks the activity as not valid.
        return catalog != null;
    }

    @Override
    public void configData() {
        // configData reads catalog without a null check, so it depends on the catalog found in
        // loadFromStorage.
        this.mTheme = this.catalog.getTheme();
        this.mPageTitle = getResources().getString(R.string.debug_app_auto_launch_debug);
    }

    @Override
    public void findView() {
        LinearLayout layoutAppAutoLaunch = (LinearLayout) findViewById(R.id.app_auto_launch);

        this.tvTitle = layoutAppAutoLaunch.findViewById(R.id.title);
        this.scToggle = layoutAppAutoLaunch.findViewById(R.id.toggle_btn);
    }

    @Override
    public void configView() {
        // The default is 60000 ms, which is 1 minute, so a never-written setting shows the switch
        // off.
        long autoLaunchAfterTime = SettingHelper.getLong(mContext, "app_auto_launch_time", 60000L);
        // Only an exact 1800000 ms, which is 30 minutes, counts as on. Any other stored value,
        // such as 300000, shows as off.
        boolean isOn = autoLaunchAfterTime == 1800000L;
        setProperty(tvTitle, scToggle, getResources().getString(R.string.debug_launch_after_time), isOn);
    }

    private void setProperty(TextView tvTitle, SwitchCompat scToggle, String title, boolean isOn) {
        tvTitle.setText(title);
        // The title text is white on a dark screen colour and black otherwise, so it stays
        // readable on either theme.
        tvTitle.setTextColor(ViewUtils.isDarkTheme(getScreenColor()) ? Color.WHITE : Color.BLACK);
        scToggle.setChecked(isOn);
    }

    @Override
    public void setListener() {
        scToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 30 minutes when switched on, otherwise 1 minute
                SettingHelper.putLong(mContext, "app_auto_launch_time",
                        scToggle.isChecked() ?
                                1800000L :
                                60000L);
                // Re-reads the setting just written, so the switch shows the stored state and not
                // only the tapped one.
                configView();
            }
        });
    }

    @Override
    public void updateUI() {

    }
}
