/*
 * Shows image download statistics for one catalog section, chosen by the stats_type extra.
 * loadFromStorage fetches only the selected section's records and their banner lists. populateData
 * then builds two groups, logo and banner, or map logo and map layout for maps. Each group has a
 * total row followed by one row per image size. While the screen is visible, a background thread
 * polls: every loop calls onChange, which asks CatalogCache to recount each row's image states.
 * Its callbacks update the rows and refresh the expandable list on the UI thread.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.cache.CatalogCache;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.UIImageCacheModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.ImageExpandableListAdapter;
import com.telmelix.android.kiosk.ui.base.listener.ImageStateCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageStatsActivity extends BaseDebugActivity {
    private static final String LOG_CLASS = "ImageStatsActivity";
    private DBCatalogModel catalog;
    private int catalogId;
    private int statsType;

    private ExpandableListView elv;
    private ImageExpandableListAdapter adapter;

    /**
     * For each group, index 0 holds the total count and later rows hold one image size each, in
     * the priority order of VirtuboxImageSize.
     */
    private ArrayList<UIImageCacheModel> logoUICacheModels = new ArrayList<>();
    private ArrayList<DBImageModel> imagesLogo = new ArrayList<>();

    private ArrayList<UIImageCacheModel> bannerUICacheModels = new ArrayList<>();
    private ArrayList<DBImageModel> imagesBanner = new ArrayList<>();

    private ArrayList<DBProductModel> products = new ArrayList<>();
    /**
     * Banner lists keyed by product id; filled in loadFromStorage and flattened into imagesBanner
     * by populateData. mapCategoryBanner does the same for categories.
     */
    private HashMap<Integer , ArrayList<DBImageModel>> mapProductBanners = new HashMap<>();
    private ArrayList<DBCategoryModel> categories = new ArrayList<>();
    private HashMap<Integer , ArrayList<DBImageModel>> mapCategoryBanner = new HashMap<>();
    private ArrayList<DBMapModel> maps = new ArrayList<>();
    /**
     * Stays null unless the asset-image type is loaded; populateData checks for null.
     */
    private ArrayList<DBAssetImage> assetImages;

    /**
     * The adapter holds these two collections, so they are cleared and refilled in place, never
     * replaced.
     */
    private ArrayList<String> groups = new ArrayList<>();
    private Map<String , ArrayList<UIImageCacheModel>> dataMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.activity_image_stats);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling runs only between onResume and onPause.
        startThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopThread();
    }

    /**
     * volatile so the worker loop sees the flag written on the UI thread.
     */
    private volatile boolean isRunning;
    private Thread statsThread;
    /**
     * Starts at 0, so the first loop always sleeps 100 ms before the first refresh.
     */
    private long sleepTime;

    /**
     * A new thread is created only when no earlier one is still alive. stopThread just clears the flag, so
     * the loop ends after its current sleep and onChange.
     */
    private void startThread() {
        isRunning = true;
        // Example: after a pause and a quick resume during the old thread's sleep, the flag is
        // back to true before that loop checks it, so the same thread keeps running and no second
        // one starts.
        if (statsThread == null || !statsThread.isAlive()) {
            statsThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRunning) {
                        try {
                            // After the first loop, the poll uses 2000 ms while the download queue
                            // is empty and 100 ms while downloads are pending, so counts move
                            // quickly during downloads.
                            if (sleepTime > 0 && CatalogCache.isDownloadQueueEmpty()) {
                                sleepTime = 2000; // 2 seconds.
                            } else {
                                sleepTime = 100;
                            }
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        onChange();
                    }
                }
            });
            statsThread.start();
        }
    }


    private void stopThread() {
        isRunning = false;
    }

    @Override
    public void readIntent() {
        catalogId = getIntent().getIntExtra("catalogId", 0);
        statsType = getIntent().getIntExtra("stats_type", ImageListActivity.STATS_TYPE_CATALOG);
    }

    @Override
    public void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext, catalogId);

        // Only the selected type's records are loaded; the other lists stay empty, and assetImages
        // stays null.
        switch (statsType) {
            case ImageListActivity.STATS_TYPE_CATEGORIES: {
                categories = DatabaseClient.getAllCategories(mContext, catalogId);
                if (categories != null && !categories.isEmpty()) {
                    for (DBCategoryModel e : categories) {
                        // One banner query per category, keyed by category id for populateData.
                        ArrayList<DBImageModel> listImage = DatabaseClient.getCategoryBanners(mContext, e.id);
                        mapCategoryBanner.put(e.id, listImage);
                    }
                }
                break;
            }

            case ImageListActivity.STATS_TYPE_PRODUCTS: {
                products = DatabaseClient.getAllProducts(mContext, catalogId);
                if (products != null && !products.isEmpty()) {
                    for (DBProductModel e : products) {
                        ArrayList<DBImageModel> listImage = DatabaseClient.getProductBanners(mContext, e.id);
                        mapProductBanners.put(e.id, listImage);
                    }
                }
                break;
            }

            case ImageListActivity.STATS_TYPE_MAPS: {
                maps = DatabaseClient.getMaps(mContext, catalogId);
                break;
            }

            case ImageListActivity.STATS_TYPE_ASSET_IMAGES: {
                assetImages = DatabaseClient.getAssetImages(mContext, catalogId);
                break;
            }

            default: {
                mPageTitle = getResources().getString(R.string.debug_setting_name_catalog);
                break;
            }
        }


    }

    @Override
    public boolean isValidActivity() {
        return catalog != null;
    }

    @Override
    public void configData() {
        // Dereferences catalog; isValidActivity reports whether it was found.
        mTheme = catalog.getTheme();
        switch (statsType) {
            case ImageListActivity.STATS_TYPE_CATEGORIES: {
                mPageTitle = getResources().getString(R.string.debug_setting_name_categories);
                break;
            }

            case ImageListActivity.STATS_TYPE_PRODUCTS: {
                mPageTitle = getResources().getString(R.string.debug_setting_name_products);
                break;
            }

            case ImageListActivity.STATS_TYPE_MAPS: {
                mPageTitle = getResources().getString(R.string.debug_setting_name_maps);
                break;
            }

            case ImageListActivity.STATS_TYPE_ASSET_IMAGES: {
                mPageTitle = getResources().getString(R.string.debug_asset_images);
                break;
            }

            default: {
                mPageTitle = getResources().getString(R.string.debug_setting_name_catalog);
                break;
            }
        }

    }

    @Override
    public void findView() {
        elv = findViewById(R.id.expandable_list_view);
    }

    @Override
    public void configView() {
        // Built once over groups and dataMap, so later rebuilds only need notifyDataSetChanged.
        if (adapter == null) {
            adapter = new ImageExpandableListAdapter(mContext, groups, dataMap);
            elv.setAdapter(adapter);
        }
    }

    @Override
    public void setListener() {
        adapter.setOnChildClickListener(new ImageExpandableListAdapter.ChildClickListener() {
            @Override
            public void onClick(UIImageCacheModel model, int groupPosition, int childPosition) {
            }
        });

    }

    @Override
    public void updateUI() {
        populateData();
    }

    private void populateData() {
        // Everything is cleared so each updateUI rebuilds both groups from scratch without
        // duplicates.
        groups.clear();
        dataMap.clear();
        logoUICacheModels.clear();
        imagesLogo.clear();
        bannerUICacheModels.clear();
        imagesBanner.clear();

        // store logo and banner
        switch (statsType) {
            case ImageListActivity.STATS_TYPE_CATALOG: {
                // The catalog type yields at most one logo and one banner.
                if (catalog.hasLogo()) {
                    imagesLogo.add(catalog.logo());
                }
                if (catalog.hasBanner()) {
                    imagesBanner.add(catalog.banner());
                }
                break;
            }

            case ImageListActivity.STATS_TYPE_CATEGORIES: {
                if (categories != null && !categories.isEmpty()) {
                    for (DBCategoryModel e : categories) {
                        if (e.hasLogo()) {
                            imagesLogo.add(e.logo());
                        }

                        ArrayList<DBImageModel> listImageBanner = mapCategoryBanner.get(e.id);
                        if (listImageBanner != null && !listImageBanner.isEmpty()) {
                            imagesBanner.addAll(listImageBanner);
                        }
                    }
                }
                break;
            }

            case ImageListActivity.STATS_TYPE_PRODUCTS: {
                if (products != null && !products.isEmpty()) {
                    for (DBProductModel e : products) {
                        if (e.hasLogo()) {
                            imagesLogo.add(e.logo());
                        }

                        ArrayList<DBImageModel> listImageBanner = mapProductBanners.get(e.id);
                        if (listImageBanner != null && !listImageBanner.isEmpty()) {
                            imagesBanner.addAll(listImageBanner);
                        }
                    }
                }
                break;
            }

            case ImageListActivity.STATS_TYPE_MAPS: {
                if (maps != null && !maps.isEmpty()) {
                    for (DBMapModel e : maps) {
                        if (e.hasMapLogo()) {
                            imagesLogo.add(e.mapLogo());
                        }
                        if (e.hasMapLayout()) {
                            imagesBanner.add(e.mapLayout());
                        }
                    }
                }
                break;
            }

            case ImageListActivity.STATS_TYPE_ASSET_IMAGES: {
                if (assetImages != null && !assetImages.isEmpty()) {
                    for (DBAssetImage assetImage : assetImages) {
                        if (assetImage != null) {
                            // Asset images all count as logos, so the banner group shows a total
                            // of 0.
                            imagesLogo.add(assetImage.getImage());
                        }
                    }
                }
                break;
            }
        }

        // Total rows come first; for example, three category logos and five category banners give
        // totals of 3 and 5.
        logoUICacheModels.add(new UIImageCacheModel(R.string.debug_image_cache_total, imagesLogo.size()));
        bannerUICacheModels.add(new UIImageCacheModel(R.string.debug_image_cache_total, imagesBanner.size()));

        // store Sizes
        final String[] sizes = VirtuboxImageSize.getSizesInPriority();
        // sizeNames is indexed with the same i as sizes, so both arrays must have the same length.
        final int[] sizeNames = VirtuboxImageSize.getNameResIds();
        for (int i = 0, n = sizes.length; i < n; i++) {
            // Each size row keeps the whole image list of its group, so a refresh can check every
            // image at that size.
            final UIImageCacheModel logo = new UIImageCacheModel(mContext, sizeNames[i], sizes[i], imagesLogo);
            logoUICacheModels.add(logo);

            final UIImageCacheModel banner = new UIImageCacheModel(mContext, sizeNames[i], sizes[i], imagesBanner);
            bannerUICacheModels.add(banner);
        }

        // For maps the groups are relabelled because the lists hold map logos and map layouts.
        String logoTitle = getString(statsType == ImageListActivity.STATS_TYPE_MAPS ? R.string.debug_map_logo : R.string.debug_logo);
        String bannerTitle = getString(statsType == ImageListActivity.STATS_TYPE_MAPS ? R.string.debug_map_layout : R.string.debug_banner);
        groups.add(logoTitle);
        groups.add(bannerTitle);
        dataMap.put(logoTitle, logoUICacheModels);
        dataMap.put(bannerTitle, bannerUICacheModels);

        adapter.notifyDataSetChanged();
    }

    /**
     * Called on the polling thread on each loop; it asks for recounts and then posts one adapter
     * refresh to the UI thread.
     */
    public void onChange() {
        setRefreshCountListener(logoUICacheModels);
        setRefreshCountListener(bannerUICacheModels);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * For each row, CatalogCache recounts that row's images at the row's size. The callback stores
     * total, loaded and error counts and the size in MB in the row, then posts an adapter refresh
     * to the UI thread.
     */
    private void setRefreshCountListener(ArrayList<UIImageCacheModel> models) {
        if (models != null && !models.isEmpty()) {
            for (final UIImageCacheModel uiImageCacheModel : models) {
                CatalogCache.refreshImageState(mContext, uiImageCacheModel.images, uiImageCacheModel.size, new ImageStateCallback() {
                    @Override
                    public void refreshCount(int countImage, int loadedImage, int errorImage, long totalSizeInMB) {
                        uiImageCacheModel.refreshCount(countImage, loadedImage, errorImage, totalSizeInMB);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            }
        }
    }
}
