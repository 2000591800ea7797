/*
 * Builds and fills the content pane of a kiosk screen for either one category or one product. A
 * caller first runs loadFromStorage, which reads the catalog, the category or product, and the
 * related lists from DatabaseClient into fields. Next, findView binds the views; for a product it
 * also inflates one layout per section and attaches them to llSections in the configured order.
 * After that, configView colors the views and attaches adapters, some of them only once the
 * container's size has been measured. Most populate methods refill the adapters' backing lists in
 * place and switch section visibility through ViewUtils.runOnUiThread; a populate call that
 * arrives before its adapter exists sets a callPopulate flag, and the size callback replays it
 * later. Cart taps update mapCarts and the database together, and lifecycle calls are forwarded to
 * VideoHelper and the banner helper.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.DataSetUtils;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.HeadingUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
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
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.AdvancedReferenceGroupModel;
import com.telmelix.android.kiosk.model.ui.AssetImageSlug;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.CategoryConfig;
import com.telmelix.android.kiosk.model.ui.DataSetParser;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.KioskOrderConfig;
import com.telmelix.android.kiosk.model.ui.ProductCartButtonMode;
import com.telmelix.android.kiosk.model.ui.ProductConfig;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.model.ui.box.BoxModel;
import com.telmelix.android.kiosk.model.ui.box.BoxModelType;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.model.ui.config.ConfigCell;
import com.telmelix.android.kiosk.model.ui.config.ConfigGrid;
import com.telmelix.android.kiosk.model.ui.config.GridScrollType;
import com.telmelix.android.kiosk.model.ui.config.Ratio;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.base.adapter.AdvancedReferencePageAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.CategoryChildGridAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.FormAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.PackageGridAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.ProductImageAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.ReferencePageAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.ResourceAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.ScriptAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.SpecificationAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.VideoAdapter;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.base.listener.KioskFloatingButtonCallback;
import com.telmelix.android.kiosk.ui.dialog.AppAlertDialogs;
import com.telmelix.android.kiosk.ui.helper.BannerLayoutHelper;
import com.telmelix.android.kiosk.ui.helper.KioskHeaderHelper;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;
import com.telmelix.android.kiosk.ui.theme.theme5.listener.ContentFragmentCallback;
import com.telmelix.android.kiosk.ui.transformer.VPTransformerType;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.GifView;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements VideoHelper.VideoFileListener, so once onStart has registered it, download state
 * changes come back through onSuccess, onFail, onDownloading and onAddedInQueue until onStop
 * unregisters it. Implementing AnalyticsConstants lets TRIGGER and the other constants be used
 * without qualification in the analytics calls below.
 */
public class ContentViewHelper implements VideoHelper.VideoFileListener, AnalyticsConstants {

    //Common On Category + Product
    private ContentFragment contentFragment;
    /**
     * Used for permission checks through hasPermissions, for theme colors and drawable tinting,
     * for toasts, and for the dialog context wrapper used by cart alerts.
     */
    private BaseActivity baseActivity;
    private Context mContext;
    private FragmentManager fm;
    private AnalyticsConstants.PAGE mPage;
    /**
     * Only when this is true does a product load create a BannerLayoutHelper. Category pages never
     * get one.
     */
    private boolean hasBanner;
    private ContentFragmentCallback contentFragmentCallback;
    private IThemeColorCallback colorCallback;
    /**
     * Set in the constructor only when the context implements the interface, and null otherwise.
     * In that case a MAP_FACILITY take-me-there tap falls back to
     * contentFragmentCallback.showNavigation.
     */
    private KioskFloatingButtonCallback kioskFloatingButtonCallback;

    /**
     * Ids of the page being shown. categoryId is also used on product pages, where a positive
     * value loads the category only as a background fallback.
     */
    public int categoryId;
    public int productId;
    /**
     * Filled on every category page. On a product page it is filled only when categoryId is above
     * zero.
     */
    public DBCategoryModel category;
    public DBProductModel product;

    public CatalogConfig catalogConfig;
    public CategoryConfig categoryConfig;
    public ProductConfig productConfig;

    private LayoutGifAndImage backgroundLayoutGifAndImage;
    /**
     * Picked in loadFromStorage from a precedence chain. When it is null, configView hides the
     * background layout.
     */
    public DBImageModel backgroundImage;
    /**
     * Reset to null on every load. Only the catalog-level asset fallbacks set it, to ORIGINAL; an
     * image taken from the category or the product keeps it null.
     */
    public VirtuboxImageSize backgroundImageSize;

    private DBCatalogModel catalog;
    private DBCategoryModel root_category;
    private int catalogId;
    /**
     * Chooses the category branch or the product branch in loadFromStorage, findView, configView
     * and setListener. findView binds the views of one branch only, so the flag must keep its
     * value from loadFromStorage through configView.
     */
    public boolean isCategory;

    /**
     * Parsed from the catalog's sections_order. When the catalog is null it stays at its previous
     * value, null on first load. With it null, findView attaches no product section, and category
     * children are listed products first, then categories.
     */
    public SectionsOrderParser.SectionsOrder sectionsOrder;
    public DBCurrencyModel currency;
    /**
     * Points at the category on category pages and at the product on product pages.
     */
    public ExpandableGridModel model;
    /**
     * Permission rows for the catalog. They gate reference data, resources, videos, forms,
     * scripts, kiosk ordering and take-me-there.
     */
    public ArrayList<DBTypeModel> permissions;

    public ProgressBar pbProducts;
    public LinearLayout llSections;
    public ScrollView svSections;
    /**
     * Slide transition handed to the banner helper in populateBanners. It is only set on product
     * pages.
     */
    private VPTransformerType vpTransformerType;

    //Category Content
    private CategoryChildGridAdapter adapterCategorySubChilds;
    private RecyclerView rvCategorySubChilds;
    /**
     * Backing list shared with adapterCategorySubChilds. populateCategorySubChilds clears and
     * refills this same list object, so the adapter sees the new items after notifyDataSetChanged.
     */
    private ArrayList<ExpandableGridModel> listCategorySubChilds = new ArrayList<>();
    /**
     * Direct child products and child categories of the current category. They are read in
     * loadFromStorage and merged into listCategorySubChilds by populateCategorySubChilds.
     */
    private ArrayList<DBProductModel> categorySubProducts;
    private ArrayList<DBCategoryModel> categorySubCategories;

    //Product Common
    public ArrayList<DBImageModel> banners = new ArrayList<>();
    public ArrayList<DBPackageModel> packages;
    public ArrayList<DBSpecificationModel> specifications;
    private ArrayList<DBResourceModel> resources;
    public ArrayList<DBVideoModel> videos;
    private ArrayList<DBImageModel> images;
    /**
     * Resource type rows keyed by integer id, handed to ResourceAdapter. They are loaded only on
     * product pages.
     */
    private HashMap<Integer, DBResourceTypeModel> resourceTypesMap;
    private ArrayList<DBReferenceGroupModel> referenceGroups;

    /**
     * Parsed from product.datasets. It keeps its previous value when the product is null.
     */
    private ArrayList<DataSetParser.DataSet> dataSets;
    /**
     * Reference products keyed by reference group id; populateRef looks each group up by that id.
     * Loaded only with the PRODUCT_REFERENCE permission.
     */
    private HashMap<Integer, ArrayList<DBProductModel>> refProducts;
    private HashMap<Integer, ArrayList<DBCategoryModel>> refCategories;
    /**
     * Created once in loadFromStorage for product pages with hasBanner. It stays null otherwise,
     * and every banner call below then does nothing.
     */
    private BannerLayoutHelper bannerLayoutHelper;

    //Product Data Set
    private LinearLayout llSectionDataSets;

    //Product Description
    private LinearLayout llSectionDescription;
    private TextView tvDescription;
    private TextView tvHeadDescription;
    private View vShadowDescription;

    //Product Packages
    private LinearLayout llSectionPackages;
    /**
     * Backing list of the package grid. populatePackages fills it with the non-null packages whose
     * config is enabled.
     */
    private ArrayList<DBPackageModel> packagesForUI = new ArrayList<>();
    private RecyclerView rvPackages;
    private TextView tvHeadPackages, tvGotoCart;
    /**
     * Cart rows for the current packages, keyed by package id. PackageGridAdapter receives this
     * same map object, so the edits made in addInCart and removeFromCart show up after
     * notifyAdapter(rvPackages).
     */
    private HashMap<Integer, DBCartModel> mapCarts = new HashMap<>();
    /**
     * Catalog files for the current packages. Lookups use a package's logo_catalog_file_id, both
     * for the grid images and for the cart animation logo.
     */
    private HashMap<Integer, DBCatalogFileModel> mapCatalogFiles = new HashMap<>();
    /**
     * Package ids gathered in loadDataProduct. They filter the cart and catalog file queries in
     * loadCarts and loadDataProduct.
     */
    private ArrayList<Integer> packageIds = new ArrayList<>();
    private View vShadowPackages;
    /**
     * Set when populatePackages runs before rvPackages has an adapter. The size callback in
     * configViewProduct then calls populatePackages again once the adapter exists.
     */
    private boolean callPopulatePackages;

    //Product Specification
    private LinearLayout llSectionSpecifications;
    private ArrayList<DBSpecificationModel> specificationsForUI = new ArrayList<>();
    private RecyclerView rvSpecifications;
    private TextView tvHeadSpecifications;
    private View vShadowSpecification;

    //Product Resource
    private LinearLayout llSectionResources;
    private ArrayList<DBResourceModel> resourcesForUI = new ArrayList<>();
    private RecyclerView rvResources;
    private TextView tvHeadResources;
    private View vShadowResources;
    private TextView tvTakeMeThere;

    //Product Video
    private LinearLayout llSectionVideos;
    private ArrayList<DBVideoModel> videosForUI = new ArrayList<>();
    private RecyclerView rvVideos;
    private TextView tvHeadVideos;
    private View vShadowVideos;

    //Product Form
    public ArrayList<DBFormModel> forms;
    private LinearLayout llSectionForms;
    private ArrayList<DBFormModel> formsForUI = new ArrayList<>();
    private RecyclerView rvForms;
    private TextView tvHeadForms;
    private View vShadowForms;

    //Product Script
    public ArrayList<DBScriptModel> scripts;
    private LinearLayout llSectionScripts;
    private ArrayList<DBScriptModel> scriptsForUI = new ArrayList<>();
    private RecyclerView rvScripts;
    private TextView tvHeadScripts;
    private View vShadowScripts;

