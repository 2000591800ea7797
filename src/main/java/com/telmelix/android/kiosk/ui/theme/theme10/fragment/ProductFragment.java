/*
 * Shows one catalog product as a scrolling stack of content sections, with an optional banner on
 * top. The sections are description, packages, specifications, data sets, videos, forms, scripts,
 * resources, referenced products and referenced categories. loadFromStorage reads the product's
 * records from the local database into the public and private list fields. findView inflates every
 * section and attaches only those named in the catalog's section order. configView hides all
 * sections and binds adapters to the *ForUI lists, and updateUI then walks the same order on a
 * background thread, refilling each list on the UI thread and showing a section only when it has
 * content and, for most sections, the needed permission. The methods depend on running as
 * readArguments, loadFromStorage, findView, configView, setListener, updateUI, because each one
 * reads fields that the one before it sets.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import com.telmelix.android.kiosk.model.ui.DataSetParser;
import com.telmelix.android.kiosk.model.ui.GroupModel;
import com.telmelix.android.kiosk.model.ui.SectionsOrderParser;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.FormAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.PackageAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.ReferencePageAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.ResourceAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.ScriptAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.SpecificationAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.VideoAdapter;
import com.telmelix.android.kiosk.ui.helper.BannerLayoutHelper;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements VideoHelper.VideoFileListener so that download progress for a product video can
 * refresh the video list. The listener is registered in onStart and removed in onStop, so updates
 * arrive only while the fragment is started.
 */
public class ProductFragment extends BaseProductModeFragment implements VideoHelper.VideoFileListener {

    /**
     * Bundle key for the banner flag. readArguments falls back to true when the key is absent, so
     * a fragment created without newInstance uses the layout with a banner.
     */
    private static final String HAS_BANNER = "has_banner";
    public LinearLayout llSections;
    /**
     * Parsed from the catalog's sections_order in loadFromStorage. It stays null when the catalog
     * is null, and then findView attaches no section and updateUI populates none.
     */
    public SectionsOrderParser.SectionsOrder sectionsOrder;
    /**
     * Permission records for the catalog, checked through baseActivity.hasPermissions to decide
     * whether the resource, video, form, script and reference sections may be shown.
     */
    public ArrayList<DBTypeModel> permissions;
    public DBCurrencyModel currency;
    public ArrayList<DBPackageModel> packages;
    public ArrayList<DBSpecificationModel> specifications;
    public ArrayList<DBResourceModel> resources;
    public ArrayList<DBVideoModel> videos;
    public ArrayList<DBFormModel> forms;
    public ArrayList<DBScriptModel> scripts;
    /**
     * Resource types keyed by Integer, loaded without a catalog or product filter and handed to
     * ResourceAdapter when the resource list is first bound.
     */
    private HashMap<Integer, DBResourceTypeModel> resourceTypesMap;
    /**
     * Lists bound to the adapters in configView. They are never reassigned: each populate method
     * clears and refills them on the UI thread and then calls notifyDataSetChanged, so the
     * background thread never changes them.
     */
    private ArrayList<DBPackageModel> packagesForUI = new ArrayList<>();
    private ArrayList<DBSpecificationModel> specificationsForUI = new ArrayList<>();
    private ArrayList<DBResourceModel> resourcesForUI = new ArrayList<>();
    private ArrayList<DBVideoModel> videosForUI = new ArrayList<>();
    private ArrayList<DBFormModel> formsForUI = new ArrayList<>();
    private ArrayList<DBScriptModel> scriptsForUI = new ArrayList<>();
    /**
     * Data set descriptions parsed from product.datasets. populateDataSets renders them straight
     * into llSectionDataSets instead of through an adapter.
     */
    private ArrayList<DataSetParser.DataSet> dataSets;
    private ArrayList<DBImageModel> images;
    /**
     * The reference group, product and category fields are loaded only when the catalog grants
     * PRODUCT_REFERENCE. Without it they stay null, so populateRef builds an empty list.
     */
    private ArrayList<DBReferenceGroupModel> referenceGroups;
    /**
     * Referenced items keyed by reference group id. populateRef looks each group up by
     * DBReferenceGroupModel.id and skips any group that has no entry.
     */
    private HashMap<Integer, ArrayList<DBProductModel>> refProducts;
    private HashMap<Integer, ArrayList<DBCategoryModel>> refCategories;
    private ReferencePageAdapter adapterRefProducts;
    private ReferencePageAdapter adapterRefCategories;
    /**
     * Raw lists because they mix GroupModel headers with DBProductModel or DBCategoryModel
     * entries. For example, a group titled "Similar" holding P1 and P2 becomes
     * [GroupModel("Similar"), P1, P2].
     */
    private ArrayList listRefProducts = new ArrayList();
    private ArrayList listRefCategories = new ArrayList();
    /**
     * Section containers created in findView. A section enters llSections only when its name
     * appears in sectionsOrder.ordersProduct, yet configView still sets its visibility either way.
     */
    private LinearLayout llSectionDescription;
    private LinearLayout llSectionVideos;
    private LinearLayout llSectionForms;
    private LinearLayout llSectionScripts;
    private LinearLayout llSectionPackages;
    private LinearLayout llSectionSpecifications;
    private LinearLayout llSectionResources;
    private LinearLayout llSectionDataSets;
    private LinearLayout llSectionReferenceProducts;
    private LinearLayout llSectionReferenceCategories;
    public ScrollView svSections;
    private TextView tvHeadDescription;
    private TextView tvDescription;
    private View vShadowDescription;
    private View vShadowVideos;
    private View vShadowForms;
    private View vShadowScripts;
    private View vShadowPackages;
    private View vShadowSpecification;
    private View vShadowResources;
    private TextView tvHeadVideos;
    private RecyclerView rvVideos;
    private TextView tvHeadForms;
    private RecyclerView rvForms;
    private TextView tvHeadScripts;
    private RecyclerView rvScripts;
    private TextView tvHeadPackages;
    private RecyclerView rvPackages;
    private TextView tvHeadResources;
    private RecyclerView rvResources;
    private TextView tvHeadSpecifications;
    private RecyclerView rvSpecifications;
    private BannerLayoutHelper bannerLayoutHelper;
    private RecyclerView rvRefProducts;
    private RecyclerView rvRefCategories;
    private TextView tvTakeMeThere;

