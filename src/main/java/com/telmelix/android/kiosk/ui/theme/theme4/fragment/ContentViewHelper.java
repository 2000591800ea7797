/*
 * Loads one catalog category or product, with its related records, from the local database and
 * shows them as a vertical stack of sections inside a scroll view. The expected call order is as
 * follows. The constructor runs first. loadFromStorage fills the model fields, and for products it
 * does so through loadDataProduct. findView inflates every section and attaches them in the
 * catalog's configured order. configView sets headings, colors and adapters, and setListener then
 * wires the clicks. The populate methods copy each source list into the matching list held by an
 * adapter and post visibility changes to the UI thread. The lifecycle methods forward to the
 * banner helper and register this helper for video download callbacks, which update the state
 * shown on each video row.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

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
import com.telmelix.android.kiosk.misc.util.HeadingUtils;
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
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.theme.theme4.listener.ContentFragmentCallbackI;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the video file listener so that download progress for a video can refresh its row. It
 * also sends user actions (select product, open resource, show navigation and so on) to the
 * fragment callback rather than handling them itself.
 */
public class ContentViewHelper implements VideoHelper.VideoFileListener {
    private BaseActivity baseActivity;
    private Context mContext;
    private FragmentManager fm;
    /**
     * Only when this is true does loadFromStorage create the banner helper; when it is false,
     * every banner call in this class does nothing.
     */
    private boolean hasBanner;
    /**
     * The constructor reads colors from it without a null check, but every later use checks it for
     * null first.
     */
    private ContentFragmentCallbackI callback;

    /**
     * Copied from the callback at construction; configView applies bgColor and textColor to the
     * views, and screenColor is used only when data sets are added.
     */
    private int bgColor;
    private int textColor;
    private int screenColor;

    private BannerLayoutHelper bannerLayoutHelper;
    private ImageView ivContentLogo;
    private TextView tvContentTitle;
    private LinearLayout llLogoTitle;
    private TextView tvTakeMeThere;
    /**
     * Its indeterminate drawable is tinted with bgColor in configView.
     */
    public ProgressBar pbProducts;

    public ScrollView svSections;
    public LinearLayout llSections;
    /**
     * Each container is inflated in findView but joins llSections only if sectionsOrder names it,
     * so a section missing from the order stays detached even when it is set VISIBLE.
     */
    private LinearLayout llSectionPackages, llSectionDescription, llSectionDataSets,
            llSectionSpecifications, llSectionVideos, llSectionForms, llSectionReferenceProducts,
            llSectionReferenceCategories, llSectionScripts, llSectionResources, llSectionImages;

    private TextView tvHeadPackages, tvHeadDescription, tvHeadSpecifications, tvHeadResources,
            tvDescription, tvHeadVideos, tvHeadForms, tvHeadScripts, tvHeadImages;
    private View vShadowPackages, vShadowDescription, vShadowSpecification, vShadowResources,
            vShadowVideos, vShadowForms, vShadowScripts, vShadowImages;
    private RecyclerView rvPackages, rvSpecifications, rvResources, rvVideos, rvForms, rvScripts, rvImages, rvRefProducts, rvRefCategories;

    private int catalogId;
    public int categoryId;
    public int productId;
    /**
     * Set when populateImages runs before the image adapter exists; the size callback in
     * configViewProduct checks it and runs populateImages again once the adapter is in place.
     */
    private boolean callPopulateImages;
    /**
     * Parsed from the product's datasets string in loadDataProduct; it is never set on the
     * category path, so populateDataSets hides the section for categories unless a value remains
     * from an earlier product load.
     */
    private ArrayList<DataSetParser.DataSet> dataSets;
    public boolean isCategory;

    //listings
    public ArrayList<DBImageModel> banners = new ArrayList<>();
    /**
     * Raw image records from the database; populateImages copies clones of them into imagesForUI.
     */
    private ArrayList<DBImageModel> images;

    //models
    public ExpandableGridModel model;
    private DBCatalogModel catalog;
    private CatalogConfig catalogConfig;
    public DBCategoryModel category;
    public ArrayList<DBCategoryModel> categories = new ArrayList<>();
    public DBProductModel product;
    public ArrayList<DBProductModel> products = new ArrayList<>();
    /**
     * Permission types for the catalog; most sections check them again on the UI thread before
     * being shown.
     */
    public ArrayList<DBTypeModel> permissions;
    public DBCurrencyModel currency;
    public ArrayList<DBPackageModel> packages;
    public ArrayList<DBSpecificationModel> specifications;
    private ArrayList<DBResourceModel> resources;
    public ArrayList<DBVideoModel> videos;
    public ArrayList<DBFormModel> forms;
    public ArrayList<DBScriptModel> scripts;
    public DBMapModel map;
    /**
     * Parsed from the catalog's sections_order in loadFromStorage; it stays null when the catalog
     * is null, and findView then attaches no sections.
     */
    public SectionsOrderParser.SectionsOrder sectionsOrder;

    //UI models
    private ArrayList<DBPackageModel> packagesForUI = new ArrayList<>();
    private ArrayList<DBSpecificationModel> specificationsForUI = new ArrayList<>();
    private ArrayList<DBResourceModel> resourcesForUI = new ArrayList<>();
    private ArrayList<DBVideoModel> videosForUI = new ArrayList<>();
    private ArrayList<DBFormModel> formsForUI = new ArrayList<>();
    private ArrayList<DBScriptModel> scriptsForUI = new ArrayList<>();
    private ArrayList<DBImageModel> imagesForUI = new ArrayList<>();