    //Product Images
    private LinearLayout llSectionImages;
    private ArrayList<DBImageModel> imagesForUI = new ArrayList<>();
    private RecyclerView rvImages;
    private TextView tvHeadImages;
    private View vShadowImages;
    /**
     * Set when populateImages runs before rvImages has an adapter. The size callback in
     * configViewProduct replays it after creating the adapter.
     */
    private boolean callPopulateImages;

    //Product Reference Products
    private LinearLayout llSectionReferenceProducts;
    private RecyclerView rvRefProducts;
    private AdvancedReferencePageAdapter adapterRefProducts;
    private ArrayList<AdvancedReferenceGroupModel> listRefProducts = new ArrayList<>();
    /**
     * Set to true on every populateRefProducts call and not reset anywhere in this class. Once
     * set, each size callback in configViewProduct repopulates the reference products.
     */
    private boolean callPopulateRefProducts;

    //Product Reference Categories
    private LinearLayout llSectionReferenceCategories;
    private RecyclerView rvRefCategories;
    private AdvancedReferencePageAdapter adapterRefCategories;
    private ArrayList<AdvancedReferenceGroupModel> listRefCategories = new ArrayList<>();
    /**
     * Same role as callPopulateRefProducts, for reference categories.
     */
    private boolean callPopulateRefCategories;
    /**
     * Set when populateCategorySubChilds runs before the category grid has an adapter. The size
     * callback in configViewCategory replays it.
     */
    private boolean callPopulateCategorySubChilds;

    /**
     * Stores the collaborators only. No data is read and no view is touched until loadFromStorage
     * and findView run.
     */
    public ContentViewHelper(ContentFragment contentFragment, BaseActivity baseActivity, Context mContext, FragmentManager fm,
                             AnalyticsConstants.PAGE mPage, boolean hasBanner, ContentFragmentCallback contentFragmentCallback, IThemeColorCallback colorCallback) {
        this.contentFragment = contentFragment;
        this.baseActivity = baseActivity;
        this.mContext = mContext;
        this.fm = fm;
        this.mPage = mPage;
        this.hasBanner = hasBanner;
        this.contentFragmentCallback = contentFragmentCallback;
        this.colorCallback = colorCallback;

        // The floating-button callback is taken from the context itself, so it exists only when
        // the hosting context implements the interface.
        if (mContext instanceof KioskFloatingButtonCallback) {
            this.kioskFloatingButtonCallback = (KioskFloatingButtonCallback) mContext;
        }
    }

    /**
     * Must run before findView and configView. findView reads sectionsOrder and
     * bannerLayoutHelper, and configView reads the loaded records and configs. Every read here
     * goes straight to DatabaseClient on the calling thread.
     */
    public void loadFromStorage(DBCatalogModel catalog, DBCategoryModel root_category, int catalogId, int categoryId, int productId, boolean isCategory) {
        this.catalog = catalog;

        // With a null catalog, catalogConfig keeps whatever value it had, which is null on the
        // first load. getProductCartButton and the cart animation checks handle that null.
        if (catalog != null) {
            this.catalogConfig = CatalogConfig.parse(catalog.config);
        }
        this.root_category = root_category;
        this.catalogId = catalogId;
        this.categoryId = categoryId;
        this.productId = productId;
        this.isCategory = isCategory;

        // The banner helper is built once, only for product pages with hasBanner. It allows zoom,
        // ignores clicks and adds no logo. Later loads reuse it, and loadDataProduct resets it and
        // sets its values again.
        if (!isCategory) {
            if (bannerLayoutHelper == null && hasBanner) {
                bannerLayoutHelper = new BannerLayoutHelper(baseActivity, fm, catalog, null, null, false);
                bannerLayoutHelper.setAllowZoom(true);
                bannerLayoutHelper.setAllowClick(false);
                bannerLayoutHelper.setAddLogo(false);
            }
        }

        if (catalog != null) {
            this.sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }
        this.permissions = DatabaseClient.getPermissions(mContext, catalogId);
        this.currency = DatabaseClient.getCurrency(mContext, catalogId);

        // Cleared so a size from an earlier load is not reused with a new image. Only the asset
        // fallbacks below set it again.
        this.backgroundImageSize = null;

        if (isCategory) {
            this.category = DatabaseClient.getCategory(mContext, categoryId);
            // The category's own background wins. The catalog-wide category background asset is
            // used only when the category has none and the asset holds an image.
            this.backgroundImage = category.getBackground();

            DBAssetImage categoryImage = DatabaseClient.getAssetImage(mContext, catalogId, AssetImageSlug.KIOSK_CATEGORY_BG);

            this.model = category;

            // Merges the category's config with the root category's config for the
            // FULL_VIEW_VERTICAL theme. An empty string is passed when either record is null.
            this.categoryConfig = CategoryConfig.parse(category == null ? "" : category.config, root_category == null ? "" : root_category.config, KioskTheme.FULL_VIEW_VERTICAL);

            // Child products and child categories are read here but shown only when
            // populateCategorySubChilds merges them.
            categorySubProducts = DatabaseClient.getProducts(mContext, category.getId());
            categorySubCategories = DatabaseClient.getCategories(mContext, category.getId());

            if (backgroundImage == null && categoryImage != null && categoryImage.hasImage()) {
                backgroundImage = categoryImage.getImage();
                backgroundImageSize = VirtuboxImageSize.ORIGINAL;
            }

        } else {
            // Resource types are needed only by ResourceAdapter on product pages.
            this.resourceTypesMap = DatabaseClient.getResourceTypes(mContext);

            // The category is looked up only for a positive id. On product pages it serves only as
            // a background fallback.
            if (categoryId > 0) {
                this.category = DatabaseClient.getCategory(mContext, categoryId);
            }
            this.product = DatabaseClient.getProduct(mContext, productId);
            // The product config is parsed together with the catalog config. An empty string is
            // passed when the product is null.
            this.productConfig = ProductConfig.parse(mContext, this.catalogConfig, product != null ? product.config : "");

            // The transition starts from the catalog setting, or NONE without a catalog config. A
            // product kiosk setting other than NONE then replaces it, so a product value of NONE
            // keeps the catalog's choice.
            this.vpTransformerType = catalogConfig == null ? VPTransformerType.NONE : catalogConfig.slide_transition;

            if (productConfig != null && productConfig.kiosk.config.slide_transition != VPTransformerType.NONE) {
                this.vpTransformerType = productConfig.kiosk.config.slide_transition;
            }

            // Background precedence is the product background, then the category background, then
            // the catalog-wide product background asset. Only that last step sets the size to
            // ORIGINAL.
            this.backgroundImage = product.getBackground();
            DBAssetImage productImage = DatabaseClient.getAssetImage(mContext, catalogId, AssetImageSlug.KIOSK_PRODUCT_BG);

            if (backgroundImage == null && category != null) {
                backgroundImage = category.getBackground();
            }

            if (backgroundImage == null && productImage != null && productImage.hasImage()) {
                backgroundImage = productImage.getImage();
                backgroundImageSize = VirtuboxImageSize.ORIGINAL;
            }
            this.model = product;

            // Fills the product's child lists, carts and reference data for the same productId.
            loadDataProduct(productId);
        }
    }

