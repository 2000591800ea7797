/*
 * Builds and fills the content pane of a kiosk screen for either a category or a single product.
 * loadFromStorage reads the catalog, its configs, permissions, currency and the category's
 * children or the product's content lists from DatabaseClient into fields. findView binds the
 * views and, for a product, inflates one section per content kind and attaches them in the
 * catalog's section order. configView then colours the views and creates the RecyclerView
 * adapters, several of them only after the parent width has been measured. The populate methods
 * copy the source lists into the *ForUI lists the adapters render and toggle section visibility on
 * the UI thread; when an adapter does not exist yet, a callPopulate flag defers the work to the
 * measurement callback. Cart buttons keep an in-memory package-to-cart map and the database in
 * step, and video download states arrive through the VideoHelper listener registered between
 * onStart and onStop.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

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
import com.telmelix.android.kiosk.ui.theme.theme6.listener.ContentFragmentCallback;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.GifView;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements VideoFileListener so that VideoHelper can report download progress for the product's
 * videos. Those reports are received only while this helper is registered, which happens between
 * onStart and onStop.
 */
public class ContentViewHelper implements VideoHelper.VideoFileListener, AnalyticsConstants {
    private final ContentFragmentCallback contentFragmentCallback;
    private final IThemeColorCallback colorCallback;
    private final KioskFloatingButtonCallback kioskFloatingButtonCallback;
    /**
     * Used only by showOrderAnim, and only when it is actually a ProductFragment, to start the
     * add-to-cart or remove-from-cart animation.
     */
    private final ContentFragment contentFragment;
    private final BaseActivity baseActivity;
    private final Context mContext;
    /**
     * Filled by loadDataProduct for the current product. Nothing here displays it, because
     * populateBanners has no body.
     */
    public ArrayList<DBImageModel> banners = new ArrayList<>();
    private FragmentManager fm;
    /**
     * Passed into every analytics event and every navigation callback, so that the host can tell
     * which page a click came from.
     */
    private PAGE mPage;
    private boolean hasBanner;
    private LayoutGifAndImage backgroundLayoutGifAndImage;
    private DBCatalogModel catalog;
    /**
     * Comes from the caller and is used as the key for every catalog-scoped database query and
     * cart operation. Video calls use catalog.id instead.
     */
    private int catalogId;
    public CatalogConfig catalogConfig;
    private DBCategoryModel root_category;
    public DBCategoryModel category;
    public CategoryConfig categoryConfig;
    public DBProductModel product;
    public ProductConfig productConfig;
    /**
     * Points to the category in category mode and to the product in product mode, typed as the
     * shared grid model.
     */
    public ExpandableGridModel model;
    /**
     * Chosen in loadFromStorage through a fallback chain that ends with the catalog's asset
     * background. configView hides the background layout when this is still null.
     */
    public DBImageModel backgroundImage;
    /**
     * Left null when the background comes from the product or category itself. It is set to
     * ORIGINAL only when the catalog asset image is used as the fallback.
     */
    public VirtuboxImageSize backgroundImageSize;
    public boolean isCategory;
    public int categoryId;
    public int productId;
    public DBCurrencyModel currency;
    /**
     * Catalog-level permission list. Every hasPermissions call checks against it to gate
     * references, resources, videos, forms, scripts, ordering and take-me-there.
     */
    public ArrayList<DBTypeModel> permissions;
    public SectionsOrderParser.SectionsOrder sectionsOrder;
    /**
     * Raw package list of the current product. The adapter shows packagesForUI instead, which
     * holds only the enabled entries.
     */
    public ArrayList<DBPackageModel> packages;
    /**
     * The *ForUI lists are the instances handed to the adapters when they are built. The populate
     * methods clear and refill these same instances and then notify, rather than assigning new
     * lists.
     */
    private ArrayList<DBPackageModel> packagesForUI = new ArrayList<>();
    public ArrayList<DBSpecificationModel> specifications;
    private ArrayList<DBSpecificationModel> specificationsForUI = new ArrayList<>();
    private ArrayList<DBResourceModel> resourcesForUI = new ArrayList<>();
    private ArrayList<DBVideoModel> videosForUI = new ArrayList<>();
    private ArrayList<DBFormModel> formsForUI = new ArrayList<>();
    private ArrayList<DBScriptModel> scriptsForUI = new ArrayList<>();
    private ArrayList<DBImageModel> imagesForUI = new ArrayList<>();
    public ArrayList<DBResourceModel> resources;
    public ArrayList<DBVideoModel> videos;
    public ArrayList<DBFormModel> forms;
    public ArrayList<DBScriptModel> scripts;
    private ArrayList<DataSetParser.DataSet> dataSets;
    private ArrayList<DBImageModel> images;
    private ArrayList<DBReferenceGroupModel> referenceGroups;
    /**
     * Keyed by reference group id. Both reference maps are loaded only when the catalog has the
     * PRODUCT_REFERENCE permission, and otherwise keep their previous value, which starts as null.
     */
    private HashMap<Integer, ArrayList<DBCategoryModel>> refCategories;
    private HashMap<Integer, ArrayList<DBProductModel>> refProducts;
    /**
     * Package id to this catalog's cart row. addInCart and removeFromCart use it to choose between
     * insert, update and delete without querying first, and they write each change to the database
     * as well.
     */
    private HashMap<Integer, DBCartModel> mapCarts = new HashMap<>();
    /**
     * Catalog file id to file, looked up through a package's logo_catalog_file_id to draw package
     * images and the order animation logo.
     */
    private HashMap<Integer, DBCatalogFileModel> mapCatalogFiles = new HashMap<>();
    /**
     * Ids collected from the loaded packages, used for the bulk cart and catalog-file queries.
     */
    private ArrayList<Integer> packageIds = new ArrayList<>();
    private ArrayList<AdvancedReferenceGroupModel> listRefProducts = new ArrayList<>();
    private ArrayList<AdvancedReferenceGroupModel> listRefCategories = new ArrayList<>();
    /**
     * The merged products and categories rendered by the category grid, in the order given by the
     * catalog's category section order.
     */
    private ArrayList<ExpandableGridModel> listCategorySubChilds = new ArrayList<>();
    private ArrayList<DBCategoryModel> categorySubCategories;
    private ArrayList<DBProductModel> categorySubProducts;
    public ProgressBar pbProducts;
    private TextView tvHeadPackages, tvHeadResources, tvHeadVideos, tvHeadScripts, tvHeadForms,
            tvHeadSpecifications, tvHeadImages, tvHeadDescription;
    private TextView tvDescription, tvTakeMeThere;
    public ScrollView svSections;
    public LinearLayout llSections;
    private LinearLayout llSectionPackages, llSectionResources, llSectionVideos,
            llSectionScripts, llSectionForms, llSectionSpecifications, llSectionDataSets,
            llSectionImages, llSectionDescription, llSectionReferenceProducts, llSectionReferenceCategories;
    private RecyclerView rvPackages, rvResources, rvVideos, rvScripts, rvForms, rvSpecifications,
            rvImages, rvRefProducts, rvRefCategories, rvCategorySubChilds;
    private AdvancedReferencePageAdapter adapterRefProducts, adapterRefCategories;
    private CategoryChildGridAdapter adapterCategorySubChilds;
    private View vShadowDescription, vShadowPackages, vShadowResources, vShadowVideos, vShadowForms,
            vShadowScripts, vShadowSpecification, vShadowImages;
    private TextView tvGotoCart;
    /**
     * Each callPopulate flag records a populate request that arrived before its adapter existed.
     * The width-measurement callback that creates the adapter checks the flag and runs the
     * populate then.
     */
    private boolean callPopulateImages;
    private boolean callPopulateRefProducts;
    private boolean callPopulateRefCategories;
    private boolean callPopulatePackages;
    private boolean callPopulateCategorySubChilds;

    /**
     * Stores collaborators only, without querying any data. The floating-button callback is taken
     * from the context when the context implements it; otherwise it stays null, and the
     * MAP_FACILITY take-me-there action falls back to contentFragmentCallback navigation.
     */
    public ContentViewHelper(ContentFragment contentFragment, BaseActivity baseActivity, Context context,
                             FragmentManager fm, PAGE page, boolean hasBanner,
                             ContentFragmentCallback contentFragmentCallback, IThemeColorCallback colorCallback) {
        this.contentFragment = contentFragment;
        this.baseActivity = baseActivity;
        this.mContext = context;
        this.fm = fm;
        this.mPage = page;
        this.hasBanner = hasBanner;
        this.contentFragmentCallback = contentFragmentCallback;
        this.colorCallback = colorCallback;
        this.kioskFloatingButtonCallback = mContext instanceof KioskFloatingButtonCallback ? (KioskFloatingButtonCallback) mContext : null;
    }

