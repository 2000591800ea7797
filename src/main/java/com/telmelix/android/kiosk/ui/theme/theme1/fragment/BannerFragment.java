/*
 * Shows a zoomable banner carousel for a single category or product, chosen by id through the
 * arguments. loadFromStorage collects images from a chain of fallbacks into the shared banners
 * list and hands them to a BannerLayoutHelper that it creates once. Later calls to findView,
 * updateUI and the lifecycle methods all delegate to that helper, so loadFromStorage must run
 * before findView.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.fragment;

import android.content.Context;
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

    private int entityId;
    private boolean isCategory;
    private BannerLayoutHelper bannerLHContent;

    private ExpandableGridModel model;
    protected ArrayList<DBImageModel> banners = new ArrayList<>();
    private boolean isFromAsset;

    /**
     * Packs the catalog id, entity id and type flag. A missing type flag is read later as a
     * category.
     */
    public static BannerFragment newInstance(int catalogId, int id, boolean isCategory) {

        Bundle args = new Bundle();

        args.putInt("catalog_id", catalogId);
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
        return R.layout.theme1_layout_banner;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        entityId = bundle.getInt(ID);
        isCategory = bundle.getBoolean(IS_CATEGORY, true);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        Context context = mContext;

        // The list is reused and already given to the helper, so it is cleared in place, and
        // isFromAsset is reset each time this method runs again.
        banners.clear();
        isFromAsset = false;
        // Category order is kiosk home banners, but only when this is the kiosk category, then the
        // category banners, then the category logo. Each later source is used only if the earlier
        // ones added nothing.
        if (isCategory) {
            DBCategoryModel category = DatabaseClient.getCategory(context, entityId);
            model = category;

            //Kiosk Home banner is added in category banners
            ArrayList<DBImageModel> catBanners = new ArrayList<>();
            if (category != null && getKioskCategoryId() == category.id) {
                ArrayList<DBAssetImage> homeBanners = DatabaseClient.getKioskHomeBannerImages(context, catalogId);
                if (homeBanners != null && !homeBanners.isEmpty()) {

                    for (DBAssetImage assetImage : homeBanners) {
                        if (assetImage == null) continue;
                        catBanners.add(assetImage.getImage());
                    }
                }
            }

            if (!catBanners.isEmpty()) {
                addIntoBanners(catBanners);
                // True only when home banners made it into the list. updateUI then passes the list
                // to the helper explicitly.
                isFromAsset = !banners.isEmpty();
            }

            if (banners.isEmpty()) {
                addIntoBanners(DatabaseClient.getCategoryBanners(context, entityId));
            }

            if (banners.isEmpty() && category != null && category.hasLogo()) {
                banners.add(category.logo());
            }

        } else {
            // For a product, banners and gallery images are both appended, and the product logo is
            // used only when neither returned any.
            DBProductModel product = DatabaseClient.getProduct(context, entityId);
            model = product;
            addIntoBanners(DatabaseClient.getProductBanners(context, entityId));
            addIntoBanners(DatabaseClient.getProductImages(context, entityId));

            if (banners.isEmpty() && product != null && product.hasLogo()) {
                banners.add(product.logo());
            }
        }

        // The catalog logo is the last resort for both branches. This line assumes the catalog is
        // already loaded.
        if (banners.isEmpty() && catalog.hasLogo()) {
            banners.add(catalog.logo());
        }

        // The helper is built once with zoom on, and with click and the extra logo off. Each later
        // load only pushes new values into it through setValues.
        if (bannerLHContent == null) {
            bannerLHContent = new BannerLayoutHelper(baseActivity, getChildFragmentManager(), catalog, model, banners,false);
            bannerLHContent.setAllowZoom(true);
            bannerLHContent.setAllowClick(false);
            bannerLHContent.setAddLogo(false);
        }

        bannerLHContent.setValues(baseActivity, catalog, model, banners, true);
    }

    /**
     * Skips null or empty results, so a missing database result never replaces images already
     * collected.
     */
    private void addIntoBanners(ArrayList<DBImageModel> banners) {
        if (banners == null || banners.isEmpty()) return;
        this.banners.addAll(banners);
    }

    @Override
    public boolean isValidFragment() {
        // A category or product id not found in the database makes the fragment invalid.
        return super.isValidFragment() && model != null;
    }

    @Override
    public void findView(View baseView) {
        super.findView(baseView);

        // bannerLHContent is used without a null check, so this depends on loadFromStorage having
        // created it.
        bannerLHContent.findView(baseView.findViewById(R.id.layout_content_banner));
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

        // Pausing the fragment stops the helper, and onResume restarts it.
        if (bannerLHContent != null) {
            bannerLHContent.onStop();
        }
    }

    @Override
    public void freeMemory() {
        super.freeMemory();

        // Stops the helper's timer and clears its model and images, which leaves the helper in
        // place for reuse.
        if (bannerLHContent != null) {
            bannerLHContent.stopDisconnectTimer();
            bannerLHContent.setValues(baseActivity, catalog, null, null,false);
        }
    }

    @Override
    public void setLogoTitle() {
        // Uses the same logo chain as loading, where the catalog logo is replaced by the entity's
        // own logo if present. Nothing is sent until the callback, catalog and model all exist.
        if (callback == null || catalog == null || model == null) return;

        DBImageModel logo = null;
        if (catalog.hasLogo()) logo = catalog.logo();
        String title = "";

        if (model instanceof DBCategoryModel) {
            DBCategoryModel category = (DBCategoryModel) model;
            if (category.hasLogo()) logo = category.logo();
            title = category.getTitle(catalog);

        } else if (model instanceof DBProductModel) {
            DBProductModel product = (DBProductModel) model;
            if (product.hasLogo()) logo = product.logo();
            title = product.title;

        }
        callback.setLogoTitle(logo, title, getThemeBGColor(), getThemeTextColor());
    }
}
