/*
 * Shows a swipeable banner strip for one category or product, with arguments choosing the item and
 * the image source. loadFromStorage runs during onCreate: it loads the item, works out the slide
 * transition and builds a banner helper bound to shownBanners. updateUI then gathers the images on
 * a background thread and hands a copy to that helper on the UI thread. Image lookup falls back
 * step by step, ending with the item's logo and then the catalog's logo. The lifecycle callbacks
 * resume and stop the helper.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.CategoryConfig;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.GallerySource;
import com.telmelix.android.kiosk.model.ui.ProductConfig;
import com.telmelix.android.kiosk.model.ui.ProductMode;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.helper.BannerLayoutHelper;
import com.telmelix.android.kiosk.ui.transformer.VPTransformerType;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BannerFragment extends ContentFragment {

    /**
     * Bundle keys for the item id, the category flag and the GallerySource id; newInstance writes
     * them and readArguments reads them back.
     */
    private static final String ID = "id";
    private static final String IS_CATEGORY = "is_category";
    private static final String SOURCE = "source";

    private boolean isCategory;
    /**
     * A category id when isCategory is true, a product id otherwise; every database lookup in this
     * class reads it that way.
     */
    private int id_2;
    private GallerySource source;
    private BannerLayoutHelper bannerLHContent;

    /**
     * The loaded category or product, or null when the database has no row for id_2; null makes
     * isValidFragment false, so onViewCreated skips configView and updateUI.
     */
    private ExpandableGridModel model;
    /**
     * Working list built by loadBannerData; it is written only while loadLock is held, and the
     * helper never gets this list itself.
     */
    protected ArrayList<DBImageModel> banners = new ArrayList<>();
    // List handed to the helper; it is changed on the UI thread only.
    private final ArrayList<DBImageModel> shownBanners = new ArrayList<>();
    /**
     * Makes each loadBannerData run and the copy taken after it one step, so overlapping updateUI
     * calls cannot interleave their clears and adds.
     */
    private final Object loadLock = new Object();
    /**
     * True only when the kiosk home banner assets actually filled banners; it picks which helper
     * updateUI overload is called.
     */
    private boolean isFromAsset;
    private VPTransformerType vpTransformerType;

    /**
     * Defaults to every image source (GallerySource.ALL), not sub-content, and an opaque
     * background.
     */
    public static BannerFragment newInstance(int catID, int id, boolean isCategory) {
        return newInstance(catID, id, isCategory, GallerySource.ALL, false);
    }

    public static BannerFragment newInstance(int catID, int id, boolean isCategory, GallerySource source, boolean subContent) {
        return newInstance(catID, id, isCategory, source, subContent, false);
    }

    /**
     * The arguments are read at once, so the fields are set before onCreate; BaseFragment.onCreate
     * reads the same bundle again and gets the same values.
     */
    public static BannerFragment newInstance(int catID, int id, boolean isCategory, GallerySource source, boolean subContent, boolean isTransparentBg) {
        Bundle args = new Bundle();
        args.putInt(CATALOG_ID, catID);
        args.putInt(ID, id);
        args.putBoolean(IS_CATEGORY, isCategory);
        args.putInt(SOURCE, source.id);
        args.putBoolean("sub_content", subContent);
        args.putBoolean("is_background_transparent", isTransparentBg);
        BannerFragment bannerProductFragment = new BannerFragment();
        bannerProductFragment.setArguments(args);
        bannerProductFragment.readArguments(args);
        return bannerProductFragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme5_layout_banner;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        id_2 = args.getInt(ID);
        // A bundle without the flag is treated as a category, and an unknown source id falls back
        // to ALL.
        isCategory = args.getBoolean(IS_CATEGORY, true);
        source = GallerySource.getById(args.getInt(SOURCE), GallerySource.ALL);
    }

    @Override
    public void init() {

    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        banners.clear();
        isFromAsset = false;
        // The catalog's transition is the default, and an item config overrides it only with a
        // value other than NONE; if the product config says NONE, the catalog's transition stays.
        vpTransformerType = catalogConfig == null ? VPTransformerType.NONE : catalogConfig.slide_transition;
        if (isCategory) {
            // model is assigned even when the lookup returns null, replacing any item from an
            // earlier load.
            DBCategoryModel category = DatabaseClient.getCategory(mContext, id_2);
            model = category;
            if (category != null) {
                CategoryConfig config = CategoryConfig.parse(category.config, SettingHelper.getKioskTheme(mContext));
                if (config != null) {
                    if (config.kiosk.slide_transition != VPTransformerType.NONE)
                        vpTransformerType = config.kiosk.slide_transition;
                }
            }
        } else {
            DBProductModel product = DatabaseClient.getProduct(mContext, id_2);
            model = product;
            if (product != null) {
                ProductConfig config = ProductConfig.parse(mContext, catalogConfig, product.config);
                if (config != null) {
                    if (config.kiosk.config.slide_transition != VPTransformerType.NONE)
                        vpTransformerType = config.kiosk.config.slide_transition;
                }
            }
        }
        // The helper is built once and reused, with zoom on and clicks and the added logo off;
        // later loads only rebind it through setValues.
        if (bannerLHContent == null) {
            // shownBanners is only cleared and refilled on the UI thread, from what loadBannerData
            // found.
            bannerLHContent = new BannerLayoutHelper(baseActivity, getChildFragmentManager(), catalog, model, shownBanners, false, false);
            bannerLHContent.setAllowZoom(true);
            bannerLHContent.setAllowClick(false);
            bannerLHContent.setAddLogo(false);
        }
        bannerLHContent.setValues(baseActivity, catalog, model, shownBanners, true);
    }

    /**
     * Fills banners from the first source that gives images. For a category that is the kiosk home
     * banner assets, then the category banners, then its logo. For a product it is the sources
     * picked by source, then its logo. The catalog logo is the last fallback.
     */
    private void loadBannerData() {
        banners.clear();
        isFromAsset = false;
        if (model instanceof DBCategoryModel) {
            DBCategoryModel category = (DBCategoryModel) model;
            ArrayList<DBImageModel> kioskHomeBannerImageModel = new ArrayList<>();

            // getKioskCategoryId asks the activity callback when there is one and otherwise uses
            // the catalog's root category id, so only that one category uses the asset banners.
            if (getKioskCategoryId() == category.getId()) {
                ArrayList<DBAssetImage> imageList = DatabaseClient.getKioskHomeBannerImages(mContext, catalogId);
                if (imageList != null && !imageList.isEmpty()) {
                    for (DBAssetImage dbAssetImage : imageList) {
                        if (dbAssetImage == null)
                            continue;
                        kioskHomeBannerImageModel.add(dbAssetImage.getImage());
                    }
                }
            }

            if (!kioskHomeBannerImageModel.isEmpty()) {
                addIntoBanners(kioskHomeBannerImageModel);
                // With no asset images, the category falls through to its own banners below.
                isFromAsset = !banners.isEmpty();
            }

            if (banners.isEmpty()) {
                addIntoBanners(DatabaseClient.getCategoryBanners(mContext, id_2));
            }
            if (banners.isEmpty() && category.hasLogo())
                banners.add(category.logo());
        } else if (model instanceof DBProductModel) {
            DBProductModel product = (DBProductModel) model;
            // ALL adds banners, then images, then media-file images; GALLERY is ALL without the
            // media files, and BANNER and IMAGE add at most one image each. A source with no case
            // here adds nothing and goes straight to the logo fallbacks.
            switch (source) {
                case ALL:
                    addIntoBanners(DatabaseClient.getProductBanners(mContext, id_2));
                    addIntoBanners(DatabaseClient.getProductImages(mContext, id_2));
                    addMediaFiles(product);
                    break;
                case BANNERS:
                    addIntoBanners(DatabaseClient.getProductBanners(mContext, id_2));
                    break;
                case BANNER:
                    addIntoBanners(DatabaseClient.getProductFirstBanner(mContext, id_2));
                    break;
                case IMAGES:
                    addIntoBanners(DatabaseClient.getProductImages(mContext, id_2));
                    break;
                case IMAGE:
                    addIntoBanners(DatabaseClient.getProductFirstImage(mContext, id_2));
                    break;
                case GALLERY:
                    addIntoBanners(DatabaseClient.getProductBanners(mContext, id_2));
                    addIntoBanners(DatabaseClient.getProductImages(mContext, id_2));
                    break;
                case MEDIA_FILE_IMAGES:
                    addMediaFiles(product);
                    break;
            }
            if (banners.isEmpty() && product.hasLogo())
                banners.add(product.logo());
        }
        // When this runs from updateUI called by onViewCreated, isValidFragment has already
        // required a non-null catalog.
        if (banners.isEmpty() && catalog.hasLogo())
            banners.add(catalog.logo());
    }

    /**
     * A null result from a single-image lookup, such as getProductFirstBanner, adds nothing.
     */
    private void addIntoBanners(DBImageModel image) {
        if (image != null)
            banners.add(image);
    }

    /**
     * Matches the product's catalog-file links against the file map by catalog_file_id, keeping in
     * link order only files that exist, are not empty and are images. Example: with three links,
     * where the second id is not in the map and the third file is not an image, only the first
     * file's image is added.
     */
    private void addMediaFiles(DBProductModel product) {
        ArrayList<DBImageModel> iMedia = new ArrayList<>();
        if (product != null) {
            int productId = product.id;
            ArrayList<DBProductCatalogFileModel> productFiles = DatabaseClient.getProductCatalogFiles(mContext, productId);
            if (productFiles != null && !productFiles.isEmpty()) {
                HashMap<Integer, DBCatalogFileModel> catalogFileMap = DatabaseClient.getCatalogFilesMapByProductId(mContext, catalog.id, productId);
                if (catalogFileMap != null && !catalogFileMap.isEmpty()) {
                    for (DBProductCatalogFileModel file : productFiles) {
                        if (file == null)
                            continue;
                        DBCatalogFileModel catalogFile = catalogFileMap.get(file.catalog_file_id);
                        if (catalogFile == null || catalogFile.isEmpty() || !catalogFile.isImage(mContext))
                            continue;
                        iMedia.add(catalogFile.getImage(mContext));
                    }
                }
            }
        }
        addIntoBanners(iMedia);
    }

    /**
     * Null or empty lists are ignored, so database results can be passed straight in.
     */
    private void addIntoBanners(ArrayList<DBImageModel> images) {
        if (images != null && !images.isEmpty()) {
            banners.addAll(images);
        }
    }

    @Override
    public boolean isValidFragment() {
        // Also needs a loaded category or product, so a missing item leaves the view unconfigured
        // and unfilled.
        return super.isValidFragment() && model != null;
    }

    @Override
    public void findView(View v) {
        super.findView(v);
        // bannerLHContent is not null here, because loadFromStorage builds it during onCreate,
        // before the view exists.
        bannerLHContent.findView(v.findViewById(R.id.layout_content_banner));
    }

    @Override
    public void configView() {
        super.configView();

        // Runs after BaseFragment.onViewCreated has painted the screen colour, so a transparent
        // background replaces that colour.
        if (isBackgroundTransparent)
            view.setBackgroundColor(Color.TRANSPARENT);

        // Only products get an overlay; categories show the banners alone.
        if (model instanceof DBProductModel)
            showOverlay((DBProductModel) model);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Data is loaded off the UI thread, one load at a time, and the helper is updated back on
        // the UI thread from a copy.
        ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                // The lock covers the load and both copies, so loaded and loadedFromAsset always
                // come from the same run.
                final ArrayList<DBImageModel> loaded;
                final boolean loadedFromAsset;
                synchronized (loadLock) {
                    loadBannerData();
                    loaded = new ArrayList<>(banners);
                    loadedFromAsset = isFromAsset;
                }
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // shownBanners is the list the helper already holds, so it is refilled in
                        // place. Asset banners are passed again along with the transition;
                        // otherwise only the transition is passed.
                        shownBanners.clear();
                        shownBanners.addAll(loaded);
                        if (loadedFromAsset) {
                            bannerLHContent.updateUI(shownBanners, vpTransformerType);
                        } else {
                            bannerLHContent.updateUI(vpTransformerType);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The null checks cover callbacks that come before loadFromStorage has built the helper.
        if (bannerLHContent != null)
            bannerLHContent.onUserInteraction();
    }

    @Override
    public void onResume() {
        // This resume and onFragmentResume both restart the helper, and both pause paths below
        // stop it.
        super.onResume();
        if (bannerLHContent != null)
            bannerLHContent.onResume();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (bannerLHContent != null)
            bannerLHContent.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerLHContent != null)
            bannerLHContent.onStop();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (bannerLHContent != null)
            bannerLHContent.onStop();
    }

    @Override
    public void freeMemory() {
        // Reached from BaseFragment.onDestroy; it stops the helper's disconnect timer and unbinds
        // its model and list.
        super.freeMemory();
        if (bannerLHContent != null) {
            bannerLHContent.stopDisconnectTimer();
            bannerLHContent.setValues(baseActivity, catalog, null, null, false);
        }
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        // The type comes from the model's class; with no model, the parent class decides.
        FloatingButtonPageType pageType = FloatingButtonPageType.UNKNOWN;
        if (model instanceof DBCategoryModel)
            pageType = FloatingButtonPageType.CATEGORY;
        else if (model instanceof DBProductModel)
            pageType = FloatingButtonPageType.PRODUCT;

        if (pageType == FloatingButtonPageType.UNKNOWN)
            pageType = super.getFloatingButtonPageType();

        return pageType;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        // Products are tagged with the banners mode, categories with an empty mode, and both with
        // id_2.
        return new TagItemWrapper(isCategory ? UITagItemModel.TagItemType.CATEGORY : UITagItemModel.TagItemType.PRODUCT, id_2, isCategory ? "" : ProductMode.BANNERS.mode);
    }
}
