/*
 * Builds and fills the detail pane of a kiosk screen for either one category or one product,
 * reading everything from the local database through DatabaseClient. The expected call order is
 * loadFromStorage, findView, configView, setListener and then the populate methods.
 * loadFromStorage sets the data and the sections order that findView needs to attach section
 * views, and configView creates the adapters that setListener and the populate methods use. Each
 * populate method refills a private list in place on the calling thread, then posts visibility and
 * adapter updates to the UI thread. Lifecycle methods forward to the shared VideoHelper and to an
 * optional BannerLayoutHelper.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.telmelix.android.kiosk.misc.util.DataSetUtils;
import com.telmelix.android.kiosk.misc.util.HeadingUtils.HeadingCategory;
import com.telmelix.android.kiosk.misc.util.HeadingUtils.HeadingProduct;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBReferenceGroupModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBResourceTypeModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBSpecificationModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.DataSetParser;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.GroupModel;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.base.activity.VideoActivity;
import com.telmelix.android.kiosk.ui.base.adapter.FormAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.PackageAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.ProductImageAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.ReferencePageAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.ResourceAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.ScriptAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.SpecificationAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.VideoAdapter;
import com.telmelix.android.kiosk.ui.helper.BannerLayoutHelper;
import com.telmelix.android.kiosk.ui.theme.theme2.listener.ContentFragmentCallbackI;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives download progress for videos through VideoHelper.VideoFileListener, but only between
 * onStart and onStop, while it is registered.
 */
public class ContentViewHelper implements VideoHelper.VideoFileListener {
    //dependencies
    private BaseActivity baseActivity;
    private Context mContext;
    private FragmentManager fm;
    /**
     * Passed unchanged to every callback method so the receiver can open its screen in the same
     * mode.
     */
    private boolean isFullScreen;
    /**
     * Decides whether a BannerLayoutHelper is created at all; when false, every banner call below
     * returns early on the null helper.
     */
    private boolean hasBanner;
    private ContentFragmentCallbackI callback;
    /**
     * Created lazily in the first loadFromStorage call and then reused, so later loads only
     * replace its values.
     */
    private BannerLayoutHelper bannerLayoutHelper;

    //view
    private LinearLayout llLogoTitle;
    private ImageView ivLogo;
    private TextView tvTitle;
    /**
     * Assigned only when a banner helper exists, so it can stay null and configView checks it
     * before use.
     */
    private LinearLayout llImage;
    private TextView tvTakeMeThere;
    /**
     * Public so the owning fragment can show or hide loading progress around the populate calls.
     */
    public ProgressBar pbProducts;
    public ScrollView svSections;
    public LinearLayout llSections;

    /**
     * Each section below is inflated detached from llSections in findView and is attached only if
     * the sections order names it.
     */
    private LinearLayout llSectionPackages;
    private TextView tvHeadPackages;
    private RecyclerView rvPackages;
    private View vShadowPackages;

    private LinearLayout llSectionDescription;
    private TextView tvHeadDescription;
    private TextView tvDescription;
    private View vShadowDescription;

    private LinearLayout llSectionSpecifications;
    private TextView tvHeadSpecifications;
    private RecyclerView rvSpecifications;
    private View vShadowSpecification;

    private LinearLayout llSectionResources;
    private TextView tvHeadResources;
    private RecyclerView rvResources;
    private View vShadowResources;

    private LinearLayout llSectionVideos;
    private TextView tvHeadVideos;
    private RecyclerView rvVideos;
    private View vShadowVideos;

    private LinearLayout llSectionForms;
    private TextView tvHeadForms;
    private RecyclerView rvForms;
    private View vShadowForms;

    private LinearLayout llSectionScripts;
    private TextView tvHeadScripts;
    private RecyclerView rvScripts;
    private View vShadowScripts;

    private LinearLayout llSectionImages;
    private TextView tvHeadImages;
    private RecyclerView rvImages;
    private View vShadowImages;

    /**
     * Reference sections have no heading or shadow view of their own here; their content comes
     * only from ReferencePageAdapter.
     */
    private LinearLayout llSectionReferenceProducts;
    private RecyclerView rvRefProducts;
    private LinearLayout llSectionReferenceCategories;
    private RecyclerView rvRefCategories;
    private LinearLayout llSectionDataSets;

    //Theme color
    private int bgColor;
    private int textColor;
    /**
     * Used only as the color passed to DataSetUtils when data sets are drawn; the constructor
     * starts it at the theme text color.
     */
    private int screenColor;

    //data
    public SectionsOrderParser.SectionsOrder sectionsOrder;
    private int catalogId;
    public int categoryId, productId;
    private DBCatalogModel catalog;
    private CatalogConfig catalogConfig;

    private ReferencePageAdapter adapterRefProducts, adapterRefCategories;
    /**
     * Raw product images from the database; populateImages copies clones of them into imagesForUI.
     */
    private ArrayList<DBImageModel> images;

    private ArrayList<DataSetParser.DataSet> dataSets;

    /**
     * Each ...ForUI list is handed once to its adapter in configView and is only cleared and
     * refilled afterwards, never replaced, so the adapter keeps seeing the current content.
     */
    private ArrayList<DBPackageModel> packagesForUI = new ArrayList<>();

    private ArrayList<DBSpecificationModel> specificationsForUI = new ArrayList<>();

    private ArrayList<DBResourceModel> resources;
    private ArrayList<DBResourceModel> resourcesForUI = new ArrayList<>();
    /**
     * Loaded only on the product path and passed to ResourceAdapter together with resourcesForUI.
     */
    private HashMap<Integer, DBResourceTypeModel> resourceTypesMap;

    private ArrayList<DBVideoModel> videosForUI = new ArrayList<>();

