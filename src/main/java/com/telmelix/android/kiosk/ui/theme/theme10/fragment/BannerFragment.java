/*
 * Picks the images for a category or product banner and shows them in a BannerLayoutHelper over a
 * blurred background taken from the first image. loadFromStorage falls back through image sources
 * until one yields something. The lifecycle and user-interaction methods forward to the helper,
 * and freeMemory stops its timer and clears its values.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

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

public class BannerFragment extends BaseBackgroundImageFragment {
    private static final String ID = "id", IS_CATEGORY = "is_category";
    /**
     * Refilled on every load. The same list is handed to the helper, and its first entry becomes
     * the background.
     */
    protected ArrayList<DBImageModel> banners = new ArrayList<>();

    private BannerLayoutHelper bannerLHContent;

    private ExpandableGridModel model;
    private int id;
    private boolean isCategory;

    private DBImageModel backgroundImage;

    /**
     * True only when the images came from the kiosk home banner assets, in which case updateUI
     * passes them to the helper explicitly.
     */
    private boolean isFromAsset;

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
    public int getLayoutResId() {
        return R.layout.theme10_layout_banner;
    }

    @Override
    public void readArguments(Bundle arg) {
        super.readArguments(arg);

        id = arg.getInt(ID);
        // A missing flag defaults to a category.
        isCategory = arg.getBoolean(IS_CATEGORY, true);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        banners.clear();
        isFromAsset = false;

        if (isCategory) {
            DBCategoryModel category = DatabaseClient.getCategory(mContext, id);
            model = category;
            ArrayList<DBImageModel> kioskBanners = new ArrayList<>();
            // Kiosk home banners apply only when this category is the catalog's root category, as
            // returned by getKioskCategoryId.
            if (category != null && getKioskCategoryId() == category.id) {
                ArrayList<DBAssetImage> kioskHomeBannerImages = DatabaseClient.getKioskHomeBannerImages(mContext, catalogId);
                if (kioskHomeBannerImages != null && !kioskHomeBannerImages.isEmpty()) {
                    for (DBAssetImage assetImage : kioskHomeBannerImages) {
                        if (assetImage == null) {
                            continue;
                        }
                        kioskBanners.add(assetImage.getImage());
                    }
                }
            }
            if (!kioskBanners.isEmpty()) {
                addIntoBanners(kioskBanners);
                // banners was empty before this call and kioskBanners is not, so this evaluates to
                // true here.
                isFromAsset = !banners.isEmpty();
            }

            // The fallback order for a category is kiosk home banners, then the category's own
            // banners, then its logo.
            if (banners.isEmpty()) {
                addIntoBanners(DatabaseClient.getCategoryBanners(mContext, id));
            }

            if (banners.isEmpty() && category != null && category.hasLogo()) {
                banners.add(category.logo());
            }
        } else {
            DBProductModel product = DatabaseClient.getProduct(mContext, id);
            model = product;

            // For a product, banners and images are both appended, banners first. Its logo is used
            // only when both are empty.
            addIntoBanners(DatabaseClient.getProductBanners(mContext, id));
            addIntoBanners(DatabaseClient.getProductImages(mContext, id));

            if (banners.isEmpty() && product != null && product.hasLogo()) {
                banners.add(product.logo());
            }
        }

        // The last resort for either kind is the catalog logo. If even that is missing, the list
        // stays empty.
        if (banners.isEmpty() && catalog != null && catalog.hasLogo()) {
            banners.add(catalog.logo());
        }

        if (banners != null && !banners.isEmpty()) {
            // The first image doubles as the blurred background that getBackgroundImage returns to
            // configView.
            backgroundImage = banners.get(0);
        }

        // The helper is created once and refreshed through setValues on every load, so a reload
        // changes its data without replacing the helper.
        if (bannerLHContent == null) {
            bannerLHContent = new BannerLayoutHelper(baseActivity, getChildFragmentManager(), catalog, model, banners, false);
            bannerLHContent.setAllowZoom(true);
            bannerLHContent.setAllowClick(false);
            bannerLHContent.setAddLogo(false);
        }
        bannerLHContent.setValues(baseActivity, catalog, model, banners, true);
    }

    private void addIntoBanners(ArrayList<DBImageModel> banners) {
        if (banners != null && !banners.isEmpty()) {
            this.banners.addAll(banners);
        }
    }

    @Override
    public boolean isValidFragment() {
        // A missing category or product keeps the view from being bound.
        return super.isValidFragment() && model != null;
    }

    @Override
    public void findView(View v) {
        super.findView(v);

        bannerLHContent.findView(v.findViewById(R.id.layout_content_banner));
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
            // Pausing stops the helper, and onResume starts it again.
            bannerLHContent.onStop();
        }
    }

    @Override
    public void freeMemory() {
        super.freeMemory();

        if (bannerLHContent != null) {
            bannerLHContent.stopDisconnectTimer();
            // Clears the helper's model and images while keeping the activity and catalog.
            bannerLHContent.setValues(baseActivity, catalog, null, null, false);
        }
    }

    @Override
    protected DBImageModel getBackgroundImage() {
        return backgroundImage;
    }
}
