/*
 * Debug settings screen that lists fixed debug entries and shows a build and sync summary as a
 * list footer. It loads the kiosk catalog from storage, and the catalog's presence decides whether
 * the screen is valid. configData reads the app version, and configView then builds the footer
 * text from it. updateUI attaches the footer and fills the list, and a tap on an entry opens the
 * matching debug screen for the same catalog. Back always returns RESULT_OK.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.ui.UISettingModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.SettingAdapter;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;

import java.util.ArrayList;

public class SettingsActivity extends BaseDebugActivity {
    static final private String LOG_CLASS = "SettingsActivity";

    private ListView lvSettingItems;
    private TextView tvVersion;
    private DBCatalogModel catalog;
    /**
     * Defaults that remain when the package info cannot be read.
     */
    private String versionName = "unknown";
    private int versionCode = -1;
    private ArrayList<UISettingModel> settingItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.activity_settings);
    }

    @Override
    public void readIntent() {

    }

    @Override
    public void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext, SettingHelper.getKioskCatalogId(mContext));
    }

    @Override
    public boolean isValidActivity() {
        return catalog != null;
    }

    @Override
    public void updateUI() {
        populateSettingsFooter();
        // The footer is attached before the adapter is set, which older ListView versions require.
        populateSettings();
    }

    @Override
    public void configData() {
        mTheme = catalog.getTheme();
        mPageTitle = LocalizeStringUtils.getString(mContext, R.string.txt_settings);

        try {
            // Any failure here is ignored, so the footer then shows "unknown (-1)".
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (Exception ignore) {
        }
    }

    @Override
    public void findView() {
        lvSettingItems = findViewById(R.id.setting_items);
    }

    @Override
    public void configView() {
        // The footer text is built only once, so later calls keep the first values for version,
        // kiosk code and last sync time.
        if (tvVersion == null) {
            String _version = LocalizeStringUtils.getString(mContext, R.string.txt_version);
            String _build = LocalizeStringUtils.getString(mContext, R.string.txt_build);
            String _git_commit = getResources().getString(R.string.git_commit);
            String _build_date = getResources().getString(R.string.build_date);
            String _kiosk_code = LocalizeStringUtils.getString(mContext, R.string.txt_kiosk_code);
            String _synced_at = LocalizeStringUtils.getString(mContext, R.string.txt_last_sync);
            // The result reads "code (id)", then a blank line and "version: name (code)", then an
            // optional "build: commit (date)" and finally the last sync time; each part is
            // separated by a blank line.
            String buildSpecs = _kiosk_code + ": " + SettingHelper.getKioskCode(mContext);
            buildSpecs += " (" + SettingHelper.getKioskId(mContext) + ")";
            buildSpecs += "\n\n";
            buildSpecs += _version + ": " + versionName + " (" + versionCode + ")";
            // The build line is added only when the git commit resource is not empty, and the date
            // only when both are present.
            if (!StringUtils.isEmptyString(_git_commit)) {
                buildSpecs += "\n\n";
                buildSpecs += _build + ": " + _git_commit;
                if (!StringUtils.isEmptyString(_build_date)) {
                    buildSpecs += " (" + _build_date + ")";
                }
            }

            buildSpecs += "\n\n" + _synced_at + " : " + TimeUtils.getMillisAsText(catalog.last_synced_at, TimeUtils.Pattern.DEFAULT);
            tvVersion = new TextView(this);
            tvVersion.setText(buildSpecs);
            tvVersion.setGravity(Gravity.CENTER);
            tvVersion.setPadding(40, 40, 40, 40);
        }
    }

    @Override
    public void setListener() {
        // The empty listener makes the footer clickable without any action.
        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        lvSettingItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = lvSettingItems.getItemAtPosition(position);
                if (object != null || object instanceof UISettingModel) {
                    UISettingModel model = (UISettingModel) object;
                    // Each tag opens its own screen, and a tag not listed here does nothing.
                    switch (model.tag) {
                        case MAP_DEBUG:
                            launchActivity(MapDebugActivity.class);
                            break;
                        case APP_AUTO_LAUNCH:
                            launchActivity(AppAutoLaunchDebugActivity.class);
                            break;
                        case IMAGES:
                            launchActivity(ImageListActivity.class);
                            break;
                        case VIDEOS:
                            launchActivity(VideoListActivity.class);
                            break;
                        case MANAGE_CATALOG:
                            launchActivity(CatalogSettingsActivity.class);
                            break;
                    }
                }
            }
        });
    }

    private void populateSettings() {
        // Clearing first keeps repeated updateUI calls from duplicating the five entries.
        settingItems.clear();
        settingItems.add(new UISettingModel(R.string.debug_images, UISettingModel.TAG.IMAGES));
        settingItems.add(new UISettingModel(R.string.txt_videos, UISettingModel.TAG.VIDEOS));
        settingItems.add(new UISettingModel(R.string.debug_map_debug, UISettingModel.TAG.MAP_DEBUG));
        settingItems.add(new UISettingModel(R.string.debug_app_auto_launch_debug, UISettingModel.TAG.APP_AUTO_LAUNCH));
        settingItems.add(new UISettingModel(R.string.debug_manage_catalogs, UISettingModel.TAG.MANAGE_CATALOG));

        SettingAdapter adapter = new SettingAdapter(this, settingItems);
        lvSettingItems.setAdapter(adapter);
    }

    private void populateSettingsFooter() {
        // Removing before adding keeps a single footer when updateUI runs more than once.
        lvSettingItems.removeFooterView(tvVersion);
        lvSettingItems.addFooterView(tvVersion);
    }

    private void launchActivity(Class aClass) {
        Intent intent = new Intent(getApplicationContext(), aClass);
        // Every launched debug screen receives the stored kiosk catalog id as "catalogId".
        intent.putExtra("catalogId", SettingHelper.getKioskCatalogId(mContext));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
