/*
 * Loads one category or product from the database and shows its images as a zoomable,
 * non-clickable banner run by a BannerLayoutHelper. The arguments pick the item and whether it is
 * a category. loadFromStorage, called from BaseFragment.onCreate, rebuilds the banners list in
 * priority order and creates or refreshes the helper. findView then attaches the helper to the
 * layout and updateUI draws it. Lifecycle and interaction events are passed on to the helper, and
 * freeMemory stops its timer and clears its item and images.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

import android.os.Bundle;
import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.helper.BannerLayoutHelper;

import java.util.ArrayList;

public class BannerFragment extends ContentFragment {
    private static final String ID = "id";
    private static final String IS_CATEGORY = "is_category";

    private int itemId;
    private boolean isCategory;
    private BannerLayoutHelper bannerLHContent;
    private ExpandableGridModel model;
    /**
     * Cleared and refilled on every loadFromStorage call and then handed to the helper.
     */
    protected ArrayList<DBImageModel> banners = new ArrayList<>();
    /**
     * True only when the banners come from the kiosk home banner images; updateUI then passes the
     * list to the helper explicitly.
     */
    private boolean isFromAsset;

    /**
     * The full-screen flag is read back by ContentFragment.readArguments and the catalog id by
     * BaseFragment.readArguments.
     */
    public static BannerFragment newInstance(int catalogId, int id, boolean isCategory, boolean isFullScreen) {
        Bundle bundle = new Bundle();
        bundle.putInt(CATALOG_ID, catalogId);
        bundle.putInt(ID, id);
        bundle.putBoolean(IS_CATEGORY, isCategory);
        bundle.putBoolean(IS_FULL_SCREEN, isFullScreen);
        BannerFragment fragment = new BannerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme2_banner;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        itemId = bundle.getInt(ID);
        // A bundle without the flag defaults to a category lookup.
        isCategory = bundle.getBoolean(IS_CATEGORY, true);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        // Clearing first stops a repeated load from appending to the previous images.
        banners.clear();
        isFromAsset = false;

        // A category tries sources in order: the kiosk home banner images (only when this is the
        // kiosk's home category), then its own banners, then its logo. A home category with no
        // home images therefore falls through to its category banners.
        if(isCategory) {
            DBCategoryModel category = DatabaseClient.getCategory(mContext, itemId);
            model = category;
            ArrayList<DBImageModel> defaultBanners = new ArrayList<>();

            // The kiosk's home category shows the kiosk home banner images first
            if(category != null && getKioskCategoryId() == category.id) {
                ArrayList<DBAssetImage> images = DatabaseClient.getKioskHomeBannerImages(mContext, catalogId);
                if (images != null && !images.isEmpty()) {
                    for (DBAssetImage dbAssetImage : images) {
                        // Null entries in the stored list are skipped rather than added.
                        if (dbAssetImage == null) {
                            continue;
                        }
                        defaultBanners.add(dbAssetImage.getImage());
                    }
                }
            }

            if(!defaultBanners.isEmpty()) {
                addIntoBanners(defaultBanners);
                // Set only when the home images actually reached the list, so the later fallbacks
                // are skipped.
                isFromAsset = !banners.isEmpty();
            }

            if (banners.isEmpty()) {
                addIntoBanners(DatabaseClient.getCategoryBanners(mContext, itemId));
            }

            if(banners.isEmpty() && category != null && category.hasLogo()) {
                banners.add(category.logo());
            }
        }else {

            DBProductModel product = DatabaseClient.getProduct(mContext, itemId);
            model = product;

            // A product gets its banners and then its images appended together, and the logo is
            // used only when both are empty.
            addIntoBanners(DatabaseClient.getProductBanners(mContext, itemId));
            addIntoBanners(DatabaseClient.getProductImages(mContext, itemId));

            if(banners.isEmpty() && product != null && product.hasLogo()) {
                banners.add(product.logo());
            }
        }

        // The catalog logo is the last resort for either kind of item. catalog is loaded by
        // BaseFragment.loadFromStorage.
        if(banners.isEmpty() && catalog != null && catalog.hasLogo()) {
            banners.add(catalog.logo());
        }

        // The helper is built once and reused across reloads, and setValues then gives it the
        // current catalog, model and list.
        if(bannerLHContent == null) {
            bannerLHContent = new BannerLayoutHelper(baseActivity, getChildFragmentManager(), catalog, model, banners, false);
            bannerLHContent.setAllowZoom(true);
            bannerLHContent.setAllowClick(false);
            bannerLHContent.setAddLogo(false);
        }
        bannerLHContent.setValues(baseActivity, catalog, model, banners, true);
    }

    /**
     * Null or empty lists are ignored, so callers can pass database results directly.
     */
    private void addIntoBanners(ArrayList<DBImageModel> images) {
        if(images != null && !images.isEmpty()) {
            banners.addAll(images);
        }
    }

    @Override
    public boolean isValidFragment() {
        // Without the category or product, BaseFragment skips configView and updateUI for this
        // view.
        return super.isValidFragment() && model != null;
    }

    @Override
    public void findView(View view) {
        // Relies on the helper created in loadFromStorage.
        bannerLHContent.findView(view.findViewById(R.id.layout_content_banner));
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if(isFromAsset) {
            bannerLHContent.updateUI(banners);
        }else {
            bannerLHContent.updateUI();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if(bannerLHContent != null) {
            bannerLHContent.onUserInteraction();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(bannerLHContent != null) {
            bannerLHContent.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(bannerLHContent != null) {
            // Pausing the fragment stops the helper, and onResume restarts it.
            bannerLHContent.onStop();
        }
    }

    @Override
    public void freeMemory() {
        super.freeMemory();
        if(bannerLHContent != null) {
            // Called from BaseFragment.onDestroy: the timer is stopped and the helper's model and
            // banner list are set to null.
            bannerLHContent.stopDisconnectTimer();
            bannerLHContent.setValues(baseActivity, catalog, null, null, false);
        }
    }

    @Override
    public void init() {

    }
}
