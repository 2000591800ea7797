/*
 * Shows a swipeable set of images for one category or product through a BannerLayoutHelper.
 * newInstance writes the arguments into a bundle and reads them at once. loadFromStorage loads the
 * model, works out the slide transition and creates or refreshes the helper, which is bound to
 * shownBanners; findView depends on that helper, so loadFromStorage has to run first. updateUI
 * collects images on a background thread into banners under loadLock, takes a snapshot, and swaps
 * the snapshot into shownBanners on the UI thread before telling the helper to refresh. Resume,
 * pause, user-interaction and memory events are passed on to the helper.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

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
     * Bundle keys for the item id, the category flag and the gallery source id.
     */
    private static final String ID = "id";
    private static final String IS_CATEGORY = "is_category";
    private static final String SOURCE = "source";

    private int itemId;
    private boolean isCategory;
    /**
     * Chooses which product images are collected in loadBannerData; it has no effect for
     * categories.
     */
    private GallerySource source;
    private ExpandableGridModel model;
    private VPTransformerType vpTransformerType;

    // Content Layout //
    private BannerLayoutHelper bannerLHContent;

    /**
     * Working list that is filled only inside loadBannerData, which always runs under loadLock.
     */
    protected ArrayList<DBImageModel> banners = new ArrayList<>();
    // List handed to the helper; it is changed on the UI thread only.
    private final ArrayList<DBImageModel> shownBanners = new ArrayList<>();
    /**
     * Each updateUI call starts its own background load, and this lock keeps two loads from
     * writing banners and isFromAsset at the same time.
     */
    private final Object loadLock = new Object();
    /**
     * True when the images came from the kiosk home asset images; it decides which helper updateUI
     * overload runs.
     */
    private boolean isFromAsset;


    public static BannerFragment newInstance(int catalogId,
                                             int itemId,
                                             boolean isCategory) {
        // By default the source is GallerySource.ALL, the fragment is not sub-content, and the
        // background is not transparent.
        return newInstance(catalogId, itemId, isCategory, false);
    }

    public static BannerFragment newInstance(int catalogId,
                                             int itemId,
                                             boolean isCategory,
                                             boolean isSubContent) {
        return newInstance(catalogId, itemId, isCategory, GallerySource.ALL, isSubContent);
    }

    public static BannerFragment newInstance(int catalogId,
                                             int itemId,
                                             boolean isCategory,
                                             GallerySource source,
                                             boolean isSubContent) {
        return newInstance(catalogId, itemId, isCategory, source, isSubContent, false);
    }

    public static BannerFragment newInstance(int catalogId,
                                              int itemId,
                                              boolean isCategory,
                                              GallerySource source,
                                              boolean isSubContent,
                                              boolean isBackgroundTransparent) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(ID, itemId);
        bundle.putBoolean(IS_CATEGORY, isCategory);
        bundle.putInt(SOURCE, source.id);
        bundle.putBoolean("sub_content", isSubContent);
        bundle.putBoolean("is_background_transparent", isBackgroundTransparent);

        BannerFragment fragment = new BannerFragment();
        fragment.setArguments(bundle);
        // readArguments is called here so the fields are set at once, while setArguments keeps the
        // bundle for when the system recreates the fragment.
        fragment.readArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_layout_banner;
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        itemId = arguments.getInt(ID);
        // A missing flag means a category.
        isCategory = arguments.getBoolean(IS_CATEGORY, true);
        // An unknown source id falls back to ALL.
        source = GallerySource.getById(arguments.getInt(SOURCE), GallerySource.ALL);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // The catalog's transition is the default, and an item config replaces it only when the
        // config is not NONE, so NONE in the item config keeps the catalog's value.
        vpTransformerType = catalogConfig == null ? VPTransformerType.NONE : catalogConfig.slide_transition;

        if (isCategory) {
            DBCategoryModel category = DatabaseClient.getCategory(mContext, itemId);
            // model stays null when no row is found, which makes isValidFragment false.
            model = category;
            if (category != null) {
                CategoryConfig config = CategoryConfig.parse(category.config, SettingHelper.getKioskTheme(mContext));
                if (config != null) {
                    if (config.kiosk.slide_transition != VPTransformerType.NONE) {
                        vpTransformerType = config.kiosk.slide_transition;
                    }
                }
            }
        } else {
            DBProductModel product = DatabaseClient.getProduct(mContext, itemId);
            model = product;
            if (product != null) {
                ProductConfig config = ProductConfig.parse(mContext, catalogConfig, product.config);
                if (config != null) {
                    if (config.kiosk.config.slide_transition != VPTransformerType.NONE) {
                        vpTransformerType = config.kiosk.config.slide_transition;
                    }
                }
            }
        }

        // The helper is built only once; later loads reuse it and only rebind its values below.
        if (bannerLHContent == null) {
            bannerLHContent = new BannerLayoutHelper(baseActivity, getChildFragmentManager(), catalog, model, shownBanners, false, false);
            bannerLHContent.setAllowZoom(true);
            bannerLHContent.setSmoothScroll(true);
            bannerLHContent.setAllowClick(false);
            bannerLHContent.setAddLogo(false);
        }

        bannerLHContent.setValues(baseActivity, catalog, model, shownBanners, true);
    }

    /**
     * Runs on a background thread from updateUI, one load at a time. The list is cleared in place
     * and its content is copied into the helper's list on the UI thread.
     */
    private void loadBannerData() {
        // The list is cleared in place at the start of every load, so each load starts from an
        // empty list.
        banners.clear();
        isFromAsset = false;

        if (model instanceof DBCategoryModel) {
            DBCategoryModel category = (DBCategoryModel) model;
            ArrayList<DBImageModel> kioskHomeImages = new ArrayList<>();

            // Kiosk home asset images are considered only when this category is the kiosk's own
            // category.
            if (getKioskCategoryId() == category.getId()) {
                ArrayList<DBAssetImage> kioskHomeAssetImages = DatabaseClient.getKioskHomeBannerImages(mContext, catalogId);
                if (kioskHomeAssetImages != null) {
                    if (!kioskHomeAssetImages.isEmpty()) {
                        for (DBAssetImage assetImage : kioskHomeAssetImages) {
                            if (assetImage == null) continue;
                            kioskHomeImages.add(assetImage.getImage());
                        }
                    }
                }
            }

            if (!kioskHomeImages.isEmpty()) {
                addIntoBanners(kioskHomeImages);
                // Marks the list as coming from assets only when asset images were actually added.
                isFromAsset = !banners.isEmpty();
            }


            // Fallback order for a category: kiosk home assets, then category banners, then the
            // category logo, then the catalog logo. For example, a category with no assets and no
            // banners but with a logo shows that one logo.
            if (banners.isEmpty()) {
                // This local shadows the field; addIntoBanners still appends to the field.
                ArrayList<DBImageModel> banners = DatabaseClient.getCategoryBanners(mContext, itemId);
                addIntoBanners(banners);
            }

            if (banners.isEmpty() && category.hasLogo()) {
                banners.add(category.logo());
            }
        } else if (model instanceof DBProductModel) {
            DBProductModel product = (DBProductModel) model;

            // GALLERY appends banners and then images, and ALL appends banners, images and then
            // media file images, in that order.
            switch (source) {
                case BANNERS: {
                    ArrayList<DBImageModel> images = DatabaseClient.getProductBanners(mContext, itemId);
                    addIntoBanners(images);
                    break;
                }
                case IMAGES: {
                    ArrayList<DBImageModel> images = DatabaseClient.getProductImages(mContext, itemId);
                    addIntoBanners(images);
                    break;
                }
                case BANNER: {
                    // BANNER and IMAGE add at most one image, the first of its kind.
                    DBImageModel image = DatabaseClient.getProductFirstBanner(mContext, itemId);
                    addIntoBanners(image);
                    break;
                }

                case IMAGE: {
                    DBImageModel image = DatabaseClient.getProductFirstImage(mContext, itemId);
                    addIntoBanners(image);
                    break;
                }

                case GALLERY: {
                    ArrayList<DBImageModel> images = DatabaseClient.getProductBanners(mContext, itemId);
                    addIntoBanners(images);

                    images = DatabaseClient.getProductImages(mContext, itemId);
                    addIntoBanners(images);
                    break;
                }

                case MEDIA_FILE_IMAGES: {
                    addMediaFiles(product);
                    break;
                }

                case ALL: {
                    ArrayList<DBImageModel> images = DatabaseClient.getProductBanners(mContext, itemId);
                    addIntoBanners(images);

                    images = DatabaseClient.getProductImages(mContext, itemId);
                    addIntoBanners(images);

                    addMediaFiles(product);
                    break;
                }
            }

            // The product logo is used only when the chosen source found nothing.
            if (banners.isEmpty() && product.hasLogo()) {
                banners.add(product.logo());
            }
        }

        // The catalog logo is the last fallback for both model types; the list stays empty only
        // when the catalog has no logo either.
        if (banners.isEmpty() && catalog.hasLogo()) {
            banners.add(catalog.logo());
        }
    }

    /**
     * Matches the product's file links to the catalog files by catalog_file_id, in link order, and
     * keeps only non-empty files that are images. It adds nothing when the product is null or when
     * either lookup returns null or empty.
     */
    private void addMediaFiles(DBProductModel product) {
        ArrayList<DBImageModel> images = new ArrayList<>();

        if (product != null) {
            int productId = product.id;

            ArrayList<DBProductCatalogFileModel> productFiles = DatabaseClient.getProductCatalogFiles(mContext, productId);
            if (productFiles != null) {
                if (!productFiles.isEmpty()) {
                    HashMap<Integer, DBCatalogFileModel> catalogFilesMap = DatabaseClient.getCatalogFilesMapByProductId(mContext, catalog.id, productId);
                    if (catalogFilesMap != null) {
                        if (!catalogFilesMap.isEmpty()) {
                            for (DBProductCatalogFileModel productFile : productFiles) {
                                if (productFile == null) continue;
                                DBCatalogFileModel catalogFile = catalogFilesMap.get(productFile.catalog_file_id);
                                if (catalogFile == null || catalogFile.isEmpty() || !catalogFile.isImage(mContext)) {
                                    continue;
                                }
                                images.add(catalogFile.getImage(mContext));
                            }
                        }
                    }
                }
            }
        }

        addIntoBanners(images);
    }

    /**
     * Null images are skipped.
     */
    private void addIntoBanners(DBImageModel dbImageModel) {
        if (dbImageModel != null) {
            banners.add(dbImageModel);
        }
    }

    /**
     * Null or empty lists are skipped; nulls inside a list are still added.
     */
    private void addIntoBanners(ArrayList<DBImageModel> dbImageModels) {
        if (dbImageModels != null) {
            if (!dbImageModels.isEmpty()) {
                banners.addAll(dbImageModels);
            }
        }
    }

    @Override
    public void init() {

    }

    @Override
    public boolean isValidFragment() {
        return super.isValidFragment() && model != null;
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        // bannerLHContent is created in loadFromStorage, so findView must run after it.
        bannerLHContent.findView(view.findViewById(R.id.layout_content_banner));
    }

    @Override
    public void configView() {
        super.configView();

        if (isBackgroundTransparent) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        if (model instanceof DBProductModel) {
            // Only products get an overlay.
            showOverlay((DBProductModel) model);
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // The database queries run off the UI thread.
        ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<DBImageModel> loaded;
                final boolean loadedFromAsset;
                // The lock covers both loading and copying, so a second load cannot clear banners
                // while this one is taking its snapshot.
                synchronized (loadLock) {
                    loadBannerData();
                    loaded = new ArrayList<>(banners);
                    loadedFromAsset = isFromAsset;
                }

                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // shownBanners is changed only here, on the UI thread, from the snapshot.
                        shownBanners.clear();
                        shownBanners.addAll(loaded);
                        // Asset images are handed to the helper again along with the transition;
                        // in every other case only the transition is passed.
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
        // The helper exists only after loadFromStorage, hence the null checks in each lifecycle
        // forward.
        if (bannerLHContent != null) {
            bannerLHContent.onUserInteraction();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerLHContent != null) {
            bannerLHContent.onResume();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (bannerLHContent != null) {
            bannerLHContent.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerLHContent != null) {
            // Pausing stops the helper; onResume and onFragmentResume start it again.
            bannerLHContent.onStop();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (bannerLHContent != null) {
            bannerLHContent.onStop();
        }
    }

    @Override
    public void freeMemory() {
        super.freeMemory();
        if (bannerLHContent != null) {
            bannerLHContent.stopDisconnectTimer();
            // Stops the helper's timer and detaches the model and list from it; a later
            // loadFromStorage binds them again through setValues.
            bannerLHContent.setValues(baseActivity, catalog, null, null, false);
        }
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        // The page type follows the loaded model's type and falls back to the superclass for a
        // null model.
        if (model instanceof DBCategoryModel) return FloatingButtonPageType.CATEGORY;
        if (model instanceof DBProductModel) return FloatingButtonPageType.PRODUCT;
        return super.getFloatingButtonPageType();
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        // Products are tagged with the BANNERS product mode, and categories with an empty mode.
        return new TagItemWrapper(isCategory ? UITagItemModel.TagItemType.CATEGORY : UITagItemModel.TagItemType.PRODUCT, itemId, isCategory ? "" : ProductMode.BANNERS.mode);
    }
}