    private ArrayList<DBFormModel> formsForUI = new ArrayList<>();

    private ArrayList<DBScriptModel> scriptsForUI = new ArrayList<>();

    private ArrayList<DBImageModel> imagesForUI = new ArrayList<>();

    /**
     * Untyped lists that mix GroupModel headers with DBProductModel or DBCategoryModel items,
     * built by populateRef for the reference adapters.
     */
    private ArrayList listRefProducts = new ArrayList();
    private ArrayList listRefCategories = new ArrayList();

    private ArrayList<DBReferenceGroupModel> referenceGroups;
    /**
     * Keyed by reference group id, matched against referenceGroups when the flat reference lists
     * are built.
     */
    private HashMap<Integer, ArrayList<DBCategoryModel>> refCategories;
    private HashMap<Integer, ArrayList<DBProductModel>> refProducts;

    public boolean isCategory;
    /**
     * Points to either category or product, depending on which path loadFromStorage took.
     */
    public ExpandableGridModel model;
    public DBCategoryModel category;
    public DBProductModel product;
    public ArrayList<DBCategoryModel> categories = new ArrayList<>();
    public ArrayList<DBProductModel> products = new ArrayList<>();
    public ArrayList<DBImageModel> banners = new ArrayList<>();

    /**
     * Set when populateImages runs before the image adapter exists, so the pending size callback
     * can run it again once the adapter is set.
     */
    private boolean callPopulateImages;
    public ArrayList<DBFormModel> forms;
    public ArrayList<DBScriptModel> scripts;
    public ArrayList<DBPackageModel> packages;
    public ArrayList<DBSpecificationModel> specifications;
    public ArrayList<DBVideoModel> videos;
    public ArrayList<DBTypeModel> permissions;
    public DBMapModel map;
    public DBCurrencyModel currency;

    /**
     * Stores the dependencies and takes the initial colors from the activity theme; the theme text
     * color is used for both textColor and screenColor.
     */
    public ContentViewHelper(BaseActivity baseActivity, Context mContext, FragmentManager fm, boolean isFullScreen, boolean hasBanner, ContentFragmentCallbackI callback) {
        this.baseActivity = baseActivity;
        this.mContext = mContext;
        this.fm = fm;
        this.isFullScreen = isFullScreen;
        this.hasBanner = hasBanner;
        this.callback = callback;

        setThemeColor(baseActivity.getThemeBGColor(), baseActivity.getThemeTextColor(), baseActivity.getThemeTextColor());
    }

    /**
     * Only stores the colors; views already configured keep their old colors until configView runs
     * again.
     */
    public void setThemeColor(int bgColor, int textColor, int screenColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.screenColor = screenColor;
    }

    /**
     * Stores the ids, builds the banner helper once if needed, parses the sections order, loads
     * permissions and currency, then loads either the category path or the product path. For a
     * category it loads the category, its children, its products and its videos; for a product it
     * loads the product and delegates the rest to loadDataProduct.
     */
    public void loadFromStorage(DBCatalogModel catalog, CatalogConfig catalogConfig, int catalogId, int categoryId, int productId, boolean isCategory) {
        this.catalog = catalog;
        this.catalogConfig = catalogConfig;
        this.catalogId = catalogId;
        this.categoryId = categoryId;
        this.productId = productId;
        this.isCategory = isCategory;

        // The helper is kept across calls, so a second load reuses it instead of creating another
        // one.
        if (bannerLayoutHelper == null && hasBanner) {
            bannerLayoutHelper = new BannerLayoutHelper(baseActivity, fm, catalog, null, null, false);
            bannerLayoutHelper.setAllowZoom(true);
            bannerLayoutHelper.setAllowClick(false);
            bannerLayoutHelper.setAddLogo(false);
        }
        // With a null catalog the previous sectionsOrder is kept, and on a first call it stays
        // null.
        if (catalog != null) {
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }
        // Permissions and currency are catalog-wide and are read by the populate methods and
        // adapters later.
        permissions = DatabaseClient.getPermissions(mContext, catalogId);
        currency = DatabaseClient.getCurrency(mContext, catalogId);

        //replace product with category
        if (isCategory) {
            category = DatabaseClient.getCategory(mContext, categoryId);
            model = category;
            categories = DatabaseClient.getCategories(mContext, categoryId);
            products = DatabaseClient.getProducts(mContext, categoryId);
            videos = DatabaseClient.getVideosByCategoryId(mContext, categoryId);

            // Category banners are queried only when a banner helper exists, so without one
            // banners keeps its earlier value.
            if (bannerLayoutHelper != null) {
                banners = DatabaseClient.getCategoryBanners(mContext, categoryId);
                bannerLayoutHelper.setValues(baseActivity, catalog, category, banners, true);
            }
        } else {
            // Only the product path loads resource types, because only configViewProduct builds a
            // ResourceAdapter.
            resourceTypesMap = DatabaseClient.getResourceTypes(mContext);

            // An id of zero or less means no parent category, so category is cleared explicitly
            // rather than kept from an earlier load.
            if (categoryId > 0) {
                category = DatabaseClient.getCategory(mContext, categoryId);
            } else {
                category = null;
            }
            // When no category is found, categories and products keep their earlier contents,
            // which are empty lists on a first load.
            if (category != null) {
                categories = DatabaseClient.getCategories(mContext, categoryId);
                products = DatabaseClient.getProducts(mContext, categoryId);
            }
            product = DatabaseClient.getProduct(mContext, productId);
            model = product;

            loadDataProduct(productId);
        }
    }

