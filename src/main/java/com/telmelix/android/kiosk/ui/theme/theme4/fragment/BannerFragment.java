/*
 * Shows a zoomable banner carousel for one category or one product, chosen by the arguments that
 * newInstance stores. loadFromStorage builds the image list with fallbacks in turn: kiosk home
 * assets, then category banners, then the item logo, then the catalog logo. For products it uses
 * the product banners and product images before those logos. The list goes to a BannerLayoutHelper
 * that is created once and refreshed through setValues. Resume, pause and user-interaction events
 * are forwarded to the helper, and freeMemory stops its timer and drops its data.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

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

    /**
     * Rebuilt on every loadFromStorage; the same list instance is handed to the helper.
     */
    protected ArrayList<DBImageModel> banners = new ArrayList<>();
    private BannerLayoutHelper bannerLHContent;
    private boolean isCategory;
    private ExpandableGridModel model;
    /**
     * True only when the banners came from the kiosk home asset images; updateUI then passes the
     * list to the helper explicitly.
     */
    private boolean isFromAsset;
    private int itemId;
    private static final String ID = "id";
    private static final String IS_CATEGORY = "is_category";

    public static BannerFragment newInstance(int catalogId, int id, boolean isCategory) {
        Bundle args = new Bundle();
        args.putInt(CATALOG_ID, catalogId);
        args.putInt(ID, id);
        args.putBoolean(IS_CATEGORY, isCategory);

        BannerFragment fragment = new BannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void init() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme4_layout_banner;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        itemId = bundle.getInt(ID);
        // A bundle without the flag is treated as a category id.
        isCategory = bundle.getBoolean(IS_CATEGORY, true);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Cleared first because loadFromStorage can run again on the same fragment, and the list
        // instance is reused.
        banners.clear();
        isFromAsset = false;

        if (isCategory) {
            DBCategoryModel model = DatabaseClient.getCategory(mContext, itemId);
            this.model = model;
            ArrayList<DBImageModel> assetImagesList = new ArrayList<>();
            // Home asset images are used only when this category is the kiosk category, taken from
            // the host callback or from the catalog root.
            if (model != null && getKioskCategoryId() == model.id) {
                ArrayList<DBAssetImage> assetImages = DatabaseClient.getKioskHomeBannerImages(mContext, catalogId);
                if (assetImages != null && !assetImages.isEmpty()) {
                    for (DBAssetImage assetImage : assetImages) {
                        // Null rows are skipped.
                        if (assetImage == null) continue;
                        assetImagesList.add(assetImage.getImage());
                    }
                }
            }
            if (!assetImagesList.isEmpty()) {
                addIntoBanners(assetImagesList);
                // Example: three asset rows give three banners and set isFromAsset to true, so the
                // category banners below are skipped.
                isFromAsset = !banners.isEmpty();
            }
            if (banners.isEmpty()) {
                addIntoBanners(DatabaseClient.getCategoryBanners(mContext, itemId));
            }
            if (banners.isEmpty() && model != null && model.hasLogo()) {
                banners.add(model.logo());
            }
        } else {
            DBProductModel model = DatabaseClient.getProduct(mContext, itemId);
            this.model = model;
            // Product banners come first and product images follow; the logo is only a fallback
            // when both are empty.
            addIntoBanners(DatabaseClient.getProductBanners(mContext, itemId));
            addIntoBanners(DatabaseClient.getProductImages(mContext, itemId));
            if (banners.isEmpty() && model != null && model.hasLogo()) {
                banners.add(model.logo());
            }
        }

        // This is the last fallback for both branches, so the carousel has at least one image
        // whenever the catalog has a logo.
        if (banners.isEmpty() && catalog != null && catalog.hasLogo()) {
            banners.add(catalog.logo());
        }

        // The helper is built only once; later loads only push new values into it through
        // setValues.
        if (bannerLHContent == null) {
            bannerLHContent = new BannerLayoutHelper(baseActivity, getChildFragmentManager(), catalog, model, banners, false);
            bannerLHContent.setAllowZoom(true);
            bannerLHContent.setAllowClick(false);
            bannerLHContent.setAddLogo(false);
        }
        bannerLHContent.setValues(baseActivity, catalog, model, banners, true);
    }

    private void addIntoBanners(ArrayList<DBImageModel> images) {
        if (images != null && !images.isEmpty()) {
            banners.addAll(images);
        }
    }

    @Override
    public boolean isValidFragment() {
        // With no category or product loaded, the base lifecycle skips configView and updateUI.
        return super.isValidFragment() && model != null;
    }

    @Override
    public void findView(View view) {
        // Relies on the helper built in loadFromStorage, which onCreate runs before the view is
        // created.
        bannerLHContent.findView(view.findViewById(R.id.layout_content_banner));
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (isFromAsset) {
            bannerLHContent.updateUI(banners);
        } else {
            bannerLHContent.updateUI();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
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
    public void onPause() {
        super.onPause();
        if (bannerLHContent != null) {
            // Pausing stops the helper's playback; onResume restarts it.
            bannerLHContent.onStop();
        }
    }

    @Override
    public void freeMemory() {
        super.freeMemory();
        if (bannerLHContent != null) {
            bannerLHContent.stopDisconnectTimer();
            // Passing a null model and null banners drops the helper's references to this
            // fragment's data.
            bannerLHContent.setValues(baseActivity, catalog, null, null, false);
        }
    }
}