    /**
     * Must run before findView and configView, because those read isCategory, sectionsOrder, the
     * configs and the loaded lists. Every read is a synchronous DatabaseClient call. In category
     * mode it loads the category's child products and categories; in product mode it loads the
     * product, its optional category and all of the product's content through loadDataProduct.
     */
    public void loadFromStorage(DBCatalogModel catalog, DBCategoryModel root_category, int catalogId, int categoryId, int productId, final boolean isCategory) {
        this.catalog = catalog;
        // When catalog is null, catalogConfig and sectionsOrder keep whatever they held before.
        // getProductCartButton tolerates a null catalogConfig.
        if (catalog != null) {
            this.catalogConfig = CatalogConfig.parse(catalog.config);
        }
        this.root_category = root_category;
        this.catalogId = catalogId;
        this.categoryId = categoryId;
        this.productId = productId;
        this.isCategory = isCategory;
        if (catalog != null) {
            this.sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }
        this.permissions = DatabaseClient.getPermissions(mContext, catalogId);
        currency = DatabaseClient.getCurrency(mContext, catalogId);
        DBAssetImage assetImage;
        if (isCategory) {
            category = DatabaseClient.getCategory(mContext, categoryId);
            backgroundImage = category.getBackground();
            assetImage = DatabaseClient.getAssetImage(mContext, catalogId, AssetImageSlug.KIOSK_CATEGORY_BG);
            model = category;
            // The category's own config is parsed together with the root category's config and the
            // FULL_VIEW_HORIZONTAL theme. An empty string stands in when either source is missing.
            categoryConfig = CategoryConfig.parse(category == null ? "" : category.config, root_category != null ? root_category.config : "", KioskTheme.FULL_VIEW_HORIZONTAL);
            categorySubProducts = DatabaseClient.getProducts(mContext, category.getId());
            categorySubCategories = DatabaseClient.getCategories(mContext, category.getId());
        } else {
            // Resource types are loaded only in product mode, where ResourceAdapter is the only
            // consumer.
            resourceTypesMap = DatabaseClient.getResourceTypes(mContext);
            // A categoryId of 0 or less means the product is shown without a parent category, so
            // category keeps its earlier value.
            if (categoryId > 0) {
                category = DatabaseClient.getCategory(mContext, categoryId);
            }
            product = DatabaseClient.getProduct(mContext, productId);
            backgroundImage = product.getBackground();
            assetImage = DatabaseClient.getAssetImage(mContext, catalogId, AssetImageSlug.KIOSK_PRODUCT_BG);
            // Background fallback order for a product is its own background, then its category's,
            // then the catalog asset below. For example, a product without a background inside a
            // category that has one shows the category's image.
            if (backgroundImage == null && category != null) {
                backgroundImage = category.getBackground();
            }
            model = product;
            productConfig = ProductConfig.parse(mContext, catalogConfig, product != null ? product.config : "");
            loadDataProduct(productId);
        }
        // Reset on every load, so an ORIGINAL size picked for a previous item's asset fallback
        // does not stay attached to this item's own background.
        backgroundImageSize = null;
        // The asset image is used only when no entity background was found and the asset actually
        // holds an image. That case is the only one where the size is forced to ORIGINAL.
        if (backgroundImage == null && (assetImage != null && assetImage.hasImage())) {
            backgroundImage = assetImage.getImage();
            backgroundImageSize = VirtuboxImageSize.ORIGINAL;
        }
    }