    /**
     * Synchronized so two loads cannot interleave their writes to these fields. It reloads every
     * product-specific list and then points the banner helper at this product's banners.
     */
    public synchronized void loadDataProduct(int productId) {
        banners = DatabaseClient.getProductBanners(mContext, productId);
        packages = DatabaseClient.getPackages(mContext, productId);
        specifications = DatabaseClient.getSpecifications(mContext, productId);
        resources = DatabaseClient.getResources(mContext, productId);
        videos = DatabaseClient.getProductVideos(mContext, productId);
        forms = DatabaseClient.getProductForms(mContext, productId);
        scripts = DatabaseClient.getProductScripts(mContext, productId);
        // With a null product, dataSets keeps its previous value, so data sets from an earlier
        // product can remain.
        if (product != null) {
            dataSets = DataSetParser.parse(product.datasets);
        }
        //generate images list
        images = DatabaseClient.getProductImages(mContext, productId);

        //reference products
        if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.PRODUCT_REFERENCE)) {
            referenceGroups = DatabaseClient.getReferenceGroups(mContext);
            refProducts = DatabaseClient.getReferenceProducts(mContext, productId);
            refCategories = DatabaseClient.getReferenceCategories(mContext, productId);
        }
        // Clears the helper's previous values and stops its timer before the new product values
        // are set.
        resetBanner(bannerLayoutHelper);
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.setValues(baseActivity, catalog, product, banners, true);
        }
    }

    /**
     * Looks up the fixed views, inflates every section without attaching it, and then attaches the
     * sections in the order the catalog defines. It must run after loadFromStorage, because it
     * needs both the banner helper and sectionsOrder.
     */
    public void findView(View parentView) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        llLogoTitle = parentView.findViewById(R.id.layout_logo_title);
        ivLogo = llLogoTitle.findViewById(R.id.logo);
        tvTitle = llLogoTitle.findViewById(R.id.title);

        // The image container and banner views are bound only when a banner helper exists, so
        // llImage stays null without one.
        if (bannerLayoutHelper != null) {
            llImage = parentView.findViewById(R.id.layout_image);
            bannerLayoutHelper.findView(parentView.findViewById(R.id.banner_layout));
        }
        tvTakeMeThere = parentView.findViewById(R.id.take_me_there);
        pbProducts = parentView.findViewById(R.id.progress_bar_products);
        svSections = parentView.findViewById(R.id.scroll_view_sections);
        llSections = parentView.findViewById(R.id.layout_sections);

        // Passing llSections with attachToRoot false gives the inflated view the parent's layout
        // params without adding it yet.
        View inflatePackages = layoutInflater.inflate(R.layout.theme2_activity_product_packages, llSections, false);
        llSectionPackages = inflatePackages.findViewById(R.id.sectionPackages);
        tvHeadPackages = inflatePackages.findViewById(R.id.text_packages);
        rvPackages = inflatePackages.findViewById(R.id.packages);
        vShadowPackages = inflatePackages.findViewById(R.id.shadow_packages);

        View inflateDescription = layoutInflater.inflate(R.layout.theme2_activity_product_description, llSections, false);
        llSectionDescription = inflateDescription.findViewById(R.id.sectionDescription);
        tvHeadDescription = inflateDescription.findViewById(R.id.text_description);
        tvDescription = inflateDescription.findViewById(R.id.description);
        vShadowDescription = inflateDescription.findViewById(R.id.shadow_description);

        View inflateDataSets = layoutInflater.inflate(R.layout.activity_product_data_sets, llSections, false);
        llSectionDataSets = inflateDataSets.findViewById(R.id.sectionDataSets);

        View inflateSpecification = layoutInflater.inflate(R.layout.theme2_activity_product_specification, llSections, false);
        llSectionSpecifications = inflateSpecification.findViewById(R.id.sectionSpecifications);
        tvHeadSpecifications = inflateSpecification.findViewById(R.id.text_specifications);
        rvSpecifications = inflateSpecification.findViewById(R.id.specifications);
        vShadowSpecification = inflateSpecification.findViewById(R.id.shadow_specification);

        View inflateResources = layoutInflater.inflate(R.layout.theme2_activity_product_resources, llSections, false);
        llSectionResources = inflateResources.findViewById(R.id.sectionResources);
        tvHeadResources = inflateResources.findViewById(R.id.text_resources);
        rvResources = inflateResources.findViewById(R.id.resources);
        vShadowResources = inflateResources.findViewById(R.id.shadow_resources);

        View inflateVideos = layoutInflater.inflate(R.layout.theme2_activity_product_videos, llSections, false);
        llSectionVideos = inflateVideos.findViewById(R.id.sectionVideos);
        tvHeadVideos = inflateVideos.findViewById(R.id.text_videos);
        rvVideos = inflateVideos.findViewById(R.id.videos);
        vShadowVideos = inflateVideos.findViewById(R.id.shadow_videos);

        View inflateForms = layoutInflater.inflate(R.layout.theme2_activity_product_forms, llSections, false);
        llSectionForms = inflateForms.findViewById(R.id.sectionForms);
        tvHeadForms = inflateForms.findViewById(R.id.text_forms);
        rvForms = inflateForms.findViewById(R.id.forms);
        vShadowForms = inflateForms.findViewById(R.id.shadow_forms);

        View inflateScripts = layoutInflater.inflate(R.layout.theme2_activity_product_scripts, llSections, false);
        llSectionScripts = inflateScripts.findViewById(R.id.sectionScripts);
        tvHeadScripts = inflateScripts.findViewById(R.id.text_scripts);
        rvScripts = inflateScripts.findViewById(R.id.scripts);
        vShadowScripts = inflateScripts.findViewById(R.id.shadow_scripts);

        View inflateImages = layoutInflater.inflate(R.layout.theme2_activity_product_images, llSections, false);
        llSectionImages = inflateImages.findViewById(R.id.sectionImages);
        tvHeadImages = inflateImages.findViewById(R.id.text_images);
        rvImages = inflateImages.findViewById(R.id.images);
        vShadowImages = inflateImages.findViewById(R.id.shadow_images);

        View inflateRefProduct = layoutInflater.inflate(R.layout.activity_product_ref_products, llSections, false);
        llSectionReferenceProducts = inflateRefProduct.findViewById(R.id.sectionRefProducts);
        rvRefProducts = inflateRefProduct.findViewById(R.id.recycler_view);

        View inflateRefCategories = layoutInflater.inflate(R.layout.activity_product_ref_categories, llSections, false);
        llSectionReferenceCategories = inflateRefCategories.findViewById(R.id.sectionRefCategories);
        rvRefCategories = inflateRefCategories.findViewById(R.id.recycler_view);

        //do ordering
        if (sectionsOrder != null) {
            for (String order : sectionsOrder.ordersProduct) {
                SectionsOrderParser.SECTION_ORDER_PRODUCT order_product = SectionsOrderParser.SECTION_ORDER_PRODUCT.getByName(order);
                switch (order_product) {
                    case VIDEOS:
                        ViewUtils.addView(llSections, llSectionVideos);
                        break;
                    case FORMS:
                        ViewUtils.addView(llSections, llSectionForms);
                        break;
                    case SCRIPTS:
                        ViewUtils.addView(llSections, llSectionScripts);
                        break;
                    case PACKAGES:
                        ViewUtils.addView(llSections, llSectionPackages);
                        break;
                    case DESCRIPTION:
                        ViewUtils.addView(llSections, llSectionDescription);
                        break;
                    case DATA_SETS:
                        ViewUtils.addView(llSections, llSectionDataSets);
                        break;
                    case SPECIFICATION:
                        ViewUtils.addView(llSections, llSectionSpecifications);
                        break;
                    case RESOURCES:
                        ViewUtils.addView(llSections, llSectionResources);
                        break;
                    case IMAGES:
                        ViewUtils.addView(llSections, llSectionImages);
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

    /**
     * Applies theme colors and heading text sizes shared by both modes, then runs the category or
     * product setup.
     */
    public void configView() {
        if (llImage != null) {
            llImage.setBackgroundColor(bgColor);
        }
        // Tints the indeterminate progress drawable with the theme background color.
        baseActivity.setColorFilterOnDrawable(pbProducts.getIndeterminateDrawable(), bgColor);

        ViewUtils.setTextSize(mContext, tvHeadDescription, R.dimen.theme2_text_size_large);
        ViewUtils.setTextSize(mContext, tvHeadPackages, R.dimen.theme2_text_size_large);
        ViewUtils.setTextSize(mContext, tvHeadSpecifications, R.dimen.theme2_text_size_large);
        ViewUtils.setTextSize(mContext, tvHeadResources, R.dimen.theme2_text_size_large);
        ViewUtils.setTextSize(mContext, tvHeadVideos, R.dimen.theme2_text_size_large);
        ViewUtils.setTextSize(mContext, tvHeadForms, R.dimen.theme2_text_size_large);
        ViewUtils.setTextSize(mContext, tvHeadScripts, R.dimen.theme2_text_size_large);
        ViewUtils.setTextSize(mContext, tvHeadImages, R.dimen.theme2_text_size_large);
        ViewUtils.setTextSize(mContext, tvDescription);

        if (isCategory) {
            configViewCategory();
        } else {
            configViewProduct();
        }
    }

    /**
     * Resets the pane for the current product: hides every section, scrolls to the top, sets the
     * logo and title, writes each section heading and creates each adapter the first time.
     * Sections become visible only later, when the populate methods find data.
     */
    public void configViewProduct() {
        // visibility gone set before use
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

        // Resets the scroll position so a newly shown product starts at its top rather than where
        // the previous one was left.
        svSections.scrollTo(0, 0);

        llLogoTitle.setBackgroundColor(bgColor);
        // Falls back to the catalog logo when the product has none.
        setImageLogo(product.hasLogo() ? product.logo() : catalog.logo());
        setTitleContent1(product.title);

        // Each heading prefers the product's own heading, then the catalog's, then the string
        // resource.
        tvHeadVideos.setText(StringUtils.getStringWithFallbacksCap(mContext,
                product.getHeading(HeadingProduct.VIDEO), catalog.getHeading(HeadingProduct.VIDEO),
                R.string.txt_videos));
        baseActivity.setThemeBGColor(vShadowVideos);
        // Adapters are created only once per RecyclerView, so configuring a second product reuses
        // them over the same backing lists.
        if (rvVideos.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvVideos, new VideoAdapter(mContext, videosForUI));
        }
        tvHeadForms.setText(StringUtils.getStringWithFallbacksCap(mContext,
                product.getHeading(HeadingProduct.FORM), catalog.getHeading(HeadingProduct.FORM),
                R.string.txt_forms));
        baseActivity.setThemeBGColor(vShadowForms);
        if (rvForms.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvForms, new FormAdapter(mContext, formsForUI));
        }
        tvHeadScripts.setText(StringUtils.getStringWithFallbacksCap(mContext,
                product.getHeading(HeadingProduct.SCRIPT), catalog.getHeading(HeadingProduct.SCRIPT),
                R.string.txt_scripts));
        baseActivity.setThemeBGColor(vShadowScripts);
        if (rvScripts.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvScripts, new ScriptAdapter(mContext, scriptsForUI));
        }
        tvHeadImages.setText(StringUtils.getStringWithFallbacksCap(mContext,
                product.getHeading(HeadingProduct.IMAGE), catalog.getHeading(HeadingProduct.IMAGE),
                R.string.txt_images));
        baseActivity.setThemeBGColor(vShadowImages);
        // The image adapter needs the cell size, which is known only after llSections has been
        // measured, so its creation is deferred to a size callback.
        if (rvImages.getAdapter() == null) {
            // calculate width of one image cell (5 per row)
            ViewUtils.getViewSize(llSections, new ViewUtils.ViewSizeCallback() {
                @Override
                public void size(int width, int height) {
                    // Five cells share the width left after a 40 dp allowance. For example, a
                    // width of 1040 px on a screen where 40 dp is 80 px gives (1040 - 80) / 5 =
                    // 192 px per cell.
                    int size = Math.round((width - ViewUtils.getDpToPx(mContext, 40f)) / 5f);

                    //rvImages
                    ProductImageAdapter adapter = new ProductImageAdapter(mContext, imagesForUI, size);
                    rvImages.setAdapter(adapter);
                    adapter.setOnClickListener(new ProductImageAdapter.OnClickListener() {
                        @Override
                        public void onViewClick(DBImageModel model, int index) {
                            if (callback != null) {
                                // Passes the clicked index so the receiver can open the image
                                // gallery at that image.
                                callback.openProductImages(product, index, isFullScreen);
                            }
                        }
                    });
                    // Replays a populateImages call that arrived before this adapter existed.
                    if (callPopulateImages) {
                        populateImages();
                    }
                }
            });
        }
        // Returns the adapter to keep in the field, either the existing one or a new one bound to
        // the shared list.
        adapterRefProducts = setRefPages(rvRefProducts, adapterRefProducts, listRefProducts);
        adapterRefCategories = setRefPages(rvRefCategories, adapterRefCategories, listRefCategories);

        tvHeadPackages.setText(StringUtils.getStringWithFallbacksCap(mContext,
                product.getHeading(HeadingProduct.PACKAGE), catalog.getHeading(HeadingProduct.PACKAGE),
                R.string.txt_packages));
        baseActivity.setThemeBGColor(vShadowPackages);
        if (rvPackages.getAdapter() == null) {
            // Package and specification adapters also receive the catalog's configs for those
            // sections along with the lists.
            setLinearVerticalRecycleAdapter(rvPackages, new PackageAdapter(mContext, catalog.package_configs,
                    currency, packagesForUI));
        }
        tvHeadSpecifications.setText(StringUtils.getStringWithFallbacksCap(mContext,
                product.getHeading(HeadingProduct.SPECIFICATION), catalog.getHeading(HeadingProduct.SPECIFICATION),
                R.string.txt_specifications));
        baseActivity.setThemeBGColor(vShadowSpecification);
        if (rvSpecifications.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvSpecifications, new SpecificationAdapter(mContext,
                    catalog.specification_configs, specificationsForUI));
        }
        tvHeadResources.setText(StringUtils.getStringWithFallbacksCap(mContext,
                product.getHeading(HeadingProduct.RESOURCE), catalog.getHeading(HeadingProduct.RESOURCE),
                R.string.txt_resources));
        baseActivity.setThemeBGColor(vShadowResources);
        if (rvResources.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvResources, new ResourceAdapter(mContext, catalog, resourcesForUI,
                    resourceTypesMap));
        }
        // Set take me there
        if (baseActivity.showTakeMeThere(permissions, product.map_point_id)) {
            tvTakeMeThere.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvTakeMeThere,
                    LocalizeStringUtils.getString(mContext, R.string.txt_take_me_there),
                    bgColor,
                    textColor,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logging: Navigation map show path
                            {
                                // Logs the route request from the kiosk's own map point to the
                                // product's map point.
                                AnalyticsUtils.logEventMapsNavigation(mContext,
                                        new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_SHOW_PATH,
                                                AnalyticsConstants.TRIGGER.MAP_PIN),
                                        catalogId,
                                        SettingHelper.getKioskMapPointId(mContext),
                                        product.map_point_id);
                            }

                            // Opens the map for this catalog and product with the product's map
                            // point as the only target.
                            IntentUtils.launchMapActivity(
                                    mContext,
                                    catalogId,
                                    product.id,
                                    0,
                                    0,
                                    new int[]{product.map_point_id});
                        }
                    });
        } else {
            tvTakeMeThere.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches a vertical list whose layout manager refuses to scroll, so the rows lay out at full
     * height and only the outer svSections scrolls. A divider is added on every call, so it is
     * called only when the RecyclerView has no adapter yet.
     */
    private void setLinearVerticalRecycleAdapter(RecyclerView rv, RecyclerView.Adapter adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        rv.addItemDecoration(new DividerItemDecoration(mContext, layoutManager.getOrientation()));
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
    }

    /**
     * Reuses the existing adapter when both the RecyclerView and the field already hold one;
     * otherwise it builds a new non-scrolling list bound to the given shared list. Unlike the
     * other lists, reference lists get no divider.
     */
    private ReferencePageAdapter setRefPages(RecyclerView rv, ReferencePageAdapter adapter, ArrayList list) {
        if (rv.getAdapter() != null && adapter != null) return adapter;

        ReferencePageAdapter refPageAdapter;
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        refPageAdapter = new ReferencePageAdapter(mContext, catalog, catalogConfig, list);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(refPageAdapter);
        return refPageAdapter;
    }

    /**
     * Category mode shows only the description and videos: every other section is hidden, and only
     * the video adapter is created here.
     */
    private void configViewCategory() {
        // visibility gone set before use
        llSectionDescription.setVisibility(View.VISIBLE);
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

        llLogoTitle.setBackgroundColor(bgColor);
        // Falls back to the catalog logo when the category has none, and the title is resolved
        // through the catalog.
        setImageLogo(category.hasLogo() ? category.logo() : catalog.logo());
        setTitleContent1(category.getTitle(catalog));

        // Categories use the catalog heading as both the first choice and the fallback, ending
        // with the string resource.
        tvHeadDescription.setText(StringUtils.getStringWithFallbacksCap(mContext,
                catalog.getHeading(HeadingProduct.DESCRIPTION),
                catalog.getHeading(HeadingProduct.DESCRIPTION),
                R.string.txt_description));
        String description = category.getDescription(catalog);
        // An empty description hides the section, overriding the VISIBLE set at the start of this
        // method.
        if (StringUtils.isEmptyString(description)) {
            llSectionDescription.setVisibility(View.GONE);
        } else {
            llSectionDescription.setVisibility(View.VISIBLE);
            tvDescription.setLinkTextColor(ContextCompat.getColor(mContext, R.color.vp_link_color));
            tvDescription.setText(description);
        }
        baseActivity.setThemeBGColor(vShadowDescription);

        tvHeadVideos.setText(StringUtils.getStringWithFallbacksCap(mContext,
                category.getHeading(HeadingCategory.VIDEO), catalog.getHeading(HeadingCategory.VIDEO),
                R.string.txt_videos));
        baseActivity.setThemeBGColor(vShadowVideos);
        if (rvVideos.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvVideos, new VideoAdapter(mContext, videosForUI));
        }
    }

    private void setTitleContent1(final String title) {
        tvTitle.setText(title);
        tvTitle.setTextColor(textColor);
    }

    /**
     * A null image returns early and leaves whatever logo was shown before. Otherwise it waits for
     * the logo view's target size and then loads the medium image scaled to that size.
     */
    private void setImageLogo(final DBImageModel image) {
        if (image == null) return;
        ImageViewSizeUtils.getViewSize(ivLogo, ImageViewSizeUtils.ImageViewType.CONTENT_LOGO_ICON, new ImageViewSizeUtils.Callback() {
            @Override
            public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                ImageUtils.setImage(mContext, ivLogo,
                        image, VirtuboxImageSize.MEDIUM,
                        null, viewSize.targetWidth, viewSize.targetHeight);
            }
        });
    }

    /**
     * Attaches click handlers to adapters that configView created; an adapter that is missing or
     * of another type is skipped. The image adapter's handler is set in its own size callback
     * instead.
     */
    public void setListener() {
        if (rvVideos.getAdapter() != null && rvVideos.getAdapter() instanceof VideoAdapter) {
            ((VideoAdapter) rvVideos.getAdapter()).setOnClickListener(new VideoAdapter.OnClickListener() {
                @Override
                public void onViewClick(DBVideoModel video) {
                    onVideoClick(video);
                }
            });
        }
        if (rvForms.getAdapter() != null && rvForms.getAdapter() instanceof FormAdapter) {
            ((FormAdapter) rvForms.getAdapter()).setOnClickListener(new FormAdapter.OnClickListener() {
                @Override
                public void onViewClick(DBFormModel form) {
                    if (callback != null) {
                        callback.selectForm(product, form, isFullScreen);
                    }
                }
            });
        }
        if (rvScripts.getAdapter() != null && rvScripts.getAdapter() instanceof ScriptAdapter) {
            ((ScriptAdapter) rvScripts.getAdapter()).setOnClickListener(new ScriptAdapter.OnClickListener() {
                @Override
                public void onViewClick(DBScriptModel script) {
                    if (callback != null) {
                        callback.selectScript(product, script, isFullScreen);
                    }
                }
            });
        }
        if (rvResources.getAdapter() != null && rvResources.getAdapter() instanceof ResourceAdapter) {
            ((ResourceAdapter) rvResources.getAdapter()).setOnClickListener(new ResourceAdapter.OnClickListener() {
                @Override
                public void onViewClick(DBResourceModel resource) {

                    //Logging: Resources
                    {
                        // Logs the resource open before handing it to the callback.
                        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.RESOURCE,
                                AnalyticsConstants.TRIGGER.LIST), resource);
                    }

                    if (callback != null) {
                        callback.openResource(product, resource, isFullScreen);
                    }
                }
            });
        }
        if (adapterRefProducts != null) {
            adapterRefProducts.setOnChildClickListener(new ReferencePageAdapter.ChildClickListener() {
                @Override
                public void onClick(Object object, int position) {
                    // The reference list also contains GroupModel headers; only clicks on actual
                    // products are forwarded.
                    if (object instanceof DBProductModel) {
                        DBProductModel productModel = (DBProductModel) object;
                        if (callback != null) {
                            callback.selectProduct(productModel, isFullScreen);
                        }
                    }
                }
            });
        }
        if (adapterRefCategories != null) {
            adapterRefCategories.setOnChildClickListener(new ReferencePageAdapter.ChildClickListener() {
                @Override
                public void onClick(Object object, int position) {
                    // As with products, header rows are ignored and only category items are
                    // forwarded.
                    if (object instanceof DBCategoryModel) {
                        DBCategoryModel categoryModel = (DBCategoryModel) object;
                        if (callback != null) {
                            callback.selectCategory(categoryModel, isFullScreen);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads product.item_description on the UI thread, hides the section when it is empty, and
     * otherwise sets its heading, shadow color, link color and text.
     */
    protected void populateDescription() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Prepare data
                String item_description = product.item_description;
                if (StringUtils.isEmptyString(item_description)) {
                    llSectionDescription.setVisibility(View.GONE);
                    return;
                }
                llSectionDescription.setVisibility(View.VISIBLE);

                tvHeadDescription.setText(StringUtils.getStringWithFallbacksCap(mContext,
                        product.getHeading(HeadingProduct.DESCRIPTION), catalog.getHeading(HeadingProduct.DESCRIPTION),
                        R.string.txt_description));
                baseActivity.setThemeBGColor(vShadowDescription);
                tvDescription.setLinkTextColor(ContextCompat.getColor(mContext, R.color.vp_link_color));
                tvDescription.setText(item_description);
            }
        });
    }

    /**
     * Redraws the banners with the values set during loading; it does nothing without a helper.
     */
    protected void populateBanners() {
        if (bannerLayoutHelper == null) return;
        bannerLayoutHelper.updateUI();
    }

    /**
     * Copies the non-null packages into the adapter's list on the calling thread, then shows the
     * section only when at least one remains and refreshes the adapter on the UI thread.
     */
    protected void populatePackages() {
        packagesForUI.clear();
        if (packages != null && !packages.isEmpty()) {
            for (DBPackageModel item : packages) {
                // Null rows are dropped so the adapter never binds a null item.
                if (item == null) continue;
                packagesForUI.add(item);
            }
        }
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Prepare data
                if (packagesForUI == null || packagesForUI.isEmpty()) {
                    llSectionPackages.setVisibility(View.GONE);
                } else {
                    llSectionPackages.setVisibility(View.VISIBLE);
                }
                notifyAdapter(rvPackages);
            }
        });
    }

    /**
     * Uses a full refresh because the backing list was cleared and rebuilt; a RecyclerView without
     * an adapter is ignored.
     */
    private void notifyAdapter(RecyclerView rv) {
        RecyclerView.Adapter adapterView = rv.getAdapter();
        if (adapterView != null) {
            adapterView.notifyDataSetChanged();
        }
    }

    /**
     * Same copy-then-post pattern as packages: null entries are skipped, and an empty result hides
     * the section.
     */
    protected void populateSpecifications() {
        specificationsForUI.clear();
        if (specifications != null && !specifications.isEmpty()) {
            for (DBSpecificationModel item : specifications) {
                if (item == null) continue;
                specificationsForUI.add(item);
            }
        }
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Prepare data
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
     * Copies the non-null resources, then on the UI thread hides the section without the RESOURCE
     * permission before checking for data.
     */
    protected void populateResources() {
        resourcesForUI.clear();
        if (resources != null && !resources.isEmpty()) {
            for (DBResourceModel item : resources) {
                if (item == null) continue;
                resourcesForUI.add(item);
            }
        }
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Check permission
                if (!baseActivity.hasPermissions(permissions, VirtuBoxPermission.RESOURCE)) {
                    llSectionResources.setVisibility(View.GONE);
                    return;
                }

                // Prepare data
                if (resourcesForUI == null || resourcesForUI.isEmpty()) {
                    llSectionResources.setVisibility(View.GONE);
                } else {
                    llSectionResources.setVisibility(View.VISIBLE);
                }
                notifyAdapter(rvResources);
            }
        });
    }

    /**
     * Runs only once the image adapter exists; before that it records the request for the size
     * callback to replay. It fills imagesForUI with clones of the loaded images and picks a layout
     * by count.
     */
    protected void populateImages() {
        if (rvImages.getAdapter() == null) {
            callPopulateImages = true;
            return;
        } else {
            callPopulateImages = false;
        }

        //UIData
        imagesForUI.clear();
        if (images != null && !images.isEmpty()) {
            for (DBImageModel item : images) {
                if (item == null) continue;
                // Stores clones, so changes the adapter makes to these items do not reach the
                // loaded images list.
                imagesForUI.add(item.clone());
            }
        }
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imagesForUI != null && imagesForUI.size() > 0) {
                    llSectionImages.setVisibility(View.VISIBLE);

                    // Fewer than five images fit in one non-scrolling horizontal row, while five
                    // or more use a five-column grid. For example, seven images give a row of five
                    // and a row of two.
                    if (imagesForUI.size() < 5) {
                        //single horizontal row
                        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                                LinearLayoutManager.HORIZONTAL, false) {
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
                // Safe to dereference here because the method returned earlier when the adapter
                // was null.
                rvImages.getAdapter().notifyDataSetChanged();
            }
        });
    }

    protected void populateRefProducts() {
        populateRef(llSectionReferenceProducts, adapterRefProducts, refProducts, listRefProducts);
    }

    protected void populateRefCategories() {
        populateRef(llSectionReferenceCategories, adapterRefCategories, refCategories, listRefCategories);
    }

    /**
     * Rebuilds the flat list from the group map in the order of referenceGroups: each group with a
     * non-empty entry adds a GroupModel header with its title and then its items. For example,
     * groups with ids 1 and 2 and a map holding only id 2 with two products give [header of group
     * 2, product, product]. A null adapter means the section was never configured, so nothing
     * runs.
     */
    private void populateRef(LinearLayout llSection, ReferencePageAdapter adapter, HashMap map, ArrayList list) {
        if (adapter == null) return;

        list.clear();
        if (map != null && !map.isEmpty()) {
            if (referenceGroups != null) {
                for (DBReferenceGroupModel referenceGroupModel : referenceGroups) {
                    if (referenceGroupModel == null) continue;
                    // Groups with no entry, or an entry that is not a list, add nothing, not even
                    // a header.
                    Object object = map.get(referenceGroupModel.id);
                    if (object instanceof ArrayList) {
                        ArrayList arrayList = (ArrayList) object;

                        if (arrayList != null && !arrayList.isEmpty()) {
                            list.add(new GroupModel(referenceGroupModel.title));
                            list.addAll(arrayList);
                        }
                    }
                }
            }
        }
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Check permission
                if (!baseActivity.hasPermissions(permissions, VirtuBoxPermission.PRODUCT_REFERENCE)) {
                    llSection.setVisibility(View.GONE);
                    return;
                }

                if (list == null || list.isEmpty()) {
                    llSection.setVisibility(View.GONE);
                } else {
                    llSection.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds the data sets section from scratch on the UI thread: it hides the section when
     * there are none, otherwise it clears its child views, measures its width and adds one view
     * per data set.
     */
    protected void populateDataSets(final DataSetUtils.ContinueCallback continueCallback) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Prepare data
                if (dataSets == null || dataSets.isEmpty()) {
                    llSectionDataSets.setVisibility(View.GONE);
                    return;
                }

                llSectionDataSets.setVisibility(View.VISIBLE);
                // Views from a previous product are removed first so data sets do not pile up
                // across loads.
                llSectionDataSets.removeAllViews();

                // calculate width
                ViewUtils.getViewSize(llSectionDataSets, new ViewUtils.ViewSizeCallback() {
                    @Override
                    public void size(int width, int height) {
                        // dataSets is read again because it can change between posting the work
                        // and the size callback running.
                        if (dataSets == null) return;
                        for (DataSetParser.DataSet dataSet : dataSets) {
                            //stop loading task, if continueCallback return false;
                            if (continueCallback == null || !continueCallback.isContinue())
                                break;

                            DataSetUtils.addDataSet(baseActivity,
                                    continueCallback,
                                    llSectionDataSets,
                                    dataSet,
                                    width,
                                    screenColor,
                                    currency);
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies the non-null videos, refreshes their download state, then shows the section only with
     * the VIDEO permission and at least one video.
     */
    protected void populateVideos() {

        videosForUI.clear();
        if (videos != null && !videos.isEmpty()) {
            for (DBVideoModel item : videos) {
                if (item == null) continue;
                videosForUI.add(item);
            }
        }
        //lookup actual video state
        VideoHelper.getInstance(mContext).reCheck(videosForUI, catalog.id);

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyAdapter(rvVideos);

                // Hidden first, so the section ends visible only when both checks below pass.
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
     * Same pattern as videos: the section is shown only with the SCRIPT permission and at least
     * one script.
     */
    protected void populateScripts() {
        scriptsForUI.clear();
        if (scripts != null && !scripts.isEmpty()) {
            for (DBScriptModel item : scripts) {
                if (item == null) continue;
                scriptsForUI.add(item);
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
     * Same pattern again, gated by the FORM permission and a non-empty forms list.
     */
    protected void populateForms() {
        formsForUI.clear();
        if (forms != null && !forms.isEmpty()) {
            for (DBFormModel item : forms) {
                if (item == null) continue;
                formsForUI.add(item);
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

    //--------------------- start Video management -----------------------------//
    private void onVideoClick(DBVideoModel video) {
        switch (video.state) {
            case DOWNLOAD: {
                //Logging: Video download
                {
                    AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_DOWNLOAD,
                                    AnalyticsConstants.TRIGGER.CONTENT),
                            video, category);
                }
                // The result comes back through the listener methods below, and only while this
                // helper is registered with VideoHelper.
                VideoHelper.getInstance(mContext).getVideoFile(video, catalog.id);
                break;
            }
            case DOWNLOADING: {
                baseActivity.toast(R.string.msg_downloading);
                break;
            }
            case PLAY: {
                //Logging: Video play
                {
                    AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_PLAY,
                            AnalyticsConstants.TRIGGER.CONTENT), video, category);
                }
                Intent intent = new Intent(mContext, VideoActivity.class);
                // The player receives only the ids under these two keys and not the video object
                // itself.
                intent.putExtra("catalogId", catalog.id);
                intent.putExtra("videoId", video.id);
                baseActivity.startActivity(intent);
                break;
            }
            case ADDED_IN_QUEUE: {
                baseActivity.toast(R.string.msg_downloading_queue);
                break;
            }
        }
    }

    /**
     * Every listener event takes the same path, copying the reported state onto the cached list
     * entry so the row redraws.
     */
    @Override
    public void onSuccess(DBVideoModel video, File file) {
        notifyVideoAdapter(video);
    }

    @Override
    public void onFail(DBVideoModel video, String message) {
        notifyVideoAdapter(video);
    }

    @Override
    public void onDownloading(DBVideoModel video) {
        notifyVideoAdapter(video);
    }

    @Override
    public void onAddedInQueue(DBVideoModel video) {
        notifyVideoAdapter(video);
    }

    /**
     * Runs on the UI thread because listener events may arrive from another thread. It copies the
     * new state onto the first cached video with the same id, then refreshes the list; a video
     * that is not cached only triggers the refresh.
     */
    private void notifyVideoAdapter(final DBVideoModel video) {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videosForUI != null && !videosForUI.isEmpty()) {
                    for (DBVideoModel modelCache : videosForUI) {
                        if (modelCache.id == video.id) {
                            modelCache.state = video.state;
                            break;
                        }
                    }
                }
                notifyAdapter(rvVideos);
            }
        });
    }
    //--------------------- END Video management -----------------------------//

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
     * Pausing maps to the banner helper's onStop.
     */
    public void onPause() {
        bannerPause(bannerLayoutHelper);
    }

    public void onUserInteraction() {
        bannerUserInteraction(bannerLayoutHelper);
    }

    /**
     * Releases banner content by stopping its timer and clearing its values, and leaves the loaded
     * lists untouched.
     */
    public void freeMemory() {
        resetBanner(bannerLayoutHelper);
    }

    private void bannerResume(BannerLayoutHelper helper) {
        if (helper == null) return;
        helper.onResume();
    }

    private void bannerPause(BannerLayoutHelper helper) {
        if (helper == null) return;
        helper.onStop();
    }

    private void bannerUserInteraction(BannerLayoutHelper helper) {
        if (helper == null) return;
        helper.onUserInteraction();
    }

    /**
     * Stops the helper's disconnect timer first, then clears its model and banners while keeping
     * the catalog.
     */
    private void resetBanner(BannerLayoutHelper helper) {
        if (helper == null) return;
        helper.stopDisconnectTimer();
        helper.setValues(baseActivity, catalog, null, null, false);
    }
}