    /**
     * Synchronized, so two loads on one helper cannot interleave their field writes. It reads
     * every product child list, then the cart rows and catalog files for the packages, then the
     * reference data when permitted, and finally rebinds the banner helper to the new banners.
     */
    public synchronized void loadDataProduct(int productId) {
        this.banners = DatabaseClient.getProductBanners(mContext, productId);
        this.packages = DatabaseClient.getPackages(mContext, productId);
        this.specifications = DatabaseClient.getSpecifications(mContext, productId);
        this.resources = DatabaseClient.getResources(mContext, productId);
        this.videos = DatabaseClient.getProductVideos(mContext, productId);
        this.forms = DatabaseClient.getProductForms(mContext, productId);
        this.scripts = DatabaseClient.getProductScripts(mContext, productId);
        // Data sets come from the product record itself. With a null product the previous dataSets
        // stay in place.
        if (product != null) {
            this.dataSets = DataSetParser.parse(product.datasets);
        }
        // Both maps are emptied first. A product with no packages therefore ends with empty maps,
        // and no stale carts or logos from an earlier product remain.
        mapCarts.clear();
        mapCatalogFiles.clear();
        if (packages != null && !packages.isEmpty()) {
            for (DBPackageModel temp : packages) {
                if (temp != null) {
                    packageIds.add(temp.id);
                }
            }

            // loadCarts reads packageIds, so it must follow the loop that fills them.
            loadCarts();

            HashMap<Integer, DBCatalogFileModel> catalogFileHashMap = DatabaseClient.getCatalogFilesMapByPackageIds(mContext, catalogId, packageIds);
            if (catalogFileHashMap != null && !catalogFileHashMap.isEmpty()) {
                mapCatalogFiles.putAll(catalogFileHashMap);
            }
        }
        this.images = DatabaseClient.getProductImages(mContext, productId);
        // Reference groups and the per-group products and categories are read only with the
        // PRODUCT_REFERENCE permission. Without it these fields keep their earlier values, null on
        // the first load, and populateRef then builds no groups.
        if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.PRODUCT_REFERENCE)) {
            this.referenceGroups = DatabaseClient.getReferenceGroups(mContext);
            this.refProducts = DatabaseClient.getReferenceProducts(mContext, productId);
            this.refCategories = DatabaseClient.getReferenceCategories(mContext, productId);
        }

        // The banner is reset first, which stops its disconnect timer and clears its values. Only
        // after that are the new product and banners set.
        resetBanner(bannerLayoutHelper);
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.setValues(baseActivity, catalog, product, banners, true);
        }
    }

    /**
     * Rebuilds mapCarts from the database for the current packageIds. Clearing first drops rows
     * that were removed elsewhere, and the adapter keeps the same map object.
     */
    protected void loadCarts() {
        mapCarts.clear();
        HashMap<Integer, DBCartModel> cartHashMap = DatabaseClient.getCartsMapByPackageIds(mContext, catalogId, packageIds);
        if (cartHashMap != null && !cartHashMap.isEmpty()) {
            mapCarts.putAll(cartHashMap);
        }
    }

    /**
     * Call after loadFromStorage, which sets isCategory, bannerLayoutHelper and sectionsOrder. For
     * products, every section layout is inflated with llSections as the parent for layout params
     * but not attached. A section therefore appears only if sectionsOrder names it.
     */
    public void findView(View view, KioskHeaderHelper.FindViewCallback callback) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        this.pbProducts = view.findViewById(R.id.progress_bar_products);

        // Dimension resources are converted to whole pixels by rounding. They are reused below as
        // the margins and paddings of the sections.
        int dataSetLayoutPadding = Math.round(mContext.getResources().getDimension(R.dimen.space_4));
        int dataSetLayoutMargin8 = Math.round(mContext.getResources().getDimension(R.dimen.space_8));
        int dataSetLayoutMargin12 = Math.round(mContext.getResources().getDimension(R.dimen.space_12));

        ViewUtils.applyMargin(view.findViewById(R.id.progress_bar_products_layout), new BoxSpace(0, 0, 0, dataSetLayoutPadding));

        // Category pages only bind the background layout and the child grid. The product section
        // fields stay null, so the product-only methods must not be called on a category helper.
        if (isCategory) {
            backgroundLayoutGifAndImage = new LayoutGifAndImage(view.findViewById(R.id.layout_bg_img_gif));
            ViewUtils.applyMargin(view.findViewById(R.id.category_sub_childs_layout), new BoxSpace(dataSetLayoutPadding, dataSetLayoutMargin12, dataSetLayoutPadding, dataSetLayoutPadding));
            rvCategorySubChilds = (RecyclerView) view.findViewById(R.id.rv_categories_sub_child);
        } else {

            backgroundLayoutGifAndImage = new LayoutGifAndImage(view.findViewById(R.id.layout_bg_img_gif));

            svSections = view.findViewById(R.id.scroll_view_sections);

            llSections = view.findViewById(R.id.layout_sections);
            ViewUtils.applyPadding(llSections, new BoxSpace(0, 0, 0, dataSetLayoutPadding));

            // The banner helper exists only on product pages with hasBanner, so its view is bound
            // only then.
            if (bannerLayoutHelper != null) {
                bannerLayoutHelper.findView(view.findViewById(R.id.banner_layout));
            }

            this.tvTakeMeThere = view.findViewById(R.id.take_me_there);
            ViewUtils.applyMargin(tvTakeMeThere, new BoxSpace(dataSetLayoutPadding, dataSetLayoutMargin8, dataSetLayoutPadding, 0));

            // Each section gets horizontal padding equal to the data set shadow width. Each shadow
            // view gets a bottom margin of space_8.
            int dataSetShadowWidth = Math.round(mContext.getResources().getDimension(R.dimen.data_set_shadow_width));

            //Packages
            View packageLayout = layoutInflater.inflate(R.layout.theme2_activity_product_packages, llSections, false);
            this.llSectionPackages = packageLayout.findViewById(R.id.sectionPackages);
            ViewUtils.applyPadding(llSectionPackages, new BoxSpace(dataSetShadowWidth, 0));

            this.tvHeadPackages = packageLayout.findViewById(R.id.text_packages);
            this.rvPackages = packageLayout.findViewById(R.id.packages);
            this.tvGotoCart = packageLayout.findViewById(R.id.package_text_button_layout);
            this.vShadowPackages = packageLayout.findViewById(R.id.shadow_packages);
            ViewUtils.applyMargin(vShadowPackages, new BoxSpace(0, 0, 0, dataSetLayoutMargin8));

            //Description
            View descriptionLayout = layoutInflater.inflate(R.layout.theme2_activity_product_description, llSections, false);
            this.llSectionDescription = descriptionLayout.findViewById(R.id.sectionDescription);
            ViewUtils.applyPadding(llSectionDescription, new BoxSpace(dataSetShadowWidth, 0));

            this.tvHeadDescription = descriptionLayout.findViewById(R.id.text_description);
            this.tvDescription = descriptionLayout.findViewById(R.id.description);
            ViewUtils.applyPadding(tvDescription, new BoxSpace(dataSetLayoutMargin8));
            this.vShadowDescription = descriptionLayout.findViewById(R.id.shadow_description);
            ViewUtils.applyMargin(vShadowDescription, new BoxSpace(0, 0, 0, dataSetLayoutMargin8));

            //DataSets
            View dataSetsLayout = layoutInflater.inflate(R.layout.activity_product_data_sets, llSections, false);
            this.llSectionDataSets = dataSetsLayout.findViewById(R.id.sectionDataSets);

            //Specifications
            View specificationLayout = layoutInflater.inflate(R.layout.theme2_activity_product_specification, llSections, false);
            this.llSectionSpecifications = specificationLayout.findViewById(R.id.sectionSpecifications);
            ViewUtils.applyPadding(llSectionSpecifications, new BoxSpace(dataSetShadowWidth, 0));

            this.tvHeadSpecifications = specificationLayout.findViewById(R.id.text_specifications);
            this.rvSpecifications = specificationLayout.findViewById(R.id.specifications);
            this.vShadowSpecification = specificationLayout.findViewById(R.id.shadow_specification);
            ViewUtils.applyMargin(vShadowSpecification, new BoxSpace(0, 0, 0, dataSetLayoutMargin8));

            //Videos
            View videoLayout = layoutInflater.inflate(R.layout.theme2_activity_product_videos, llSections, false);
            this.llSectionVideos = videoLayout.findViewById(R.id.sectionVideos);
            ViewUtils.applyPadding(llSectionVideos, new BoxSpace(dataSetShadowWidth, 0));

            this.tvHeadVideos = videoLayout.findViewById(R.id.text_videos);
            this.rvVideos = videoLayout.findViewById(R.id.videos);
            this.vShadowVideos = videoLayout.findViewById(R.id.shadow_videos);
            ViewUtils.applyMargin(vShadowVideos, new BoxSpace(0, 0, 0, dataSetLayoutMargin8));

            //Forms
            View formLayout = layoutInflater.inflate(R.layout.theme2_activity_product_forms, llSections, false);
            this.llSectionForms = formLayout.findViewById(R.id.sectionForms);
            ViewUtils.applyPadding(llSectionForms, new BoxSpace(dataSetShadowWidth, 0));

            this.tvHeadForms = formLayout.findViewById(R.id.text_forms);
            this.rvForms = formLayout.findViewById(R.id.forms);
            this.vShadowForms = formLayout.findViewById(R.id.shadow_forms);
            ViewUtils.applyMargin(vShadowForms, new BoxSpace(0, 0, 0, dataSetLayoutMargin8));

            //Scripts
            View scriptLayout = layoutInflater.inflate(R.layout.theme2_activity_product_scripts, llSections, false);
            this.llSectionScripts = scriptLayout.findViewById(R.id.sectionScripts);
            ViewUtils.applyPadding(llSectionScripts, new BoxSpace(dataSetShadowWidth, 0));

            this.tvHeadScripts = scriptLayout.findViewById(R.id.text_scripts);
            this.rvScripts = scriptLayout.findViewById(R.id.scripts);
            this.vShadowScripts = scriptLayout.findViewById(R.id.shadow_scripts);
            ViewUtils.applyMargin(vShadowScripts, new BoxSpace(0, 0, 0, dataSetLayoutMargin8));

            //Resources
            View resourceLayout = layoutInflater.inflate(R.layout.theme2_activity_product_resources, llSections, false);
            this.llSectionResources = resourceLayout.findViewById(R.id.sectionResources);
            ViewUtils.applyPadding(llSectionResources, new BoxSpace(dataSetShadowWidth, 0));

            this.tvHeadResources = resourceLayout.findViewById(R.id.text_resources);
            this.rvResources = resourceLayout.findViewById(R.id.resources);
            this.vShadowResources = resourceLayout.findViewById(R.id.shadow_resources);
            ViewUtils.applyMargin(vShadowResources, new BoxSpace(0, 0, 0, dataSetLayoutMargin8));

            //Images
            View imageLayout = layoutInflater.inflate(R.layout.theme2_activity_product_images, llSections, false);
            this.llSectionImages = imageLayout.findViewById(R.id.sectionImages);
            ViewUtils.applyPadding(llSectionImages, new BoxSpace(dataSetShadowWidth, 0));

            this.tvHeadImages = imageLayout.findViewById(R.id.text_images);
            this.rvImages = imageLayout.findViewById(R.id.images);
            this.vShadowImages = imageLayout.findViewById(R.id.shadow_images);
            ViewUtils.applyMargin(vShadowImages, new BoxSpace(0, 0, 0, dataSetLayoutMargin8));

            //Reference Products
            View reference1Layout = layoutInflater.inflate(R.layout.activity_product_ref_products, llSections, false);
            this.llSectionReferenceProducts = reference1Layout.findViewById(R.id.sectionRefProducts);
            ViewUtils.applyPadding(llSectionReferenceProducts, new BoxSpace(dataSetShadowWidth, 0));

            this.rvRefProducts = reference1Layout.findViewById(R.id.recycler_view);
            ViewUtils.applyMargin(rvRefProducts, new BoxSpace(0, dataSetLayoutPadding, 0, 0));

            //Reference Categories
            View reference2Layout = layoutInflater.inflate(R.layout.activity_product_ref_categories, llSections, false);
            this.llSectionReferenceCategories = reference2Layout.findViewById(R.id.sectionRefCategories);
            ViewUtils.applyPadding(llSectionReferenceCategories, new BoxSpace(dataSetShadowWidth, 0));

            this.rvRefCategories = reference2Layout.findViewById(R.id.recycler_view);
            ViewUtils.applyMargin(rvRefCategories, new BoxSpace(0, dataSetLayoutPadding, 0, 0));

            // Sections are attached in exactly the order listed in ordersProduct, and only those
            // listed. For example, an order of description then packages puts the description
            // first and leaves every other section detached. With no sectionsOrder, no section is
            // attached at all.
            if (sectionsOrder != null) {

                for (String section : sectionsOrder.ordersProduct) {
                    SectionsOrderParser.SECTION_ORDER_PRODUCT section_order = SectionsOrderParser.SECTION_ORDER_PRODUCT.getByName(section);
                    // getByName maps each configured string to a section constant. Each case
                    // appends its section layout and moves on to the next configured name.
                    switch (section_order) {
                        case VIDEOS:
                            ViewUtils.addView(llSections, llSectionVideos);
                            continue;
                        case FORMS:
                            ViewUtils.addView(llSections, llSectionForms);
                            continue;
                        case SCRIPTS:
                            ViewUtils.addView(llSections, llSectionScripts);
                            continue;
                        case PACKAGES:
                            ViewUtils.addView(llSections, llSectionPackages);
                            continue;
                        case DESCRIPTION:
                            ViewUtils.addView(llSections, llSectionDescription);
                            continue;
                        case DATA_SETS:
                            ViewUtils.addView(llSections, llSectionDataSets);
                            continue;
                        case SPECIFICATION:
                            ViewUtils.addView(llSections, llSectionSpecifications);
                            continue;
                        case RESOURCES:
                            ViewUtils.addView(llSections, llSectionResources);
                            continue;
                        case IMAGES:
                            ViewUtils.addView(llSections, llSectionImages);
                            continue;
                        case REFERENCE_PRODUCTS:
                            ViewUtils.addView(llSections, llSectionReferenceProducts);
                            continue;
                        case REFERENCE_CATEGORIES:
                            ViewUtils.addView(llSections, llSectionReferenceCategories);
                            continue;
                    }
                }
            }
        }

    }

    /**
     * Call after findView. It tints the progress bar with the theme color, shows or hides the
     * background, and then configures either the category or the product views.
     */
    public void configView() {
        int colorTheme = colorCallback.getThemeBGColor();
        baseActivity.setColorFilterOnDrawable(pbProducts.getIndeterminateDrawable(), colorTheme);

        // The background is shown center-cropped. ImageUtils decides between the image view and
        // the gif view through the callback, which hands it both views of the layout.
        if (backgroundLayoutGifAndImage != null && backgroundImage != null) {
            backgroundLayoutGifAndImage.setVisibility(View.VISIBLE);
            backgroundLayoutGifAndImage.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageUtils.setGifAndImage(mContext,  backgroundImage, backgroundImageSize, new ImageUtils.SimpleGifViewCallback() {
                @Override
                public ImageView getImageView() {
                    return backgroundLayoutGifAndImage.imageView;
                }

                @Override
                public GifView getGifView() {
                    return backgroundLayoutGifAndImage.gifView;
                }
            });
        } else {
            backgroundLayoutGifAndImage.setVisibility(View.GONE);
        }

        // Both branches depend on views bound by findView for the same isCategory value.
        if (isCategory) {
            configViewCategory();
        } else {
            configViewProduct();
        }
    }

    /**
     * Every section starts hidden, and the populate methods show only those that have data and
     * permission. Adapters are created only when a list has none, so a repeated call keeps the
     * existing adapters and their backing lists.
     */
    public void configViewProduct() {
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

        // Scrolls the sections back to the top, so a newly shown product does not open at the
        // previous scroll position.
        this.svSections.scrollTo(0, 0);

        int colorTheme = colorCallback.getThemeBGColor();
        colorCallback.getScreenColor();
        int colorTextTheme = colorCallback.getThemeTextColor();
        int contentBGColor = colorCallback.getContentBGColor();
        int contentColor = colorCallback.getContentColor();
        int headingColor = colorCallback.getHeadingColor();

        //Description
        tvHeadDescription.setTextColor(headingColor);

        tvDescription.setBackgroundColor(contentBGColor);
        tvDescription.setTextColor(contentColor);

        tvHeadVideos.setTextColor(headingColor);
        // setHeading may hide the whole header parent when the resolved heading is "@hide". That
        // is why each heading goes through it rather than setText.
        setHeading(tvHeadVideos, HeadingUtils.HeadingProduct.VIDEO, R.string.txt_videos);
        baseActivity.setThemeBGColor(vShadowVideos);
        // The video, form and script adapters wrap the ForUI lists, which the populate methods
        // later refill in place.
        if (rvVideos.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvVideos, new VideoAdapter(mContext, videosForUI));
        }

        tvHeadForms.setTextColor(headingColor);
        setHeading(tvHeadForms, HeadingUtils.HeadingProduct.FORM, R.string.txt_forms);
        baseActivity.setThemeBGColor(vShadowForms);
        if (rvForms.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvForms, new FormAdapter(mContext, formsForUI));
        }

        tvHeadScripts.setTextColor(headingColor);
        setHeading(tvHeadScripts, HeadingUtils.HeadingProduct.SCRIPT, R.string.txt_scripts);
        baseActivity.setThemeBGColor(vShadowScripts);
        if (rvScripts.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvScripts, new ScriptAdapter(mContext, scriptsForUI));
        }

        tvHeadImages.setTextColor(headingColor);
        setHeading(tvHeadImages, HeadingUtils.HeadingProduct.IMAGE, R.string.txt_images);
        baseActivity.setThemeBGColor(vShadowImages);

        tvHeadPackages.setTextColor(headingColor);
        setHeading(tvHeadPackages, HeadingUtils.HeadingProduct.PACKAGE, R.string.txt_packages);
        baseActivity.setThemeBGColor(vShadowPackages);

        tvHeadSpecifications.setTextColor(headingColor);
        setHeading(tvHeadSpecifications, HeadingUtils.HeadingProduct.SPECIFICATION, R.string.txt_specifications);
        baseActivity.setThemeBGColor(vShadowSpecification);

        // The image grid, the package grid and the reference lists need the measured width of
        // llSections, so they are built in this size callback. Populate requests that arrived
        // before the adapters existed are replayed here through the callPopulate flags.
        ViewUtils.getViewSize(llSections, new ViewUtils.ViewSizeCallback() {
            @Override
            public void size(int width, int height) {
                if (rvImages.getAdapter() == null) {
                    // The image cell width assumes 5 columns, matching the grid in populateImages.
                    // The width is reduced by the scaled value of 32 + (4 * 2) * 5 = 72 and then
                    // divided by 5.
                    int columnWidth = getCellSize(width, 32, 4, 5);

                    final ProductImageAdapter adapter = new ProductImageAdapter(mContext, imagesForUI, columnWidth);
                    rvImages.setAdapter(adapter);

                    adapter.setOnClickListener(new ProductImageAdapter.OnClickListener() {
                        @Override
                        public void onViewClick(DBImageModel model, int position) {
                            hideAllFloatingButtonBox();

                            if (contentFragmentCallback != null) {
                                contentFragmentCallback.openProductImages(product, model, position);
                            }
                        }
                    });

                    if (callPopulateImages) {
                        populateImages();
                    }
                }

                if (rvPackages.getAdapter() == null) {
                    // Without a product config the packages scroll vertically with one item per
                    // row.
                    GridScrollType gridScrollType = productConfig == null ? GridScrollType.VERTICAL : productConfig.kiosk.content.packageConfig.scroll;
                    int gridItemPerRow = productConfig == null ? 1 : productConfig.kiosk.content.packageConfig.itemsInRow;

                    int columnWidthHorizontal;
                    int columnHeightHorizontal;
                    // In a horizontal grid, cells are sized as if itemsInRow + 1 fit, with a
                    // margin of 16, and are half as tall as they are wide. With itemsInRow 3, the
                    // scaled value of 32 + 32 * 4 = 160 is removed and the rest is divided by 4; a
                    // 200 px wide cell is then 100 px high.
                    if (gridScrollType == GridScrollType.HORIZONTAL) {
                        columnWidthHorizontal = getCellSize(width, 32, 16, gridItemPerRow + 1);
                        columnHeightHorizontal = Math.round(columnWidthHorizontal / 2.0f);
                    } else {
                        // In a vertical grid, cells divide the width by itemsInRow with a margin
                        // of 4. A height of 0 is passed to the adapter.
                        columnWidthHorizontal = getCellSize(width, 32, 4, gridItemPerRow);
                        columnHeightHorizontal = 0;
                    }

                    // The adapter gets mapCarts itself, so it sees cart changes directly. It also
                    // receives whether the KIOSK_ORDER permission is held, and reports plus and
                    // minus taps back through addCart and removeFromCart.
                    PackageGridAdapter packageGridAdapter = new PackageGridAdapter(mContext, catalog.package_configs, currency, packagesForUI, mapCarts, gridScrollType, new PackageGridAdapter.CartListener() {
                        @Override
                        public void removeFromCart(DBPackageModel packageModel) {
                            ContentViewHelper.this.removeFromCart(packageModel);
                        }

                        @Override
                        public void addCart(DBPackageModel packageModel) {
                            ContentViewHelper.this.addInCart(packageModel);
                        }

                        @Override
                        public void setImage(ImageView imageView, DBPackageModel model, int imageWidth, int imageHeight) {
                            if (model == null) {
                                imageView.setImageResource(R.drawable.vp_default);
                            } else {
                                // Package images come from mapCatalogFiles by
                                // logo_catalog_file_id. When there is no entry, a null catalog
                                // file is passed to ImageUtils along with the catalog and product.
                                DBCatalogFileModel catalogFile = mapCatalogFiles.get(model.logo_catalog_file_id);
                                ImageUtils.setImage(mContext, imageView, catalog, product, catalogFile, imageWidth, imageHeight);
                            }
                        }
                    }, columnWidthHorizontal, columnHeightHorizontal, baseActivity.hasPermissions(permissions, VirtuBoxPermission.KIOSK_ORDER));
                    rvPackages.setAdapter(packageGridAdapter);

                    if (callPopulatePackages) {
                        populatePackages();
                    }
                }

                // setRefPages returns the existing adapter when the list already has one, so
                // repeated size callbacks keep the same adapter and listRefProducts.
                adapterRefProducts = setRefPages(rvRefProducts, adapterRefProducts, listRefProducts, width, new ReferencePageAdapter.ChildClickListener() {
                    @Override
                    public void onClick(Object object, int position) {
                        hideAllFloatingButtonBox();

                        if (object instanceof DBProductModel) {
                            DBProductModel product = (DBProductModel) object;
                            if (contentFragmentCallback != null) {
                                // Taps on a reference product open that product, with
                                // REFERENCE_LIST as the analytics trigger. Any other object type
                                // is ignored.
                                contentFragmentCallback.selectProduct(product, mPage, AnalyticsConstants.TRIGGER.REFERENCE_LIST);
                            }
                        }
                    }
                });
                // Replays a reference population requested earlier. populateRef returns early
                // while the adapter is null.
                if (callPopulateRefProducts) {
                    populateRefProducts(true);
                }

                adapterRefCategories = setRefPages(rvRefCategories, adapterRefCategories, listRefCategories, width, new ReferencePageAdapter.ChildClickListener() {
                    @Override
                    public void onClick(Object object, int position) {
                        hideAllFloatingButtonBox();

                        if (object instanceof DBCategoryModel) {
                            DBCategoryModel category = (DBCategoryModel) object;
                            if (contentFragmentCallback != null) {
                                contentFragmentCallback.selectCategory(category, mPage, AnalyticsConstants.TRIGGER.REFERENCE_LIST);
                            }
                        }
                    }
                });
                if (callPopulateRefCategories) {
                    populateRefCategories(true);
                }
            }
        });

        tvGotoCart.setAllCaps(false);
        // The button text, size, background and text color come from the catalog order config, or
        // from the default button when none is set. Tapping it opens the cart according to the
        // button mode.
        KioskOrderConfig.ProductCartButton productCartButton = getProductCartButton();
        ViewUtils.setThemeProperty(tvGotoCart, productCartButton.getText(mContext), productCartButton.size, productCartButton.getBg(colorTheme),
                productCartButton.getColor(colorTextTheme), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoCart(productCartButton);
                    }
                });
        // Shown only when the database holds cart rows for this catalog and product and the button
        // mode is not HIDE.
        setShowGotoCart(!DatabaseClient.isEmptyCart(mContext, catalogId, productId));

        if (rvSpecifications.getAdapter() == null) {
            // The specification adapter gets the catalog's specification configs and the
            // specificationsForUI backing list.
            setLinearVerticalRecycleAdapter(rvSpecifications, new SpecificationAdapter(mContext, catalog.specification_configs, specificationsForUI));
        }

        tvHeadResources.setTextColor(headingColor);
        setHeading(tvHeadResources, HeadingUtils.HeadingProduct.RESOURCE, R.string.txt_resources);
        baseActivity.setThemeBGColor(vShadowResources);

        if (rvResources.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvResources, new ResourceAdapter(mContext, catalog, resourcesForUI, resourceTypesMap));
        }
        // showTakeMeThere decides visibility from the permissions, the product's map point and
        // facility ids, and the configured take-me-there mode.
        if (baseActivity.showTakeMeThere(permissions, product.map_point_id, product.map_facility_id, productConfig.kiosk.config.take_me_there)) {
            this.tvTakeMeThere.setVisibility(View.VISIBLE);
            String title = LocalizeStringUtils.getString(mContext, R.string.txt_take_me_there);
            ViewUtils.setThemeProperty(this.tvTakeMeThere, title, colorTheme, colorTextTheme,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideAllFloatingButtonBox();

                            // PRODUCT mode navigates to the product's map point. MAP_FACILITY
                            // opens the facility through the floating-button callback when there
                            // is one, and otherwise through navigation with the facility id. Any
                            // other mode only closes the floating boxes.
                            switch (productConfig.kiosk.config.take_me_there) {
                                case PRODUCT:
                                    if (contentFragmentCallback != null) {
                                        contentFragmentCallback.showNavigation(product.id, 0, 0, new int[]{product.map_point_id}, mPage, AnalyticsConstants.TRIGGER.TAKE_ME_THERE);
                                    }
                                    break;
                                case MAP_FACILITY:
                                    if (kioskFloatingButtonCallback != null) {
                                        kioskFloatingButtonCallback.openMapFacility(-1, product.map_facility_id);
                                    } else if (contentFragmentCallback != null) {
                                        contentFragmentCallback.showNavigation(0, product.map_facility_id, 0, null, mPage, AnalyticsConstants.TRIGGER.TAKE_ME_THERE);
                                    }
                                    break;
                                default:
                                    break;
                            }

                        }
                    });
        } else {
            this.tvTakeMeThere.setVisibility(View.GONE);
        }
    }

    private void setHeading(TextView tvHead, HeadingUtils.HeadingProduct headingType, int defautlStringResource) {
        if (tvHead == null) {
            return;
        }
        ViewParent viewGroup = tvHead.getParent();
        if (viewGroup == null) {
            return;
        }
        String heading = StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(headingType), catalog.getHeading(headingType), defautlStringResource);
        // Only an exact "@hide" hides the heading. Any other result, including text that merely
        // contains it, is shown.
        boolean show = !"@hide".equals(heading);

        if (show) {
            if (viewGroup instanceof ViewGroup) {
                ((ViewGroup) viewGroup).setVisibility(View.VISIBLE);
            }
            tvHead.setText(heading);
        } else if (viewGroup instanceof ViewGroup) {
            ((ViewGroup) viewGroup).setVisibility(View.GONE);
        }
    }

    /**
     * Subtracts the padding plus two margins per item, scaled by ScaleFactorUtils, from the width,
     * and splits the rest evenly. For width 1000, padding 32, margin 4 and 5 items, 72 is scaled
     * and removed; if it stays 72 px, 928 / 5 = 185.6 rounds to 186.
     */
    private int getCellSize(int viewWidth, float viewPadding, float viewMargin, float itemCount) {
        float width = viewWidth;
        width -= ScaleFactorUtils.getSize(mContext, 1, ((viewPadding) + ((viewMargin * 2) * itemCount)));
        float w = width / itemCount;
        return Math.round(w);
    }

    /**
     * HIDE mode forces the button hidden whatever the cart holds. Otherwise the argument decides.
     */
    public void setShowGotoCart(boolean showGotoCart) {
        KioskOrderConfig.ProductCartButton productCartButton = getProductCartButton();
        showGotoCart = productCartButton.mode == ProductCartButtonMode.HIDE ? false : showGotoCart;

        if (showGotoCart) {
            this.tvGotoCart.setVisibility(View.VISIBLE);
        } else {
            this.tvGotoCart.setVisibility(View.GONE);
        }
    }

    /**
     * FULL mode opens the whole cart by passing -1, and PRODUCT mode opens it for the current
     * productId. HIDE does nothing beyond closing the floating boxes.
     */
    private void gotoCart(KioskOrderConfig.ProductCartButton productCartButton) {
        hideAllFloatingButtonBox();

        switch (productCartButton.mode) {
            case FULL:
                contentFragmentCallback.showCart(-1);
                break;
            case PRODUCT:
                contentFragmentCallback.showCart(productId);
                break;
            case HIDE:
                break;
        }
    }

    /**
     * Falls back to ProductCartButton.getDefault() whenever the catalog config, its order section
     * or the button entry is missing, so callers always get a button.
     */
    private KioskOrderConfig.ProductCartButton getProductCartButton() {
        KioskOrderConfig.ProductCartButton productCartButton = catalogConfig == null || catalogConfig.order == null
                || catalogConfig.order.product_cart_button == null ? null : catalogConfig.order.product_cart_button;

        return productCartButton == null ? KioskOrderConfig.ProductCartButton.getDefault() : productCartButton;
    }

    /**
     * The span count means rows in a horizontal grid and columns in a vertical one. Vertical
     * scrolling is always off, and horizontal scrolling is on only for a horizontal grid.
     */
    private void setGridLayoutManager(RecyclerView recyclerView, GridScrollType gridScrollType, int gridItemCount) {
        final boolean isHorizontalScroll = gridScrollType == GridScrollType.HORIZONTAL;

        GridLayoutManager layoutManager = new GridLayoutManager(mContext, gridItemCount, isHorizontalScroll ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return isHorizontalScroll;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Builds a non-scrolling vertical list with a divider between items. Each call adds another
     * divider decoration, so the callers invoke it only while the list has no adapter.
     */
    private void setLinearVerticalRecycleAdapter(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, linearLayoutManager.getOrientation()));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Keeps the current adapter when both the RecyclerView and the stored field already have one.
     * Otherwise it builds a new adapter with the cell size, config, catalog, backing list and
     * screen color, and attaches it.
     */
    private CategoryChildGridAdapter setCategoryChildAdapter(RecyclerView rv, CategoryChildGridAdapter adapter,
                                                             int itemWidth, int itemHeight, CategoryConfig categoryConfig,
                                                             ArrayList<ExpandableGridModel> listChilds) {
        if (rv.getAdapter() != null && adapter != null) {
            return adapter;
        }

        CategoryChildGridAdapter mAdapter = new CategoryChildGridAdapter(mContext, itemWidth, itemHeight, categoryConfig, catalog, listChilds, colorCallback.getScreenColor());
        rv.setAdapter(mAdapter);

        return mAdapter;
    }

    /**
     * Keeps the existing adapter when one is attached. Otherwise it sets a non-scrolling linear
     * list and an adapter built with the catalog, the catalog config, the measured width and the
     * click listener.
     */
    private AdvancedReferencePageAdapter setRefPages(RecyclerView rv, AdvancedReferencePageAdapter adapter, ArrayList list, int width, ReferencePageAdapter.ChildClickListener childClickListener) {
        if (rv.getAdapter() != null && adapter != null) {
            return adapter;
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };

        AdvancedReferencePageAdapter mAdapter = new AdvancedReferencePageAdapter(mContext, catalog, catalogConfig, list, width, childClickListener);
        rv.setLayoutManager(linearLayoutManager);
        rv.setAdapter(mAdapter);

        return mAdapter;
    }

    /**
     * The grid stays hidden until populateCategorySubChilds finds items. The scroll box model's
     * margin, padding and background are applied, and the cell size is computed once the parent
     * view is measured.
     */
    private void configViewCategory() {
        rvCategorySubChilds.setVisibility(View.GONE);

        BoxModel scrollBoxModel = categoryConfig.kiosk.mapBox.get(BoxModelType.SCROLL_VIEW);
        ViewUtils.applyMarginAndPadding(rvCategorySubChilds, scrollBoxModel);

        // A background of 0 means transparent. It applies when there is no scroll box model or the
        // model has no bg; otherwise bg is resolved with vp_theme_screen as the fallback color.
        int bg = 0;
        BoxSpace padding;
        BoxSpace margin;

        if (scrollBoxModel == null) {
            padding = new BoxSpace();
            margin = new BoxSpace();
        } else {
            if (scrollBoxModel.bg != null) {
                bg = ColorUtils.getColor(mContext, scrollBoxModel.bg, R.color.vp_theme_screen);
            }

            // A missing padding or margin becomes an empty BoxSpace, so the size math below can
            // read them safely.
            padding = scrollBoxModel.padding == null ? new BoxSpace() : scrollBoxModel.padding;
            margin = scrollBoxModel.margin == null ? new BoxSpace() : scrollBoxModel.margin;
        }

        rvCategorySubChilds.setBackgroundColor(bg);

        BoxSpace rvMargin = margin;
        BoxSpace rvPadding = padding;

        ViewUtils.getViewSize((View) rvCategorySubChilds.getParent(), new ViewUtils.ViewSizeCallback() {
            @Override
            public void size(int width, int height) {
                // Box values are in design units. They are multiplied by the screen scale factors
                // before being subtracted from measured pixels.
                float factorX = ScaleFactorUtils.getScaleFactorX(mContext);
                float factorY = ScaleFactorUtils.getScaleFactorY(mContext);

                int cellWidth;
                int cellHeight;

                // Available space is the parent size minus the scaled horizontal margin and
                // padding, or the vertical ones for the height.
                float availableWidth = width - (rvMargin.totalPaddingHorizontal() * factorX) - (rvPadding.totalPaddingHorizontal() * factorX);
                float availableHeight = height - (rvMargin.totalPaddingVertical() * factorY) - (rvPadding.totalPaddingVertical() * factorY);

                BoxModel cellBoxModel = categoryConfig.kiosk.mapBox.get(BoxModelType.CELL);
                BoxSpace cellMargin = cellBoxModel == null ? new BoxSpace() : cellBoxModel.margin;

                CategoryConfig.CategoryKioskSubConfig config = categoryConfig.kiosk.config;
                ConfigCell cell = config.cell;
                ConfigGrid grid = config.grid;

                Ratio ratio = cell.ratio;
                // The cell ratio is width over height. For example, 4:3 gives 1.333.
                float ratioFloat = (ratio.rWidth * 1.0f / ratio.rHeight);
                int gridCount = grid.getCount();

                // In a vertical grid, gridCount is the column count, and the width comes from the
                // available width minus the scaled side margins of every cell. With 1000 px,
                // margins of 5 + 5, 4 columns and a factor of 1: (1000 - 40) / 4 = 240 wide, and
                // 240 / 1.333 gives 180 high.
                switch (grid.scroll) {
                    case VERTICAL:
                        cellWidth = Math.round((availableWidth - ((cellMargin.left + cellMargin.right) * gridCount * factorX)) / gridCount);
                        cellHeight = Math.round(cellWidth / ratioFloat);
                        break;
                    // Every other scroll value treats gridCount as rows. The height comes from the
                    // available height minus the scaled top and bottom cell margins, and the width
                    // follows from the ratio.
                    default:
                        cellHeight = Math.round((availableHeight - ((cellMargin.top + cellMargin.bottom) * gridCount * factorY)) / gridCount);
                        cellWidth = Math.round(cellHeight * ratioFloat);
                        break;
                }

                // The adapter is reused when present. The click listener is set again on every
                // size callback.
                adapterCategorySubChilds = setCategoryChildAdapter(rvCategorySubChilds, adapterCategorySubChilds, cellWidth, cellHeight,
                        categoryConfig, listCategorySubChilds);

                adapterCategorySubChilds.setOnChildClickListener(new CategoryChildGridAdapter.ChildClickListener() {
                    @Override
                    public void onClick(ExpandableGridModel parentModel, int position) {
                        // A product tile opens that product and a category tile opens that
                        // category, both with the LIST trigger. The floating boxes are closed
                        // after any tap.
                        if (parentModel instanceof DBProductModel) {
                            DBProductModel productModel = (DBProductModel) parentModel;

                            if (contentFragmentCallback != null) {
                                contentFragmentCallback.selectProduct(productModel, mPage, AnalyticsConstants.TRIGGER.LIST);
                            }
                        } else if (parentModel instanceof DBCategoryModel) {
                            DBCategoryModel categoryModel = (DBCategoryModel) parentModel;

                            if (contentFragmentCallback != null) {
                                contentFragmentCallback.selectCategory(categoryModel, mPage, AnalyticsConstants.TRIGGER.LIST);
                            }
                        }

                        hideAllFloatingButtonBox();
                    }
                });

                // Replays a population that was requested before the adapter existed.
                if (callPopulateCategorySubChilds) {
                    populateCategorySubChilds();
                }
            }
        });
    }

    private void hideAllFloatingButtonBox() {
        if (contentFragmentCallback != null) {
            contentFragmentCallback.removeAllFloatingButtonBox();
        }
    }

    /**
     * Call after configView. It attaches click listeners only to adapters that already exist, and
     * category pages get none here.
     */
    public void setListener() {
        if (!isCategory) {
            if (rvVideos.getAdapter() != null) {
                RecyclerView.Adapter adapter = rvVideos.getAdapter();
                if (adapter instanceof VideoAdapter) {
                    ((VideoAdapter) adapter).setOnClickListener(new VideoAdapter.OnClickListener() {
                        @Override
                        public void onViewClick(DBVideoModel model) {
                            // Video taps go through onVideoClick, which acts on the item's current
                            // download state.
                            onVideoClick(model);
                        }
                    });
                }
            }

            if (rvForms != null && rvForms.getAdapter() != null) {
                RecyclerView.Adapter adapter = rvForms.getAdapter();
                if (adapter instanceof FormAdapter) {
                    ((FormAdapter) adapter).setOnClickListener(new FormAdapter.OnClickListener() {
                        @Override
                        public void onViewClick(DBFormModel model) {
                            hideAllFloatingButtonBox();

                            if (contentFragmentCallback != null) {
                                // Form, script and resource taps first close the floating boxes,
                                // then pass the current product and the tapped item to the
                                // fragment callback.
                                contentFragmentCallback.selectForm(product, model);
                            }
                        }
                    });
                }
            }

            if (rvScripts != null && rvScripts.getAdapter() != null) {
                RecyclerView.Adapter adapter = rvScripts.getAdapter();
                if (adapter instanceof ScriptAdapter) {
                    ((ScriptAdapter) adapter).setOnClickListener(new ScriptAdapter.OnClickListener() {
                        @Override
                        public void onViewClick(DBScriptModel model) {
                            hideAllFloatingButtonBox();
                            if (contentFragmentCallback != null) {
                                contentFragmentCallback.selectScript(product, model);
                            }
                        }
                    });
                }
            }

            if (rvResources != null && rvResources.getAdapter() != null) {
                RecyclerView.Adapter adapter = rvResources.getAdapter();
                if (adapter instanceof ResourceAdapter) {
                    ((ResourceAdapter) adapter).setOnClickListener(new ResourceAdapter.OnClickListener() {
                        @Override
                        public void onViewClick(DBResourceModel model) {
                            hideAllFloatingButtonBox();

                            if (contentFragmentCallback != null) {
                                contentFragmentCallback.openResource(product, model);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs on the UI thread. The section is hidden when item_description is empty; otherwise the
     * heading, shadow color, link color and description text are set.
     */
    protected void populateDescription() {
        ViewUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String descriptionFallback = product.item_description;
                boolean showDescription = !StringUtils.isEmptyString(descriptionFallback);

                if (!showDescription) {
                    llSectionDescription.setVisibility(View.GONE);
                    return;
                }
                llSectionDescription.setVisibility(View.VISIBLE);

                setHeading(tvHeadDescription, HeadingUtils.HeadingProduct.DESCRIPTION, R.string.txt_description);
                baseActivity.setThemeBGColor(vShadowDescription);

                tvDescription.setLinkTextColor(ContextCompat.getColor(mContext, R.color.vp_link_color));
                tvDescription.setText(descriptionFallback);
            }
        });
    }

    /**
     * Does nothing without a banner helper. Otherwise it updates the banner UI with the transition
     * chosen in loadFromStorage.
     */
    protected void populateBanners() {
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.updateUI(vpTransformerType);
        }
    }

    /**
     * Deferred until the package adapter exists. The flag lets the size callback in
     * configViewProduct call this again.
     */
    protected void populatePackages() {
        if (rvPackages.getAdapter() == null) {
            callPopulatePackages = true;
            return;
        }
        callPopulatePackages = false;

        populatePackages(true);
    }

    /**
     * With refresh, packagesForUI is rebuilt from packages. Without it, only the visibility, the
     * grid layout and the adapter refresh are applied to the current list.
     */
    protected void populatePackages(boolean refresh) {
        if (refresh) {
            packagesForUI.clear();

            if (packages != null && !packages.isEmpty()) {
                for (DBPackageModel temp : packages) {
                    // Null packages and packages whose config is not enabled are left out of the
                    // grid.
                    if (temp == null || !temp.getConfig().enable) {
                        continue;
                    }
                    this.packagesForUI.add(temp);
                }
            }
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (packagesForUI == null || packagesForUI.isEmpty()) {
                    llSectionPackages.setVisibility(View.GONE);
                } else {
                    llSectionPackages.setVisibility(View.VISIBLE);
                }

                if (!packagesForUI.isEmpty()) {
                    GridScrollType gridScrollType = productConfig == null ? GridScrollType.VERTICAL : productConfig.kiosk.content.packageConfig.scroll;
                    // The span count is the smaller of the package count and the configured grid,
                    // which defaults to 4 without a product config. For example, 2 packages with a
                    // grid of 4 give 2 spans.
                    int gridItemPerRow = productConfig == null ? 4 : productConfig.kiosk.content.packageConfig.grid;
                    int packageGridCol = Math.min(packagesForUI.size(), gridItemPerRow);

                    setGridLayoutManager(rvPackages, gridScrollType, packageGridCol);
                }
                notifyAdapter(rvPackages);
            }
        });
    }

    /**
     * The first tap on a package creates a cart row at its minimum quantity, and later taps add
     * one. Every path, including a refused tap, ends by redrawing the package grid and updating
     * the go-to-cart button.
     */
    private void addInCart(DBPackageModel packageModel) {
        if (packageModel == null) {
            return;
        }
        DBCartModel cartModel = mapCarts.get(packageModel.id);
        if (cartModel == null) {

            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART_ADD, mPage, TRIGGER.ICON_CLICK), packageModel);

            // A stock value of -1 or below skips the stock check. A new row is refused when the
            // tracked stock is below a positive minimum; for stock 2 and minimum 3, the alert
            // reports an available quantity of 2.
            if (packageModel.derived_stock_quantity > -1
                    && packageModel.derived_min_quantity > 0
                    && packageModel.derived_stock_quantity < packageModel.derived_min_quantity) {
                String message = LocalizeStringUtils.getString(mContext, R.string.txt_insufficient_stock);
                message += "\nAvailable Quantity : " + packageModel.derived_stock_quantity;

                AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper, DeviceUtils.getWidth(mContext) / 2, ViewGroup.LayoutParams.WRAP_CONTENT,
                        LocalizeStringUtils.getString(mContext, R.string.txt_sorry),
                        message,
                        LocalizeStringUtils.getString(mContext, R.string.txt_ok),
                        "", null, null);

            } else {

                // The row starts at the package's minimum quantity. It is put in mapCarts and
                // inserted in the database, so the grid and the stored cart agree.
                cartModel = new DBCartModel(mContext, this.product, packageModel, packageModel.derived_min_quantity, "");
                mapCarts.put(packageModel.id, cartModel);

                DatabaseClient.insertCart(mContext, cartModel);
                // The add animation runs only when the catalog's order config enables it. It uses
                // animation type 0.
                if (catalogConfig != null && catalogConfig.order != null && catalogConfig.order.animation_add_to_cart) {
                    String msgCartAdded = LocalizeStringUtils.getString(mContext, R.string.msg_cart_added);
                    showOrderAnim(packageModel, msgCartAdded, 0);
                }
            }
        } else {
            int quantity = cartModel.quantity + 1;

            // For an existing row the next quantity is checked against the tracked stock. With
            // stock 5, going from 5 to 6 is refused.
            if (packageModel.derived_stock_quantity > -1
                    && packageModel.derived_stock_quantity < quantity) {
                String message = LocalizeStringUtils.getString(mContext, R.string.txt_insufficient_stock);
                message += "\nAvailable Quantity : " + packageModel.derived_stock_quantity;

                AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper, DeviceUtils.getWidth(mContext) / 2, ViewGroup.LayoutParams.WRAP_CONTENT,
                        LocalizeStringUtils.getString(mContext, R.string.txt_sorry),
                        message,
                        LocalizeStringUtils.getString(mContext, R.string.txt_ok),
                        "", null, null);
            } else if (quantity > packageModel.derived_max_quantity) {
                LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
                paramData.add(LocalizeStringUtils.StringParam.PACKAGE_QUANTITY_MAX, String.valueOf(packageModel.derived_max_quantity));
                String message = LocalizeStringUtils.getString(mContext, R.string.msg_cart_quantity_max, paramData);
                AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper, DeviceUtils.getWidth(mContext) / 2, ViewGroup.LayoutParams.WRAP_CONTENT,
                        LocalizeStringUtils.getString(mContext, R.string.txt_sorry),
                        message,
                        LocalizeStringUtils.getString(mContext, R.string.txt_ok),
                        "", null, null);
            } else {
                // On an accepted increase the row also takes the current package price and titles
                // before it is written back.
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART_UPDATE, mPage, TRIGGER.BUTTON), packageModel);
                cartModel.quantity = quantity;
                cartModel.price = packageModel.price;
                cartModel.package_title = packageModel.title;
                cartModel.product_title = product.title;

                DatabaseClient.updateCart(mContext, cartModel);
            }

        }
        notifyAdapter(rvPackages);
        setShowGotoCart(!DatabaseClient.isEmptyCart(mContext, catalogId, productId));
    }

    /**
     * Runs only when the owning fragment is a ProductFragment. It hands over a Bundle with the
     * catalog id, a logo, its size name, the message, the formatted price and the animation type.
     */
    private void showOrderAnim(DBPackageModel packageModel, String message, int type) {
        if (contentFragment instanceof ProductFragment) {
            ProductFragment orderFragment = (ProductFragment) contentFragment;

            Bundle args = new Bundle();
            args.putInt("catalogId", catalogId);

            VirtuboxImageSize imageSize = null;
            DBImageModel logo = null;

            // Logo fallback: package file, then product logo, then catalog logo
            DBCatalogFileModel catalogFileModel = mapCatalogFiles.get(packageModel.logo_catalog_file_id);
            if (catalogFileModel != null) {
                logo = catalogFileModel.getImage(mContext);
            }
            // When the package file gives no logo, the size becomes ORIGINAL even if the product
            // and catalog have none. A logo from the package file leaves the size null, which is
            // sent as an empty logo_size.
            if (logo == null) {
                if (product.hasLogo()) {
                    logo = product.logo();
                }
                imageSize = VirtuboxImageSize.ORIGINAL;
            }
            if (logo == null) {
                logo = catalog.hasLogo() ? catalog.logo() : null;
                imageSize = VirtuboxImageSize.ORIGINAL;
            }

            args.putParcelable("logo", logo);
            args.putString("logo_size", imageSize == null ? "" : imageSize.size);
            args.putString("text", message);
            args.putString("price", StringUtils.getAmount(currency, packageModel.price));
            // Callers pass 0 when adding to the cart and 1 when removing from it.
            args.putInt("anim", type);
            orderFragment.showOrderAnim(args);
        }
    }

    /**
     * Lowers the quantity by one. Going below the package minimum deletes the whole row instead:
     * with a minimum of 2, quantity 2 drops to 1 and the row is removed, while quantity 3 drops to
     * 2 and is kept.
     */
    private void removeFromCart(DBPackageModel packageModel) {
        if (packageModel == null) {
            return;
        }

        DBCartModel cartModel = mapCarts.get(packageModel.id);
        // A package with no row in mapCarts shows a generic error toast, and nothing else changes.
        if (cartModel == null) {
            baseActivity.toast(R.string.err_something_went_wrong);
            return;
        }

        // CART_REMOVE with ICON_CLICK is logged on every accepted tap, before the update or delete
        // is chosen.
        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART_REMOVE, mPage, TRIGGER.ICON_CLICK), packageModel);

        int minQuantity = packageModel.derived_min_quantity;
        int quantity = cartModel.quantity - 1;

        if (quantity >= minQuantity) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART_UPDATE, mPage, TRIGGER.BUTTON), packageModel);
            cartModel.quantity = quantity;
            cartModel.price = packageModel.price;
            cartModel.package_title = packageModel.title;
            cartModel.product_title = product.title;
            DatabaseClient.updateCart(mContext, cartModel);
        } else {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART_REMOVE, mPage, TRIGGER.BUTTON), packageModel);
            mapCarts.remove(packageModel.id);

            // The row is removed from the database by package id within this catalog, as well as
            // from mapCarts.
            DatabaseClient.removeCart(mContext, catalogId, packageModel.id, DatabaseClient.RemoveCartIdType.PACKAGE);
            if (catalogConfig != null && catalogConfig.order != null && catalogConfig.order.animation_remove_from_cart) {
                String msgCartRemoved = LocalizeStringUtils.getString(mContext, R.string.msg_cart_removed);
                showOrderAnim(packageModel, msgCartRemoved, 1);
            }
        }

        notifyAdapter(rvPackages);
        setShowGotoCart(!DatabaseClient.isEmptyCart(mContext, catalogId, productId));
    }

    /**
     * Does nothing when the list has no adapter yet, so populate calls made before configView are
     * harmless here.
     */
    private void notifyAdapter(RecyclerView rv) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the non-null specifications into the adapter's list on the calling thread. Visibility
     * and the adapter refresh are applied on the UI thread.
     */
    protected void populateSpecifications() {
        specificationsForUI.clear();

        if (specifications != null && !specifications.isEmpty()) {
            for (DBSpecificationModel temp : specifications) {
                if (temp != null) {
                    this.specificationsForUI.add(temp);
                }
            }
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (specificationsForUI == null || specificationsForUI.isEmpty()) {
                    llSectionSpecifications.setVisibility(View.GONE);
                } else {
                    llSectionSpecifications.setVisibility(View.VISIBLE);
                }
                notifyAdapter(rvSpecifications);
            }
        });
    }

    /**
     * Copies the non-null resources. The section is shown only with the RESOURCE permission and at
     * least one resource; without the permission the adapter is not refreshed.
     */
    protected void populateResources() {
        resourcesForUI.clear();

        if (resources != null && !resources.isEmpty()) {
            for (DBResourceModel temp : resources) {
                if (temp != null) {
                    this.resourcesForUI.add(temp);
                }
            }
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.RESOURCE)) {
                    if (resourcesForUI == null || resourcesForUI.isEmpty()) {
                        llSectionResources.setVisibility(View.GONE);
                    } else {
                        llSectionResources.setVisibility(View.VISIBLE);
                    }
                    notifyAdapter(rvResources);
                    return;
                }
                llSectionResources.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Deferred until the image adapter exists, using callPopulateImages. Otherwise it fills
     * imagesForUI with a clone() of each non-null image.
     */
    protected void populateImages() {
        if (rvImages.getAdapter() == null) {
            callPopulateImages = true;
            return;
        }

        callPopulateImages = false;
        imagesForUI.clear();

        if (images != null && !images.isEmpty()) {
            for (DBImageModel temp : images) {
                if (temp != null) {
                    this.imagesForUI.add(temp.clone());
                }
            }
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                if (imagesForUI != null && imagesForUI.size() > 0) {
                    llSectionImages.setVisibility(View.VISIBLE);

                    // Fewer than 5 images use one non-scrolling horizontal row. Five or more use a
                    // non-scrolling 5-column grid, matching the 5-column cell width computed in
                    // configViewProduct.
                    if (imagesForUI.size() < 5) {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }

                            @Override
                            public boolean canScrollHorizontally() {
                                return false;
                            }
                        };
                        rvImages.setLayoutManager(layoutManager);
                    } else {
                        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 5) {
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }

                            @Override
                            public boolean canScrollHorizontally() {
                                return false;
                            }
                        };
                        rvImages.setLayoutManager(layoutManager);
                    }
                } else {
                    llSectionImages.setVisibility(View.GONE);
                }
                rvImages.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets the replay flag before trying. If the adapter does not exist yet, populateRef returns,
     * and the size callback in configViewProduct calls this again.
     */
    protected void populateRefProducts(boolean refresh) {
        this.callPopulateRefProducts = true;

        populateRef(refresh, llSectionReferenceProducts, adapterRefProducts, refProducts, listRefProducts);
    }

    protected void populateRefCategories(boolean refresh) {
        this.callPopulateRefCategories = true;

        populateRef(refresh, llSectionReferenceCategories, adapterRefCategories, refCategories, listRefCategories);
    }

    /**
     * Returns at once while the adapter is null. Otherwise it rebuilds the list with one group per
     * reference group, in referenceGroups order, for each group that has a non-empty list in the
     * map.
     */
    private void populateRef(boolean refresh, LinearLayout linearLayout, AdvancedReferencePageAdapter adapter, HashMap hashMap, ArrayList<AdvancedReferenceGroupModel> list) {
        if (adapter == null) {
            return;
        }
        list.clear();

        if (hashMap != null && !hashMap.isEmpty() && referenceGroups != null) {
            for (DBReferenceGroupModel referenceGroupModel : referenceGroups) {
                if (referenceGroupModel == null) {
                    continue;
                }

                // The map is keyed by the reference group id. Groups with no entry, or an entry
                // that is not an ArrayList, are skipped.
                Object refList = hashMap.get(referenceGroupModel.id);
                if (refList instanceof ArrayList) {
                    ArrayList arrayList = (ArrayList) refList;
                    if (arrayList != null && !arrayList.isEmpty()) {
                        list.add(new AdvancedReferenceGroupModel(referenceGroupModel, arrayList));
                    }
                }
            }
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // With refresh, the section is shown only with the PRODUCT_REFERENCE permission
                // and a non-empty list. Without refresh, the permission is not checked and the
                // list size alone decides.
                if (refresh) {
                    if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.PRODUCT_REFERENCE)) {

                        if (list == null || list.isEmpty()) {
                            linearLayout.setVisibility(View.GONE);
                        } else {
                            linearLayout.setVisibility(View.VISIBLE);
                        }

                        adapter.notifyDataSetChanged();
                        return;
                    }
                    linearLayout.setVisibility(View.GONE);
                } else {

                    if (list == null || list.isEmpty()) {
                        linearLayout.setVisibility(View.GONE);
                    } else {
                        linearLayout.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Deferred until the grid adapter exists, using callPopulateCategorySubChilds. Otherwise it
     * rebuilds listCategorySubChilds in place and applies the layout on the UI thread.
     */
    protected void populateCategorySubChilds() {
        if (rvCategorySubChilds.getAdapter() == null) {
            callPopulateCategorySubChilds = true;
            return;
        }
        callPopulateCategorySubChilds = false;

        this.listCategorySubChilds.clear();

        if (sectionsOrder != null) {
            // Children are added in the order listed in ordersCategory, so categories can come
            // before products. A name listed twice adds that group twice.
            for (String obj : sectionsOrder.ordersCategory) {
                SectionsOrderParser.SECTION_ORDER_CATEGORY sectionOrderCategory = SectionsOrderParser.SECTION_ORDER_CATEGORY.getByName(obj);
                switch (sectionOrderCategory) {
                    case PRODUCTS:
                        addCategorySubChilds(listCategorySubChilds, categorySubProducts);
                        continue;
                    case CATEGORIES:
                        addCategorySubChilds(listCategorySubChilds, categorySubCategories);
                        continue;
                }
            }
        } else {
            addCategorySubChilds(listCategorySubChilds, categorySubProducts);
            addCategorySubChilds(listCategorySubChilds, categorySubCategories);
        }
        // The adapter pads the list with its empty grid items for the configured grid before the
        // list is shown.
        adapterCategorySubChilds.addEmptyGridItem(listCategorySubChilds, categoryConfig.kiosk.config.grid);

        ViewUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (listCategorySubChilds == null || listCategorySubChilds.isEmpty()) {
                    rvCategorySubChilds.setVisibility(View.GONE);

                } else {
                    rvCategorySubChilds.setVisibility(View.VISIBLE);

                    // The span count is capped at the item count, so 3 items with a grid count of
                    // 4 give 3 spans. Scrolling is allowed only along the configured scroll
                    // direction.
                    int gridItemPerRow = categoryConfig.kiosk.config.grid.getCount();
                    if (!listCategorySubChilds.isEmpty()) {
                        int size = listCategorySubChilds.size();
                        if (size < gridItemPerRow) {
                            gridItemPerRow = size;
                        }
                    }
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, gridItemPerRow,
                            categoryConfig.kiosk.config.grid.scroll == GridScrollType.HORIZONTAL ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false) {
                        @Override
                        public boolean canScrollVertically() {
                            return categoryConfig.kiosk.config.grid.scroll == GridScrollType.VERTICAL;
                        }

                        @Override
                        public boolean canScrollHorizontally() {
                            return categoryConfig.kiosk.config.grid.scroll == GridScrollType.HORIZONTAL;
                        }
                    };
                    rvCategorySubChilds.setLayoutManager(gridLayoutManager);
                }
                adapterCategorySubChilds.notifyDataSetChanged();
            }
        });

    }

    /**
     * Appends the non-null items of the source list to the destination list. A null or empty
     * source adds nothing.
     */
    private void addCategorySubChilds(ArrayList<ExpandableGridModel> destinationList, ArrayList<? extends ExpandableGridModel> sourceList) {
        if (sourceList != null && !sourceList.isEmpty()) {
            for (ExpandableGridModel temp : sourceList) {
                if (temp == null) {
                    continue;
                }
                destinationList.add(temp);
            }
        }
    }

    /**
     * Runs on the UI thread. Old data set views are removed before any are added, so repeated
     * calls do not stack them. After the section is measured, data sets are added in order,
     * stopping as soon as the callback is null or isContinue returns false.
     */
    protected void populateDataSets(final DataSetUtils.ContinueCallback continueCallbackDataSet) {
        ViewUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (dataSets == null || dataSets.isEmpty()) {
                    llSectionDataSets.setVisibility(View.GONE);
                } else {
                    llSectionDataSets.setVisibility(View.VISIBLE);

                    llSectionDataSets.removeAllViews();
                    ViewUtils.getViewSize(llSectionDataSets, new ViewUtils.ViewSizeCallback() {
                        @Override
                        public void size(int width, int height) {
                            if (dataSets != null) {
                                for (DataSetParser.DataSet dataSet : dataSets) {
                                    if (continueCallbackDataSet != null && continueCallbackDataSet.isContinue()) {
                                        DataSetUtils.addDataSet(baseActivity, continueCallbackDataSet, llSectionDataSets, dataSet, width, colorCallback.getScreenColor(), currency);
                                    } else {
                                        return;
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies the non-null videos and passes them to VideoHelper.reCheck with the catalog id before
     * the list is redrawn. The section is shown only with the VIDEO permission and at least one
     * video.
     */
    protected void populateVideos() {
        videosForUI.clear();
        if (videos != null && !videos.isEmpty()) {
            for (DBVideoModel temp : videos) {
                if (temp != null) {
                    this.videosForUI.add(temp);
                }
            }
        }

        VideoHelper.getInstance(mContext).reCheck(videosForUI, catalog.id);

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyAdapter(rvVideos);

                llSectionVideos.setVisibility(View.GONE);
                if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.VIDEO)) {

                    if (videosForUI != null && !videosForUI.isEmpty()) {
                        llSectionVideos.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The same pattern as videos. The section is visible only with the FORM permission and at
     * least one non-null form.
     */
    protected void populateForms() {
        formsForUI.clear();
        if (this.forms != null && !this.forms.isEmpty()) {
            for (DBFormModel form : this.forms) {
                if (form != null) {
                    this.formsForUI.add(form);
                }
            }
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyAdapter(rvForms);

                llSectionForms.setVisibility(View.GONE);
                if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.FORM)) {

                    if (formsForUI != null && !formsForUI.isEmpty()) {
                        llSectionForms.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The same pattern as forms. The section is visible only with the SCRIPT permission and at
     * least one non-null script.
     */
    protected void populateScripts() {
        scriptsForUI.clear();
        if (this.scripts != null && !this.scripts.isEmpty()) {
            for (DBScriptModel script : this.scripts) {
                if (script != null) {
                    this.scriptsForUI.add(script);
                }
            }
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyAdapter(rvScripts);

                llSectionScripts.setVisibility(View.GONE);
                if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.SCRIPT)) {

                    if (scriptsForUI != null && !scriptsForUI.isEmpty()) {
                        llSectionScripts.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * DOWNLOAD logs the event and asks VideoHelper for the file, and the resulting states come
     * back through the listener methods. PLAY closes the floating boxes, logs the event and opens
     * the player. The two in-progress states only show a toast.
     */
    private void onVideoClick(DBVideoModel videoModel) {

        switch (videoModel.state) {
            case DOWNLOAD:
                AnalyticsUtils.logEvent(mContext,
                        new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_DOWNLOAD, mPage, TRIGGER.CONTENT_LIST),
                        videoModel, product);

                VideoHelper.getInstance(mContext).getVideoFile(videoModel, catalog.id);
                break;
            case DOWNLOADING:
                baseActivity.toast(R.string.msg_downloading);
                break;
            case PLAY:
                hideAllFloatingButtonBox();

                AnalyticsUtils.logEvent(mContext,
                        new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_PLAY, mPage, TRIGGER.CONTENT_LIST),
                        videoModel, product);

                if (contentFragmentCallback != null) {
                    contentFragmentCallback.openVideo(catalogId, productId, videoModel.id, false);
                }
                break;
            case ADDED_IN_QUEUE:
                baseActivity.toast(R.string.msg_downloading_queue);
                break;
        }
    }

    /**
     * Every download callback goes to notifyVideoAdapter. The new state is copied onto the
     * matching list item and the list is redrawn.
     */
    @Override
    public void onSuccess(DBVideoModel videoModel, File file) {
        notifyVideoAdapter(videoModel);
    }

    @Override
    public void onFail(DBVideoModel videoModel, String message) {
        notifyVideoAdapter(videoModel);
    }

    @Override
    public void onDownloading(DBVideoModel videoModel) {
        notifyVideoAdapter(videoModel);
    }

    @Override
    public void onAddedInQueue(DBVideoModel videoModel) {
        notifyVideoAdapter(videoModel);
    }

    /**
     * Switches to the UI thread and copies the reported state onto the first item in videosForUI
     * with the same id, then redraws the video list. Videos not in the list change nothing but
     * still trigger a redraw.
     */
    private void notifyVideoAdapter(final DBVideoModel videoModel) {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DBVideoModel videoModel1 : videosForUI) {
                    if (videoModel1.id == videoModel.id) {
                        videoModel1.state = videoModel.state;
                        break;
                    }
                }
                notifyAdapter(rvVideos);
            }
        });
    }


    /**
     * Registration with VideoHelper must be paired with onStop. Without it, no download state
     * reaches this helper.
     */
    public void onStart() {
        VideoHelper.getInstance(mContext).registerCallback(this);
    }

    public void onStop() {
        VideoHelper.getInstance(mContext).unRegisterCallback(this);
    }

    public void onResume() {
        bannerResume(bannerLayoutHelper);
    }

    /**
     * Pausing the page calls the banner helper's onStop.
     */
    public void onPause() {
        bannerPause(bannerLayoutHelper);
    }

    /**
     * Forwards user interaction to the banner helper, if there is one.
     */
    public void onUserInteraction() {
        bannerUserInteraction(bannerLayoutHelper);
    }

    /**
     * Resets the banner, and destroys the background gif view only when the background image is a
     * gif.
     */
    public void freeMemory() {
        resetBanner(bannerLayoutHelper);

        if (backgroundLayoutGifAndImage != null && backgroundLayoutGifAndImage.gifView != null) {
            if (ImageUtils.isGifImage(backgroundImage)) {
                backgroundLayoutGifAndImage.gifView.onDestroy();
            }
        }
    }

    private void bannerResume(BannerLayoutHelper bannerLayoutHelper) {
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.onResume();
        }
    }

    private void bannerPause(BannerLayoutHelper bannerLayoutHelper) {
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.onStop();
        }
    }

    private void bannerUserInteraction(BannerLayoutHelper bannerLayoutHelper) {
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.onUserInteraction();
        }
    }

    /**
     * Stops the banner's disconnect timer, then clears its product and banners by setting them to
     * null.
     */
    private void resetBanner(BannerLayoutHelper bannerLayoutHelper) {
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.stopDisconnectTimer();

            bannerLayoutHelper.setValues(baseActivity, catalog, null, null, false);
        }
    }
}
