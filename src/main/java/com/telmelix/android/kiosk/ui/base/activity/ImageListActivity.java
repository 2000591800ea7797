/*
 * Debug menu listing five image groups of one catalog: catalog, categories, products, maps and
 * asset images. The catalog id comes from the launching intent and the catalog record supplies the
 * theme. Tapping a row opens ImageStatsActivity with the same catalog id and the stats type
 * constant for that row.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.ui.UISettingModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.SettingAdapter;

import java.util.ArrayList;

public class ImageListActivity extends BaseDebugActivity {
    private static final String LOG_CLASS = "ImageListActivity";

    /**
     * Stays 0 when the launching intent has no "catalogId" extra.
     */
    private int catalogId;
    private ListView lv;
    private SettingAdapter adapter;

    private DBCatalogModel catalog;

    private ArrayList<UISettingModel> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.activity_image_list);
    }

    @Override
    public void readIntent() {
        catalogId = getIntent().getIntExtra("catalogId", 0);
    }

    @Override
    public void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
    }

    @Override
    public boolean isValidActivity() {
        // configData dereferences catalog, so this reports whether the lookup found a record.
        return catalog != null;
    }

    @Override
    public void configData() {
        mTheme = catalog.getTheme();
        mPageTitle = getResources().getString(R.string.debug_images);
    }

    @Override
    public void findView() {
        lv = findViewById(R.id.list_view);
    }

    @Override
    public void configView() {
        // The adapter is built once over the shared list; later updates change that list in place
        // and notify the adapter.
        if (adapter == null) {
            adapter = new SettingAdapter(mContext, list);
            lv.setAdapter(adapter);
        }
    }

    @Override
    public void setListener() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object objectAtPosition = lv.getItemAtPosition(position);
                if (objectAtPosition != null || objectAtPosition instanceof UISettingModel) {
                    UISettingModel model = (UISettingModel) objectAtPosition;

                    // Each row tag maps to one STATS_TYPE constant; any other tag does nothing.
                    switch (model.tag) {
                        case CATALOG:
                            launchActivity(ImageStatsActivity.class, STATS_TYPE_CATALOG);
                            break;

                        case CATEGORIES:
                            launchActivity(ImageStatsActivity.class, STATS_TYPE_CATEGORIES);
                            break;

                        case PRODUCTS:
                            launchActivity(ImageStatsActivity.class, STATS_TYPE_PRODUCTS);
                            break;

                        case MAPS:
                            launchActivity(ImageStatsActivity.class, STATS_TYPE_MAPS);
                            break;

                        case ASSET_IMAGES:
                            launchActivity(ImageStatsActivity.class, STATS_TYPE_ASSET_IMAGES);
                            break;
                    }
                }
            }
        });
    }

    /**
     * The extra keys "catalogId" and "stats_type" must match what ImageStatsActivity.readIntent
     * reads.
     */
    private void launchActivity(Class activity, int statsType) {
        Intent intent = new Intent(getApplicationContext(), activity);
        intent.putExtra("catalogId", catalogId);
        intent.putExtra("stats_type", statsType);
        startActivity(intent);
    }

    @Override
    public void updateUI() {
        populateData();
    }

    private void populateData() {
        // Cleared first so repeated updateUI calls do not duplicate rows; the add order below is
        // the display order.
        list.clear();
        list.add(new UISettingModel(R.string.debug_setting_name_catalog, UISettingModel.TAG.CATALOG));
        list.add(new UISettingModel(R.string.debug_setting_name_categories, UISettingModel.TAG.CATEGORIES));
        list.add(new UISettingModel(R.string.debug_setting_name_products, UISettingModel.TAG.PRODUCTS));
        list.add(new UISettingModel(R.string.debug_setting_name_maps, UISettingModel.TAG.MAPS));
        list.add(new UISettingModel(R.string.debug_asset_images, UISettingModel.TAG.ASSET_IMAGES));
        adapter.notifyDataSetChanged();
    }

    /**
     * ImageStatsActivity reads these values to choose which records to load and how to title the
     * page; a missing extra falls back to STATS_TYPE_CATALOG.
     */
    public static final int STATS_TYPE_CATALOG = 1;
    public static final int STATS_TYPE_CATEGORIES = 2;
    public static final int STATS_TYPE_PRODUCTS = 3;
    public static final int STATS_TYPE_MAPS = 4;
    public static final int STATS_TYPE_ASSET_IMAGES = 5;
}
