/*
 * Shows one product as a column of sections (banner, packages, description, data sets,
 * specifications, videos, forms, scripts, resources, images, reference products and categories)
 * inside a header view placed above an ExpandableGridView. loadFromStorage reads the product and
 * its related rows from DatabaseClient into fields. findView inflates each section and attaches it
 * to the header only in the order given by the catalog's sections_order. configView hides every
 * section, sets the headings and creates each list adapter once over a shared *ForUI list.
 * updateUI then walks the same order on a background thread; each populate method refills its list
 * on the UI thread, shows the section only when it has content (and for some, a permission), and
 * notifies the adapter, while package rows feed addInCart.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.DataSetUtils;
import com.telmelix.android.kiosk.misc.util.HeadingUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBReferenceGroupModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBResourceTypeModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBSpecificationModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.DataSetParser;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.GroupModel;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.CategoryChildGridAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.ExpandableGridAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.FormAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.PackageAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.ProductImageAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.ReferencePageAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.ResourceAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.ScriptAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.SpecificationAdapter;
import com.telmelix.android.kiosk.ui.dialog.AppAlertDialogs;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.ExpandableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements DataSetUtils.ContinueCallback so populateDataSets can hand this fragment to
 * DataSetUtils and stop adding data sets as soon as isContinue reports the fragment is no longer
 * alive.
 */
public class ProductFragment extends BaseContentVideoBannerFragment implements DataSetUtils.ContinueCallback {
    private static final String PRODUCT_ID = "product_id";
    private static final String HAS_BANNER = "has_banner";

    /**
     * Stores the catalog id under the plain key "catalog_id" and the product id and banner flag
     * under PRODUCT_ID and HAS_BANNER. readArguments here reads only those last two, after
     * delegating to super.readArguments.
     */
    public static ProductFragment newInstance(int catalogId, int productId, boolean hasBanner) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(PRODUCT_ID, productId);
        bundle.putBoolean(HAS_BANNER, hasBanner);