    /**
     * Synchronized so that two loads cannot interleave their writes to these fields. All content
     * lists are replaced with fresh database results for productId. Carts and catalog files are
     * fetched only when the product has at least one package, and dataSets is reparsed only when
     * product is set.
     */
    public synchronized void loadDataProduct(int productId) {
        banners = DatabaseClient.getProductBanners(mContext, productId);
        packages = DatabaseClient.getPackages(mContext, productId);
        specifications = DatabaseClient.getSpecifications(mContext, productId);
        resources = DatabaseClient.getResources(mContext, productId);
        videos = DatabaseClient.getProductVideos(mContext, productId);
        forms = DatabaseClient.getProductForms(mContext, productId);
        scripts = DatabaseClient.getProductScripts(mContext, productId);
        if (product != null) {
            dataSets = DataSetParser.parse(product.datasets);
        }
        // Both maps are cleared first so that cart rows and logos from a previously shown product
        // do not survive into this one.
        mapCarts.clear();
        mapCatalogFiles.clear();
        if (packages != null && !packages.isEmpty()) {
            for (DBPackageModel packageModel : packages) {
                if (packageModel != null) {
                    packageIds.add(packageModel.id);
                }
            }
            // loadCarts reads packageIds, so the id loop above has to run first.
            loadCarts();
            HashMap<Integer, DBCatalogFileModel> catalogFilesMap = DatabaseClient.getCatalogFilesMapByPackageIds(mContext, catalogId, packageIds);
            if (catalogFilesMap != null && !catalogFilesMap.isEmpty()) {
                mapCatalogFiles.putAll(catalogFilesMap);
            }
        }
        images = DatabaseClient.getProductImages(mContext, productId);
        // Without PRODUCT_REFERENCE the reference fields are not loaded at all. populateRef then
        // hides both reference sections on its own permission check.
        if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.PRODUCT_REFERENCE)) {
            referenceGroups = DatabaseClient.getReferenceGroups(mContext);
            refProducts = DatabaseClient.getReferenceProducts(mContext, productId);
            refCategories = DatabaseClient.getReferenceCategories(mContext, productId);
        }
    }

    /**
     * Replaces the whole cart map with the database rows for packageIds in this catalog. A null or
     * empty result leaves the map empty.
     */
    protected void loadCarts() {
        mapCarts.clear();
        HashMap<Integer, DBCartModel> cartsMap = DatabaseClient.getCartsMapByPackageIds(mContext, catalogId, packageIds);
        if (cartsMap != null && !cartsMap.isEmpty()) {
            mapCarts.putAll(cartsMap);
        }
    }

    /**
     * Binds views and must follow loadFromStorage. Category mode only binds the background and the
     * child grid. Product mode inflates every section with llSections as the layout parent but
     * without attaching it. Each section joins llSections only through the section-order loop, so
     * a section missing from the order, or every section when sectionsOrder is null, stays
     * detached and invisible.
     */
    public void findView(View rootView, KioskHeaderHelper.FindViewCallback callback) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        pbProducts = rootView.findViewById(R.id.progress_bar_products);

        // Dimension resources converted to whole pixels and reused as the margin and padding
        // values of all the sections below.
        int leftMargin = Math.round(mContext.getResources().getDimension(R.dimen.space_4));
        int topMargin = Math.round(mContext.getResources().getDimension(R.dimen.space_8));
        int rightMargin = Math.round(mContext.getResources().getDimension(R.dimen.space_12));
        if (isCategory) {
            backgroundLayoutGifAndImage = new LayoutGifAndImage(rootView.findViewById(R.id.layout_bg_img_gif));
            ViewUtils.applyMargin(rootView.findViewById(R.id.category_sub_childs_layout),
                    new BoxSpace(leftMargin, rightMargin, leftMargin, leftMargin));
            rvCategorySubChilds = rootView.findViewById(R.id.rv_categories_sub_child);
        } else {
            backgroundLayoutGifAndImage = new LayoutGifAndImage(rootView.findViewById(R.id.layout_bg_img_gif));

            svSections = rootView.findViewById(R.id.scroll_view_sections);
            llSections = rootView.findViewById(R.id.layout_sections);
            ViewUtils.applyPadding(llSections, new BoxSpace(0, 0, 0, leftMargin));
            tvTakeMeThere = rootView.findViewById(R.id.take_me_there);
            ViewUtils.applyMargin(tvTakeMeThere, new BoxSpace(leftMargin, topMargin, leftMargin, 0));
            // The same padding, derived from data_set_shadow_width, is applied to every product
            // section so that their contents line up.
            int paddingLeft = Math.round(mContext.getResources().getDimension(R.dimen.data_set_shadow_width));
            //packages
            View viewPackages = layoutInflater.inflate(R.layout.theme2_activity_product_packages, llSections, false);
            llSectionPackages = viewPackages.findViewById(R.id.sectionPackages);
            ViewUtils.applyPadding(llSectionPackages, new BoxSpace(paddingLeft, 0));
            tvHeadPackages = viewPackages.findViewById(R.id.text_packages);
            rvPackages = viewPackages.findViewById(R.id.packages);
            tvGotoCart = viewPackages.findViewById(R.id.package_text_button_layout);
            vShadowPackages = viewPackages.findViewById(R.id.shadow_packages);
            ViewUtils.applyMargin(vShadowPackages, new BoxSpace(0, 0, 0, topMargin));
            //description
            View vDescription = layoutInflater.inflate(R.layout.theme2_activity_product_description, llSections, false);
            llSectionDescription = vDescription.findViewById(R.id.sectionDescription);
            ViewUtils.applyPadding(llSectionDescription, new BoxSpace(paddingLeft, 0));
            tvHeadDescription = vDescription.findViewById(R.id.text_description);
            tvDescription = vDescription.findViewById(R.id.description);
            ViewUtils.applyPadding(tvDescription, new BoxSpace(topMargin));
            vShadowDescription = vDescription.findViewById(R.id.shadow_description);
            ViewUtils.applyMargin(vShadowDescription, new BoxSpace(0, 0, 0, topMargin));

            View vDataSets = layoutInflater.inflate(R.layout.activity_product_data_sets, llSections, false);
            llSectionDataSets = vDataSets.findViewById(R.id.sectionDataSets);
            //specifications
            View vSpecifications = layoutInflater.inflate(R.layout.theme2_activity_product_specification, llSections, false);
            llSectionSpecifications = vSpecifications.findViewById(R.id.sectionSpecifications);
            ViewUtils.applyPadding(llSectionSpecifications, new BoxSpace(paddingLeft, 0));
            tvHeadSpecifications = vSpecifications.findViewById(R.id.text_specifications);
            rvSpecifications = vSpecifications.findViewById(R.id.specifications);
            vShadowSpecification = vSpecifications.findViewById(R.id.shadow_specification);
            ViewUtils.applyMargin(vShadowSpecification, new BoxSpace(0, 0, 0, topMargin));
            //videos
            View vVideos = layoutInflater.inflate(R.layout.theme2_activity_product_videos, llSections, false);
            llSectionVideos = vVideos.findViewById(R.id.sectionVideos);
            ViewUtils.applyPadding(llSectionVideos, new BoxSpace(paddingLeft, 0));
            tvHeadVideos = vVideos.findViewById(R.id.text_videos);
            rvVideos = vVideos.findViewById(R.id.videos);
            vShadowVideos = vVideos.findViewById(R.id.shadow_videos);
            ViewUtils.applyMargin(vShadowVideos, new BoxSpace(0, 0, 0, topMargin));
            //forms
            View vForms = layoutInflater.inflate(R.layout.theme2_activity_product_forms, llSections, false);
            llSectionForms = vForms.findViewById(R.id.sectionForms);
            ViewUtils.applyPadding(llSectionForms, new BoxSpace(paddingLeft, 0));
            tvHeadForms = vForms.findViewById(R.id.text_forms);
            rvForms = vForms.findViewById(R.id.forms);
            vShadowForms = vForms.findViewById(R.id.shadow_forms);
            ViewUtils.applyMargin(vShadowForms, new BoxSpace(0, 0, 0, topMargin));
            //scripts
            View vScripts = layoutInflater.inflate(R.layout.theme2_activity_product_scripts, llSections, false);
            llSectionScripts = vScripts.findViewById(R.id.sectionScripts);
            ViewUtils.applyPadding(llSectionScripts, new BoxSpace(paddingLeft, 0));
            tvHeadScripts = vScripts.findViewById(R.id.text_scripts);
            rvScripts = vScripts.findViewById(R.id.scripts);
            vShadowScripts = vScripts.findViewById(R.id.shadow_scripts);
            ViewUtils.applyMargin(vShadowScripts, new BoxSpace(0, 0, 0, topMargin));
            //resources
            View vResources = layoutInflater.inflate(R.layout.theme2_activity_product_resources, llSections, false);
            llSectionResources = vResources.findViewById(R.id.sectionResources);
            ViewUtils.applyPadding(llSectionResources, new BoxSpace(paddingLeft, 0));
            tvHeadResources = vResources.findViewById(R.id.text_resources);
            rvResources = vResources.findViewById(R.id.resources);
            vShadowResources = vResources.findViewById(R.id.shadow_resources);
            ViewUtils.applyMargin(vShadowResources, new BoxSpace(0, 0, 0, topMargin));
            //images
            View vImages = layoutInflater.inflate(R.layout.theme2_activity_product_images, llSections, false);
            llSectionImages = vImages.findViewById(R.id.sectionImages);
            ViewUtils.applyPadding(llSectionImages, new BoxSpace(paddingLeft, 0));
            tvHeadImages = vImages.findViewById(R.id.text_images);
            rvImages = vImages.findViewById(R.id.images);
            vShadowImages = vImages.findViewById(R.id.shadow_images);
            ViewUtils.applyMargin(vShadowImages, new BoxSpace(0, 0, 0, topMargin));
            //ref products
            View vProducts = layoutInflater.inflate(R.layout.activity_product_ref_products, llSections, false);
            llSectionReferenceProducts = vProducts.findViewById(R.id.sectionRefProducts);
            ViewUtils.applyPadding(llSectionReferenceProducts, new BoxSpace(paddingLeft, 0));
            rvRefProducts = vProducts.findViewById(R.id.recycler_view);
            ViewUtils.applyMargin(rvRefProducts, new BoxSpace(0, leftMargin, 0, 0));
            //ref categories
            View vCategories = layoutInflater.inflate(R.layout.activity_product_ref_categories, llSections, false);
            llSectionReferenceCategories = vCategories.findViewById(R.id.sectionRefCategories);
            ViewUtils.applyPadding(llSectionReferenceCategories, new BoxSpace(paddingLeft, 0));
            rvRefCategories = vCategories.findViewById(R.id.recycler_view);
            ViewUtils.applyMargin(rvRefCategories, new BoxSpace(0, leftMargin, 0, 0));

            // Attaches sections in the order the catalog config lists them. Changing this switch
            // is the only way a new section kind can appear on screen.
            if (sectionsOrder != null) {
                for (String orderName : sectionsOrder.ordersProduct) {
                    SectionsOrderParser.SECTION_ORDER_PRODUCT orderPackage = SectionsOrderParser.SECTION_ORDER_PRODUCT.getByName(orderName);
                    switch (orderPackage) {
                        case FORMS:
                            ViewUtils.addView(llSections, llSectionForms);
                            break;
                        case RESOURCES:
                            ViewUtils.addView(llSections, llSectionResources);
                            break;
                        case SCRIPTS:
                            ViewUtils.addView(llSections, llSectionScripts);
                            break;
                        case VIDEOS:
                            ViewUtils.addView(llSections, llSectionVideos);
                            break;
                        case IMAGES:
                            ViewUtils.addView(llSections, llSectionImages);
                            break;
                        case PACKAGES:
                            ViewUtils.addView(llSections, llSectionPackages);
                            break;
                        case DATA_SETS:
                            ViewUtils.addView(llSections, llSectionDataSets);
                            break;
                        case DESCRIPTION:
                            ViewUtils.addView(llSections, llSectionDescription);
                            break;
                        case SPECIFICATION:
                            ViewUtils.addView(llSections, llSectionSpecifications);
                            break;
                        case REFERENCE_PRODUCTS:
                            ViewUtils.addView(llSections, llSectionReferenceProducts);
                            break;
                        case REFERENCE_CATEGORIES:
                            ViewUtils.addView(llSections, llSectionReferenceCategories);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Applies the shared visual setup and then branches on isCategory. It requires findView to
     * have run, because it uses pbProducts and the background layout directly.
     */
    public void configView() {
        int themeBGColor = colorCallback.getThemeBGColor();

        baseActivity.setColorFilterOnDrawable(pbProducts.getIndeterminateDrawable(), themeBGColor);
        if (backgroundLayoutGifAndImage == null || backgroundImage == null) {
            backgroundLayoutGifAndImage.setVisibility(View.GONE);
        } else {
            backgroundLayoutGifAndImage.setVisibility(View.VISIBLE);
            // CENTER_CROP fills the whole background area and crops the overflow instead of
            // letterboxing.
            backgroundLayoutGifAndImage.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // ImageUtils receives both the gif view and the image view, so it can draw into
            // whichever one suits the background image.
            ImageUtils.setGifAndImage(mContext, backgroundImage, backgroundImageSize, new ImageUtils.SimpleGifViewCallback() {
                @Override
                public GifView getGifView() {
                    return backgroundLayoutGifAndImage.gifView;
                }

                @Override
                public ImageView getImageView() {
                    return backgroundLayoutGifAndImage.imageView;
                }
            });
        }

        if (isCategory) {
            configViewCategory();
        } else {
            configViewProduct();
        }
    }

    /**
     * Starts with every section hidden and scrolled to the top, so a newly shown product never
     * inherits the previous one's layout. The populate methods later reveal only the sections that
     * have content. Adapters are created only while a recycler has none, which keeps them bound to
     * the same *ForUI lists across repeated calls.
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
        svSections.scrollTo(0, 0);

        colorCallback.getScreenColor();
        int themeBGColor = colorCallback.getThemeBGColor();
        int themeTextColor = colorCallback.getThemeTextColor();

        int headingColor = colorCallback.getHeadingColor();
        int contentBgColor = colorCallback.getContentBGColor();
        int contentColor = colorCallback.getContentColor();

        tvHeadDescription.setTextColor(headingColor);
        tvDescription.setBackgroundColor(contentBgColor);
        tvDescription.setTextColor(contentColor);

        tvHeadVideos.setTextColor(headingColor);
        // setHeading may hide the heading's whole parent layout when the configured text is the
        // hide marker.
        setHeading(tvHeadVideos, HeadingUtils.HeadingProduct.VIDEO, R.string.txt_videos);
        baseActivity.setThemeBGColor(vShadowVideos);
        if (rvVideos.getAdapter() == null) {
            VideoAdapter adapter = new VideoAdapter(mContext, videosForUI, false);
            setLinearVerticalRecycleAdapter(rvVideos, adapter);
        }

        tvHeadForms.setTextColor(headingColor);
        setHeading(tvHeadForms, HeadingUtils.HeadingProduct.FORM, R.string.txt_forms);
        baseActivity.setThemeBGColor(vShadowForms);
        if (rvForms.getAdapter() == null) {
            FormAdapter adapter = new FormAdapter(mContext, formsForUI);
            setLinearVerticalRecycleAdapter(rvForms, adapter);
        }

        tvHeadScripts.setTextColor(headingColor);
        setHeading(tvHeadScripts, HeadingUtils.HeadingProduct.SCRIPT, R.string.txt_scripts);
        baseActivity.setThemeBGColor(vShadowScripts);
        if (rvScripts.getAdapter() == null) {
            ScriptAdapter adapter = new ScriptAdapter(mContext, scriptsForUI);
            setLinearVerticalRecycleAdapter(rvScripts, adapter);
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

        // The image, package and reference adapters need the measured width of llSections to size
        // their cells, so they are created in this callback rather than right away. The deferred
        // populate calls are replayed here once each adapter exists.
        ViewUtils.getViewSize(llSections, new ViewUtils.ViewSizeCallback() {
            @Override
            public void size(int width, int height) {
                if (rvImages.getAdapter() == null) {
                    // Five image cells per row. With a scale of 1 the deduction is 5·2·4+32 = 72
                    // px, so a 1000 px wide section gives cells of roughly 185 px.
                    ProductImageAdapter adapter = new ProductImageAdapter(mContext, imagesForUI, getCellSize(width, 4 * 8, 4, 5));
                    rvImages.setAdapter(adapter);
                    adapter.setOnClickListener(new ProductImageAdapter.OnClickListener() {
                        @Override
                        public void onViewClick(DBImageModel imageModel, int position) {
                            hideAllFloatingButtonBox();
                            if (contentFragmentCallback != null) {
                                contentFragmentCallback.openProductImages(product, imageModel, position);
                            }
                        }
                    });
                    // populateImages set this flag if it ran before the adapter existed. Calling
                    // it now fills imagesForUI and chooses the layout manager.
                    if (callPopulateImages) {
                        populateImages();
                    }
                }
                if (rvPackages.getAdapter() == null) {
                    // Without a product config the package grid falls back to vertical scrolling
                    // with one item per row for sizing. Note that cell sizing here uses
                    // itemsInRow, while populatePackages uses grid for the span count.
                    GridScrollType packageGridType = productConfig == null ? GridScrollType.VERTICAL : productConfig.kiosk.content.packageConfig.scroll;
                    int packageGridCount = productConfig == null ? 1 : productConfig.kiosk.content.packageConfig.itemsInRow;
                    // A horizontal grid divides the width by itemsInRow+1 using 16 px of padding
                    // per side, and sets the cell height to half the width. With width 1000, 3
                    // items and a scale of 1: (1000−160)/4 = 210 wide and 105 high. A vertical
                    // grid with the same inputs gives about (1000−56)/3 ≈ 315 wide, with a height
                    // of 0 passed through.
                    int packageGridCellWidth = packageGridType == GridScrollType.HORIZONTAL
                            ? getCellSize(width, 4 * 8, 4 * 4, packageGridCount + 1)
                            : getCellSize(width, 4 * 8, 4, packageGridCount);
                    int packageGridCellHeight = packageGridType == GridScrollType.HORIZONTAL
                            ? Math.round((packageGridCellWidth / 2f)) : 0;
                    // The adapter gets the live mapCarts, so the quantities it shows follow every
                    // add or remove once notifyAdapter is called. The last argument tells it
                    // whether the catalog has the KIOSK_ORDER permission.
                    PackageGridAdapter adapter = new PackageGridAdapter(mContext, catalog.package_configs,
                            currency, packagesForUI, mapCarts, packageGridType, new PackageGridAdapter.CartListener() {
                        @Override
                        public void removeFromCart(DBPackageModel packageModel) {
                            ContentViewHelper.this.removeFromCart(packageModel);
                        }

                        @Override
                        public void addCart(DBPackageModel packageModel) {
                            ContentViewHelper.this.addInCart(packageModel);
                        }

                        @Override
                        public void setImage(ImageView imageView, DBPackageModel packageModel, int customWidth, int customHeight) {
                            if (packageModel == null) {
                                imageView.setImageResource(R.drawable.vp_default);
                            } else {
                                // A package whose logo id is missing from mapCatalogFiles passes a
                                // null catalog file to ImageUtils together with the catalog and
                                // product.
                                DBCatalogFileModel catalogFileModel = mapCatalogFiles.get(packageModel.logo_catalog_file_id);
                                ImageUtils.setImage(mContext, imageView, catalog, product, catalogFileModel, customWidth, customHeight);
                            }
                        }
                    }, packageGridCellWidth, packageGridCellHeight, baseActivity.hasPermissions(permissions, VirtuBoxPermission.KIOSK_ORDER));
                    rvPackages.setAdapter(adapter);
                    if (callPopulatePackages) {
                        populatePackages();
                    }
                }

                // setRefPages returns the existing adapter once one is attached, so later size
                // callbacks keep the adapter and its list and do not rebuild them.
                adapterRefProducts = setRefPages(rvRefProducts, adapterRefProducts, listRefProducts,
                        width, new ReferencePageAdapter.ChildClickListener() {
                            @Override
                            public void onClick(Object object, int position) {
                                hideAllFloatingButtonBox();
                                if (object instanceof DBProductModel) {
                                    DBProductModel productModel = (DBProductModel) object;
                                    if (contentFragmentCallback != null) {
                                        contentFragmentCallback.selectProduct(productModel, mPage, TRIGGER.REFERENCE_LIST);
                                    }
                                }
                            }
                        });
                // populateRefProducts sets this flag to true itself. Once products have been
                // populated, each later run of this callback repopulates them.
                if (callPopulateRefProducts) {
                    populateRefProducts();
                }
                adapterRefCategories = setRefPages(rvRefCategories, adapterRefCategories, listRefCategories,
                        width, new ReferencePageAdapter.ChildClickListener() {
                            @Override
                            public void onClick(Object object, int position) {
                                hideAllFloatingButtonBox();
                                if (object instanceof DBCategoryModel) {
                                    DBCategoryModel categoryModel = (DBCategoryModel) object;
                                    if (contentFragmentCallback != null) {
                                        contentFragmentCallback.selectCategory(categoryModel, mPage, TRIGGER.REFERENCE_LIST);
                                    }
                                }
                            }
                        });
                if (callPopulateRefCategories) {
                    populateRefCategories();
                }
            }
        });

        // The cart button's text, size, background and text colour come from the catalog's product
        // cart button config, with the theme colours passed in as inputs.
        tvGotoCart.setAllCaps(false);
        final KioskOrderConfig.ProductCartButton productCartButton = getProductCartButton();
        ViewUtils.setThemeProperty(this.tvGotoCart, productCartButton.getText(mContext), productCartButton.size,
                productCartButton.getBg(themeBGColor), productCartButton.getColor(themeTextColor), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoCart(productCartButton);
                    }
                });
        // The cart shortcut appears only when the cart holds rows for this product in this
        // catalog, and the button mode can still override that through setShowGotoCart.
        setShowGotoCart(!DatabaseClient.isEmptyCart(mContext, catalogId, productId));
        if (rvSpecifications.getAdapter() == null) {
            SpecificationAdapter adapter = new SpecificationAdapter(mContext, catalog.specification_configs, specificationsForUI);
            setLinearVerticalRecycleAdapter(rvSpecifications, adapter);
        }

        tvHeadResources.setTextColor(headingColor);
        setHeading(tvHeadResources, HeadingUtils.HeadingProduct.RESOURCE, R.string.txt_resources);
        baseActivity.setThemeBGColor(vShadowResources);
        if (rvResources.getAdapter() == null) {
            ResourceAdapter adapter = new ResourceAdapter(mContext, catalog, resourcesForUI, resourceTypesMap);
            setLinearVerticalRecycleAdapter(rvResources, adapter);
        }

        // baseActivity decides whether to show the button, based on the permissions, the product's
        // map point and facility, and the configured take-me-there mode.
        if (baseActivity.showTakeMeThere(permissions, product.map_point_id, product.map_facility_id, productConfig.kiosk.config.take_me_there)) {
            tvTakeMeThere.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvTakeMeThere, LocalizeStringUtils.getString(mContext, R.string.txt_take_me_there), themeBGColor, themeTextColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllFloatingButtonBox();
                    // PRODUCT mode navigates to the product's single map point. MAP_FACILITY opens
                    // the facility through the floating-button host when one exists, and otherwise
                    // through navigation with only the facility id. Any other mode does nothing on
                    // click.
                    switch (productConfig.kiosk.config.take_me_there) {
                        case PRODUCT:
                            if (contentFragmentCallback != null) {
                                contentFragmentCallback.showNavigation(product.id, 0, 0, new int[]{product.map_point_id},
                                        mPage, TRIGGER.TAKE_ME_THERE);
                            }
                            break;
                        case MAP_FACILITY:
                            if (kioskFloatingButtonCallback != null) {
                                kioskFloatingButtonCallback.openMapFacility(-1, product.map_facility_id);
                            } else if (contentFragmentCallback != null) {
                                contentFragmentCallback.showNavigation(0, product.map_facility_id, 0, null,
                                        mPage, TRIGGER.TAKE_ME_THERE);
                            }
                            break;
                    }
                }
            });
        } else {
            tvTakeMeThere.setVisibility(View.GONE);
        }
    }

    /**
     * The heading text falls back from the product's heading, to the catalog's heading, to the
     * given string resource, capitalised by StringUtils. The hide marker hides the heading's whole
     * parent layout, and any other text makes that parent visible again, so a reused view recovers
     * from an earlier hidden state.
     */
    private void setHeading(TextView tvHeading, HeadingUtils.HeadingProduct heading, int defaultHeading) {
        if (tvHeading == null) {
            return;
        }
        ViewParent layoutParent = tvHeading.getParent();
        if (layoutParent == null) {
            return;
        }

        String text = StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(heading), catalog.getHeading(heading), defaultHeading);
        if ("@hide".equals(text)) {
            if (layoutParent instanceof ViewGroup) {
                ((ViewGroup) layoutParent).setVisibility(View.GONE);
            }
        } else {
            if (layoutParent instanceof ViewGroup) {
                ((ViewGroup) layoutParent).setVisibility(View.VISIBLE);
            }
            tvHeading.setText(text);
        }
    }

    /**
     * Subtracts the scaled margin plus twice the inner padding for each cell, then divides by
     * count. For example, a width of 1000, a margin of 32, padding of 4 and a count of 5 at scale
     * 1 removes 72 px and leaves about 185 px per cell.
     */
    private int getCellSize(int parentWidth, float widthMargin, float internalPadding, int count) {
        return Math.round((parentWidth - ScaleFactorUtils.getSize(mContext, 1, count * 2 * internalPadding + widthMargin)) / count);
    }

    /**
     * Paired with onStart. After this call, video download reports no longer reach this helper, so
     * video states freeze until the next start.
     */
    public void onStop() {
        VideoHelper.getInstance(mContext).unRegisterCallback(this);
    }

    /**
     * Registers this helper with the shared VideoHelper so that onSuccess, onFail, onDownloading
     * and onAddedInQueue refresh the video list.
     */
    public void onStart() {
        VideoHelper.getInstance(mContext).registerCallback(this);
    }

    /**
     * Lifecycle hook with no work to do here.
     */
    public void onPause() {

    }

    /**
     * Lifecycle hook with no work to do here.
     */
    public void onResume() {

    }

    /**
     * Lifecycle hook with no work to do here.
     */
    public void onUserInteraction() {

    }

    /**
     * Tears down the gif view only when the background is a gif; a static background needs no
     * teardown here.
     */
    public void freeMemory() {
        if (backgroundLayoutGifAndImage != null && backgroundLayoutGifAndImage.gifView != null && ImageUtils.isGifImage(backgroundImage)) {
            backgroundLayoutGifAndImage.gifView.onDestroy();
        }
    }

    /**
     * The HIDE mode of the cart button overrides the caller's request, so the button stays hidden
     * even when the cart holds rows.
     */
    public void setShowGotoCart(boolean showGotoCart) {
        if (getProductCartButton().mode == ProductCartButtonMode.HIDE) showGotoCart = false;
        if (showGotoCart) {
            tvGotoCart.setVisibility(View.VISIBLE);
        } else {
            tvGotoCart.setVisibility(View.GONE);
        }
    }

    /**
     * FULL opens the whole cart through showCart(-1), and PRODUCT opens it filtered to this
     * product's id. Any other mode only clears the floating boxes.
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
        }
    }

    /**
     * Returns the catalog's order config button when every link in the chain is present, and the
     * library default otherwise, so callers never receive null.
     */
    private KioskOrderConfig.ProductCartButton getProductCartButton() {
        KioskOrderConfig.ProductCartButton productCartButton = catalogConfig != null && catalogConfig.order != null && catalogConfig.order.product_cart_button != null
                ? catalogConfig.order.product_cart_button : null;
        if (productCartButton == null) {
            productCartButton = KioskOrderConfig.ProductCartButton.getDefault();
        }
        return productCartButton;
    }

    /**
     * GridLayoutManager treats the span count as rows when horizontal and as columns when
     * vertical. Vertical scrolling is always disabled so that a vertical grid grows inside the
     * outer ScrollView, and horizontal scrolling is allowed only for a horizontal grid.
     */
    private void setGridLayoutManager(RecyclerView rvPackages, GridScrollType gridScrollType, int packageGridCount) {
        final boolean horizontalGrid = gridScrollType == GridScrollType.HORIZONTAL;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, packageGridCount, horizontalGrid ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return horizontalGrid;
            }
        };
        rvPackages.setLayoutManager(gridLayoutManager);
    }

    /**
     * With scrolling turned off in both directions, the list lays out every row inside svSections
     * instead of scrolling on its own. The divider is added on each call, so this is called only
     * while the recycler has no adapter.
     */
    private void setLinearVerticalRecycleAdapter(RecyclerView rvContents, RecyclerView.Adapter adapter) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, linearLayoutManager.getOrientation());
        rvContents.addItemDecoration(itemDecoration);
        rvContents.setLayoutManager(linearLayoutManager);
        rvContents.setAdapter(adapter);
    }

    /**
     * Reuses the existing adapter once one is attached. The cell width and height are fixed when
     * it is built, so later size changes do not resize the cells.
     */
    private CategoryChildGridAdapter setCategoryChildAdapter(RecyclerView recyclerView, CategoryChildGridAdapter adapter,
                                                             int cellWidth, int cellHeight,
                                                             CategoryConfig categoryConfig,
                                                             ArrayList<ExpandableGridModel> listCategorySubChilds) {
        if (recyclerView.getAdapter() != null && adapter != null) {
            return adapter;
        }
        CategoryChildGridAdapter childGridAdapter = new CategoryChildGridAdapter(mContext, cellWidth, cellHeight,
                categoryConfig, catalog,
                listCategorySubChilds, colorCallback.getScreenColor());
        recyclerView.setAdapter(childGridAdapter);
        return childGridAdapter;
    }

    /**
     * Builds the reference page adapter on a non-scrolling linear layout, passing the parent width
     * so the pages can size their children. It is a no-op once an adapter is attached.
     */
    private AdvancedReferencePageAdapter setRefPages(RecyclerView recyclerView, AdvancedReferencePageAdapter adapter,
                                                     ArrayList<AdvancedReferenceGroupModel> list,
                                                     int parentWidth, ReferencePageAdapter.ChildClickListener childClickListener) {
        if (recyclerView.getAdapter() != null && adapter != null) {
            return adapter;
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        AdvancedReferencePageAdapter adapterRef = new AdvancedReferencePageAdapter(mContext, catalog, catalogConfig, list, parentWidth, childClickListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterRef);
        return adapterRef;
    }

    /**
     * Category mode lays out one grid of child products and categories. The grid stays hidden
     * until populateCategorySubChilds fills it. The SCROLL_VIEW box supplies the recycler's
     * margin, padding and background. Cell size is derived from the parent's measured size, the
     * cell ratio and the grid count.
     */
    private void configViewCategory() {
        this.rvCategorySubChilds.setVisibility(View.GONE);
        BoxModel rvBoxModelSubCategoryChild = categoryConfig.kiosk.mapBox.get(BoxModelType.SCROLL_VIEW);
        ViewUtils.applyMarginAndPadding(this.rvCategorySubChilds, rvBoxModelSubCategoryChild);

        final BoxSpace rvMargin, rvPadding;
        // A colour of 0 is fully transparent, which is what the recycler shows when the box has no
        // background.
        int rvBGColor = 0;
        if (rvBoxModelSubCategoryChild == null) {
            rvMargin = new BoxSpace();
            rvPadding = new BoxSpace();
        } else {
            rvMargin = rvBoxModelSubCategoryChild.margin == null ? new BoxSpace() : rvBoxModelSubCategoryChild.margin;
            rvPadding = rvBoxModelSubCategoryChild.padding == null ? new BoxSpace() : rvBoxModelSubCategoryChild.padding;
            if (rvBoxModelSubCategoryChild.bg != null) {
                rvBGColor = ColorUtils.getColor(mContext, rvBoxModelSubCategoryChild.bg, R.color.vp_theme_screen);
            }
        }
        rvCategorySubChilds.setBackgroundColor(rvBGColor);

        // The parent is measured rather than the recycler, because the recycler has just been set
        // to GONE.
        ViewUtils.getViewSize((View) this.rvCategorySubChilds.getParent(), new ViewUtils.ViewSizeCallback() {
            @Override
            public void size(int width, int height) {
                float xFactor = ScaleFactorUtils.getScaleFactorX(mContext);
                float yFactor = ScaleFactorUtils.getScaleFactorY(mContext);

                // Box margins and paddings are stored unscaled and are multiplied by the screen
                // scale factors before being subtracted from the measured size.
                float parentWidth = width - (rvMargin.totalPaddingHorizontal() * xFactor) - (rvPadding.totalPaddingHorizontal() * xFactor);
                float parentHeight = height - (rvMargin.totalPaddingVertical() * yFactor) - (rvPadding.totalPaddingVertical() * yFactor);

                BoxModel childBoxModelSubCategoryChild = categoryConfig.kiosk.mapBox.get(BoxModelType.CELL);
                BoxSpace marginChild = childBoxModelSubCategoryChild == null ? new BoxSpace() : childBoxModelSubCategoryChild.margin;

                CategoryConfig.CategoryKioskSubConfig subConfig = categoryConfig.kiosk.config;
                ConfigCell cell = subConfig.cell;
                ConfigGrid grid = subConfig.grid;

                // Width-to-height ratio of a cell. A 4:3 ratio gives 1.333.
                float cellRatio = cell.ratio.rWidth * 1.0f / cell.ratio.rHeight;
                int gridCount = grid.getCount();

                final int innerHeight, innerWidth;
                // A vertical grid splits the width into gridCount columns after removing each
                // cell's side margins, then derives the height from the ratio. For example, a
                // width of 900, 3 columns, margins of 5 and 5 and a factor of 1 give (900−30)/3 =
                // 290 wide and 290/1.333 ≈ 218 high. Any other scroll splits the height into rows
                // and derives the width instead.
                switch (grid.scroll) {
                    case VERTICAL:
                        innerWidth = Math.round((parentWidth - (marginChild.left + marginChild.right) * gridCount * xFactor) / gridCount);
                        innerHeight = Math.round((innerWidth / cellRatio));
                        break;
                    default:
                        innerHeight = Math.round((parentHeight - (marginChild.top + marginChild.bottom) * gridCount * yFactor) / gridCount);
                        innerWidth = Math.round((innerHeight * cellRatio));
                        break;
                }

                adapterCategorySubChilds = setCategoryChildAdapter(rvCategorySubChilds, adapterCategorySubChilds,
                        innerWidth, innerHeight, categoryConfig, listCategorySubChilds);
                // The click listener is set on every measurement pass, so it is present even when
                // the adapter was reused. A product opens the product screen, and a category opens
                // that category.
                adapterCategorySubChilds.setOnChildClickListener(new CategoryChildGridAdapter.ChildClickListener() {
                    @Override
                    public void onClick(ExpandableGridModel expandableGridModel, int position) {
                        hideAllFloatingButtonBox();
                        if (expandableGridModel instanceof DBProductModel) {
                            DBProductModel productModel = (DBProductModel) expandableGridModel;
                            if (contentFragmentCallback != null) {
                                contentFragmentCallback.selectProduct(productModel, mPage, TRIGGER.LIST);
                            }
                        } else if (expandableGridModel instanceof DBCategoryModel) {
                            DBCategoryModel categoryModel = (DBCategoryModel) expandableGridModel;
                            if (contentFragmentCallback != null) {
                                contentFragmentCallback.selectCategory(categoryModel, mPage, TRIGGER.LIST);
                            }
                        }
                    }
                });
                // Runs a populate that was requested before the adapter existed.
                if (callPopulateCategorySubChilds) {
                    populateCategorySubChilds();
                }
            }
        });
    }

    /**
     * Every navigation or content click calls this first, so no floating box stays open over the
     * next screen.
     */
    private void hideAllFloatingButtonBox() {
        if (contentFragmentCallback != null) contentFragmentCallback.removeAllFloatingButtonBox();
    }

    /**
     * Must run after configView, because it attaches click listeners to adapters created there. It
     * applies only in product mode. The image and package adapters get their listeners when they
     * are created instead.
     */
    public void setListener() {
        if (!isCategory) {
            if (rvVideos.getAdapter() != null) {
                RecyclerView.Adapter adapter = rvVideos.getAdapter();
                if (adapter instanceof VideoAdapter) {
                    ((VideoAdapter) adapter).setOnClickListener(new VideoAdapter.OnClickListener() {
                        @Override
                        public void onViewClick(DBVideoModel videoModel) {
                            onVideoClick(videoModel);
                        }
                    });
                }
            }
            if (rvForms != null && rvForms.getAdapter() != null) {
                RecyclerView.Adapter adapter = rvForms.getAdapter();
                if (adapter instanceof FormAdapter) {
                    ((FormAdapter) adapter).setOnClickListener(new FormAdapter.OnClickListener() {
                        @Override
                        public void onViewClick(DBFormModel formModel) {
                            hideAllFloatingButtonBox();
                            if (contentFragmentCallback != null) contentFragmentCallback.selectForm(product, formModel);
                        }
                    });
                }
            }
            if (rvScripts != null && rvScripts.getAdapter() != null) {
                RecyclerView.Adapter adapter = rvScripts.getAdapter();
                if (adapter instanceof ScriptAdapter) {
                    ((ScriptAdapter) adapter).setOnClickListener(new ScriptAdapter.OnClickListener() {
                        @Override
                        public void onViewClick(DBScriptModel scriptModel) {
                            hideAllFloatingButtonBox();
                            if (contentFragmentCallback != null) contentFragmentCallback.selectScript(product, scriptModel);
                        }
                    });
                }
            }
            if (rvResources != null && rvResources.getAdapter() != null) {
                RecyclerView.Adapter adapter = rvResources.getAdapter();
                if (adapter instanceof ResourceAdapter) {
                    ((ResourceAdapter) adapter).setOnClickListener(new ResourceAdapter.OnClickListener() {
                        @Override
                        public void onViewClick(DBResourceModel resourceModel) {
                            hideAllFloatingButtonBox();
                            if (contentFragmentCallback != null) contentFragmentCallback.openResource(product, resourceModel);
                        }
                    });
                }
            }
        }
    }

    /**
     * Hides the description section when the product text is empty. Otherwise it shows the section
     * with its heading, a themed shadow and the link colour applied before the text is set.
     */
    protected void populateDescription() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String description = product.item_description;
                if (StringUtils.isEmptyString(description)) {
                    llSectionDescription.setVisibility(View.GONE);
                } else {
                    llSectionDescription.setVisibility(View.VISIBLE);
                    setHeading(tvHeadDescription, HeadingUtils.HeadingProduct.DESCRIPTION, R.string.txt_description);
                    baseActivity.setThemeBGColor(vShadowDescription);
                    tvDescription.setLinkTextColor(ContextCompat.getColor(mContext, R.color.vp_link_color));
                    tvDescription.setText(description);
                }
            }
        });
    }

    /**
     * Defers the request until the measurement callback has created the package adapter. Once the
     * adapter exists it clears the flag and rebuilds packagesForUI.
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
     * Passing false skips the rebuild and only redoes visibility, layout and notification on the
     * current list. Only non-null packages whose config is enabled are listed.
     */
    protected void populatePackages(boolean setForUI) {
        if (setForUI) {
            packagesForUI.clear();
            if (packages != null && !packages.isEmpty()) {
                for (DBPackageModel packageModel : packages) {
                    if (packageModel != null && packageModel.getConfig().enable) {
                        packagesForUI.add(packageModel);
                    }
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
                    GridScrollType packageGridType = productConfig == null ? GridScrollType.VERTICAL : productConfig.kiosk.content.packageConfig.scroll;
                    // The span count is the smaller of the package count and the configured grid,
                    // 4 when there is no product config. For example, 2 packages with a grid of 4
                    // give 2 spans.
                    int packageGridCount = productConfig == null ? 4 : productConfig.kiosk.content.packageConfig.grid;
                    int packagesSize = packagesForUI.size();
                    setGridLayoutManager(rvPackages, packageGridType, Math.min(packagesSize, packageGridCount));
                }
                notifyAdapter(rvPackages);
            }
        });
    }

    /**
     * The first tap on a package creates a cart row at the package's minimum quantity, and each
     * later tap adds one. Every change goes to both mapCarts and the database, then the package
     * list redraws and the cart shortcut is re-evaluated.
     */
    private void addInCart(DBPackageModel packageModel) {
        if (packageModel == null) return;
        DBCartModel cartModel = mapCarts.get(packageModel.id);
        if (cartModel == null) {
            //add in to cart
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(EVENT.CART_ADD, mPage, TRIGGER.ICON_CLICK), packageModel);
            // A stock of −1 or below skips this check, and so does a minimum of 0 or less. For
            // example, a stock of 2 against a minimum of 3 is refused with the available quantity
            // in the message.
            if (packageModel.derived_stock_quantity > -1 && packageModel.derived_min_quantity > 0
                    && packageModel.derived_stock_quantity < packageModel.derived_min_quantity) {
                String message = LocalizeStringUtils.getString(mContext, R.string.txt_insufficient_stock)
                        + "\nAvailable Quantity : " + packageModel.derived_stock_quantity;
                AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper, DeviceUtils.getWidth(mContext) / 2, -2,
                        LocalizeStringUtils.getString(mContext, R.string.txt_sorry),
                        message, LocalizeStringUtils.getString(mContext, R.string.txt_ok), "", null, null);
                return;
            }
            // The map entry is written before the database insert, so the next tap on the same
            // package goes down the update branch.
            cartModel = new DBCartModel(mContext, product, packageModel, packageModel.derived_min_quantity, "");
            mapCarts.put(packageModel.id, cartModel);
            DatabaseClient.insertCart(mContext, cartModel);
            if (this.catalogConfig != null && this.catalogConfig.order != null && this.catalogConfig.order.animation_add_to_cart) {
                String msg = LocalizeStringUtils.getString(mContext, R.string.msg_cart_added);
                showOrderAnim(packageModel, msg, 0);
            }
        } else {
            //update cart
            int quantity = cartModel.quantity + 1;
            if (packageModel.derived_stock_quantity > -1 && packageModel.derived_stock_quantity < quantity) {
                String message = LocalizeStringUtils.getString(mContext, R.string.txt_insufficient_stock)
                        + "\nAvailable Quantity : " + packageModel.derived_stock_quantity;
                AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper, DeviceUtils.getWidth(mContext) / 2, -2,
                        LocalizeStringUtils.getString(mContext, R.string.txt_sorry),
                        message, LocalizeStringUtils.getString(mContext, R.string.txt_ok), "", null, null);
                return;
            }
            int quantityMax = packageModel.derived_max_quantity;
            if (quantity > quantityMax) {
                LocalizeStringUtils.StringParamData stringParamData = new LocalizeStringUtils.StringParamData();
                stringParamData.add(LocalizeStringUtils.StringParam.PACKAGE_QUANTITY_MAX, String.valueOf(quantityMax));
                String message = LocalizeStringUtils.getString(mContext, R.string.msg_cart_quantity_max, stringParamData);
                AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper, DeviceUtils.getWidth(mContext) / 2, -2,
                        LocalizeStringUtils.getString(mContext, R.string.txt_sorry),
                        message, LocalizeStringUtils.getString(mContext, R.string.txt_ok), "", null, null);
                return;
            }
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(EVENT.CART_UPDATE, mPage, TRIGGER.BUTTON), packageModel);
            cartModel.quantity = quantity;
            // An update also refreshes the price and both titles from the current package and
            // product, so the cart row follows catalog changes.
            cartModel.price = packageModel.price;
            cartModel.package_title = packageModel.title;
            cartModel.product_title = product.title;
            DatabaseClient.updateCart(mContext, cartModel);
        }
        notifyAdapter(rvPackages);
        setShowGotoCart(!DatabaseClient.isEmptyCart(mContext, catalogId, productId));
    }

    /**
     * Does nothing unless the host is a ProductFragment. The logo falls back from the package's
     * catalog file, to the product logo, to the catalog logo. Only the fallbacks carry ORIGINAL,
     * and the package logo sends an empty size. The anim value is 0 when adding and 1 when
     * removing.
     */
    private void showOrderAnim(DBPackageModel packageModel, String message, int anim) {
        if (!(contentFragment instanceof ProductFragment)) {
            return;
        }
        ProductFragment productFragment = (ProductFragment) contentFragment;
        Bundle bundle = new Bundle();
        bundle.putInt("catalogId", catalogId);
        DBCatalogFileModel catalogFileModel = mapCatalogFiles.get(packageModel.logo_catalog_file_id);
        DBImageModel imageModel = catalogFileModel == null ? null : catalogFileModel.getImage(mContext);
        VirtuboxImageSize imageSize = null;
        if (imageModel == null) {
            imageModel = product.hasLogo() ? product.logo() : null;
            imageSize = VirtuboxImageSize.ORIGINAL;
        }
        if (imageModel == null) {
            imageModel = catalog.hasLogo() ? catalog.logo() : null;
            imageSize = VirtuboxImageSize.ORIGINAL;
        }
        bundle.putParcelable("logo", imageModel);
        bundle.putString("logo_size", imageSize == null ? "" : imageSize.size);
        bundle.putString("text", message);
        bundle.putString("price", StringUtils.getAmount(currency, packageModel.price));
        bundle.putInt("anim", anim);
        productFragment.showOrderAnim(bundle);
    }


    /**
     * A package with no cart row shows a generic error toast. Otherwise the quantity drops by one
     * and the row is kept while it stays at or above the package minimum. For example, with a
     * minimum of 1, a quantity of 3 becomes 2, while a quantity of 1 deletes the row.
     */
    private void removeFromCart(DBPackageModel packageModel) {
        if (packageModel == null) return;
        DBCartModel cartModel = mapCarts.get(packageModel.id);
        if (cartModel == null) {
            baseActivity.toast(R.string.err_something_went_wrong);
            return;
        }
        // CART_REMOVE is logged for every tap, followed by either CART_UPDATE or a second
        // CART_REMOVE, depending on whether the row survives.
        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(EVENT.CART_REMOVE, mPage, TRIGGER.ICON_CLICK), packageModel);
        int quantityDecreaseMin = packageModel.derived_min_quantity;
        int updatedQuantity = cartModel.quantity - 1;
        if (updatedQuantity >= quantityDecreaseMin) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(EVENT.CART_UPDATE, mPage, TRIGGER.BUTTON), packageModel);
            cartModel.quantity = updatedQuantity;
            cartModel.price = packageModel.price;
            cartModel.package_title = packageModel.title;
            cartModel.product_title = product.title;
            DatabaseClient.updateCart(mContext, cartModel);
        } else {
            //remove
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(EVENT.CART_REMOVE, mPage, TRIGGER.BUTTON), packageModel);
            mapCarts.remove(packageModel.id);
            DatabaseClient.removeCart(mContext, catalogId, packageModel.id, DatabaseClient.RemoveCartIdType.PACKAGE);
            if (this.catalogConfig != null && this.catalogConfig.order != null && this.catalogConfig.order.animation_remove_from_cart) {
                String msg = LocalizeStringUtils.getString(mContext, R.string.msg_cart_removed);
                showOrderAnim(packageModel, msg, 1);
            }
        }
        notifyAdapter(rvPackages);
        setShowGotoCart(!DatabaseClient.isEmptyCart(mContext, catalogId, productId));
    }

    /**
     * Does nothing for a recycler that has no adapter yet, so it can be called before configView
     * has created one.
     */
    private void notifyAdapter(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Copies every non-null specification on the calling thread, then shows or hides the section
     * and redraws on the UI thread.
     */
    protected void populateSpecifications() {
        specificationsForUI.clear();
        if (specifications != null && !specifications.isEmpty()) {
            for (DBSpecificationModel specificationModel : specifications) {
                if (specificationModel != null) {
                    specificationsForUI.add(specificationModel);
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
     * The rows argument is the number of leading entries skipped; 0 copies everything. With 5
     * resources and rows 2, entries 2 to 4 are shown. A rows value at or past the size leaves the
     * section hidden. The section also needs the RESOURCE permission.
     */
    protected void populateResources(int rows) {
        resourcesForUI.clear();
        if (resources != null && !resources.isEmpty()) {
            final int max = resources.size();
            for (int index = rows; index < max; index++) {
                DBResourceModel model = resources.get(index);
                if (model != null) {
                    resourcesForUI.add(model);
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
                } else {
                    llSectionResources.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Deferred like the other measured adapters. Each image is added as a clone rather than the
     * stored model.
     */
    protected void populateImages() {
        if (rvImages.getAdapter() == null) {
            callPopulateImages = true;
            return;
        }
        callPopulateImages = false;
        imagesForUI.clear();
        if (images != null && !images.isEmpty()) {
            for (DBImageModel model : images) {
                if (model != null) {
                    imagesForUI.add(model.clone());
                }
            }
        }
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imagesForUI != null && imagesForUI.size() > 0) {
                    llSectionImages.setVisibility(View.VISIBLE);
                    // Fewer than 5 images fit in one fixed horizontal row, and 5 or more use a
                    // 5-column grid. For example, 3 images give one row, and 7 give rows of 5 and
                    // 2. Neither layout scrolls.
                    if (imagesForUI.size() < 5) {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false) {
                            @Override
                            public boolean canScrollHorizontally() {
                                return false;
                            }

                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }
                        };
                        rvImages.setLayoutManager(layoutManager);
                    } else {
                        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 5) {
                            @Override
                            public boolean canScrollHorizontally() {
                                return false;
                            }

                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }
                        };
                        rvImages.setLayoutManager(layoutManager);
                    }
                } else {
                    llSectionImages.setVisibility(View.GONE);
                }
                // The adapter exists here, because the method returns early above when it does
                // not.
                rvImages.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns without work while adapterRefProducts is null. The flag makes the measurement
     * callback call this again once the adapter exists.
     */
    protected void populateRefProducts() {
        callPopulateRefProducts = true;
        populateRef(llSectionReferenceProducts, adapterRefProducts, refProducts, listRefProducts);
    }

    protected void populateRefCategories() {
        callPopulateRefCategories = true;
        populateRef(llSectionReferenceCategories, adapterRefCategories, refCategories, listRefCategories);
    }

    /**
     * Builds one page group per reference group, in referenceGroups order, for each group whose id
     * maps to a non-empty list. For example, groups A, B and C with a map of B→[p1] and C→[]
     * produce only B. The untyped map lets products and categories share this code.
     */
    private void populateRef(LinearLayout layoutSection, AdvancedReferencePageAdapter adapterRef,
                             HashMap map, ArrayList<AdvancedReferenceGroupModel> listRef) {
        if (adapterRef == null) {
            return;
        }
        listRef.clear();
        if (map != null && !map.isEmpty()) {
            if (referenceGroups != null) {
                for (DBReferenceGroupModel referenceGroupModel : referenceGroups) {
                    if (referenceGroupModel != null) {
                        Object object = map.get(referenceGroupModel.id);
                        if (object instanceof ArrayList) {
                            ArrayList list = (ArrayList) object;
                            if (list != null && !list.isEmpty()) {
                                listRef.add(new AdvancedReferenceGroupModel(referenceGroupModel, list));
                            }
                        }
                    }
                }
            }
        }
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The section is shown only with the PRODUCT_REFERENCE permission and at least one
                // group.
                if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.PRODUCT_REFERENCE)) {
                    if (listRef == null || listRef.isEmpty()) {
                        layoutSection.setVisibility(View.GONE);
                    } else {
                        layoutSection.setVisibility(View.VISIBLE);
                    }
                    adapterRef.notifyDataSetChanged();
                } else {
                    layoutSection.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Combines the category's child products and categories in the catalog's category order, or
     * products first when there is no order. It then lets the adapter adjust the list for the grid
     * config. The empty check and span count run on the list after that adjustment.
     */
    protected void populateCategorySubChilds() {
        if (rvCategorySubChilds.getAdapter() == null) {
            callPopulateCategorySubChilds = true;
            return;
        }
        callPopulateCategorySubChilds = false;
        listCategorySubChilds.clear();
        if (sectionsOrder != null) {
            for (String orderName : this.sectionsOrder.ordersCategory) {
                SectionsOrderParser.SECTION_ORDER_CATEGORY orderCategory = SectionsOrderParser.SECTION_ORDER_CATEGORY.getByName(orderName);
                switch (orderCategory) {
                    case PRODUCTS:
                        addCategorySubChilds(listCategorySubChilds, categorySubProducts);
                        break;
                    case CATEGORIES:
                        addCategorySubChilds(listCategorySubChilds, categorySubCategories);
                        break;
                }
            }
        } else {
            addCategorySubChilds(listCategorySubChilds, categorySubProducts);
            addCategorySubChilds(listCategorySubChilds, categorySubCategories);
        }

        adapterCategorySubChilds.addEmptyGridItem(listCategorySubChilds, categoryConfig.kiosk.config.grid);
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listCategorySubChilds == null || listCategorySubChilds.isEmpty()) {
                    rvCategorySubChilds.setVisibility(View.GONE);
                } else {
                    rvCategorySubChilds.setVisibility(View.VISIBLE);
                    // The span count is capped at the number of items, so a 4-wide grid holding 3
                    // items uses 3 spans.
                    int gridCount = categoryConfig.kiosk.config.grid.getCount();
                    if (!listCategorySubChilds.isEmpty()) {
                        int size = listCategorySubChilds.size();
                        gridCount = Math.min(gridCount, size);
                    }
                    // A HORIZONTAL grid scroll gives a horizontal manager whose spans are rows;
                    // any other value gives a vertical manager whose spans are columns.
                    boolean verticalScroll = categoryConfig.kiosk.config.grid.scroll == GridScrollType.HORIZONTAL;
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, gridCount,
                            verticalScroll ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false) {
                        // Scrolling is allowed only along the configured axis, and only when the
                        // base manager would allow it.
                        @Override
                        public boolean canScrollVertically() {
                            return categoryConfig.kiosk.config.grid.scroll == GridScrollType.VERTICAL
                                    && super.canScrollVertically();
                        }

                        @Override
                        public boolean canScrollHorizontally() {
                            return categoryConfig.kiosk.config.grid.scroll == GridScrollType.HORIZONTAL
                                    && super.canScrollHorizontally();
                        }
                    };
                    rvCategorySubChilds.setLayoutManager(gridLayoutManager);
                }
                adapterCategorySubChilds.notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends the non-null models in their given order. Duplicates are kept, and a null or empty
     * source adds nothing.
     */
    private void addCategorySubChilds(ArrayList<ExpandableGridModel> listCategorySubChilds, ArrayList<? extends ExpandableGridModel> subModels) {
        if (subModels != null && !subModels.isEmpty()) {
            for (ExpandableGridModel subModel : subModels) {
                if (subModel != null) {
                    listCategorySubChilds.add(subModel);
                }
            }
        }
    }

    /**
     * Rebuilds the data-set views from scratch after measuring the section width. Each data set is
     * added only while the callback still returns true, so a null callback, or one that turns
     * false partway, adds nothing more.
     */
    protected void populateDataSets(final DataSetUtils.ContinueCallback continueCallback) {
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
                            // dataSets is checked again because it can be replaced by
                            // loadDataProduct between scheduling and measurement.
                            if (dataSets == null) return;
                            for (DataSetParser.DataSet dataSet : dataSets) {
                                if (continueCallback != null && continueCallback.isContinue()) {
                                    DataSetUtils.addDataSet(baseActivity, continueCallback, llSectionDataSets, dataSet, width, colorCallback.getScreenColor(), currency);
                                } else {
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies the non-null videos and hands them to VideoHelper.reCheck with the catalog id before
     * redrawing. The section starts hidden and appears only with the VIDEO permission and at least
     * one video.
     */
    protected void populateVideos() {
        videosForUI.clear();
        if (videos != null && !videos.isEmpty()) {
            for (DBVideoModel model : videos) {
                if (model != null) {
                    videosForUI.add(model);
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
     * Same as populateResources: rows leading entries are skipped. Visibility needs the FORM
     * permission and at least one remaining form.
     */
    protected void populateForms(int rows) {
        formsForUI.clear();
        if (forms != null && !forms.isEmpty()) {
            final int max = forms.size();
            for (int index = rows; index < max; index++) {
                DBFormModel model = forms.get(index);
                if (model != null) {
                    formsForUI.add(model);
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
     * Same as populateResources: rows leading entries are skipped. Visibility needs the SCRIPT
     * permission and at least one remaining script.
     */
    protected void populateScripts(int rows) {
        scriptsForUI.clear();
        if (scripts != null && !scripts.isEmpty()) {
            final int max = scripts.size();
            for (int index = rows; index < max; index++) {
                DBScriptModel model = scripts.get(index);
                if (model != null) {
                    scriptsForUI.add(model);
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
     * DOWNLOAD starts a download and PLAY opens the player; both are logged to analytics.
     * DOWNLOADING and ADDED_IN_QUEUE only show a toast. Any other state does nothing.
     */
    private void onVideoClick(DBVideoModel videoModel) {
        switch (videoModel.state) {
            case DOWNLOAD:
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(EVENT.VIDEO_DOWNLOAD, mPage, TRIGGER.CONTENT_LIST), videoModel, product);
                VideoHelper.getInstance(mContext).getVideoFile(videoModel, catalog.id);
                break;
            case PLAY:
                hideAllFloatingButtonBox();
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(EVENT.VIDEO_PLAY, mPage, TRIGGER.CONTENT_LIST), videoModel, product);
                if (contentFragmentCallback != null)
                    contentFragmentCallback.openVideo(catalogId, productId, videoModel.id, false);
                break;
            case DOWNLOADING:
                baseActivity.toast(R.string.msg_downloading);
                break;
            case ADDED_IN_QUEUE:
                baseActivity.toast(R.string.msg_downloading_queue);
                break;
        }
    }

    /**
     * All four VideoHelper callbacks take the same path: copy the reported state into the list and
     * redraw.
     */
    @Override
    public void onSuccess(DBVideoModel videoModel, File videoFile) {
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
     * The adapter renders the entries of videosForUI, so the reported state is copied onto the
     * first entry with the same id, on the UI thread. An id that is not in the list only triggers
     * a redraw.
     */
    private void notifyVideoAdapter(final DBVideoModel videoModel) {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DBVideoModel model : videosForUI) {
                    if (model.id == videoModel.id) {
                        model.state = videoModel.state;
                        break;
                    }
                }
                notifyAdapter(rvVideos);
            }
        });
    }

    /**
     * Resource type lookup handed to ResourceAdapter, loaded only in product mode.
     */
    private HashMap<Integer, DBResourceTypeModel> resourceTypesMap;

    /**
     * Has no body, so the loaded banners are not displayed by this helper.
     */
    protected void populateBanners() {
    }

    /**
     * Each banner helper below ignores a null helper. The pause method forwards to onStop.
     */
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
     * Stops the banner's disconnect timer and resets it with only the catalog, passing null and
     * false for the remaining values.
     */
    private void resetBanner(BannerLayoutHelper bannerLayoutHelper) {
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.stopDisconnectTimer();
            bannerLayoutHelper.setValues(baseActivity, catalog, null, null, false);
        }
    }
}