    /**
     * Read from the arguments in readArguments and used by getLayoutResId and loadFromStorage, so
     * it must be set before the layout is chosen.
     */
    private boolean hasBanner;

    /**
     * Stores the ids under the literal keys "catalog_id" and "product_id", so any code that reads
     * them back has to use exactly these strings.
     */
    public static ProductFragment newInstance(int catalogId, int productId, boolean hasBanner) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt("product_id", productId);
        args.putBoolean(HAS_BANNER, hasBanner);
        ProductFragment fragment = new ProductFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        // Picks between the two theme10 layouts. The banner layout must contain
        // R.id.banner_layout, which findView hands to the banner helper.
        if (hasBanner) {
            return R.layout.theme10_product;
        } else {
            return R.layout.theme10_product_no_banner;
        }
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        // Defaults to true, which matches the banner layout and lets loadFromStorage create a
        // BannerLayoutHelper.
        hasBanner = args.getBoolean(HAS_BANNER, true);
    }

    @Override
    public void loadFromStorage() {
        // When the base class leaves product null, every list field keeps its old value (null on
        // first load) and no banner helper is created.
        super.loadFromStorage();
        if (product == null)
            return;

        // With a null catalog, sectionsOrder keeps whatever value it had before, which is null on
        // a first load.
        if (catalog != null)
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);

        // Permissions and currency are filtered by catalogId, the product lists by productId, and
        // resource types are loaded without any filter.
        permissions = DatabaseClient.getPermissions(mContext, catalogId);
        currency = DatabaseClient.getCurrency(mContext, catalogId);
        resourceTypesMap = DatabaseClient.getResourceTypes(mContext);
        packages = DatabaseClient.getPackages(mContext, productId);
        specifications = DatabaseClient.getSpecifications(mContext, productId);
        resources = DatabaseClient.getResources(mContext, productId);
        videos = DatabaseClient.getProductVideos(mContext, productId);
        forms = DatabaseClient.getProductForms(mContext, productId);
        scripts = DatabaseClient.getProductScripts(mContext, productId);

        // The helper is created once and reused on later loads. When hasBanner is false it stays
        // null, and every banner* method below then does nothing.
        if (bannerLayoutHelper == null && hasBanner) {
            bannerLayoutHelper = new BannerLayoutHelper(baseActivity, getChildFragmentManager(), catalog, product, null, false);
            bannerLayoutHelper.setAllowZoom(true);
            bannerLayoutHelper.setAllowClick(false);
            bannerLayoutHelper.setAddLogo(false);
        }
        if (product != null)
            dataSets = DataSetParser.parse(product.datasets);
        images = DatabaseClient.getProductImages(mContext, productId);
        // Reference data is loaded only when the catalog grants this permission. populateRef
        // checks the same permission again before showing either reference section.
        if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.PRODUCT_REFERENCE)) {
            referenceGroups = DatabaseClient.getReferenceGroups(mContext);
            refProducts = DatabaseClient.getReferenceProducts(mContext, productId);
            refCategories = DatabaseClient.getReferenceCategories(mContext, productId);
        }
        // Clears the banner's product and images and stops its timer before setting the new
        // product and images. This way a reload starts from an empty banner.
        resetBanner(bannerLayoutHelper);
        if (bannerLayoutHelper != null)
            bannerLayoutHelper.setValues(baseActivity, catalog, product, images, true);
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        // Inflater from the fragment context, used to build every section layout below.
        LayoutInflater inflater = LayoutInflater.from(mContext);

        svSections = view.findViewById(R.id.scroll_view_sections);
        llSections = view.findViewById(R.id.layout_sections);

        // The helper exists only if loadFromStorage ran with a non-null product and hasBanner was
        // true, so the banner view is bound only in that case.
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.findView(view.findViewById(R.id.banner_layout));
        }

        tvTakeMeThere = view.findViewById(R.id.take_me_there);

        // Packages
        View layout = inflater.inflate(R.layout.theme2_activity_product_packages, llSections, false);
        // Each section is inflated with attachToRoot false. It is therefore not yet a child of
        // llSections, and only the order loop at the end of this method adds it.
        llSectionPackages = layout.findViewById(R.id.sectionPackages);
        tvHeadPackages = layout.findViewById(R.id.text_packages);
        rvPackages = layout.findViewById(R.id.packages);
        vShadowPackages = layout.findViewById(R.id.shadow_packages);

        // Description
        layout = inflater.inflate(R.layout.theme2_activity_product_description, llSections, false);
        llSectionDescription = layout.findViewById(R.id.sectionDescription);
        tvHeadDescription = layout.findViewById(R.id.text_description);
        tvDescription = layout.findViewById(R.id.description);
        vShadowDescription = layout.findViewById(R.id.shadow_description);

        //Data Sets
        layout = inflater.inflate(R.layout.activity_product_data_sets, llSections, false);
        llSectionDataSets = layout.findViewById(R.id.sectionDataSets);

        // Specification
        layout = inflater.inflate(R.layout.theme2_activity_product_specification, llSections, false);
        llSectionSpecifications = layout.findViewById(R.id.sectionSpecifications);
        tvHeadSpecifications = layout.findViewById(R.id.text_specifications);
        rvSpecifications = layout.findViewById(R.id.specifications);
        vShadowSpecification = layout.findViewById(R.id.shadow_specification);

        // Videos
        layout = inflater.inflate(R.layout.theme2_activity_product_videos, llSections, false);
        llSectionVideos = layout.findViewById(R.id.sectionVideos);
        tvHeadVideos = layout.findViewById(R.id.text_videos);
        rvVideos = layout.findViewById(R.id.videos);
        vShadowVideos = layout.findViewById(R.id.shadow_videos);

        // Forms
        layout = inflater.inflate(R.layout.theme2_activity_product_forms, llSections, false);
        llSectionForms = layout.findViewById(R.id.sectionForms);
        tvHeadForms = layout.findViewById(R.id.text_forms);
        rvForms = layout.findViewById(R.id.forms);
        vShadowForms = layout.findViewById(R.id.shadow_forms);

        // Scripts
        layout = inflater.inflate(R.layout.theme2_activity_product_scripts, llSections, false);
        llSectionScripts = layout.findViewById(R.id.sectionScripts);
        tvHeadScripts = layout.findViewById(R.id.text_scripts);
        rvScripts = layout.findViewById(R.id.scripts);
        vShadowScripts = layout.findViewById(R.id.shadow_scripts);

        // Resources
        layout = inflater.inflate(R.layout.theme2_activity_product_resources, llSections, false);
        llSectionResources = layout.findViewById(R.id.sectionResources);
        tvHeadResources = layout.findViewById(R.id.text_resources);
        rvResources = layout.findViewById(R.id.resources);
        vShadowResources = layout.findViewById(R.id.shadow_resources);

        // Ref Products
        layout = inflater.inflate(R.layout.activity_product_ref_products, llSections, false);
        llSectionReferenceProducts = layout.findViewById(R.id.sectionRefProducts);
        // Both reference layouts use the id recycler_view, but each lookup searches only its own
        // inflated layout, so rvRefProducts and rvRefCategories are different views.
        rvRefProducts = layout.findViewById(R.id.recycler_view);

        // Ref Categories
        layout = inflater.inflate(R.layout.activity_product_ref_categories, llSections, false);
        llSectionReferenceCategories = layout.findViewById(R.id.sectionRefCategories);
        rvRefCategories = layout.findViewById(R.id.recycler_view);

        // Attaches the sections in the order of ordersProduct. For example, ["DESCRIPTION",
        // "VIDEOS"] puts the description above the videos, and a section whose name is absent is
        // never added to the screen.
        if (sectionsOrder != null) {
            ArrayList<String> orders = sectionsOrder.ordersProduct;
            for (String order : orders) {
                SectionsOrderParser.SECTION_ORDER_PRODUCT sOrder = SectionsOrderParser.SECTION_ORDER_PRODUCT.getByName(order);
                switch (sOrder) {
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

    @Override
    public void configView() {
        super.configView();

        // The accent and text colors are applied only to the take-me-there button further down.
        int colorAccent = getThemeBGColor();
        int colorText = getThemeTextColor();
        getScreenColor();

        // Every section starts hidden and the scroll view returns to the top. The populate methods
        // run from updateUI then reveal only the sections that have content.
        llSectionDescription.setVisibility(View.GONE);
        llSectionVideos.setVisibility(View.GONE);
        llSectionForms.setVisibility(View.GONE);
        llSectionScripts.setVisibility(View.GONE);
        llSectionPackages.setVisibility(View.GONE);
        llSectionSpecifications.setVisibility(View.GONE);
        llSectionResources.setVisibility(View.GONE);
        llSectionDataSets.setVisibility(View.GONE);
        llSectionReferenceProducts.setVisibility(View.GONE);
        llSectionReferenceCategories.setVisibility(View.GONE);
        svSections.scrollTo(0, 0);

        // The heading text comes from StringUtils.getStringWithFallbacksCap, given the product
        // heading, the catalog heading and a default string resource for this section.
        tvHeadVideos.setText(
                StringUtils.getStringWithFallbacksCap(mContext,
                        product.getHeading(HeadingUtils.HeadingProduct.VIDEO),
                        catalog.getHeading(HeadingUtils.HeadingProduct.VIDEO),
                        R.string.txt_videos));
        baseActivity.setThemeBGColor(vShadowVideos);
        // The adapter is created only once. setLinearVerticalRecycleAdapter adds a divider each
        // time it runs, so a second configView without this check would also stack a second
        // divider.
        if (rvVideos.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvVideos,
                    new VideoAdapter(mContext, videosForUI));
        }

        tvHeadForms.setText(
                StringUtils.getStringWithFallbacksCap(mContext,
                        product.getHeading(HeadingUtils.HeadingProduct.FORM),
                        catalog.getHeading(HeadingUtils.HeadingProduct.FORM),
                        R.string.txt_forms));
        baseActivity.setThemeBGColor(vShadowForms);
        if (rvForms.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvForms,
                    new FormAdapter(mContext, formsForUI));
        }

        tvHeadScripts.setText(
                StringUtils.getStringWithFallbacksCap(mContext,
                        product.getHeading(HeadingUtils.HeadingProduct.SCRIPT),
                        catalog.getHeading(HeadingUtils.HeadingProduct.SCRIPT),
                        R.string.txt_scripts));
        baseActivity.setThemeBGColor(vShadowScripts);
        if (rvScripts.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvScripts,
                    new ScriptAdapter(mContext, scriptsForUI));
        }

        // Keeps the existing reference adapters or builds new ones, and stores the result back in
        // the fields. setListener and populateRef read these fields and do nothing while they are
        // null.
        adapterRefProducts = setRefPages(rvRefProducts, adapterRefProducts, listRefProducts);
        adapterRefCategories = setRefPages(rvRefCategories, adapterRefCategories, listRefCategories);

        // Set Heading and Background color
        tvHeadPackages.setText(
                StringUtils.getStringWithFallbacksCap(mContext,
                        product.getHeading(HeadingUtils.HeadingProduct.PACKAGE),
                        catalog.getHeading(HeadingUtils.HeadingProduct.PACKAGE),
                        R.string.txt_packages));
        baseActivity.setThemeBGColor(vShadowPackages);
        tvHeadSpecifications.setText(
                StringUtils.getStringWithFallbacksCap(mContext,
                        product.getHeading(HeadingUtils.HeadingProduct.SPECIFICATION),
                        catalog.getHeading(HeadingUtils.HeadingProduct.SPECIFICATION),
                        R.string.txt_specifications));
        baseActivity.setThemeBGColor(vShadowSpecification);

        // Attach adapters to the package and specification lists
        if (rvPackages.getAdapter() == null)
            setLinearVerticalRecycleAdapter(rvPackages,
                    new PackageAdapter(mContext, catalog.package_configs, currency, packagesForUI));
        if (rvSpecifications.getAdapter() == null)
            setLinearVerticalRecycleAdapter(rvSpecifications,
                    new SpecificationAdapter(mContext, catalog.specification_configs, specificationsForUI));

        // Resources
        tvHeadResources.setText(
                StringUtils.getStringWithFallbacksCap(mContext,
                        product.getHeading(HeadingUtils.HeadingProduct.RESOURCE),
                        catalog.getHeading(HeadingUtils.HeadingProduct.RESOURCE),
                        R.string.txt_resources));
        baseActivity.setThemeBGColor(vShadowResources);
        if (rvResources.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvResources, new ResourceAdapter(mContext, catalog, resourcesForUI, resourceTypesMap));
        }

        // The button is shown only when baseActivity.showTakeMeThere accepts the permissions and
        // the product's map_point_id.
        if (baseActivity.showTakeMeThere(permissions, product.map_point_id)) {
            tvTakeMeThere.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvTakeMeThere,
                    LocalizeStringUtils.getString(mContext, R.string.txt_take_me_there),
                    colorAccent,
                    colorText,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Logs a map navigation event from the kiosk's own map point to the
                            // product's map point. It then asks the callback to route to that
                            // single product map point.
                            AnalyticsUtils.logEventMapsNavigation(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_SHOW_PATH, AnalyticsConstants.TRIGGER.MAP_PIN),
                                    catalogId, SettingHelper.getKioskMapPointId(mContext), product.map_point_id);
                            if (callback != null)
                                callback.showNavigation(product.id, 0, 0, new int[]{product.map_point_id});
                        }
                    });
        } else {
            tvTakeMeThere.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a vertical list whose layout manager refuses to scroll in either direction, so only
     * the outer svSections scrolls. Each call adds another DividerItemDecoration, so call it once
     * per RecyclerView.
     */
    private void setLinearVerticalRecycleAdapter(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        // The default LinearLayoutManager(Context) is vertical, so the divider follows that
        // orientation.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext,
                ((LinearLayoutManager) layoutManager).getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a new adapter when either the RecyclerView has no adapter or the field passed in is
     * null. Otherwise it returns the given adapter unchanged. Unlike the other lists, no divider
     * is added here.
     */
    private ReferencePageAdapter setRefPages(RecyclerView rv, ReferencePageAdapter adapter, ArrayList list) {
        if (rv.getAdapter() == null || adapter == null) {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext) {
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }

                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            // The adapter is given the listRefProducts or listRefCategories instance, which
            // populateRef later clears and refills in place.
            adapter = new ReferencePageAdapter(mContext, catalog, catalogConfig, list);
            rv.setLayoutManager(layoutManager);
            rv.setAdapter(adapter);
        }
        return adapter;
    }

    /**
     * Wires click handling into the adapters that configView attached. Any RecyclerView without an
     * adapter, or with one of another type, is skipped.
     */
    @Override
    public void setListener() {
        super.setListener();
        if (rvVideos.getAdapter() != null) {
            RecyclerView.Adapter adapter = rvVideos.getAdapter();
            if (adapter instanceof VideoAdapter) {
                ((VideoAdapter) adapter).setOnClickListener(new VideoAdapter.OnClickListener() {
                    @Override
                    public void onViewClick(DBVideoModel video) {
                        // The action depends on the video's download state; see onVideoClick.
                        onVideoClick(video);
                    }
                });
            }
        }

        if (rvForms != null && rvForms.getAdapter() != null) {
            RecyclerView.Adapter adapter = rvForms.getAdapter();
            if (adapter instanceof FormAdapter) {
                ((FormAdapter) adapter).setOnClickListener(new FormAdapter.OnClickListener() {
                    @Override
                    public void onViewClick(DBFormModel form) {
                        if (callback != null)
                            callback.selectForm(product, form);
                    }
                });
            }
        }

        if (rvScripts != null && rvScripts.getAdapter() != null) {
            RecyclerView.Adapter adapter = rvScripts.getAdapter();
            if (adapter instanceof ScriptAdapter) {
                ((ScriptAdapter) adapter).setOnClickListener(new ScriptAdapter.OnClickListener() {
                    @Override
                    public void onViewClick(DBScriptModel script) {
                        if (callback != null)
                            callback.selectScript(product, script);
                    }
                });
            }
        }

        if (rvResources != null && rvResources.getAdapter() != null) {
            RecyclerView.Adapter adapter = rvResources.getAdapter();
            if (adapter instanceof ResourceAdapter) {
                ((ResourceAdapter) adapter).setOnClickListener(new ResourceAdapter.OnClickListener() {
                    @Override
                    public void onViewClick(DBResourceModel resource) {
                        // The resource open is logged to analytics before it is handed to the
                        // callback, so it is logged even when no callback is set.
                        AnalyticsUtils.logEvent(mContext,
                                new AnalyticsModel(AnalyticsConstants.EVENT.RESOURCE, AnalyticsConstants.TRIGGER.LIST), resource);
                        if (callback != null)
                            callback.openResource(product, resource);
                    }
                });
            }
        }

        // Items arrive as Object because the lists also contain GroupModel headers. The instanceof
        // checks let header clicks fall through with no action.
        if (adapterRefProducts != null)
            adapterRefProducts.setOnChildClickListener(new ReferencePageAdapter.ChildClickListener() {
                @Override
                public void onClick(Object item, int position) {
                    if (item instanceof DBProductModel) {
                        // This local variable shadows the product field. Inside this listener,
                        // product is the referenced product, not the one this fragment is showing.
                        DBProductModel product = (DBProductModel) item;
                        if (callback != null)
                            callback.selectProduct(product);
                    }
                }
            });

        if (adapterRefCategories != null)
            adapterRefCategories.setOnChildClickListener(new ReferencePageAdapter.ChildClickListener() {
                @Override
                public void onClick(Object item, int position) {
                    if (item instanceof DBCategoryModel) {
                        DBCategoryModel category = (DBCategoryModel) item;
                        if (callback != null)
                            callback.selectCategory(category);
                    }
                }
            });
    }

    /**
     * PLAY hands the video to the callback. DOWNLOAD logs the event and asks VideoHelper for the
     * file, whose progress comes back through the listener methods below. DOWNLOADING and
     * ADDED_IN_QUEUE only show a toast, and any other state does nothing.
     */
    private void onVideoClick(DBVideoModel video) {
        switch (video.state) {
            case PLAY:
                if (callback != null)
                    callback.selectVideo(product, video);
                break;

            case DOWNLOAD:
                AnalyticsUtils.logEvent(mContext,
                        new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_DOWNLOAD, AnalyticsConstants.TRIGGER.CONTENT), video, product);
                // Starts the download using the catalog id. The fragment does not track it here;
                // onDownloading, onAddedInQueue, onSuccess and onFail update the row.
                VideoHelper.getInstance(mContext).getVideoFile(video, catalog.id);
                break;

            case DOWNLOADING:
                baseActivity.toast(R.string.msg_downloading);
                break;

            case ADDED_IN_QUEUE:
                baseActivity.toast(R.string.msg_downloading_queue);
                break;
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        populateBanners();
        runOnBgThread(new Runnable() {
            @Override
            public void run() {
                if (sectionsOrder == null) return;

                ArrayList<String> orders = sectionsOrder.ordersProduct;
                // With no order, or an empty one, no section is populated and every section stays
                // hidden from configView.
                if (orders == null || orders.isEmpty()) return;

                int size = orders.size();
                for (int i = 0; i < size; i++) {
                    String order = orders.get(i);
                    SectionsOrderParser.SECTION_ORDER_PRODUCT sOrder = SectionsOrderParser.SECTION_ORDER_PRODUCT.getByName(order);
                    // Adds a 20 ms pause between sections, except after the description. For
                    // [VIDEOS, DESCRIPTION, PACKAGES]: videos, then a pause, then the description
                    // with no pause, then packages, after which the loop returns because it has
                    // reached the last index.
                    boolean shouldSleep = true;
                    // Liveness is checked before each section, after each populate and after each
                    // pause. A fragment that goes away stops the loop between steps.
                    if (!isFragmentAlive()) return;
                    switch (sOrder) {
                        case VIDEOS:
                            populateVideos();
                            break;

                        case FORMS:
                            populateForms();
                            break;

                        case SCRIPTS:
                            populateScripts();
                            break;

                        case PACKAGES:
                            populatePackages();
                            break;

                        case DESCRIPTION:
                            shouldSleep = false;
                            populateDescription();
                            break;

                        case DATA_SETS:
                            // The callback lets DataSetUtils stop partway through rendering once
                            // the fragment is no longer alive.
                            populateDataSets(new DataSetUtils.ContinueCallback() {
                                @Override
                                public boolean isContinue() {
                                    return isFragmentAlive();
                                }
                            });
                            break;

                        case SPECIFICATION:
                            populateSpecifications();
                            break;

                        case RESOURCES:
                            populateResources();
                            break;

                        case REFERENCE_PRODUCTS:
                            populateRefProducts();
                            break;

                        case REFERENCE_CATEGORIES:
                            populateRefCategories();
                            break;
                    }

                    // The last section returns straight away, so no pause follows it.
                    if (!isFragmentAlive() || i == size - 1) return;

                    if (shouldSleep)
                        try {
                            // If interrupted, the stack trace is printed and the loop goes on to
                            // the next section.
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    if (!isFragmentAlive()) return;
                }
            }
        }, "update_ui_products");
    }

    /**
     * All of the work, including reading product.item_description, runs on the UI thread. An empty
     * description hides the section, and the heading is set only when there is text to show.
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

                    tvHeadDescription.setText(StringUtils.getStringWithFallbacksCap(mContext,
                            product.getHeading(HeadingUtils.HeadingProduct.DESCRIPTION),
                            catalog.getHeading(HeadingUtils.HeadingProduct.DESCRIPTION),
                            R.string.txt_description));
                    baseActivity.setThemeBGColor(vShadowDescription);
                    // Sets the color of any links inside the description from the vp_link_color
                    // resource.
                    tvDescription.setLinkTextColor(ContextCompat.getColor(mContext, R.color.vp_link_color));
                    tvDescription.setText(description);
                }
            }
        });
    }

    /**
     * Does nothing when no banner helper exists, as happens with hasBanner false or a null
     * product.
     */
    protected void populateBanners() {
        if (bannerLayoutHelper != null)
            bannerLayoutHelper.updateUI();
    }

    /**
     * Filters out null entries on the background thread into a local list, then replaces
     * packagesForUI's contents on the UI thread. For example, [A, null, B] becomes [A, B] and the
     * section is shown. An empty or null packages field hides it.
     */
    protected void populatePackages() {
        final ArrayList<DBPackageModel> built = new ArrayList<>();
        if (packages != null && !packages.isEmpty())
            for (DBPackageModel packageModel : packages) {
                if (packageModel == null) continue;

                built.add(packageModel);
            }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                packagesForUI.clear();
                packagesForUI.addAll(built);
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
     * Does nothing when the RecyclerView has no adapter yet, as happens before configView has
     * bound one.
     */
    private void notifyAdapter(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Same pattern as populatePackages: null entries are dropped, and the section is shown only
     * when at least one specification remains.
     */
    protected void populateSpecifications() {
        final ArrayList<DBSpecificationModel> built = new ArrayList<>();
        if (specifications != null && !specifications.isEmpty())
            for (DBSpecificationModel specificationModel : specifications) {
                if (specificationModel == null) continue;

                built.add(specificationModel);
            }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                specificationsForUI.clear();
                specificationsForUI.addAll(built);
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
     * The list is refilled either way. The section is shown only with the RESOURCE permission and
     * at least one non-null resource; without the permission it stays hidden even when resources
     * exist.
     */
    protected void populateResources() {
        final ArrayList<DBResourceModel> built = new ArrayList<>();
        if (resources != null && !resources.isEmpty())
            for (DBResourceModel resourceModel : resources) {
                if (resourceModel == null) continue;

                built.add(resourceModel);
            }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resourcesForUI.clear();
                resourcesForUI.addAll(built);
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

    protected void populateRefProducts() {
        populateRef(llSectionReferenceProducts, adapterRefProducts, refProducts, listRefProducts);
    }

    protected void populateRefCategories() {
        populateRef(llSectionReferenceCategories, adapterRefCategories, refCategories, listRefCategories);
    }

    /**
     * Returns without changes when the adapter is missing. It flattens the reference map in the
     * order of referenceGroups, not the order of the map. For groups [1 "A", 2 "B"] and map {2:
     * [P1, P2]}, the result is [GroupModel("B"), P1, P2]. A group with a missing, non-list or
     * empty entry adds no header.
     */
    private void populateRef(final LinearLayout llSection, final ReferencePageAdapter adapter, HashMap refMap, final ArrayList list) {
        if (adapter == null) return;

        final ArrayList built = new ArrayList();
        if (refMap != null && !refMap.isEmpty() && referenceGroups != null) {
            for (DBReferenceGroupModel referenceGroup : referenceGroups) {
                if (referenceGroup == null) continue;
                Object o = refMap.get(referenceGroup.id);
                // The instanceof test also rejects a missing key, because refMap.get then returns
                // null.
                if (!(o instanceof ArrayList)) continue;
                ArrayList listChild = (ArrayList) o;
                if (listChild == null || listChild.isEmpty()) continue;

                built.add(new GroupModel(referenceGroup.title));
                built.addAll(listChild);
            }
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list.clear();
                list.addAll(built);
                // The permission is checked again here, so the section stays hidden without
                // PRODUCT_REFERENCE even if the list were filled.
                if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.PRODUCT_REFERENCE)) {
                    if (list != null && !list.isEmpty()) {
                        llSection.setVisibility(View.VISIBLE);
                    } else {
                        llSection.setVisibility(View.GONE);
                    }

                    adapter.notifyDataSetChanged();
                } else {
                    llSection.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Runs entirely on the UI thread. Old data set views are removed before new ones are added, so
     * repeated updates do not duplicate them, and rendering waits for ViewUtils.getViewSize to
     * report the container width.
     */
    protected void populateDataSets(DataSetUtils.ContinueCallback continueCallback) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataSets != null && !dataSets.isEmpty()) {
                    llSectionDataSets.setVisibility(View.VISIBLE);
                    llSectionDataSets.removeAllViews();
                    ViewUtils.getViewSize(llSectionDataSets, new ViewUtils.ViewSizeCallback() {
                        @Override
                        public void size(int width, int height) {
                            // The size callback runs later than the check above, so dataSets is
                            // tested again. Each data set is rendered only while continueCallback
                            // still reports the fragment alive.
                            if (dataSets == null) return;
                            for (DataSetParser.DataSet dataSet : dataSets) {
                                if (continueCallback == null || !continueCallback.isContinue()) return;
                                DataSetUtils.addDataSet(baseActivity, continueCallback, llSectionDataSets, dataSet, width, getScreenColor(), currency);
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
     * VideoHelper.reCheck receives the filtered list on the background thread, before the UI
     * thread copies it into videosForUI.
     */
    protected void populateVideos() {
        final ArrayList<DBVideoModel> built = new ArrayList<>();
        if (videos != null && !videos.isEmpty())
            for (DBVideoModel videoModel : videos) {
                if (videoModel == null) continue;

                built.add(videoModel);
            }

        VideoHelper.getInstance(mContext).reCheck(built, catalog.id);

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videosForUI.clear();
                videosForUI.addAll(built);
                notifyAdapter(rvVideos);
                // Hidden first, then shown only with the VIDEO permission and at least one video.
                // This also hides a section that an earlier update had shown.
                llSectionVideos.setVisibility(View.GONE);
                if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.VIDEO) && videosForUI != null && !videosForUI.isEmpty())
                    llSectionVideos.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same as populateVideos but gated by the FORM permission, and with no VideoHelper check.
     */
    protected void populateForms() {
        final ArrayList<DBFormModel> built = new ArrayList<>();
        if (forms != null && !forms.isEmpty())
            for (DBFormModel formModel : forms) {
                if (formModel == null) continue;

                built.add(formModel);
            }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                formsForUI.clear();
                formsForUI.addAll(built);
                notifyAdapter(rvForms);
                llSectionForms.setVisibility(View.GONE);
                if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.FORM) && formsForUI != null && !formsForUI.isEmpty())
                    llSectionForms.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same as populateForms, but gated by the SCRIPT permission.
     */
    protected void populateScripts() {
        final ArrayList<DBScriptModel> built = new ArrayList<>();
        if (scripts != null && !scripts.isEmpty())
            for (DBScriptModel scriptModel : scripts) {
                if (scriptModel == null) continue;

                built.add(scriptModel);
            }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scriptsForUI.clear();
                scriptsForUI.addAll(built);
                notifyAdapter(rvScripts);
                llSectionScripts.setVisibility(View.GONE);
                if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.SCRIPT) && scriptsForUI != null && !scriptsForUI.isEmpty())
                    llSectionScripts.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each of the four listener callbacks only copies the reported state into the list, so the row
     * redraws with its new download state.
     */
    @Override
    public void onSuccess(DBVideoModel video, File file) {
        notifyVideoAdapter(video);
    }

    @Override
    public void onFail(DBVideoModel video, String errorMessage) {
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
     * Posted to the UI thread because videosForUI and its adapter are changed only there elsewhere
     * in this class. The first element with a matching id gets the new state. With no match, the
     * list is still refreshed.
     */
    private void notifyVideoAdapter(final DBVideoModel video) {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DBVideoModel v : videosForUI) {
                    if (v.id == video.id) {
                        v.state = video.state;
                        break;
                    }
                }

                notifyAdapter(rvVideos);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so download events reach this fragment only while
        // it is started.
        VideoHelper.getInstance(mContext).registerCallback(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        VideoHelper.getInstance(mContext).unRegisterCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are forwarded to the banner helper. Pause maps to the helper's onStop.
        bannerResume(bannerLayoutHelper);
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerPause(bannerLayoutHelper);
    }

    /**
     * Forwards user interaction to the banner helper so it can react to touches, for example
     * through its disconnect timer.
     */
    @Override
    public void onUserInteraction() {
        bannerUserInteraction(bannerLayoutHelper);
    }

    /**
     * Releases the banner content by clearing its product and images. The section lists are kept.
     */
    @Override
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
     * Stops the banner's disconnect timer, then sets the catalog with a null product, null images
     * and false. loadFromStorage calls it before assigning new values.
     */
    private void resetBanner(BannerLayoutHelper bannerLayoutHelper) {
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.stopDisconnectTimer();
            bannerLayoutHelper.setValues(baseActivity, catalog, null, null, false);
        }
    }
}