    //Adapters
    private ReferencePageAdapter adapterRefProducts;
    private ReferencePageAdapter adapterRefCategories;
    /**
     * Raw lists built by populateRef that mix GroupModel headers with product or category entries,
     * in the order the reference adapters show them.
     */
    private ArrayList listRefProducts = new ArrayList();
    private ArrayList listRefCategories = new ArrayList();

    //References
    private ArrayList<DBReferenceGroupModel> referenceGroups;
    /**
     * Keyed by reference group id; loaded only when the product reference permission is held, and
     * otherwise left as they were (null on a first load).
     */
    private HashMap<Integer, ArrayList<DBProductModel>> refProducts;
    private HashMap<Integer, ArrayList<DBCategoryModel>> refCategories;

    /**
     * Loaded only on the product path and passed to ResourceAdapter when that adapter is first
     * created.
     */
    private HashMap<Integer, DBResourceTypeModel> resourceTypesMap;

    /**
     * Reads the theme colors from the callback at once, so the callback must be non-null here;
     * nothing touches the views until findView is called.
     */
    public ContentViewHelper(BaseActivity baseActivity, Context mContext, FragmentManager fm, boolean hasBanner, ContentFragmentCallbackI callback) {
        this.baseActivity = baseActivity;
        this.mContext = mContext;
        this.fm = fm;
        this.hasBanner = hasBanner;
        this.callback = callback;
        setThemeColor(callback.getThemeBGColor(), callback.getThemeTextColor(), callback.getScreenColor());
    }

    /**
     * Only stores the values. bgColor and textColor reach the views only when configView runs, and
     * screenColor is read when data sets are added.
     */
    public void setThemeColor(int bg, int text, int screen) {
        bgColor = bg;
        textColor = text;
        screenColor = screen;
    }

    /**
     * Performs synchronous database reads for the given ids, and isCategory selects which set of
     * records is read. Call it before findView, because findView needs the banner helper and the
     * parsed section order.
     */
    public void loadFromStorage(DBCatalogModel catalog, CatalogConfig catalogConfig, int catalogId, int categoryId, int productId, boolean isCategory) {
        this.catalog = catalog;
        this.catalogConfig = catalogConfig;
        this.catalogId = catalogId;
        this.categoryId = categoryId;
        this.productId = productId;
        this.isCategory = isCategory;

        // The banner helper is built once and reused on later reloads, with zoom on tap enabled
        // and click handling and the logo overlay disabled.
        if (bannerLayoutHelper == null && hasBanner) {
            bannerLayoutHelper = new BannerLayoutHelper(baseActivity, fm, catalog, null, null, false);
            bannerLayoutHelper.setAllowZoom(true);//Show zoomed image on click
            bannerLayoutHelper.setAllowClick(false);
            bannerLayoutHelper.setAddLogo(false);//add logo overlay on top of banners
        }

        if (catalog != null) {
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }

        // Permissions and currency are read on both paths, because later visibility checks and the
        // package adapter use them whether a category or a product is shown.
        permissions = DatabaseClient.getPermissions(mContext, catalogId);
        currency = DatabaseClient.getCurrency(mContext, catalogId);
        if (isCategory) {
            // A category load sets model and category to the same object, and lists child
            // categories, products, category videos and category banners.
            model = category = DatabaseClient.getCategory(mContext, categoryId);
            categories = DatabaseClient.getCategories(mContext, categoryId);
            products = DatabaseClient.getProducts(mContext, categoryId);
            videos = DatabaseClient.getVideosByCategoryId(mContext, categoryId);
            banners = DatabaseClient.getCategoryBanners(mContext, categoryId);
            // The banner helper receives the category as its owner together with the category's
            // banner list.
            if (bannerLayoutHelper != null)
                bannerLayoutHelper.setValues(baseActivity, catalog, category, banners, true);
        } else {
            resourceTypesMap = DatabaseClient.getResourceTypes(mContext);
            // A category is fetched only for a positive id; otherwise the field keeps what it
            // already held, so categories and products are refreshed only when a category is
            // present.
            if (categoryId > 0) {
                this.category = DatabaseClient.getCategory(mContext, categoryId);
            }
            if (category != null) {
                categories = DatabaseClient.getCategories(mContext, categoryId);
                products = DatabaseClient.getProducts(mContext, categoryId);
            }

            // model and product are set before loadDataProduct, because loadDataProduct parses
            // data sets from the product field.
            model = product = DatabaseClient.getProduct(mContext, productId);
            loadDataProduct(productId);
        }
    }