        ProductFragment fragment = new ProductFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_content;
    }

    /**
     * A missing HAS_BANNER defaults to true, while a missing PRODUCT_ID reads as 0 through
     * Bundle.getInt. In that case loadFromStorage queries product 0, and isValidFragment fails if
     * no such row exists.
     */
    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        productId = bundle.getInt(PRODUCT_ID);
        hasBanner = bundle.getBoolean(HAS_BANNER, true);
    }

    /**
     * Key for every product-scoped query in loadFromStorage (product, banners, packages,
     * specifications, resources, videos, forms, scripts, images and references).
     */
    private int productId;
    private boolean hasBanner;

    private ExpandableGridView egv;
    private ExpandableGridAdapter adapter;
    private LayoutInflater inflater;
    private RecyclerView rvCategorySubChilds, rvPackages, rvSpecifications, rvImages, rvForms, rvScripts,
            rvResources, rvRefProducts, rvRefCategories;
    private TextView tvHeadForms, tvHeadImages, tvHeadPackages, tvHeadResources, tvHeadScripts,
            tvHeadSpecifications, tvDescription, tvHeadDescription;
    private LinearLayout llSectionDescription, llSectionPackages, llSectionSpecifications, llSectionResources,
            llSectionImages, llSectionForms, llSectionScripts, llSections, llHeader, llSectionDataSets,
            llSectionReferenceProducts, llSectionReferenceCategories;
    private View header, vShadowPackages, vShadowSpecification, vShadowImages, vShadowResources, vShadowScripts,
            vShadowForms, vShadowDescription;

    private CategoryChildGridAdapter adapterCategorySubChilds;
    private ReferencePageAdapter adapterRefProducts, adapterRefCategories;

    // UI data
    private ArrayList listRefProducts = new ArrayList(), listRefCategories = new ArrayList();
    private ArrayList<ExpandableGridModel> listCategorySubChilds = new ArrayList<>();
    /**
     * Each *ForUI list is the exact object handed to its adapter in configView. The populate
     * methods clear and refill it in place, dropping null database entries, so the adapter keeps
     * the same reference and only needs notifyDataSetChanged.
     */
    private ArrayList<DBPackageModel> packagesForUI = new ArrayList<>();
    private ArrayList<DBSpecificationModel> specificationsForUI = new ArrayList<>();
    private ArrayList<DBResourceModel> resourcesForUI = new ArrayList<>();
    private ArrayList<DBFormModel> formsForUI = new ArrayList<>();
    private ArrayList<DBScriptModel> scriptsForUI = new ArrayList<>();
    private ArrayList<DBImageModel> imagesForUI = new ArrayList<>();
    /**
     * Maps a package id to its cart row; the value is null when the package has no cart yet. The
     * same map instance is given to PackageAdapter, so the changes addInCart makes become visible
     * once rvPackages is notified.
     */
    private HashMap<Integer, DBCartModel> mapCarts = new HashMap<>();

    /**
     * Passed to the ExpandableGridAdapter created in init, which backs the grid under the header.
     */
    private ArrayList<String> groups = new ArrayList<>(1);
    private Map<String, ArrayList<ExpandableGridModel>> dataMap = new HashMap<>(1);

    // Database data
    private ArrayList<DBProductModel> categorySubProducts;
    private ArrayList<DBCategoryModel> categorySubCategories;
    private ArrayList<DBImageModel> images, banners;
    private ArrayList<DBPackageModel> packages;
    private ArrayList<DBSpecificationModel> specifications;
    private ArrayList<DBResourceModel> resources;
    public ArrayList<DBFormModel> forms;
    public ArrayList<DBScriptModel> scripts;
    private ArrayList<DataSetParser.DataSet> dataSets;
    /**
     * referenceGroups supplies the display order and titles of the groups. refProducts and
     * refCategories map a reference group id to the items of that group linked to this product,
     * and populateRef joins the two into one flat list.
     */
    private ArrayList<DBReferenceGroupModel> referenceGroups;
    private HashMap<Integer, ArrayList<DBProductModel>> refProducts;
    private HashMap<Integer, ArrayList<DBCategoryModel>> refCategories;
    /**
     * Resource type lookup by id, handed to ResourceAdapter in configView.
     */
    private HashMap<Integer, DBResourceTypeModel> resourceTypesMap;

    private DBCurrencyModel currency;
    private DBProductModel product;

    /**
     * Parsed from catalog.sections_order. While it is null, findView attaches no section apart
     * from the banner already in the header, and updateUI populates none.
     */
    private SectionsOrderParser.SectionsOrder sectionsOrder;

    /**
     * callPopulateImages records that populateImages ran before the image adapter existed. The
     * getViewSize callback in configView checks this flag after attaching the adapter and reruns
     * populateImages, so early image data is not lost.
     */
    private boolean callPopulateCategorySubChilds, callPopulateImages;
    /**
     * Analytics page reported with cart events and with reference-list product or category
     * selections.
     */
    private AnalyticsConstants.PAGE mPage;

    /**
     * Builds the inflater and the grid adapter here because findView inflates through the inflater
     * and configView attaches the adapter to egv.
     */
    @Override
    public void init() {
        super.init();
        mPage = AnalyticsConstants.PAGE.PRODUCT;
        inflater = LayoutInflater.from(mContext);
        adapter = new ExpandableGridAdapter(mContext, catalog, groups, dataMap);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        // Without a catalog, sectionsOrder is never set, which leaves every ordered section
        // detached and unpopulated.
        if (catalog != null) {
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }

        product = DatabaseClient.getProduct(mContext, productId);
        resourceTypesMap = DatabaseClient.getResourceTypes(mContext);
        banners = DatabaseClient.getProductBanners(mContext, productId);
        packages = DatabaseClient.getPackages(mContext, productId);
        specifications = DatabaseClient.getSpecifications(mContext, productId);
        resources = DatabaseClient.getResources(mContext, productId);
        videos = DatabaseClient.getProductVideos(mContext, productId);
        forms = DatabaseClient.getProductForms(mContext, productId);
        scripts = DatabaseClient.getProductScripts(mContext, productId);
        currency = DatabaseClient.getCurrency(mContext, catalogId);
        // Data sets are parsed from the product's datasets text only when the product row was
        // found. Otherwise dataSets keeps its previous value, and populateDataSets hides the
        // section when that value is null or empty.
        if (product != null) {
            dataSets = DataSetParser.parse(product.datasets);
        }

        // The map is cleared before refilling, so carts from an earlier load cannot linger. Every
        // non-null package then gets an entry, possibly null, keyed by package id, which addInCart
        // later reads.
        mapCarts.clear();
        if (packages != null && !packages.isEmpty()) {
            for (DBPackageModel aPackage : packages) {
                if (aPackage == null) {
                    continue;
                }
                // The cart is looked up by the package's own catalog_id and id, not by this
                // fragment's catalogId.
                DBCartModel cart = DatabaseClient.getCart(mContext, aPackage.catalog_id, aPackage.id);
                mapCarts.put(aPackage.id, cart);
            }
        }

        images = DatabaseClient.getProductImages(mContext, productId);

        // Reference
        if (callback.hasPermission(VirtuBoxPermission.PRODUCT_REFERENCE)) {
            // These three loads run only with PRODUCT_REFERENCE. Without it the fields keep their
            // prior values (null on a first load), and populateRef hides both reference sections
            // anyway because it checks the same permission again.
            referenceGroups = DatabaseClient.getReferenceGroups(mContext);
            refProducts = DatabaseClient.getReferenceProducts(mContext, productId);
            refCategories = DatabaseClient.getReferenceCategories(mContext, productId);
        }

        // Hands the banner helper the catalog, the product and its banner images; configView later
        // sets its title and populateBanners triggers its updateUI.
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.setValues(baseActivity, catalog, product, banners, true);
        }
    }

    /**
     * Requires the product row to exist. configView, the populate methods, getVideoHeading and
     * addInCart all read product fields directly, so they depend on this check passing first.
     */
    @Override
    public boolean isValidFragment() {
        return super.isValidFragment() && product != null;
    }

    /**
     * Builds the header layout that configView later adds to egv, then inflates every section.
     * Only the sections named in sectionsOrder.ordersProduct are attached, in that order.
     */
    @Override
    public void findView(View view) {
        super.findView(view);

        // EGV
        egv = view.findViewById(R.id.expandable_grid_view);

        // Header
        llHeader = (LinearLayout) inflater.inflate(R.layout.exp_header_product, null, false);

        // Sections
        llSections = llHeader.findViewById(R.id.layout_sections);

        // -------------------------------------------------------------------------------------------------------------
        // Add sections in order

        // Banner section
        View sectionBanner = llSections.findViewById(R.id.banner_layout);
        // The banner layout is already part of the header, so it is only shown and bound when a
        // banner helper exists; otherwise it is removed from layout with GONE.
        if (bannerLayoutHelper != null) {
            sectionBanner.setVisibility(View.VISIBLE);
            bannerLayoutHelper.findView(sectionBanner);
        } else {
            sectionBanner.setVisibility(View.GONE);
        }

        // Packages section
        View sectionPackages = inflater.inflate(R.layout.activity_product_packages, llSections, false);
        // Each section is inflated with llSections only as the source of layout params
        // (attachToRoot false). It therefore stays detached until the order loop below adds it,
        // and a section missing from ordersProduct never appears even when it has data.
        llSectionPackages = sectionPackages.findViewById(R.id.sectionPackages);
        tvHeadPackages = sectionPackages.findViewById(R.id.text_packages);
        rvPackages = sectionPackages.findViewById(R.id.packages);
        vShadowPackages = sectionPackages.findViewById(R.id.shadow_packages);

        // Description section
        View sectionDescription = inflater.inflate(R.layout.activity_product_description, llSections, false);
        llSectionDescription = sectionDescription.findViewById(R.id.sectionDescription);
        tvHeadDescription = sectionDescription.findViewById(R.id.text_description);
        tvDescription = sectionDescription.findViewById(R.id.description);
        vShadowDescription = sectionDescription.findViewById(R.id.shadow_description);

        // DataSets section
        View sectionDataSets = inflater.inflate(R.layout.activity_product_data_sets, llSections, false);
        llSectionDataSets = sectionDataSets.findViewById(R.id.sectionDataSets);

        // Specification section
        View sectionSpecifications = inflater.inflate(R.layout.activity_product_specification, llSections, false);
        llSectionSpecifications = sectionSpecifications.findViewById(R.id.sectionSpecifications);
        tvHeadSpecifications = sectionSpecifications.findViewById(R.id.text_specifications);
        rvSpecifications = sectionSpecifications.findViewById(R.id.specifications);
        vShadowSpecification = sectionSpecifications.findViewById(R.id.shadow_specification);

        // Videos section
        View sectionVideos = inflater.inflate(R.layout.activity_product_videos, llSections, false);
        // The video views are inherited fields rather than fields of this class; they are filled
        // here so the inherited video handling and populateVideos can use them.
        llSectionVideos = sectionVideos.findViewById(R.id.sectionVideos);
        tvHeadVideos = sectionVideos.findViewById(R.id.text_videos);
        rvVideos = sectionVideos.findViewById(R.id.videos);
        vShadowVideos = sectionVideos.findViewById(R.id.shadow_videos);

        // Forms section
        View sectionForms = inflater.inflate(R.layout.activity_product_forms, llSections, false);
        llSectionForms = sectionForms.findViewById(R.id.sectionForms);
        tvHeadForms = sectionForms.findViewById(R.id.text_forms);
        rvForms = sectionForms.findViewById(R.id.forms);
        vShadowForms = sectionForms.findViewById(R.id.shadow_forms);

        // Scripts section
        View sectionScripts = inflater.inflate(R.layout.activity_product_scripts, llSections, false);
        llSectionScripts = sectionScripts.findViewById(R.id.sectionScripts);
        tvHeadScripts = sectionScripts.findViewById(R.id.text_scripts);
        rvScripts = sectionScripts.findViewById(R.id.scripts);
        vShadowScripts = sectionScripts.findViewById(R.id.shadow_scripts);

        // Resource section
        View sectionResources = inflater.inflate(R.layout.activity_product_resources, llSections, false);
        llSectionResources = sectionResources.findViewById(R.id.sectionResources);
        tvHeadResources = sectionResources.findViewById(R.id.text_resources);
        rvResources = sectionResources.findViewById(R.id.resources);
        vShadowResources = sectionResources.findViewById(R.id.shadow_resources);

        // Images section
        View sectionImages = inflater.inflate(R.layout.activity_product_images, llSections, false);
        llSectionImages = sectionImages.findViewById(R.id.sectionImages);
        tvHeadImages = sectionImages.findViewById(R.id.text_images);
        rvImages = sectionImages.findViewById(R.id.images);
        vShadowImages = sectionImages.findViewById(R.id.shadow_images);

        // Reference products section
        View sectionRefProducts = inflater.inflate(R.layout.activity_product_ref_products, llSections, false);
        llSectionReferenceProducts = sectionRefProducts.findViewById(R.id.sectionRefProducts);
        // Both reference layouts use the id recycler_view. Each lookup is scoped to its own
        // inflated section, so the two RecyclerViews stay distinct.
        rvRefProducts = sectionRefProducts.findViewById(R.id.recycler_view);

        // Reference categories section
        View sectionRefCategories = inflater.inflate(R.layout.activity_product_ref_categories, llSections, false);
        llSectionReferenceCategories = sectionRefCategories.findViewById(R.id.sectionRefCategories);
        rvRefCategories = sectionRefCategories.findViewById(R.id.recycler_view);

        // Parsing sections order
        if (sectionsOrder != null) {
            // Appends sections through ViewUtils.addView in the same sequence that updateUI later
            // walks to populate them, so the on-screen order and the population order both follow
            // the catalog configuration.
            for (String name : sectionsOrder.ordersProduct) {
                SectionsOrderParser.SECTION_ORDER_PRODUCT sectionOrder = SectionsOrderParser.SECTION_ORDER_PRODUCT.getByName(name);
                switch (sectionOrder) {
                    case FORMS:
                        ViewUtils.addView(llSections, llSectionForms);
                        break;
                    case IMAGES:
                        ViewUtils.addView(llSections, llSectionImages);
                        break;
                    case VIDEOS:
                        ViewUtils.addView(llSections, llSectionVideos);
                        break;
                    case DESCRIPTION:
                        ViewUtils.addView(llSections, llSectionDescription);
                        break;
                    case PACKAGES:
                        ViewUtils.addView(llSections, llSectionPackages);
                        break;
                    case SCRIPTS:
                        ViewUtils.addView(llSections, llSectionScripts);
                        break;
                    case RESOURCES:
                        ViewUtils.addView(llSections, llSectionResources);
                        break;
                    case DATA_SETS:
                        ViewUtils.addView(llSections, llSectionDataSets);
                        break;
                    case SPECIFICATION:
                        ViewUtils.addView(llSections, llSectionSpecifications);
                        break;
                    case REFERENCE_CATEGORIES:
                        ViewUtils.addView(llSections, llSectionReferenceCategories);
                        break;
                    case REFERENCE_PRODUCTS:
                        ViewUtils.addView(llSections, llSectionReferenceProducts);
                        break;
                }
            }
        }
    }

    @Override
    public void configView() {
        super.configView();

        // Only the background colour is kept, and it is passed to the grid adapter.
        final int bgColor = getThemeBGColor();
        getThemeTextColor();

        // Set adapter
        egv.setAdapter(adapter);
        adapter.setThemeBgColor(bgColor);

        // Removing the header added by a previous configView call, before adding llHeader again,
        // keeps egv from holding it twice.
        removeHeaderView();
        addHeaderInList(llHeader);

        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.setTitle(product.title);
        }

        // Every section starts hidden. The populate methods run from updateUI reveal only the
        // sections that have content and any required permission.
        llSectionDescription.setVisibility(View.GONE);
        llSectionVideos.setVisibility(View.GONE);
        llSectionForms.setVisibility(View.GONE);
        llSectionScripts.setVisibility(View.GONE);
        llSectionPackages.setVisibility(View.GONE);
        llSectionSpecifications.setVisibility(View.GONE);
        llSectionResources.setVisibility(View.GONE);
        llSectionDataSets.setVisibility(View.GONE);
        llSectionImages.setVisibility(View.GONE);
        llSectionReferenceProducts.setVisibility(View.GONE);
        llSectionReferenceCategories.setVisibility(View.GONE);

        // Forms section
        tvHeadForms.setText(StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.FORM), catalog.getHeading(HeadingUtils.HeadingProduct.FORM), R.string.txt_forms));
        // Each heading is resolved from the product's own heading, then the catalog's heading,
        // then a string resource, passed in that order to getStringWithFallbacksCap. The section's
        // shadow view takes the theme background colour.
        baseActivity.setThemeBGColor(vShadowForms);

        // Adapters are created only when the RecyclerView has none, so a repeated configView keeps
        // the existing adapter and the *ForUI list it was bound to.
        if (rvForms.getAdapter() == null) {
            FormAdapter adapter = new FormAdapter(mContext, formsForUI);
            setLinearVerticalRecycleAdapter(rvForms, adapter);
        }

        // Scripts section
        tvHeadScripts.setText(StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.SCRIPT), catalog.getHeading(HeadingUtils.HeadingProduct.SCRIPT), R.string.txt_scripts));
        baseActivity.setThemeBGColor(vShadowScripts);

        if (rvScripts.getAdapter() == null) {
            ScriptAdapter adapter = new ScriptAdapter(mContext, scriptsForUI);
            setLinearVerticalRecycleAdapter(rvScripts, adapter);
        }

        // Images
        tvHeadImages.setText(StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.IMAGE), catalog.getHeading(HeadingUtils.HeadingProduct.IMAGE), R.string.txt_images));
        baseActivity.setThemeBGColor(vShadowImages);

        if (rvImages.getAdapter() == null) {
            // The image adapter needs the measured width of llSections to size its cells, so it is
            // built inside the size callback rather than directly here.
            ViewUtils.getViewSize(llSections, new ViewUtils.ViewSizeCallback() {
                @Override
                public void size(int width, int height) {
                    // Five images per row
                    int imageWidthPx = Math.round((width - ViewUtils.getDpToPx(mContext, 40.0F)) / 5.0F);
                    ProductImageAdapter adapter = new ProductImageAdapter(mContext, imagesForUI, imageWidthPx);
                    rvImages.setAdapter(adapter);

                    // The click listener is attached here, not in setListener, because this
                    // adapter may not exist yet when setListener runs. A click opens the product's
                    // image viewer at the tapped position.
                    adapter.setOnClickListener(new ProductImageAdapter.OnClickListener() {
                        @Override
                        public void onViewClick(DBImageModel image, int position) {
                            if (callback != null) {
                                callback.openProductImages(product, image, position);
                            }
                        }
                    });
                    // Catches up on a populateImages call that returned early because the adapter
                    // was still missing.
                    if (callPopulateImages) {
                        populateImages();
                    }
                }
            });
        }

        // setRefPages returns either the existing adapter or a newly created one, and the result
        // is stored back into the field that setListener and populateRef use.
        adapterRefProducts = setRefPages(rvRefProducts, adapterRefProducts, listRefProducts);
        adapterRefCategories = setRefPages(rvRefCategories, adapterRefCategories, listRefCategories);

        // Packages section
        tvHeadPackages.setText(StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.PACKAGE), catalog.getHeading(HeadingUtils.HeadingProduct.PACKAGE), R.string.txt_packages));
        baseActivity.setThemeBGColor(vShadowPackages);

        // Specifications section
        tvHeadSpecifications.setText(StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.SPECIFICATION), catalog.getHeading(HeadingUtils.HeadingProduct.SPECIFICATION), R.string.txt_specifications));
        baseActivity.setThemeBGColor(vShadowSpecification);

        // PackageAdapter shares mapCarts and routes its add action to addInCart. The KIOSK_ORDER
        // permission is passed in as a flag to the adapter.
        if (rvPackages.getAdapter() == null) {
            PackageAdapter adapter = new PackageAdapter(mContext, catalog.package_configs, currency, packagesForUI, mapCarts, new PackageAdapter.CartListener() {
                @Override
                public void addCart(DBPackageModel aPackage) {
                    addInCart(aPackage);
                }
            }, callback.hasPermission(VirtuBoxPermission.KIOSK_ORDER));
            setLinearVerticalRecycleAdapter(rvPackages, adapter);
        }

        if (rvSpecifications.getAdapter() == null) {
            SpecificationAdapter adapter = new SpecificationAdapter(mContext, catalog.specification_configs, specificationsForUI);
            setLinearVerticalRecycleAdapter(rvSpecifications, adapter);
        }

        // Resource section
        tvHeadResources.setText(StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.RESOURCE), catalog.getHeading(HeadingUtils.HeadingProduct.RESOURCE), R.string.txt_resources));
        baseActivity.setThemeBGColor(vShadowResources);

        if (rvResources.getAdapter() == null) {
            ResourceAdapter adapter = new ResourceAdapter(mContext, catalog, resourcesForUI, resourceTypesMap);
            setLinearVerticalRecycleAdapter(rvResources, adapter);
        }
    }

    /**
     * Remembers the header so removeHeaderView can detach exactly this view on the next
     * configView.
     */
    private void addHeaderInList(LinearLayout headerLayout) {
        header = headerLayout;
        egv.addHeaderView(headerLayout);
    }

    private void removeHeaderView() {
        if (header != null) {
            egv.removeHeaderView(header);
        }
    }

    /**
     * Creates a new adapter when the RecyclerView has none or the field is still null; otherwise
     * it returns the given adapter unchanged. The layout manager refuses both scroll directions,
     * so the list never scrolls on its own.
     */
    private ReferencePageAdapter setRefPages(RecyclerView rv, ReferencePageAdapter adapter, ArrayList list) {
        if (rv.getAdapter() == null || adapter == null) {
            LinearLayoutManager llm = new LinearLayoutManager(mContext) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }

                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };

            adapter = new ReferencePageAdapter(mContext, catalog, catalogConfig, list);
            rv.setLayoutManager(llm);
            rv.setAdapter(adapter);
        }
        return adapter;
    }

    /**
     * Listeners are attached only to adapters that configView has already set. Each click is
     * forwarded to the callback together with the current product when a callback exists.
     */
    @Override
    public void setListener() {
        super.setListener();

        // Forms section
        if (rvForms != null) {
            RecyclerView.Adapter adapter = rvForms.getAdapter();
            // The instanceof check also covers a null adapter, so the RecyclerView can be
            // configured in any state without a cast failure.
            if (adapter != null && adapter instanceof FormAdapter) {
                ((FormAdapter) adapter).setOnClickListener(new FormAdapter.OnClickListener() {
                    @Override
                    public void onViewClick(DBFormModel form) {
                        if (callback != null) {
                            callback.selectForm(product, form);
                        }
                    }
                });
            }
        }

        // Scripts section
        if (rvScripts != null) {
            RecyclerView.Adapter adapter = rvScripts.getAdapter();
            if (adapter != null && adapter instanceof ScriptAdapter) {
                ((ScriptAdapter) adapter).setOnClickListener(new ScriptAdapter.OnClickListener() {
                    @Override
                    public void onViewClick(DBScriptModel script) {
                        if (callback != null) {
                            callback.selectScript(product, script);
                        }
                    }
                });
            }
        }

        // Resource section
        if (rvResources != null) {
            RecyclerView.Adapter adapter = rvResources.getAdapter();
            if (adapter != null && adapter instanceof ResourceAdapter) {
                ((ResourceAdapter) adapter).setOnClickListener(new ResourceAdapter.OnClickListener() {
                    @Override
                    public void onViewClick(DBResourceModel resource) {
                        if (callback != null) {
                            callback.openResource(product, resource);
                        }
                    }
                });
            }
        }

        // Reference products section
        if (adapterRefProducts != null) {
            // The reference list mixes GroupModel headings with items, so only clicks on
            // DBProductModel entries are forwarded, tagged with this page and the REFERENCE_LIST
            // trigger.
            adapterRefProducts.setOnChildClickListener(new ReferencePageAdapter.ChildClickListener() {
                @Override
                public void onClick(Object object, int position) {
                    if (object instanceof DBProductModel) {
                        DBProductModel model = (DBProductModel) object;
                        if (callback != null) {
                            callback.selectProduct(model, mPage, AnalyticsConstants.TRIGGER.REFERENCE_LIST);
                        }
                    }
                }
            });
        }

        // Reference categories section
        if (adapterRefCategories != null) {
            // Same filtering as for products: only DBCategoryModel entries in the mixed list
            // trigger selectCategory.
            adapterRefCategories.setOnChildClickListener(new ReferencePageAdapter.ChildClickListener() {
                @Override
                public void onClick(Object object, int position) {
                    if (object instanceof DBCategoryModel) {
                        DBCategoryModel model = (DBCategoryModel) object;
                        if (callback != null) {
                            callback.selectCategory(model, mPage, AnalyticsConstants.TRIGGER.REFERENCE_LIST);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Banners refresh on the calling thread, before the ordered sections are scheduled.
        populateBanners();

        // The sections are populated one by one on a background thread named update_ui_products.
        // Each populate method posts its view work back to the UI thread, and most of them are
        // followed by a short pause.
        runOnBgThread(new Runnable() {
            @Override
            public void run() {
                // Populate in order
                if (sectionsOrder != null) {
                    ArrayList<String> orders = sectionsOrder.ordersProduct;
                    // A missing or empty order list means no section is populated, which matches
                    // findView attaching none.
                    if (orders == null || orders.isEmpty()) {
                        return;
                    }
                    int size = orders.size();
                    for (int index = 0; index < size; index++) {
                        boolean launched = true;
                        String name = orders.get(index);
                        SectionsOrderParser.SECTION_ORDER_PRODUCT sectionOrder = SectionsOrderParser.SECTION_ORDER_PRODUCT.getByName(name);
                        // Checked before each section so that no work is posted once the fragment
                        // has gone away.
                        if (!isFragmentAlive()) return;
                        switch (sectionOrder) {
                            case FORMS:
                                populateForms();
                                break;
                            case SCRIPTS:
                                populateScripts();
                                break;
                            case IMAGES:
                                populateImages();
                                break;
                            case VIDEOS:
                                populateVideos();
                                break;
                            case PACKAGES:
                                populatePackages();
                                break;
                            case DATA_SETS:
                                populateDataSets(ProductFragment.this);
                                // launched controls the 20ms pause taken after a section. For the
                                // order [PACKAGES, DESCRIPTION, IMAGES], there is a pause after
                                // packages, none after description, and the loop returns right
                                // after images without pausing.
                                launched = true;
                                break;
                            case DESCRIPTION:
                                populateDescription();
                                launched = false;
                                break;
                            case RESOURCES:
                                populateResources();
                                break;
                            case SPECIFICATION:
                                populateSpecifications();
                                break;
                            case REFERENCE_CATEGORIES:
                                populateRefCategories();
                                break;
                            case REFERENCE_PRODUCTS:
                                populateRefProducts();
                                break;
                        }
                        if (!isFragmentAlive()) return;
                        // The last section ends the task immediately; every earlier section may
                        // pause and then checks again that the fragment is alive before
                        // continuing.
                        if (index != (size - 1)) {
                            if (launched) {
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!isFragmentAlive()) return;
                        } else {
                            return;
                        }
                    }
                }
            }
        }, "update_ui_products");
    }

    /**
     * Hides the section for an empty description. Otherwise it sets the heading with the product,
     * catalog and resource fallbacks, applies the theme colour to the shadow view and shows the
     * text with the link colour.
     */
    protected void populateDescription() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String desc = product.item_description;
                if (StringUtils.isEmptyString(desc)) {
                    llSectionDescription.setVisibility(View.GONE);
                } else {
                    llSectionDescription.setVisibility(View.VISIBLE);

                    tvHeadDescription.setText(StringUtils.getStringWithFallbacksCap(mContext,
                            product.getHeading(HeadingUtils.HeadingProduct.DESCRIPTION),
                            catalog.getHeading(HeadingUtils.HeadingProduct.DESCRIPTION), R.string.txt_description));
                    baseActivity.setThemeBGColor(vShadowDescription);

                    tvDescription.setLinkTextColor(ContextCompat.getColor(mContext, R.color.vp_link_color));
                    tvDescription.setText(desc);
                }
            }
        });
    }

    /**
     * Delegates to the banner helper; without one there is no banner to refresh.
     */
    protected void populateBanners() {
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.updateUI();
        }
    }

    /**
     * Visibility depends only on having at least one non-null package, with no permission check.
     * Whether packages can be added to the cart is instead the KIOSK_ORDER flag passed to
     * PackageAdapter.
     */
    protected void populatePackages() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                packagesForUI.clear();
                if (packages != null && !packages.isEmpty()) {
                    for (DBPackageModel aPackage : packages) {
                        if (aPackage == null) {
                            continue;
                        }
                        packagesForUI.add(aPackage);
                    }
                }

                if (packagesForUI != null && !packagesForUI.isEmpty()) {
                    llSectionPackages.setVisibility(View.VISIBLE);
                } else {
                    llSectionPackages.setVisibility(View.GONE);
                }

                notifyAdapter(rvPackages);
            }
        });
    }

    /**
     * Runs when PackageAdapter reports an add. The first add creates and inserts a cart row at the
     * package's minimum quantity. Each later add raises the quantity by one, up to the package's
     * maximum, and updates the stored row.
     */
    private void addInCart(final DBPackageModel aPackage) {
        if (aPackage == null) {
            return;
        }

        int ppqty;

        DBCartModel cart = mapCarts.get(aPackage.id);
        // A missing or null map entry means the package has no cart yet. The new cart is stored in
        // mapCarts before the database insert, so the adapter sees it on the next notify.
        if (cart == null) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART_ADD, mPage, AnalyticsConstants.TRIGGER.ICON_CLICK), aPackage);

            cart = new DBCartModel(mContext, product, aPackage, aPackage.derived_min_quantity, "");
            // Adding in list
            mapCarts.put(aPackage.id, cart);

            DatabaseClient.insertCart(mContext, cart);
        } else {
            ppqty = aPackage.derived_max_quantity;
            // With derived_max_quantity 3 and a current quantity of 3, 3 + 1 > 3 shows the
            // localized maximum-quantity alert and returns without logging, saving or showing the
            // toast.
            if ((cart.quantity + 1) > ppqty) {
                LocalizeStringUtils.StringParamData params = new LocalizeStringUtils.StringParamData();
                params.add(LocalizeStringUtils.StringParam.PACKAGE_QUANTITY_MAX, String.valueOf(ppqty));
                String msg = LocalizeStringUtils.getString(mContext, R.string.msg_cart_quantity_max, params);
                String title = LocalizeStringUtils.getString(mContext, R.string.txt_sorry);
                String btn1 = LocalizeStringUtils.getString(mContext, R.string.txt_ok);

                AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper, title, msg, btn1, "", null, null);
                return;
            }

            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART_UPDATE, mPage, AnalyticsConstants.TRIGGER.BUTTON), aPackage);

            // Along with the quantity, the price and the titles are copied from the current
            // package and product, so the saved row matches what the page now shows.
            cart.quantity = cart.quantity + 1;
            cart.price = aPackage.price;
            cart.package_title = aPackage.title;
            cart.product_title = product.title;

            DatabaseClient.updateCart(mContext, cart);
        }

        // Both paths end here, so the package list redraws with the new cart state and the toast
        // confirms the add.
        notifyAdapter(rvPackages);
        baseActivity.toast(R.string.msg_cart_added);
    }

    /**
     * Does nothing while the RecyclerView has no adapter, so a populate method can run before
     * configView has attached one.
     */
    private void notifyAdapter(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the section only when at least one non-null specification remains after filtering.
     */
    protected void populateSpecifications() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                specificationsForUI.clear();
                if (specifications != null && !specifications.isEmpty()) {
                    for (DBSpecificationModel specificationModel : specifications) {
                        if (specificationModel == null) {
                            continue;
                        }
                        specificationsForUI.add(specificationModel);
                    }
                }

                if (specificationsForUI != null && !specificationsForUI.isEmpty()) {
                    llSectionSpecifications.setVisibility(View.VISIBLE);
                } else {
                    llSectionSpecifications.setVisibility(View.GONE);
                }

                notifyAdapter(rvSpecifications);
            }
        });
    }

    /**
     * The list is refilled whatever the permission, but without RESOURCE the section stays hidden
     * and its adapter is not notified.
     */
    protected void populateResources() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resourcesForUI.clear();
                if (resources != null && !resources.isEmpty()) {
                    for (DBResourceModel resourceModel : resources) {
                        if (resourceModel == null) {
                            continue;
                        }
                        resourcesForUI.add(resourceModel);
                    }
                }

                if (callback.hasPermission(VirtuBoxPermission.RESOURCE)) {
                    if (resourcesForUI != null && !resourcesForUI.isEmpty()) {
                        llSectionResources.setVisibility(View.VISIBLE);
                    } else {
                        llSectionResources.setVisibility(View.GONE);
                    }

                    notifyAdapter(rvResources);
                } else {
                    llSectionResources.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns early with callPopulateImages set when the adapter has not been built yet; the size
     * callback in configView then runs this method again.
     */
    protected void populateImages() {
        if (rvImages.getAdapter() == null) {
            callPopulateImages = true;
            return;
        }

        callPopulateImages = false;
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imagesForUI.clear();
                if (images != null && !images.isEmpty()) {
                    for (DBImageModel imageModel : images) {
                        if (imageModel == null) {
                            continue;
                        }

                        // Each image is cloned, so the UI list holds its own image objects rather
                        // than the ones in images.
                        imagesForUI.add(imageModel.clone());
                    }
                }

                if (imagesForUI != null && imagesForUI.size() > 0) {
                    llSectionImages.setVisibility(View.VISIBLE);
                    // With fewer than five images, they sit in one fixed row. With five or more,
                    // they use a five-column grid; for example, 7 images fill two rows of 5 and 2.
                    // Neither layout scrolls.
                    if (imagesForUI.size() < 5) {
                        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }

                            @Override
                            public boolean canScrollHorizontally() {
                                return false;
                            }
                        };
                        rvImages.setLayoutManager(llm);
                    } else {
                        GridLayoutManager glm = new GridLayoutManager(mContext, 5) {
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }

                            @Override
                            public boolean canScrollHorizontally() {
                                return false;
                            }
                        };
                        rvImages.setLayoutManager(glm);
                    }
                } else {
                    llSectionImages.setVisibility(View.GONE);
                }
                rvImages.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the reference products list into listRefProducts, which is the list the
     * adapterRefProducts instance was created with.
     */
    protected void populateRefProducts() {
        populateRef(llSectionReferenceProducts, adapterRefProducts, refProducts, listRefProducts);
    }

    protected void populateRefCategories() {
        populateRef(llSectionReferenceCategories, adapterRefCategories, refCategories, listRefCategories);
    }

    /**
     * Flattens the references in referenceGroups order, placing a GroupModel title in front of
     * each non-empty group. For example, groups A (id 1) and B (id 2) with the map {2: [p1, p2]}
     * give [GroupModel(B), p1, p2]. Does nothing until configView has created the adapter.
     */
    private void populateRef(final LinearLayout llSection, final ReferencePageAdapter adapter, final HashMap map, final ArrayList list) {
        if (adapter == null) {
            return;
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list.clear();

                if (map != null && !map.isEmpty() && referenceGroups != null) {
                    for (DBReferenceGroupModel groupModel : referenceGroups) {
                        if (groupModel == null) {
                            continue;
                        }
                        Object object = map.get(groupModel.id);
                        // Groups that have no entry in the map, or that map to something other
                        // than an ArrayList, add nothing, not even a title.
                        if (!(object instanceof ArrayList)) {
                            continue;
                        }

                        ArrayList itemList = (ArrayList) object;
                        if (itemList == null || itemList.isEmpty()) {
                            continue;
                        }

                        // Adding Group Model
                        list.add(new GroupModel(groupModel.title));
                        list.addAll(itemList);
                    }
                }

                // The section is visible only with PRODUCT_REFERENCE and a non-empty list. Without
                // the permission it is hidden and the adapter is left un-notified, even if the
                // list was filled.
                if (callback.hasPermission(VirtuBoxPermission.PRODUCT_REFERENCE)) {
                    if (list == null || list.isEmpty()) {
                        llSection.setVisibility(View.GONE);
                    } else {
                        llSection.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    llSection.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void populateCategorySubChilds() {
        if (rvCategorySubChilds.getAdapter() == null) {
            callPopulateCategorySubChilds = true;
            return;
        }

        callPopulateCategorySubChilds = false;
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listCategorySubChilds.clear();
                if (sectionsOrder != null) {
                    for (String name : sectionsOrder.ordersCategory) {
                        SectionsOrderParser.SECTION_ORDER_CATEGORY sectionOrder = SectionsOrderParser.SECTION_ORDER_CATEGORY.getByName(name);

                        switch (sectionOrder) {
                            case CATEGORIES:
                                addCategorySubChilds(listCategorySubChilds, categorySubCategories);
                                break;
                            case PRODUCTS:
                                addCategorySubChilds(listCategorySubChilds, categorySubProducts);
                                break;
                        }
                    }
                } else {
                    addCategorySubChilds(listCategorySubChilds, categorySubProducts);
                    addCategorySubChilds(listCategorySubChilds, categorySubCategories);
                }

                if (listCategorySubChilds != null && !listCategorySubChilds.isEmpty()) {
                    rvCategorySubChilds.setVisibility(View.VISIBLE);

                    int size = (int) Math.round(Math.sqrt(listCategorySubChilds.size()));
                    if (size <= 1) {
                        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }

                            @Override
                            public boolean canScrollHorizontally() {
                                return false;
                            }
                        };
                        rvCategorySubChilds.setLayoutManager(llm);
                    } else {
                        GridLayoutManager glm = new GridLayoutManager(mContext, Math.min(size, 4), LinearLayoutManager.HORIZONTAL, false) {
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }

                            @Override
                            public boolean canScrollHorizontally() {
                                return true;
                            }
                        };
                        rvCategorySubChilds.setLayoutManager(glm);
                    }
                } else {
                    rvCategorySubChilds.setVisibility(View.GONE);
                }
                adapterCategorySubChilds.notifyDataSetChanged();
            }
        });
    }

    private void addCategorySubChilds(ArrayList<ExpandableGridModel> list, ArrayList<? extends ExpandableGridModel> listIn) {
        if (listIn == null || listIn.isEmpty()) {
            return;
        }
        for (ExpandableGridModel model : listIn) {
            if (model == null) {
                continue;
            }
            list.add(model);
        }
    }

    /**
     * Rebuilds the data-set views from scratch. removeAllViews runs first, so repeated calls do
     * not stack duplicates, and the views are added inside the size callback because DataSetUtils
     * needs the section's width.
     */
    protected void populateDataSets(final DataSetUtils.ContinueCallback continueCallback) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataSets != null && !dataSets.isEmpty()) {
                    llSectionDataSets.setVisibility(View.VISIBLE);
                    llSectionDataSets.removeAllViews();

                    ViewUtils.getViewSize(llSectionDataSets, new ViewUtils.ViewSizeCallback() {
                        @Override
                        public void size(int width, int height) {
                            if (dataSets != null) {
                                for (DataSetParser.DataSet dataSet : dataSets) {
                                    // The callback is asked before each data set. Once the
                                    // fragment stops being alive, the remaining data sets are
                                    // skipped and the loop returns.
                                    if (continueCallback != null && continueCallback.isContinue()) {
                                        DataSetUtils.addDataSet(baseActivity, continueCallback, llSectionDataSets, dataSet, width, getScreenColor(), currency);
                                    } else {
                                        return;
                                    }
                                }
                            }
                        }
                    });
                } else {
                    llSectionDataSets.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Filters out null videos and runs VideoHelper.reCheck on the calling thread, which is the
     * updateUI background thread. Only after that does it swap the filtered list into the
     * inherited videosForUI on the UI thread.
     */
    @Override
    protected void populateVideos() {
        final ArrayList<DBVideoModel> built = new ArrayList<>();
        if (videos != null && !videos.isEmpty()) {
            for (DBVideoModel videoModel : videos) {
                if (videoModel == null) {
                    continue;
                }
                built.add(videoModel);
            }
        }

        VideoHelper.getInstance(mContext).reCheck(built, catalog.id);
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videosForUI.clear();
                videosForUI.addAll(built);
                notifyAdapter(rvVideos);
                // The section is hidden first and shown again only with the VIDEO permission and
                // at least one video.
                llSectionVideos.setVisibility(View.GONE);
                if (callback.hasPermission(VirtuBoxPermission.VIDEO) && videosForUI != null && !videosForUI.isEmpty()) {
                    llSectionVideos.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The list is always refilled and notified, but the section shows only with the FORM
     * permission and at least one form.
     */
    protected void populateForms() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                formsForUI.clear();
                if (forms != null && !forms.isEmpty()) {
                    for (DBFormModel form : forms) {
                        if (form == null) {
                            continue;
                        }
                        formsForUI.add(form);
                    }
                }

                notifyAdapter(rvForms);
                llSectionForms.setVisibility(View.GONE);
                if (callback.hasPermission(VirtuBoxPermission.FORM) && formsForUI != null && !formsForUI.isEmpty()) {
                    llSectionForms.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same pattern as forms, gated by the SCRIPT permission.
     */
    protected void populateScripts() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scriptsForUI.clear();
                if (scripts != null && !scripts.isEmpty()) {
                    for (DBScriptModel script : scripts) {
                        if (script == null) {
                            continue;
                        }
                        scriptsForUI.add(script);
                    }
                }

                notifyAdapter(rvScripts);
                llSectionScripts.setVisibility(View.GONE);
                if (callback.hasPermission(VirtuBoxPermission.SCRIPT) && scriptsForUI != null && !scriptsForUI.isEmpty()) {
                    llSectionScripts.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reports the flag read from HAS_BANNER, which defaults to true.
     */
    @Override
    protected boolean hasBanner() {
        return hasBanner;
    }

    /**
     * Video heading resolved from the product's own heading, then the catalog's, then
     * R.string.txt_videos.
     */
    @Override
    protected String getVideoHeading() {
        return StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.VIDEO), catalog.getHeading(HeadingUtils.HeadingProduct.VIDEO), R.string.txt_videos);
    }

    /**
     * Video analytics events carry the product together with the video.
     */
    @Override
    protected void logEvent(DBVideoModel video, AnalyticsConstants.EVENT event, AnalyticsConstants.TRIGGER trigger) {
        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(event, trigger), video, product);
    }

    /**
     * The fragment's alive state is what populateDataSets uses to decide whether to keep adding
     * data sets.
     */
    @Override
    public boolean isContinue() {
        return isFragmentAlive();
    }

    /**
     * The product's logo takes precedence over the catalog's; when neither has one, null is
     * passed. The title is always the product title, sent with the theme colours.
     */
    @Override
    public void setLogoTitle() {
        if (callback == null || catalog == null || product == null) {
            return;
        }

        DBImageModel logo = catalog.hasLogo() ? catalog.logo() : null;
        logo = product.hasLogo() ? product.logo() : logo;
        String title = product.title;

        callback.setLogoTitle(logo, title, getThemeBGColor(), getThemeTextColor());
    }

    /**
     * Playing a video is forwarded to the callback together with the current product.
     */
    @Override
    protected void onVideoPlay(DBVideoModel video) {
        if (callback != null) {
            callback.selectVideo(product, video);
        }
    }
}
