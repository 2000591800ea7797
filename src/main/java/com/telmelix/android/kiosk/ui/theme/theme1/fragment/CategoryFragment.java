/*
 * Shows one catalog category as a header above an expandable grid. The header holds banners, an
 * optional description and a videos section, and the grid's groups list the category's products
 * and subcategories. loadFromStorage reads the data from the local database, findView builds the
 * views, configView wires them, and updateUI fills the grid, banners and videos from that loaded
 * state. The adapter is made in init over the groups list and dataMap, which are only cleared and
 * refilled in place, so it sees each refill without being rebuilt. Taps on grid items reach the
 * host callback as product or category selections.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.util.HeadingUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBSpecificationModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.DataSetParser;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.ExpandableGridAdapter;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.ExpandableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryFragment extends BaseContentVideoBannerFragment {

    /**
     * Bundle key for the category id; newInstance writes it and readArguments reads it back.
     */
    protected static final String CATEGORY_ID = "category_id";

    protected int categoryId;

    private LinearLayout llHeader;
    private View header;

    // sections
    private LinearLayout llSectionDescription;
    private TextView tvHeadDescription;
    private TextView tvDescription;
    private View vShadowDescription;

    private ExpandableGridView egv;
    private ExpandableGridAdapter adapter;

    private SectionsOrderParser.SectionsOrder sectionsOrder;

    private DBProductModel product;
    private ArrayList<DBProductModel> products;
    private ArrayList<DBCategoryModel> categories;
    private DBCategoryModel category;

    /**
     * True when banners came from the kiosk home banner images rather than the category's own
     * banners; set in loadFromStorage and read by updateCategoryBanners.
     */
    private boolean isFromAsset;

    private ArrayList<DBImageModel> banners;

    private ArrayList<ExpandableGridModel> productsForUI = new ArrayList<>();
    private ArrayList<ExpandableGridModel> categoriesForUI = new ArrayList<>();
    private ArrayList<DataSetParser.DataSet> dataSets;
    private ArrayList<DBPackageModel> packagesForUI = new ArrayList<>();
    private ArrayList<DBSpecificationModel> specificationsForUI = new ArrayList<>();
    private ArrayList<DBVideoModel> videosForUI = new ArrayList<>();

    private String prevDataSets = "";
    private boolean updateDataSets = true;
    /**
     * Group headings in display order, shared by reference with the adapter; each heading text is
     * also the key into dataMap for that group's items.
     */
    private ArrayList<String> groups = new ArrayList<>();
    private Map<String, ArrayList<ExpandableGridModel>> dataMap = new HashMap<>();

    /**
     * Puts both ids in the argument bundle; the catalog id goes under a literal key rather than a
     * constant of this class.
     */
    public static CategoryFragment newInstance(int catalogId, int categoryId) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(CATEGORY_ID, categoryId);

        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_content;
    }

    @Override
    public void init() {
        super.init();
        // The adapter keeps groups and dataMap by reference, so later updates must change these
        // same collections rather than assign new ones.
        adapter = new ExpandableGridAdapter(mContext, catalog, groups, dataMap);
    }

    @Override
    public void readArguments(Bundle arg) {
        super.readArguments(arg);
        // Bundle.getInt returns 0 for a missing key, so a fragment built without newInstance looks
        // up category 0.
        categoryId = arg.getInt(CATEGORY_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        if (catalog != null) {
            // Without a catalog, sectionsOrder stays null: findView then adds neither header
            // section, and the grid falls back to products first, then categories.
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }

        products = DatabaseClient.getProducts(mContext, categoryId);
        categories = DatabaseClient.getCategories(mContext, categoryId);

        category = DatabaseClient.getCategory(mContext, categoryId);

        // Kiosk home banners are collected only when this category is the kiosk category, and null
        // entries in that image list are skipped.
        ArrayList<DBImageModel> newBanners = new ArrayList<>();
        if (category != null) {
            if (getKioskCategoryId() == category.id) {
                ArrayList<DBAssetImage> kioskHomeBannerImages = DatabaseClient.getKioskHomeBannerImages(mContext, catalogId);
                if (kioskHomeBannerImages != null && !kioskHomeBannerImages.isEmpty()) {
                    for (DBAssetImage assetImage : kioskHomeBannerImages) {
                        if (assetImage == null) {
                            continue;
                        }

                        newBanners.add(assetImage.getImage());
                    }
                }
            }
        }

        // Asset banners take precedence. If there are none, category banners are loaded instead.
        if (!newBanners.isEmpty()) {
            banners = newBanners;
            isFromAsset = true;
        }

        // Category banners are the fallback, used when there are no asset banners.
        if (newBanners.isEmpty()) {
            banners = DatabaseClient.getCategoryBanners(mContext, categoryId);
            isFromAsset = false;
        }

        videos = DatabaseClient.getVideosByCategoryId(mContext, categoryId);

        if (bannerLayoutHelper != null) {
            // Hands the chosen banners, from whichever source, to the banner helper along with the
            // category.
            bannerLayoutHelper.setValues(baseActivity, catalog, category, banners, true);
        }
    }

    @Override
    public boolean isValidFragment() {
        // configView and the heading helpers use category without null checks, so a category id
        // with no database row must make the fragment invalid.
        return super.isValidFragment() && category != null;
    }

    @Override
    public void findView(View view) {
        super.findView(view);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The header is inflated once and kept across findView calls. The description and videos
        // sections are re-inflated each time, replacing the previous ones.
        if (llHeader == null) {
            // Inflated without a parent because configView attaches it to the grid as a header
            // view.
            llHeader = (LinearLayout) inflater.inflate(R.layout.exp_header_category, null, false);
        } else {
            // The old description and videos sections are removed before new ones are inflated, so
            // a recreated view does not collect duplicate sections.
            llHeader.removeView(llSectionDescription);
            llHeader.removeView(llSectionVideos);
        }

        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.findView(llHeader.findViewById(R.id.banner_layout));
        }

        // description
        View view2 = inflater.inflate(R.layout.activity_product_description, llHeader, false);
        // Inflated against llHeader only for its layout params; the section is attached further
        // down, and only if the section order names it.
        llSectionDescription = view2.findViewById(R.id.sectionDescription);
        tvHeadDescription = view2.findViewById(R.id.text_description);
        tvDescription = view2.findViewById(R.id.description);
        vShadowDescription = view2.findViewById(R.id.shadow_description);

        // videos
        View view3 = inflater.inflate(R.layout.activity_product_videos, llHeader, false);
        // Rebinds the inherited video fields to the freshly inflated videos section.
        llSectionVideos = view3.findViewById(R.id.sectionVideos);
        tvHeadVideos = view3.findViewById(R.id.text_videos);
        rvVideos = view3.findViewById(R.id.videos);
        vShadowVideos = view3.findViewById(R.id.shadow_videos);

        egv = view.findViewById(R.id.expandable_grid_view);

        // Each name in the product section order that maps to VIDEOS or DESCRIPTION appends that
        // section in list order; any other value adds nothing.
        if (sectionsOrder != null) {
            ArrayList<String> orders = sectionsOrder.ordersProduct;
            for (String temp : orders) {
                SectionsOrderParser.SECTION_ORDER_PRODUCT order = SectionsOrderParser.SECTION_ORDER_PRODUCT.getByName(temp);
                switch (order) {
                    case VIDEOS:
                        ViewUtils.addView(llHeader, llSectionVideos);
                        break;
                    case DESCRIPTION:
                        ViewUtils.addView(llHeader, llSectionDescription);
                        break;
                }
            }
        }
    }

    @Override
    public void configView() {
        super.configView();

        egv.setAdapter(adapter);
        adapter.setThemeBgColor(baseActivity.getThemeBGColor());

        // Removing the earlier header before adding this one keeps a single header when configView
        // runs again on the same grid.
        removeHeaderView();
        addHeaderInList(llHeader);

        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.setTitle(category.getTitle(catalog));
        }

        // description
        tvHeadDescription.setText(StringUtils.getStringWithFallbacksCap(
                mContext,
                catalog.getHeading(HeadingUtils.HeadingProduct.DESCRIPTION),
                catalog.getHeading(HeadingUtils.HeadingProduct.DESCRIPTION),
                R.string.txt_description));
        String desc = category.getDescription(catalog);
        // An empty description hides the whole section, heading included.
        if (StringUtils.isEmptyString(desc)) {
            llSectionDescription.setVisibility(View.GONE);
        } else {
            llSectionDescription.setVisibility(View.VISIBLE);
            tvDescription.setLinkTextColor(ContextCompat.getColor(mContext, R.color.vp_link_color));
            tvDescription.setText(desc);
        }

        baseActivity.setThemeBGColor(vShadowDescription);
    }

    /**
     * Remembers the header so that removeHeaderView can take it off the grid on the next
     * configView.
     */
    private void addHeaderInList(LinearLayout header) {
        this.header = header;
        egv.addHeaderView(this.header);
    }

    private void removeHeaderView() {
        if (header != null) {
            egv.removeHeaderView(header);
        }
    }

    @Override
    public void setListener() {
        super.setListener();

        adapter.setOnChildClickListener(new ExpandableGridAdapter.ChildClickListener() {
            @Override
            public void onClick(ExpandableGridModel model, int groupPosition, int childPosition) {
                // Dispatches on the item's concrete type: a product is opened with this category
                // id as context, and a subcategory opens as its own page. Any other type is
                // ignored.
                if (model instanceof DBProductModel) {
                    DBProductModel product = (DBProductModel) model;

                    callback.selectProduct(product, categoryId, AnalyticsConstants.PAGE.CATEGORY, AnalyticsConstants.TRIGGER.CONTENT);
                } else if (model instanceof DBCategoryModel) {
                    DBCategoryModel category = (DBCategoryModel) model;

                    callback.selectCategory(category, AnalyticsConstants.PAGE.CATEGORY, AnalyticsConstants.TRIGGER.CONTENT);
                }
            }
        });
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // Fills the grid first, then refreshes banners, then videos.
        populateProductsAndCategories();

        updateCategoryBanners();

        populateVideos();
    }

    private void populateProductsAndCategories() {
        // Cleared first so repeated updates do not stack groups.
        groups.clear();
        dataMap.clear();
        if (sectionsOrder != null) {
            ArrayList<String> orders = sectionsOrder.ordersCategory;
            // The order decides group placement; for example, an order that lists CATEGORIES
            // before PRODUCTS puts subcategories on top. Each add method appends its group only if
            // it has items.
            for (String temp : orders) {
                SectionsOrderParser.SECTION_ORDER_CATEGORY order = SectionsOrderParser.SECTION_ORDER_CATEGORY.getByName(temp);
                switch (order) {
                    case PRODUCTS:
                        addProducts();
                        break;
                    case CATEGORIES:
                        addCategories();
                        break;
                }
            }
        } else {
            addProducts();
            addCategories();
        }
        // A single notify after all groups are rebuilt.
        adapter.notifyDataSetChanged();
    }

    private void addCategories() {
        // categoriesForUI is reused across updates, so it is cleared before it is refilled with
        // clones.
        categoriesForUI.clear();
        if (categories != null && !categories.isEmpty()) {
            for (DBCategoryModel category : categories) {
                categoriesForUI.add(category.clone());
            }
        }

        if (categoriesForUI != null && categoriesForUI.size() > 0) {
            // Here category is the page's field again, because the loop variable of the same name
            // has gone out of scope. The heading resolves to the category heading, then the
            // catalog heading, then the built-in string.
            String heading = StringUtils.getStringWithFallbacksCap(mContext,
                    category.getHeading(HeadingUtils.HeadingCategory.CATEGORY),
                    catalog.getHeading(HeadingUtils.HeadingCategory.CATEGORY),
                    R.string.txt_categories);
            groups.add(heading);
            dataMap.put(heading, categoriesForUI);
        }
    }

    private void addProducts() {
        productsForUI.clear();
        if (products != null && !products.isEmpty()) {
            for (DBProductModel product : products) {
                // Null products and null clones are skipped, so the group list never holds null
                // entries.
                if (product == null) {
                    continue;
                }

                DBProductModel clone = product.clone();
                if (clone != null) {
                    productsForUI.add(clone);
                }
            }
        }

        if (productsForUI != null && productsForUI.size() > 0) {
            String heading = StringUtils.getStringWithFallbacksCap(mContext,
                    category.getHeading(HeadingUtils.HeadingCategory.PRODUCT),
                    catalog.getHeading(HeadingUtils.HeadingCategory.PRODUCT),
                    R.string.txt_products);
            groups.add(heading);
            dataMap.put(heading, productsForUI);
        }
    }

    private void updateCategoryBanners() {
        if (category != null) {
            // The collected banners are passed explicitly only when they came from kiosk assets
            // and this category is also the catalog root; otherwise the helper's no-argument
            // update runs.
            if (isFromAsset && category != null && catalog.root_category_id == category.id) {
                if (bannerLayoutHelper != null) {
                    bannerLayoutHelper.updateUI(banners);
                }
            } else {
                if (bannerLayoutHelper != null) {
                    bannerLayoutHelper.updateUI();
                }
            }
        }
    }

    @Override
    protected String getVideoHeading() {
        // Uses the same fallback chain as the grid headings: category, then catalog, then the
        // built-in string.
        return StringUtils.getStringWithFallbacksCap(mContext,
                category.getHeading(HeadingUtils.HeadingCategory.VIDEO),
                catalog.getHeading(HeadingUtils.HeadingCategory.VIDEO),
                R.string.txt_videos);
    }

    @Override
    protected void logEvent(DBVideoModel video, AnalyticsConstants.EVENT event, AnalyticsConstants.TRIGGER initiator) {
        // The page's category is logged alongside the video as the event's context.
        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(event, initiator), video, category);
    }

    @Override
    public void setLogoTitle() {
        if (callback != null) {
            if (catalog != null && category != null) {
                // Starts with the catalog logo, and a category logo replaces it; with neither,
                // null is passed. Nothing is sent unless callback, catalog and category are all
                // present.
                DBImageModel logo = null;
                if (catalog.hasLogo()) {
                    logo = catalog.logo();
                }

                if (category.hasLogo()) {
                    logo = category.logo();
                }

                String title = category.getTitle(catalog);

                callback.setLogoTitle(logo, title, getThemeBGColor(), getThemeTextColor());
            }
        }
    }

    @Override
    protected void onVideoPlay(DBVideoModel video) {
        if (callback != null) {
            // The video is played through the host, with this category as its context.
            callback.selectVideo(category, video);
        }
    }
}