    /**
     * Synchronized on this helper, so two product reloads can't interleave their field
     * assignments. It replaces every per-product list with a fresh database read for productId.
     */
    public synchronized void loadDataProduct(int productId) {
        banners = DatabaseClient.getProductBanners(mContext, productId);
        packages = DatabaseClient.getPackages(mContext, productId);
        specifications = DatabaseClient.getSpecifications(mContext, productId);
        resources = DatabaseClient.getResources(mContext, productId);
        videos = DatabaseClient.getProductVideos(mContext, productId);
        forms = DatabaseClient.getProductForms(mContext, productId);
        scripts = DatabaseClient.getProductScripts(mContext, productId);
        // When the product is null, dataSets keeps its earlier value rather than being cleared.
        if (product != null)
            dataSets = DataSetParser.parse(product.datasets);
        images = DatabaseClient.getProductImages(mContext, productId);
        // Reference groups and reference lists are read only with the product reference
        // permission; without it the fields keep their earlier values, and populateRef hides the
        // sections anyway.
        if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.PRODUCT_REFERENCE)) {
            referenceGroups = DatabaseClient.getReferenceGroups(mContext);
            refProducts = DatabaseClient.getReferenceProducts(mContext, productId);
            refCategories = DatabaseClient.getReferenceCategories(mContext, productId);
        }
        // Stops the banner timer and clears the old owner and banner list before the new product's
        // banners are given to the helper on the next lines.
        resetBanner(bannerLayoutHelper);

        if (bannerLayoutHelper != null)
            bannerLayoutHelper.setValues(baseActivity, catalog, product, banners, true);
    }

    /**
     * Must run after loadFromStorage. Every section is inflated with attachToRoot false, so
     * nothing shows until the order loop at the end adds the section to llSections.
     */
    public void findView(View rootView) {
        LayoutInflater vi = LayoutInflater.from(mContext);
        llLogoTitle = (LinearLayout) rootView.findViewById(R.id.layout_logo_title);
        ivContentLogo = (ImageView) llLogoTitle.findViewById(R.id.logo);
        tvContentTitle = (TextView) llLogoTitle.findViewById(R.id.title);

        // The banner layout is bound only when loadFromStorage created a helper, which depends on
        // hasBanner.
        if (bannerLayoutHelper != null)
            bannerLayoutHelper.findView(rootView.findViewById(R.id.banner_layout));

        tvTakeMeThere = (TextView) rootView.findViewById(R.id.take_me_there);
        pbProducts = (ProgressBar) rootView.findViewById(R.id.progress_bar_products);

        svSections = (ScrollView) rootView.findViewById(R.id.scroll_view_sections);
        llSections = (LinearLayout) rootView.findViewById(R.id.layout_sections);

        // Packages Section
        View viewPackage = vi.inflate(R.layout.theme4_activity_product_packages, llSections, false);
        llSectionPackages = (LinearLayout) viewPackage.findViewById(R.id.sectionPackages);
        tvHeadPackages = (TextView) viewPackage.findViewById(R.id.text_packages);
        rvPackages = (RecyclerView) viewPackage.findViewById(R.id.packages);
        vShadowPackages = viewPackage.findViewById(R.id.shadow_packages);

        // Description Section
        View viewDescription = vi.inflate(R.layout.theme4_activity_product_description, llSections, false);
        llSectionDescription = (LinearLayout) viewDescription.findViewById(R.id.sectionDescription);
        tvHeadDescription = (TextView) viewDescription.findViewById(R.id.text_description);
        tvDescription = (TextView) viewDescription.findViewById(R.id.description);
        vShadowDescription = viewDescription.findViewById(R.id.shadow_description);

        // DataSets Section
        View viewDataSets = vi.inflate(R.layout.activity_product_data_sets, llSections, false);
        llSectionDataSets = (LinearLayout) viewDataSets.findViewById(R.id.sectionDataSets);

        // Specification Section
        View viewSpecification = vi.inflate(R.layout.theme4_activity_product_specification, llSections, false);
        llSectionSpecifications = (LinearLayout) viewSpecification.findViewById(R.id.sectionSpecifications);
        tvHeadSpecifications = (TextView) viewSpecification.findViewById(R.id.text_specifications);
        rvSpecifications = (RecyclerView) viewSpecification.findViewById(R.id.specifications);
        vShadowSpecification = viewSpecification.findViewById(R.id.shadow_specification);

        // Videos Section
        View viewVideo = vi.inflate(R.layout.theme4_activity_product_videos, llSections, false);
        llSectionVideos = (LinearLayout) viewVideo.findViewById(R.id.sectionVideos);
        tvHeadVideos = (TextView) viewVideo.findViewById(R.id.text_videos);
        rvVideos = (RecyclerView) viewVideo.findViewById(R.id.videos);
        vShadowVideos = viewVideo.findViewById(R.id.shadow_videos);

        // Forms Section
        View viewForm = vi.inflate(R.layout.theme4_activity_product_forms, llSections, false);
        llSectionForms = (LinearLayout) viewForm.findViewById(R.id.sectionForms);
        tvHeadForms = (TextView) viewForm.findViewById(R.id.text_forms);
        rvForms = (RecyclerView) viewForm.findViewById(R.id.forms);
        vShadowForms = viewForm.findViewById(R.id.shadow_forms);

        // Scripts Section
        View viewScripts = vi.inflate(R.layout.theme4_activity_product_scripts, llSections, false);
        llSectionScripts = (LinearLayout) viewScripts.findViewById(R.id.sectionScripts);
        tvHeadScripts = (TextView) viewScripts.findViewById(R.id.text_scripts);
        rvScripts = (RecyclerView) viewScripts.findViewById(R.id.scripts);
        vShadowScripts = viewScripts.findViewById(R.id.shadow_scripts);

        // Resources Section
        View viewResource = vi.inflate(R.layout.theme4_activity_product_resources, llSections, false);
        llSectionResources = (LinearLayout) viewResource.findViewById(R.id.sectionResources);
        tvHeadResources = (TextView) viewResource.findViewById(R.id.text_resources);
        rvResources = (RecyclerView) viewResource.findViewById(R.id.resources);
        vShadowResources = viewResource.findViewById(R.id.shadow_resources);

        // Images Section
        View viewImage = vi.inflate(R.layout.theme4_activity_product_images, llSections, false);
        llSectionImages = (LinearLayout) viewImage.findViewById(R.id.sectionImages);
        tvHeadImages = (TextView) viewImage.findViewById(R.id.text_images);
        rvImages = (RecyclerView) viewImage.findViewById(R.id.images);
        vShadowImages = viewImage.findViewById(R.id.shadow_images);

        //reference products
        View viewRefProduct = vi.inflate(R.layout.activity_product_ref_products, llSections, false);
        llSectionReferenceProducts = (LinearLayout) viewRefProduct.findViewById(R.id.sectionRefProducts);
        rvRefProducts = (RecyclerView) viewRefProduct.findViewById(R.id.recycler_view);

        //reference categories
        View viewRefCategory = vi.inflate(R.layout.activity_product_ref_categories, llSections, false);
        llSectionReferenceCategories = (LinearLayout) viewRefCategory.findViewById(R.id.sectionRefCategories);
        rvRefCategories = (RecyclerView) viewRefCategory.findViewById(R.id.recycler_view);

        // Sections are attached in the order the catalog lists them; for example, an order of
        // DESCRIPTION then VIDEOS puts the description above the videos.
        if (sectionsOrder != null) {
            for (String orderStr : sectionsOrder.ordersProduct) {
                SectionsOrderParser.SECTION_ORDER_PRODUCT order = SectionsOrderParser.SECTION_ORDER_PRODUCT.getByName(orderStr);
                switch (order) {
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
     * Must run after findView. It tints the progress bar, colors the title bar, sets the logo and
     * title, sizes every section heading, and then configures either the category or the product
     * sections.
     */
    public void configView() {
        baseActivity.setColorFilterOnDrawable(pbProducts.getIndeterminateDrawable(), bgColor);

        llLogoTitle.setBackgroundColor(bgColor);
        tvContentTitle.setTextColor(textColor);

        changeContentLogoAndTitle();

        ViewUtils.setTextSize(mContext, tvHeadDescription, R.dimen.theme2_text_size_large);
        ViewUtils.setTextSize(mContext, tvHeadPackages, R.dimen.theme2_text_size_large);
        ViewUtils.setTextSize(mContext, tvHeadSpecifications, R.dimen.theme2_text_size_large);
        ViewUtils.setTextSize(mContext, tvHeadResources, R.dimen.theme2_text_size_large);
        ViewUtils.setTextSize(mContext, tvHeadVideos, R.dimen.theme2_text_size_large);
        ViewUtils.setTextSize(mContext, tvHeadForms, R.dimen.theme2_text_size_large);
        ViewUtils.setTextSize(mContext, tvHeadScripts, R.dimen.theme2_text_size_large);
        ViewUtils.setTextSize(mContext, tvHeadImages, R.dimen.theme2_text_size_large);

        if (isCategory) {
            configViewCategory();
        } else {
            configViewProduct();
        }

    }

    /**
     * The logo falls back in this order: the shown item's own logo replaces the catalog logo, and
     * when neither has one, the logo view is hidden. catalog must be non-null here.
     */
    private void changeContentLogoAndTitle() {
        String title = "";
        DBImageModel imageLogo = null;
        if (catalog.hasLogo()) {
            imageLogo = catalog.logo();
        }
        if (model instanceof DBProductModel) {
            DBProductModel product = ((DBProductModel) model);
            if (product.hasLogo()) {
                imageLogo = product.logo();
            }
            title = product.title;
        } else if (model instanceof DBCategoryModel) {
            DBCategoryModel category = ((DBCategoryModel) model);
            if (category.hasLogo()) {
                imageLogo = category.logo();
            }
            title = category.getTitle(catalog);
        }

        if (imageLogo == null) {
            ivContentLogo.setVisibility(View.GONE);
        } else {
            ivContentLogo.setVisibility(View.VISIBLE);
            // The view is measured asynchronously before the image is loaded, and the lambda needs
            // an effectively final copy of the logo.
            DBImageModel finalImageLogo = imageLogo;
            ImageViewSizeUtils.getViewSize(ivContentLogo, ImageViewSizeUtils.ImageViewType.TAG_BOTTOM_ITEM_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                    ImageUtils.setImage(mContext, ivContentLogo, finalImageLogo, VirtuboxImageSize.SMALL, null, viewSize.targetWidth, viewSize.targetHeight);
                }
            });
        }
        tvContentTitle.setText(title);
    }

    /**
     * Hides every section first; the populate methods later reveal only those that have data and
     * the needed permission. Adapters are built only when a RecyclerView has none, so calling this
     * again for another product reuses them and refreshes only the headings and the navigation
     * button.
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

        // Scrolls back to the top, so a newly loaded product does not open part way down the
        // previous one's scroll position.
        svSections.scrollTo(0, 0);
        // Set Section Header Text and BG Color
        tvHeadVideos.setText(StringUtils.getStringWithFallbacksCap(mContext,
                product.getHeading(HeadingUtils.HeadingProduct.VIDEO),
                catalog.getHeading(HeadingUtils.HeadingProduct.VIDEO), R.string.txt_videos));
        baseActivity.setThemeBGColor(vShadowVideos);
        if (rvVideos.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvVideos,
                    new VideoAdapter(mContext, videosForUI));
        }

        tvHeadForms.setText(StringUtils.getStringWithFallbacksCap(mContext,
                product.getHeading(HeadingUtils.HeadingProduct.FORM),
                catalog.getHeading(HeadingUtils.HeadingProduct.FORM), R.string.txt_forms));
        baseActivity.setThemeBGColor(vShadowForms);
        if (rvForms.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvForms,
                    new FormAdapter(mContext, formsForUI));
        }

        tvHeadScripts.setText(StringUtils.getStringWithFallbacksCap(mContext,
                product.getHeading(HeadingUtils.HeadingProduct.SCRIPT),
                catalog.getHeading(HeadingUtils.HeadingProduct.SCRIPT), R.string.txt_scripts));
        baseActivity.setThemeBGColor(vShadowScripts);
        if (rvScripts.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvScripts,
                    new ScriptAdapter(mContext, scriptsForUI));
        }

        tvHeadImages.setText(StringUtils.getStringWithFallbacksCap(mContext,
                product.getHeading(HeadingUtils.HeadingProduct.IMAGE),
                catalog.getHeading(HeadingUtils.HeadingProduct.IMAGE), R.string.txt_images));
        baseActivity.setThemeBGColor(vShadowImages);
        if (rvImages.getAdapter() == null) {
            // The image adapter needs a fixed item width, so it is created only after llSections
            // has been measured. Until then rvImages has no adapter, and populateImages defers its
            // work through callPopulateImages.
            ViewUtils.getViewSize(llSections, new ViewUtils.ViewSizeCallback() {
                @Override
                public void size(int sectionViewWidth, int height) {
                    int spanCount = 5;

                    // item width: section width minus 40dp padding, split over the span count
                    int itemWidth = Math.round((sectionViewWidth - ViewUtils.getDpToPx(mContext, 40.0F)) / (spanCount * 1.0f));

                    ProductImageAdapter adapter = new ProductImageAdapter(mContext, imagesForUI, itemWidth);
                    rvImages.setAdapter(adapter);

                    // A tap passes the current product and the tapped image's position to the
                    // callback, which opens the image viewer.
                    adapter.setOnClickListener(new ProductImageAdapter.OnClickListener() {
                        @Override
                        public void onViewClick(DBImageModel model, int position) {
                            if (callback != null) {
                                callback.openProductImages(product, position);
                            }
                        }
                    });

                    if (callPopulateImages) {
                        populateImages();
                    }
                }
            });
        }

        //ref products
        adapterRefProducts = setRefPages(rvRefProducts, adapterRefProducts, listRefProducts);
        adapterRefCategories = setRefPages(rvRefCategories, adapterRefCategories, listRefCategories);

        // Set Section Header Text and BG Color
        tvHeadPackages.setText(StringUtils.getStringWithFallbacksCap(mContext,
                product.getHeading(HeadingUtils.HeadingProduct.PACKAGE),
                catalog.getHeading(HeadingUtils.HeadingProduct.PACKAGE), R.string.txt_packages));
        baseActivity.setThemeBGColor(vShadowPackages);

        tvHeadSpecifications.setText(StringUtils.getStringWithFallbacksCap(mContext,
                product.getHeading(HeadingUtils.HeadingProduct.SPECIFICATION),
                catalog.getHeading(HeadingUtils.HeadingProduct.SPECIFICATION), R.string.txt_specifications));
        baseActivity.setThemeBGColor(vShadowSpecification);

        // The package adapter is given the catalog's package configs and the catalog currency
        // loaded in loadFromStorage.
        if (rvPackages.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvPackages,
                    new PackageAdapter(mContext, catalog.package_configs,
                            currency, packagesForUI));
        }
        if (rvSpecifications.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvSpecifications,
                    new SpecificationAdapter(mContext, catalog.specification_configs,
                            specificationsForUI));
        }

        tvHeadResources.setText(StringUtils.getStringWithFallbacksCap(mContext,
                product.getHeading(HeadingUtils.HeadingProduct.RESOURCE),
                catalog.getHeading(HeadingUtils.HeadingProduct.RESOURCE), R.string.txt_resources));
        baseActivity.setThemeBGColor(vShadowResources);
        if (rvResources.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvResources,
                    new ResourceAdapter(mContext, catalog, resourcesForUI, resourceTypesMap));
        }

        // Shown only when the activity allows navigation for these permissions and this product's
        // map point.
        if (baseActivity.showTakeMeThere(permissions, product.map_point_id)) {
            tvTakeMeThere.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvTakeMeThere, LocalizeStringUtils.getString(mContext, R.string.txt_take_me_there), bgColor, textColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the route with the kiosk's own map point as the start and the product's
                    // map point as the destination, then asks for navigation with that single
                    // destination.
                    AnalyticsUtils.logEventMapsNavigation(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_SHOW_PATH,
                                    AnalyticsConstants.TRIGGER.MAP_PIN),
                            catalogId,
                            SettingHelper.getKioskMapPointId(mContext),
                            product.map_point_id);

                    if (callback != null) {
                        callback.showNavigation(catalogId, product.id, 0, 0, new int[]{product.map_point_id});
                    }
                }
            });
        } else {
            tvTakeMeThere.setVisibility(View.GONE);
        }
    }

    /**
     * The layout manager blocks scrolling in both directions, so the list does not scroll by
     * itself inside the outer ScrollView. Each call adds another divider decoration, and the
     * callers here invoke it only when the view has no adapter yet.
     */
    private void setLinearVerticalRecycleAdapter(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        LinearLayoutManager manager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, manager.getOrientation()));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a new non-scrolling adapter when the view has no adapter or no adapter reference is
     * kept, and returns the kept one otherwise, so repeated configViewProduct calls keep the same
     * adapter and list.
     */
    private ReferencePageAdapter setRefPages(RecyclerView recyclerView, ReferencePageAdapter existingAdapter, ArrayList list) {
        if (recyclerView.getAdapter() == null || existingAdapter == null) {
            LinearLayoutManager manager = new LinearLayoutManager(mContext) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }

                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };
            ReferencePageAdapter adapter = new ReferencePageAdapter(mContext, catalog, catalogConfig, list);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            return adapter;
        }
        return existingAdapter;
    }

    /**
     * A category screen uses only the description and video sections; every other section stays
     * hidden.
     */
    private void configViewCategory() {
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

        // Set Section Header Text and BG Color
        tvHeadDescription.setText(StringUtils.getStringWithFallbacksCap(mContext,
                catalog.getHeading(HeadingUtils.HeadingProduct.DESCRIPTION),
                catalog.getHeading(HeadingUtils.HeadingProduct.DESCRIPTION), R.string.txt_description));

        // The description section is shown only when the category's localized description is
        // non-empty.
        String descriptions = category.getDescription(catalog);
        if (StringUtils.isEmptyString(descriptions)) {
            llSectionDescription.setVisibility(View.GONE);
        } else {
            llSectionDescription.setVisibility(View.VISIBLE);
            tvDescription.setLinkTextColor(ContextCompat.getColor(mContext, R.color.vp_link_color));
            tvDescription.setText(descriptions);
        }

        baseActivity.setThemeBGColor(vShadowDescription);
        // The video heading uses the category's own heading first, then the catalog's category
        // heading, then the string resource.
        tvHeadVideos.setText(StringUtils.getStringWithFallbacksCap(mContext,
                category.getHeading(HeadingUtils.HeadingCategory.VIDEO),
                catalog.getHeading(HeadingUtils.HeadingCategory.VIDEO), R.string.txt_videos));
        baseActivity.setThemeBGColor(vShadowVideos);

        if (rvVideos.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvVideos,
                    new VideoAdapter(mContext, videosForUI));
        }
    }

    /**
     * Call after configView, because each listener is attached only when its adapter exists and is
     * of the expected type. The form, script and resource handlers read the product field when the
     * click happens, so they always use the product shown at that moment.
     */
    public void setListener() {
        if (rvVideos.getAdapter() != null) {
            RecyclerView.Adapter adapter = rvVideos.getAdapter();
            if (adapter instanceof VideoAdapter)
                ((VideoAdapter) adapter).setOnClickListener(new VideoAdapter.OnClickListener() {
                    @Override
                    public void onViewClick(DBVideoModel model) {
                        onVideoClick(model);
                    }
                });
        }

        if (rvForms.getAdapter() != null) {
            RecyclerView.Adapter adapter = rvForms.getAdapter();
            if (adapter instanceof FormAdapter)
                ((FormAdapter) adapter).setOnClickListener(new FormAdapter.OnClickListener() {
                    @Override
                    public void onViewClick(DBFormModel model) {
                        if (callback != null)
                            callback.selectForm(product, model);
                    }
                });
        }

        if (rvScripts.getAdapter() != null) {
            RecyclerView.Adapter adapter = rvScripts.getAdapter();
            if (adapter instanceof ScriptAdapter)
                ((ScriptAdapter) adapter).setOnClickListener(new ScriptAdapter.OnClickListener() {
                    @Override
                    public void onViewClick(DBScriptModel model) {
                        if (callback != null)
                            callback.selectScript(product, model);
                    }
                });
        }

        if (rvResources.getAdapter() != null) {
            RecyclerView.Adapter adapter = rvResources.getAdapter();
            if (adapter instanceof ResourceAdapter)
                ((ResourceAdapter) adapter).setOnClickListener(new ResourceAdapter.OnClickListener() {
                    @Override
                    public void onViewClick(DBResourceModel model) {
                        // Logs the resource opening before passing it to the callback.
                        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.RESOURCE, AnalyticsConstants.TRIGGER.LIST), model);
                        if (callback != null)
                            callback.openResource(product, model);
                    }
                });
        }

        //ref products
        if (adapterRefProducts != null)
            adapterRefProducts.setOnChildClickListener(new ReferencePageAdapter.ChildClickListener() {
                @Override
                public void onClick(Object obj, int position) {
                    if (obj instanceof DBProductModel) {
                        DBProductModel product = (DBProductModel) obj;
                        if (callback != null)
                            callback.selectProduct(product);
                    }
                }
            });

        //ref categories
        if (adapterRefCategories != null)
            adapterRefCategories.setOnChildClickListener(new ReferencePageAdapter.ChildClickListener() {
                @Override
                public void onClick(Object obj, int position) {
                    if (obj instanceof DBCategoryModel) {
                        DBCategoryModel category = (DBCategoryModel) obj;
                        if (callback != null)
                            callback.selectCategory(category);
                    }
                }
            });
    }

    /**
     * For products only. The description is read from the product on the UI thread, and the
     * section is hidden when it is empty.
     */
    protected void populateDescription() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String descriptions = product.item_description;
                if (StringUtils.isEmptyString(descriptions)) {
                    llSectionDescription.setVisibility(View.GONE);
                } else {
                    llSectionDescription.setVisibility(View.VISIBLE);
                    tvHeadDescription.setText(StringUtils.getStringWithFallbacksCap(mContext,
                            product.getHeading(HeadingUtils.HeadingProduct.DESCRIPTION),
                            catalog.getHeading(HeadingUtils.HeadingProduct.DESCRIPTION), R.string.txt_description));

                    baseActivity.setThemeBGColor(vShadowDescription);
                    tvDescription.setLinkTextColor(ContextCompat.getColor(mContext, R.color.vp_link_color));
                    tvDescription.setText(descriptions);
                }
            }
        });
    }

    /**
     * Does nothing without a banner helper; otherwise the helper redraws from the values given in
     * loadDataProduct or loadFromStorage.
     */
    protected void populateBanners() {
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.updateUI();
        }
    }

    /**
     * Copies the non-null packages into the adapter's list on the calling thread, then sets
     * visibility and refreshes the adapter on the UI thread.
     */
    protected void populatePackages() {
        packagesForUI.clear();
        if (packages != null && !packages.isEmpty()) {
            for (DBPackageModel model : packages) {
                if (model != null)
                    packagesForUI.add(model);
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
                notifyAdapter(rvPackages);
            }
        });
    }

    /**
     * Does nothing when no adapter is set, so populate calls made before configView only update
     * the lists.
     */
    private void notifyAdapter(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Same pattern as populatePackages: the non-null entries are copied, and the section is shown
     * only if at least one remains.
     */
    protected void populateSpecifications() {
        specificationsForUI.clear();
        if (specifications != null && !specifications.isEmpty()) {
            for (DBSpecificationModel model : specifications) {
                if (model != null)
                    specificationsForUI.add(model);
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
     * The section also needs the RESOURCE permission; without it the section stays hidden and the
     * adapter is not refreshed.
     */
    protected void populateResources() {
        resourcesForUI.clear();
        if (resources != null && !resources.isEmpty()) {
            for (DBResourceModel resource : resources) {
                if (resource != null)
                    resourcesForUI.add(resource);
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
     * Deferred until configViewProduct has created the image adapter after measuring; the flag
     * makes that callback run this method again.
     */
    protected void populateImages() {
        if (rvImages.getAdapter() == null) {
            callPopulateImages = true;
            return;
        }
        callPopulateImages = false;

        // Each non-null image is added as a clone, not as the loaded object itself.
        imagesForUI.clear();
        if (images != null && !images.isEmpty()) {
            for (DBImageModel model : images) {
                if (model != null)
                    imagesForUI.add(model.clone());
            }
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imagesForUI == null || imagesForUI.size() <= 0) {
                    llSectionImages.setVisibility(View.GONE);
                } else {
                    llSectionImages.setVisibility(View.VISIBLE);
                    // Fewer than 5 images go in one fixed horizontal row. With 5 or more a fixed
                    // grid of 5 columns is used; for example, 7 images give rows of 5 and 2. The
                    // layout manager is replaced on every call.
                    if (imagesForUI.size() < 5) {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false) {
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
                }

                rvImages.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Call after configViewProduct; populateRef returns at once while the adapter is null.
     */
    protected void populateRefProducts() {
        populateRef(llSectionReferenceProducts, adapterRefProducts, refProducts, listRefProducts);
    }

    protected void populateRefCategories() {
        populateRef(llSectionReferenceCategories, adapterRefCategories, refCategories, listRefCategories);
    }

    /**
     * Flattens the map into the adapter's list in referenceGroups order, putting a header before
     * each group that has entries. For example, groups with ids 1 and 2 and a map {2: [p1, p2]}
     * give [header of group 2, p1, p2], and group 1 is skipped.
     */
    private void populateRef(LinearLayout llSection, ReferencePageAdapter adapter, HashMap map, ArrayList list) {
        if (adapter == null)
            return;

        list.clear();

        if (map != null && !map.isEmpty() && referenceGroups != null)
            for (DBReferenceGroupModel group : referenceGroups) {
                if (group == null)
                    continue;

                // Groups whose map value is missing, not an ArrayList, or empty add nothing, not
                // even a header.
                Object object = map.get(group.id);
                if (object instanceof ArrayList) {
                    ArrayList subList = (ArrayList) object;
                    if (subList != null && subList.isEmpty() == false) {
                        list.add(new GroupModel(group.title));
                        list.addAll(subList);
                    }
                }
            }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //check permission
                if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.PRODUCT_REFERENCE)) {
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

    /**
     * Rebuilds the data set views on the UI thread. It removes the earlier views first, so calling
     * it again does not duplicate them, and it waits for the container's measured width before
     * adding any.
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
                            if (dataSets != null) {
                                for (DataSetParser.DataSet dataSet : dataSets) {
                                    // Each data set is added only while the callback exists and
                                    // reports that work should go on; the first time it does not,
                                    // the remaining data sets are skipped.
                                    if (continueCallback != null && continueCallback.isContinue()) {
                                        DataSetUtils.addDataSet(baseActivity, continueCallback, llSectionDataSets, dataSet, width, screenColor, currency);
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
     * The non-null videos are copied into the adapter's list and passed to VideoHelper.reCheck
     * with the catalog id before the adapter is refreshed.
     */
    protected void populateVideos() {
        videosForUI.clear();
        if (videos != null && !videos.isEmpty()) {
            for (DBVideoModel model : videos) {
                if (model != null)
                    videosForUI.add(model);
            }
        }

        VideoHelper.getInstance(mContext).reCheck(videosForUI, this.catalog.id);

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyAdapter(rvVideos);

                // Hidden by default; shown only with the VIDEO permission and at least one video.
                llSectionVideos.setVisibility(View.GONE);
                if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.VIDEO) && videosForUI != null && !videosForUI.isEmpty()) {
                    llSectionVideos.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Same pattern as the videos; the section needs the FORM permission and at least one form.
     */
    protected void populateForms() {
        formsForUI.clear();
        if (forms != null && !forms.isEmpty()) {
            for (DBFormModel model : forms) {
                if (model != null)
                    formsForUI.add(model);
            }
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyAdapter(rvForms);

                llSectionForms.setVisibility(View.GONE);
                if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.FORM) && formsForUI != null && !formsForUI.isEmpty()) {
                    llSectionForms.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same pattern; the section needs the SCRIPT permission and at least one script.
     */
    protected void populateScripts() {
        scriptsForUI.clear();
        if (scripts != null && !scripts.isEmpty()) {
            for (DBScriptModel model : scripts) {
                if (model != null)
                    scriptsForUI.add(model);
            }
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyAdapter(rvScripts);

                llSectionScripts.setVisibility(View.GONE);
                if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.SCRIPT) && scriptsForUI != null && !scriptsForUI.isEmpty()) {
                    llSectionScripts.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Acts on the row's download state. DOWNLOAD logs the event and starts the fetch, whose
     * progress returns through the listener methods below. PLAY logs the event and opens the
     * player with the catalog and video ids as extras. DOWNLOADING and ADDED_IN_QUEUE only show a
     * message, and any other state does nothing.
     */
    private void onVideoClick(DBVideoModel model) {
        switch (model.state) {
            case DOWNLOAD:
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_DOWNLOAD, AnalyticsConstants.TRIGGER.CONTENT),
                        model,
                        category);
                VideoHelper.getInstance(mContext).getVideoFile(model, catalog.id);
                break;
            case PLAY:
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_PLAY, AnalyticsConstants.TRIGGER.CONTENT),
                        model,
                        category);

                Intent intent = new Intent(mContext, VideoActivity.class);
                intent.putExtra("catalogId", catalog.id);
                intent.putExtra("videoId", model.id);
                baseActivity.startActivity(intent);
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
     * Every listener event, whether success, failure, downloading or queued, goes to
     * notifyVideoAdapter, which copies the new state onto the matching row.
     */
    @Override
    public void onSuccess(DBVideoModel model, File file) {
        notifyVideoAdapter(model);
    }

    @Override
    public void onFail(DBVideoModel model, String message) {
        notifyVideoAdapter(model);
    }

    @Override
    public void onDownloading(DBVideoModel model) {
        notifyVideoAdapter(model);
    }

    @Override
    public void onAddedInQueue(DBVideoModel model) {
        notifyVideoAdapter(model);
    }

    /**
     * Finds the shown video with the same id, copies the reported state onto it, stops at the
     * first match, and then refreshes the whole list. It is posted to the UI thread, so the list
     * and the adapter are only changed on the main thread.
     */
    private void notifyVideoAdapter(final DBVideoModel video) {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DBVideoModel model : videosForUI) {
                    if (model.id == video.id) {
                        model.state = video.state;
                        break;
                    }

                }
                notifyAdapter(rvVideos);
            }
        });
    }

    /**
     * Registers this helper for video download callbacks; onStop unregisters it, so events reach
     * the rows only between the two calls.
     */
    public void onStart() {
        VideoHelper.getInstance(mContext).registerCallback(this);
    }

    public void onStop() {
        VideoHelper.getInstance(mContext).unRegisterCallback(this);
    }

    /**
     * Forwards resume and pause to the banner helper; a pause calls the helper's onStop.
     */
    public void onResume() {
        bannerResume(bannerLayoutHelper);
    }

    public void onPause() {
        bannerPause(bannerLayoutHelper);
    }

    public void onUserInteraction() {
        bannerUserInteraction(bannerLayoutHelper);
    }

    /**
     * Same as resetBanner: stops the banner timer and clears the banner values.
     */
    public void freeMemory() {
        resetBanner(bannerLayoutHelper);
    }


    private void bannerResume(BannerLayoutHelper bannerLayoutHelper) {
        if (bannerLayoutHelper != null) bannerLayoutHelper.onResume();
    }

    private void bannerPause(BannerLayoutHelper bannerLayoutHelper) {
        if (bannerLayoutHelper != null) bannerLayoutHelper.onStop();
    }

    private void bannerUserInteraction(BannerLayoutHelper bannerLayoutHelper) {
        if (bannerLayoutHelper != null) bannerLayoutHelper.onUserInteraction();
    }

    /**
     * Stops the helper's disconnect timer and clears its owner and banner list, with a false flag
     * where loads pass true.
     */
    private void resetBanner(BannerLayoutHelper bannerLayoutHelper) {
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.stopDisconnectTimer();
            bannerLayoutHelper.setValues(baseActivity, catalog, null, null, false);
        }
    }
}
