/*
 * Shows one product of a catalog as a kiosk page: an optional image banner above a vertical scroll
 * of sections for description, packages, specifications, videos, forms, scripts, data sets,
 * resources, and referenced products and categories. loadFromStorage reads the product's data from
 * the local database into fields. findView inflates every section but attaches only those named in
 * the catalog's section order. configView hides all sections and binds each list to an adapter
 * over a UI-side list, and setListener wires item clicks to the host callback. updateUI then walks
 * the section order from a runnable handed to runOnBgThread; each populate step copies the
 * non-null rows, then posts the list refill, visibility change and adapter refresh to the UI
 * thread, with several sections also gated on catalog permissions.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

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
 * Implements the VideoHelper file listener so that, while registered between onStart and onStop,
 * video download events can be copied into this page's displayed video items.
 */
public class ProductFragment extends BaseProductModeFragment implements VideoHelper.VideoFileListener {

    /**
     * Bundle key for the banner flag; readArguments treats a missing key as true, so only an
     * explicit false selects the layout without a banner.
     */
    private static final String HAS_BANNER = "has_banner";

    private TextView tvTakeMeThere;

    /**
     * Outer scroll container for the whole page; every section list below turns off its own
     * scrolling, so the page scrolls here as one piece.
     */
    public ScrollView svSections;
    /**
     * Receives the section views in the catalog's section order; a section the order does not name
     * is not attached here and so stays off screen whatever its visibility.
     */
    public LinearLayout llSections;

    /**
     * Root of each inflated section, shown or hidden as a whole: configView hides them all and the
     * populate methods show the ones that have data.
     */
    private LinearLayout llSectionPackages;
    private LinearLayout llSectionDescription;
    private LinearLayout llSectionSpecifications;
    private LinearLayout llSectionVideos;
    private LinearLayout llSectionForms;
    private LinearLayout llSectionScripts;
    private LinearLayout llSectionDataSets;
    private LinearLayout llSectionResources;
    private LinearLayout llSectionReferenceProducts;
    private LinearLayout llSectionReferenceCategories;

    private TextView tvHeadPackages;
    private TextView tvHeadSpecifications;
    private TextView tvHeadVideos;
    private TextView tvHeadForms;
    private TextView tvHeadScripts;
    private TextView tvHeadResources;

    /**
     * Header for the description section; unlike the other headings it is set in
     * populateDescription, and only when a description exists.
     */
    private TextView tvHeadDescription;

    private TextView tvDescription;

    private RecyclerView rvPackages;
    private RecyclerView rvSpecifications;
    private RecyclerView rvResources;
    private RecyclerView rvVideos;
    private RecyclerView rvForms;
    private RecyclerView rvScripts;
    private RecyclerView rvRefProducts;
    private RecyclerView rvRefCategories;

    /**
     * Tinted with the theme background colour, by configView for the list sections and by
     * populateDescription for the description one.
     */
    private View vShadowPackages;
    private View vShadowSpecification;
    private View vShadowResources;
    private View vShadowVideos;
    private View vShadowForms;
    private View vShadowScripts;
    private View vShadowDescription;

    /**
     * Read from the arguments; picks the layout resource and decides whether a banner helper is
     * created in loadFromStorage.
     */
    private boolean hasBanner;
    /**
     * Created once in loadFromStorage, and only when hasBanner is true; every banner call below
     * checks it for null, so a page without a banner skips them all.
     */
    private BannerLayoutHelper bannerLayoutHelper;

    /**
     * Catalog permissions, checked before showing resources, videos, forms, scripts, references
     * and the take-me-there button, and before loading reference data.
     */
    public ArrayList<DBTypeModel> permissions;
    public DBCurrencyModel currency;

    /**
     * Resource type lookup passed to ResourceAdapter when configView binds the resource list.
     */
    private HashMap<Integer, DBResourceTypeModel> resourceTypesMap;

    /**
     * Raw rows from the database, replaced on every loadFromStorage call; the populate methods
     * copy their non-null entries into the matching ForUI lists rather than handing these to the
     * adapters.
     */
    public ArrayList<DBPackageModel> packages;
    private ArrayList<DBImageModel> images;
    public ArrayList<DBSpecificationModel> specifications;
    public ArrayList<DBVideoModel> videos;
    public ArrayList<DBFormModel> forms;
    public ArrayList<DBScriptModel> scripts;
    private ArrayList<DBResourceModel> resources;

    /**
     * The lists the adapters read. Each is created once and only cleared and refilled on the UI
     * thread, so the adapters bound in configView keep pointing at the same objects; assigning a
     * new list to one of these fields would leave its adapter showing the old rows.
     */
    private ArrayList<DBPackageModel> packagesForUI = new ArrayList<>();
    private ArrayList<DBSpecificationModel> specificationsForUI = new ArrayList<>();
    private ArrayList<DBResourceModel> resourcesForUI = new ArrayList<>();
    private ArrayList<DBVideoModel> videosForUI = new ArrayList<>();
    private ArrayList<DBFormModel> formsForUI = new ArrayList<>();
    private ArrayList<DBScriptModel> scriptsForUI = new ArrayList<>();

    /**
     * Parsed from product.datasets in loadFromStorage and drawn as plain views straight into
     * llSectionDataSets rather than through an adapter.
     */
    private ArrayList<DataSetParser.DataSet> dataSets;

    /**
     * Loaded only when PRODUCT_REFERENCE is granted, otherwise these stay null and populateRef
     * builds an empty list. The two maps are looked up with each reference group's id in
     * populateRef, and each value is that group's list of products or categories.
     */
    private ArrayList<DBReferenceGroupModel> referenceGroups;
    private HashMap<Integer, ArrayList<DBProductModel>> refProducts;
    private HashMap<Integer, ArrayList<DBCategoryModel>> refCategories;

    private ArrayList<DBImageModel> imagesForUI = new ArrayList<>();

    /**
     * Parsed from catalog.sections_order; stays null when the catalog is missing, in which case
     * findView attaches no sections and updateUI populates none.
     */
    public SectionsOrderParser.SectionsOrder sectionsOrder;

    /**
     * Packs the catalog id, product id and banner flag into the arguments bundle; readArguments
     * here passes the bundle to super first and then reads only the banner flag itself.
     */
    public static ProductFragment newInstance(int catalogId, int productId, boolean hasBanner) {
        ProductFragment productFragment = new ProductFragment();
        Bundle mBundle = new Bundle();
        mBundle.putInt("catalog_id", catalogId);
        mBundle.putInt("product_id", productId);
        mBundle.putBoolean(HAS_BANNER, hasBanner);
        productFragment.setArguments(mBundle);
        return productFragment;
    }

    @Override
    public int getLayoutResId() {
        // Depends on readArguments having run: before that hasBanner holds its default false and
        // the layout without a banner would be chosen.
        return hasBanner ? R.layout.theme9_product : R.layout.theme9_product_no_banner;
    }

    @Override
    public void readArguments(Bundle mBundle) {
        super.readArguments(mBundle);
        // Default true, so a bundle without the key shows the banner.
        hasBanner = mBundle.getBoolean(HAS_BANNER, true);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Without a product nothing further is loaded and every list stays null; the populate
        // methods treat a null list the same as an empty one.
        if (product == null) {
            return;
        }

        // The section order belongs to the catalog, so a null catalog leaves sectionsOrder null
        // and no section is laid out or populated.
        if (catalog != null) {
            sectionsOrder = SectionsOrderParser.parse(catalog.sections_order);
        }

        // Each call reloads these from the database and replaces the previous list objects; the
        // adapters never see them directly, only the ForUI copies the populate methods make.
        permissions = DatabaseClient.getPermissions(mContext, catalogId);
        currency = DatabaseClient.getCurrency(mContext, catalogId);
        resourceTypesMap = DatabaseClient.getResourceTypes(mContext);
        packages = DatabaseClient.getPackages(mContext, productId);
        specifications = DatabaseClient.getSpecifications(mContext, productId);
        resources = DatabaseClient.getResources(mContext, productId);
        videos = DatabaseClient.getProductVideos(mContext, productId);
        forms = DatabaseClient.getProductForms(mContext, productId);
        scripts = DatabaseClient.getProductScripts(mContext, productId);

        // The helper is built at most once per fragment instance; later loads only refresh its
        // values at the end of this method.
        if (bannerLayoutHelper == null) {
            if (hasBanner) {
                bannerLayoutHelper = new BannerLayoutHelper(baseActivity, getChildFragmentManager(), catalog, product, null, false);
                bannerLayoutHelper.setAllowZoom(true);
                bannerLayoutHelper.setAllowClick(false);
                bannerLayoutHelper.setAddLogo(false);
            }
        }

        if (product != null) {
            dataSets = DataSetParser.parse(product.datasets);
        }

        // Product images feed the banner only; they go to the helper in setValues below.
        images = DatabaseClient.getProductImages(mContext, productId);

        // Without PRODUCT_REFERENCE the three reference queries are skipped, leaving the group
        // list and both maps null.
        if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.PRODUCT_REFERENCE)) {
            referenceGroups = DatabaseClient.getReferenceGroups(mContext);
            refProducts = DatabaseClient.getReferenceProducts(mContext, productId);
            refCategories = DatabaseClient.getReferenceCategories(mContext, productId);
        }

        // Stops the helper's disconnect timer and clears its product and images before the new
        // product and image list are set just below.
        resetBanner(bannerLayoutHelper);

        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.setValues(baseActivity, catalog, product, images, true);
        }
    }

    @Override
    public void findView(View v) {
        super.findView(v);
        LayoutInflater inflater = LayoutInflater.from(mContext);

        svSections = v.findViewById(R.id.scroll_view_sections);
        llSections = v.findViewById(R.id.layout_sections);

        // The banner is wired to its view only if loadFromStorage already created the helper, so
        // that call has to come first for the banner to appear.
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.findView(v.findViewById(R.id.banner_layout));
        }

        tvTakeMeThere = v.findViewById(R.id.take_me_there);

        // Each section is inflated with attachToRoot false, so it has no parent until the order
        // loop below adds it. All views are still looked up here, which lets configView and the
        // populate methods work on sections the order leaves out without null checks.
        View packages = inflater.inflate(R.layout.theme2_activity_product_packages, llSections, false);
        llSectionPackages = packages.findViewById(R.id.sectionPackages);
        tvHeadPackages = packages.findViewById(R.id.text_packages);
        rvPackages = packages.findViewById(R.id.packages);
        vShadowPackages = packages.findViewById(R.id.shadow_packages);

        View description = inflater.inflate(R.layout.theme2_activity_product_description, llSections, false);
        llSectionDescription = description.findViewById(R.id.sectionDescription);
        tvHeadDescription = description.findViewById(R.id.text_description);
        tvDescription = description.findViewById(R.id.description);
        vShadowDescription = description.findViewById(R.id.shadow_description);

        // This section has no header or list; populateDataSets builds its children at runtime.
        View dataSets = inflater.inflate(R.layout.activity_product_data_sets, llSections, false);
        llSectionDataSets = dataSets.findViewById(R.id.sectionDataSets);

        View specification = inflater.inflate(R.layout.theme2_activity_product_specification, llSections, false);
        llSectionSpecifications = specification.findViewById(R.id.sectionSpecifications);
        tvHeadSpecifications = specification.findViewById(R.id.text_specifications);
        rvSpecifications = specification.findViewById(R.id.specifications);
        vShadowSpecification = specification.findViewById(R.id.shadow_specification);

        View video = inflater.inflate(R.layout.theme2_activity_product_videos, llSections, false);
        llSectionVideos = video.findViewById(R.id.sectionVideos);
        tvHeadVideos = video.findViewById(R.id.text_videos);
        rvVideos = video.findViewById(R.id.videos);
        vShadowVideos = video.findViewById(R.id.shadow_videos);

        View form = inflater.inflate(R.layout.theme2_activity_product_forms, llSections, false);
        llSectionForms = form.findViewById(R.id.sectionForms);
        tvHeadForms = form.findViewById(R.id.text_forms);
        rvForms = form.findViewById(R.id.forms);
        vShadowForms = form.findViewById(R.id.shadow_forms);

        View script = inflater.inflate(R.layout.theme2_activity_product_scripts, llSections, false);
        llSectionScripts = script.findViewById(R.id.sectionScripts);
        tvHeadScripts = script.findViewById(R.id.text_scripts);
        rvScripts = script.findViewById(R.id.scripts);
        vShadowScripts = script.findViewById(R.id.shadow_scripts);

        View resource = inflater.inflate(R.layout.theme2_activity_product_resources, llSections, false);
        llSectionResources = resource.findViewById(R.id.sectionResources);
        tvHeadResources = resource.findViewById(R.id.text_resources);
        rvResources = resource.findViewById(R.id.resources);
        vShadowResources = resource.findViewById(R.id.shadow_resources);

        // Both reference layouts use the id recycler_view, but each lookup runs on its own
        // inflated view, so the two fields resolve to different lists.
        View refProducts = inflater.inflate(R.layout.activity_product_ref_products, llSections, false);
        llSectionReferenceProducts = refProducts.findViewById(R.id.sectionRefProducts);
        rvRefProducts = refProducts.findViewById(R.id.recycler_view);

        View refCategories = inflater.inflate(R.layout.activity_product_ref_categories, llSections, false);
        llSectionReferenceCategories = refCategories.findViewById(R.id.sectionRefCategories);
        rvRefCategories = refCategories.findViewById(R.id.recycler_view);

        // Sections are appended in the order the catalog lists them, so the on-screen order is the
        // catalog's; with no parsed order, nothing is attached and the scroll area stays empty.
        if (sectionsOrder != null) {
            for (String order : sectionsOrder.ordersProduct) {
                SectionsOrderParser.SECTION_ORDER_PRODUCT sectionOrder = SectionsOrderParser.SECTION_ORDER_PRODUCT.getByName(order);
                switch (sectionOrder) {
                    case DESCRIPTION:
                        ViewUtils.addView(llSections, llSectionDescription);
                        break;
                    case PACKAGES:
                        ViewUtils.addView(llSections, llSectionPackages);
                        break;
                    case SPECIFICATION:
                        ViewUtils.addView(llSections, llSectionSpecifications);
                        break;
                    case VIDEOS:
                        ViewUtils.addView(llSections, llSectionVideos);
                        break;
                    case FORMS:
                        ViewUtils.addView(llSections, llSectionForms);
                        break;
                    case SCRIPTS:
                        ViewUtils.addView(llSections, llSectionScripts);
                        break;
                    case DATA_SETS:
                        ViewUtils.addView(llSections, llSectionDataSets);
                        break;
                    case REFERENCE_CATEGORIES:
                        ViewUtils.addView(llSections, llSectionReferenceCategories);
                        break;
                    case REFERENCE_PRODUCTS:
                        ViewUtils.addView(llSections, llSectionReferenceProducts);
                        break;
                    case RESOURCES:
                        ViewUtils.addView(llSections, llSectionResources);
                        break;
                }
            }
        }
    }

    @Override
    public void configView() {
        super.configView();

        int themeBackgroundColor = getThemeBGColor();
        int themeTextColor = getThemeTextColor();

        getScreenColor();

        // Every section starts hidden and is shown only when its populate method finds data (and,
        // for several, the needed permission), so each stays hidden until the updateUI walk
        // reaches it.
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

        // Returns the outer scroll to the top each time the view is configured.
        svSections.scrollTo(0,0);

        // Each section heading passes the product's heading, the catalog's heading and a default
        // string resource to getStringWithFallbacksCap; the same pattern repeats for forms,
        // scripts, packages, specifications and resources.
        tvHeadVideos.setText(StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.VIDEO), catalog.getHeading(HeadingUtils.HeadingProduct.VIDEO), R.string.txt_videos));
        baseActivity.setThemeBGColor(vShadowVideos);
        // Adapters are created only when the list has none, so configView can run again without
        // rebinding; each adapter reads the ForUI list the populate methods fill later.
        if (rvVideos.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvVideos, new VideoAdapter(mContext, videosForUI));
        }

        tvHeadForms.setText(StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.FORM), catalog.getHeading(HeadingUtils.HeadingProduct.FORM), R.string.txt_forms));
        baseActivity.setThemeBGColor(vShadowForms);
        if (rvForms.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvForms, new FormAdapter(mContext, formsForUI));
        }

        tvHeadScripts.setText(StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.SCRIPT), catalog.getHeading(HeadingUtils.HeadingProduct.SCRIPT), R.string.txt_scripts));
        baseActivity.setThemeBGColor(vShadowScripts);
        if (rvScripts.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvScripts, new ScriptAdapter(mContext, scriptsForUI));
        }

        // setRefPages returns the adapter already bound when there is one, so these fields keep
        // the same instance across calls; populateRef and setListener do nothing for references
        // until these are set.
        adapterRefProducts = setRefPages(rvRefProducts, adapterRefProducts, listRefProducts);
        adapterRefCategories = setRefPages(rvRefCategories, adapterRefCategories, listRefCategories);

        tvHeadPackages.setText(StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.PACKAGE), catalog.getHeading(HeadingUtils.HeadingProduct.PACKAGE), R.string.txt_packages));
        baseActivity.setThemeBGColor(vShadowPackages);

        tvHeadSpecifications.setText(StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.SPECIFICATION), catalog.getHeading(HeadingUtils.HeadingProduct.SPECIFICATION), R.string.txt_specifications));
        baseActivity.setThemeBGColor(vShadowSpecification);
        if (rvPackages.getAdapter() == null) {
            // Package rows get the catalog's package configs and the currency loaded in
            // loadFromStorage.
            setLinearVerticalRecycleAdapter(rvPackages, new PackageAdapter(mContext, catalog.package_configs, currency, packagesForUI));
        }

        if (rvSpecifications.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvSpecifications, new SpecificationAdapter(mContext, catalog.specification_configs, specificationsForUI));
        }

        tvHeadResources.setText(StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.RESOURCE), catalog.getHeading(HeadingUtils.HeadingProduct.RESOURCE), R.string.txt_resources));
        baseActivity.setThemeBGColor(vShadowResources);
        if (rvResources.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvResources, new ResourceAdapter(mContext, catalog, resourcesForUI, resourceTypesMap));
        }

        // Shown when showTakeMeThere accepts the permissions and the product's map point. The
        // click logs a navigation event from the kiosk's own map point to the product's, then asks
        // the host to show the path.
        if (baseActivity.showTakeMeThere(permissions, product.map_point_id)) {
            tvTakeMeThere.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvTakeMeThere, LocalizeStringUtils.getString(mContext, R.string.txt_take_me_there), themeBackgroundColor, themeTextColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.logEventMapsNavigation(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_SHOW_PATH, AnalyticsConstants.TRIGGER.MAP_PIN), catalogId, SettingHelper.getKioskMapPointId(mContext), product.map_point_id);
                    if (callback != null) {
                        // The destination array holds just this product's map point; the two zeros
                        // are passed as they stand.
                        callback.showNavigation(product.id, 0, 0, new int[]{product.map_point_id});
                    }
                }
            });
        } else {
            tvTakeMeThere.setVisibility(View.GONE);
        }
    }

    /**
     * Turns off scrolling in both directions so the list lays out at full height inside svSections
     * and the page scrolls as a whole. Adds a divider in the layout manager's orientation, which
     * is vertical by default, then sets the manager and the adapter. configView calls this only
     * for a list that has no adapter yet, so each list gets a single divider.
     */
    private void setLinearVerticalRecycleAdapter(RecyclerView recyclerView, RecyclerView.Adapter mAdapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                mContext,
                layoutManager.getOrientation()
        );
        recyclerView.addItemDecoration(mDividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Set by setRefPages from configView and kept so populateRef and setListener use the same
     * instances; null until configView runs.
     */
    private ReferencePageAdapter adapterRefProducts;
    private ReferencePageAdapter adapterRefCategories;

    /**
     * Raw lists shared with the reference adapters; populateRef fills them with a GroupModel
     * header followed by that group's product or category items, group after group.
     */
    private ArrayList listRefProducts = new ArrayList();
    private ArrayList listRefCategories = new ArrayList();

    /**
     * Returns the passed adapter unchanged when the list already has an adapter and one was passed
     * in; otherwise binds a new ReferencePageAdapter over listReference with a layout manager that
     * cannot scroll. No divider is added here, unlike the other lists. The caller must store the
     * returned adapter, since reassigning the parameter does not change the caller's field.
     */
    private ReferencePageAdapter setRefPages(RecyclerView recyclerView, ReferencePageAdapter adapterReferencePage, ArrayList listReference) {
        if (recyclerView.getAdapter() != null && adapterReferencePage != null) {
            return adapterReferencePage;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };

        adapterReferencePage = new ReferencePageAdapter(mContext, catalog, catalogConfig, listReference);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterReferencePage);

        return adapterReferencePage;
    }

    @Override
    public void setListener() {
        // Listeners attach only to adapters that already exist and have the expected type, so this
        // relies on configView having bound them; a list without an adapter gets no click handler.
        super.setListener();

        if (rvVideos.getAdapter() != null) {
            RecyclerView.Adapter mAdapter = rvVideos.getAdapter();
            if (mAdapter instanceof VideoAdapter) {
                ((VideoAdapter) mAdapter).setOnClickListener(new VideoAdapter.OnClickListener() {
                    @Override
                    public void onViewClick(DBVideoModel video) {
                        onVideoClick(video);
                    }
                });
            }
        }

        if (rvForms != null && rvForms.getAdapter() != null) {
            RecyclerView.Adapter mAdapter = rvForms.getAdapter();
            if (mAdapter instanceof FormAdapter) {
                ((FormAdapter) mAdapter).setOnClickListener(new FormAdapter.OnClickListener() {
                    @Override
                    public void onViewClick(DBFormModel form) {
                        if (callback != null) {
                            callback.selectForm(product, form);
                        }
                    }
                });
            }
        }

        if (rvScripts != null && rvScripts.getAdapter() != null) {
            RecyclerView.Adapter mAdapter = rvScripts.getAdapter();
            if (mAdapter instanceof ScriptAdapter) {
                ((ScriptAdapter) mAdapter).setOnClickListener(new ScriptAdapter.OnClickListener() {
                    @Override
                    public void onViewClick(DBScriptModel script) {
                        if (callback != null) {
                            callback.selectScript(product, script);
                        }
                    }
                });
            }
        }

        if (rvResources != null && rvResources.getAdapter() != null) {
            RecyclerView.Adapter mAdapter = rvResources.getAdapter();
            if (mAdapter instanceof ResourceAdapter) {
                ((ResourceAdapter) mAdapter).setOnClickListener(new ResourceAdapter.OnClickListener() {
                    @Override
                    public void onViewClick(DBResourceModel resource) {
                        // The resource open is logged before the host is asked to open it, and is
                        // logged even when no callback is set.
                        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.RESOURCE, AnalyticsConstants.TRIGGER.LIST), resource);
                        if (callback != null) {
                            callback.openResource(product, resource);
                        }
                    }
                });
            }
        }

        if (adapterRefProducts != null) {
            adapterRefProducts.setOnChildClickListener(new ReferencePageAdapter.ChildClickListener() {
                @Override
                public void onClick(Object object, int position) {
                    // Reference lists also hold GroupModel headers, so a click on anything that is
                    // not a product is ignored; the category listener below does the same for
                    // categories.
                    if (object instanceof DBProductModel) {
                        DBProductModel product = (DBProductModel) object;
                        if (callback != null) {
                            callback.selectProduct(product);
                        }
                    }
                }
            });
        }

        if (adapterRefCategories != null) {
            adapterRefCategories.setOnChildClickListener(new ReferencePageAdapter.ChildClickListener() {
                @Override
                public void onClick(Object object, int position) {
                    if (object instanceof DBCategoryModel) {
                        DBCategoryModel category = (DBCategoryModel) object;
                        if (callback != null) {
                            callback.selectCategory(category);
                        }
                    }
                }
            });
        }
    }

    /**
     * Acts on the video's current state: DOWNLOAD logs the request and asks the shared VideoHelper
     * for the file under this catalog's id; PLAY hands the video to the host; DOWNLOADING and
     * ADDED_IN_QUEUE only show a toast; any other state does nothing. The state itself is kept
     * current by notifyVideoAdapter.
     */
    private void onVideoClick(final DBVideoModel video) {
        switch (video.state) {
            case DOWNLOAD:
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_DOWNLOAD, AnalyticsConstants.TRIGGER.CONTENT), video, product);
                VideoHelper.getInstance(mContext).getVideoFile(video, catalog.id);
                break;

            case PLAY:
                if (callback != null) {
                    callback.selectVideo(product, video);
                }
                break;

            case DOWNLOADING:
                baseActivity.toast(R.string.msg_downloading);
                break;

            case ADDED_IN_QUEUE:
                baseActivity.toast(R.string.msg_downloading_queue);
                break;

            default:
                break;
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // The banner is refreshed on the calling thread before any section work starts.
        populateBanners();

        // The sections are filled one at a time in the catalog's order from a runnable passed to
        // runOnBgThread under the name update_ui_products; each populate method posts its own UI
        // change.
        runOnBgThread(new Runnable() {
            @Override
            public void run() {
                // No order, or an empty one, means nothing to populate, and every section keeps
                // the hidden state configView gave it.
                if (!(sectionsOrder != null
                        && sectionsOrder.ordersProduct != null
                        && !sectionsOrder.ordersProduct.isEmpty())) {
                    return;
                }

                ArrayList<String> listOrder = sectionsOrder.ordersProduct;

                // The size is read once, so the walk covers the entries present when it starts.
                final int LOOP_SIZE = listOrder.size();

                for (int i = 0; i < LOOP_SIZE; i++) {
                    SectionsOrderParser.SECTION_ORDER_PRODUCT order = SectionsOrderParser.SECTION_ORDER_PRODUCT.getByName(listOrder.get(i));

                    // Liveness is checked before each section, after it, and after the pause, so
                    // once isFragmentAlive reports false the walk stops within one step.
                    if (!isFragmentAlive()) {
                        return;
                    }

                    // DESCRIPTION posts a single small UI update and clears this flag, so it is
                    // followed by no pause; every other section keeps the pause.
                    boolean shouldWait = true;

                    switch (order) {
                        case DESCRIPTION:
                            populateDescription();
                            shouldWait = false;
                            break;
                        case DATA_SETS:
                            // The data set builder gets its own liveness check, so it can stop
                            // partway through the data sets.
                            populateDataSets(new DataSetUtils.ContinueCallback() {
                                @Override
                                public boolean isContinue() {
                                    return isFragmentAlive();
                                }
                            });
                            break;
                        case PACKAGES:
                            populatePackages();
                            break;
                        case SPECIFICATION:
                            populateSpecifications();
                            break;
                        case RESOURCES:
                            populateResources();
                            break;
                        case REFERENCE_CATEGORIES:
                            populateRefCategories();
                            break;
                        case REFERENCE_PRODUCTS:
                            populateRefProducts();
                            break;
                        case FORMS:
                            populateForms();
                            break;
                        case VIDEOS:
                            populateVideos();
                            break;
                        case SCRIPTS:
                            populateScripts();
                            break;
                    }

                    if (!isFragmentAlive()) {
                        return;
                    }

                    // The 20 ms pause runs only between sections, never after the last. For the
                    // order DESCRIPTION, PACKAGES, VIDEOS the walk sleeps once, after PACKAGES:
                    // DESCRIPTION skips it and VIDEOS is last. An interrupt only prints its trace
                    // and the walk continues.
                    if (i != LOOP_SIZE - 1) {

                        if (shouldWait) {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (!isFragmentAlive()) {
                            return;
                        }
                    }

                }
            }
        }, "update_ui_products");
    }

    /**
     * Runs entirely on the UI thread and reads item_description there. An empty description hides
     * the section; otherwise the heading, shadow colour, link colour and text are set and the
     * section shown.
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

                    tvHeadDescription.setText(StringUtils.getStringWithFallbacksCap(mContext, product.getHeading(HeadingUtils.HeadingProduct.DESCRIPTION), catalog.getHeading(HeadingUtils.HeadingProduct.DESCRIPTION), R.string.txt_description));
                    baseActivity.setThemeBGColor(vShadowDescription);

                    tvDescription.setLinkTextColor(ContextCompat.getColor(mContext, R.color.vp_link_color));
                    tvDescription.setText(description);
                }
            }
        });
    }

    /**
     * No-op on pages without a banner.
     */
    protected void populateBanners() {
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.updateUI();
        }
    }

    /**
     * Copies the non-null packages on the calling thread, then refills packagesForUI on the UI
     * thread, where the adapter reads it. The section shows only when at least one package
     * remains: [p1, null, p2] shows two rows, while [null] or a null list hides it. No permission
     * is checked for packages.
     */
    protected void populatePackages() {
        final ArrayList<DBPackageModel> items = new ArrayList<>();
        if (packages != null && !packages.isEmpty()) {
            for (DBPackageModel p : packages) {
                if (p != null) {
                    items.add(p);
                }
            }
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                packagesForUI.clear();
                packagesForUI.addAll(items);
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
     * Refreshes the whole list. Does nothing before configView has bound an adapter; the ForUI
     * list is still updated in that case and is read once an adapter is bound.
     */
    private void notifyAdapter(final RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same copy-then-post pattern as populatePackages for specifications, again with no permission
     * check.
     */
    protected void populateSpecifications() {
        final ArrayList<DBSpecificationModel> items = new ArrayList<>();
        if (specifications != null && !specifications.isEmpty()) {
            for (DBSpecificationModel s : specifications) {
                if (s != null) {
                    items.add(s);
                }
            }
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                specificationsForUI.clear();
                specificationsForUI.addAll(items);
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
     * Same pattern as populatePackages, but the section needs the RESOURCE permission; without it
     * the list is still refilled, yet the section stays hidden and the adapter is not refreshed.
     */
    protected void populateResources() {
        final ArrayList<DBResourceModel> items = new ArrayList<>();
        if (resources != null && !resources.isEmpty()) {
            for (DBResourceModel r : resources) {
                if (r != null) {
                    items.add(r);
                }
            }
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resourcesForUI.clear();
                resourcesForUI.addAll(items);
                if (baseActivity.hasPermissions(permissions, VirtuBoxPermission.RESOURCE)) {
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
     * Reference products and categories share populateRef; each passes its own section, adapter,
     * map and shared list.
     */
    protected void populateRefProducts() {
        populateRef(llSectionReferenceProducts, adapterRefProducts, refProducts, listRefProducts);
    }

    protected void populateRefCategories() {
        populateRef(llSectionReferenceCategories, adapterRefCategories, refCategories, listRefCategories);
    }

    /**
     * Flattens a map of group id to items into one list ordered by referenceGroups: each group
     * contributes a GroupModel header with its title, then its items; groups with no entry or an
     * empty list are skipped. For groups A(1), B(2), C(3) and the map {1: [p1, p2], 3: [p3], 9:
     * [p4]} the result is [A, p1, p2, C, p3]; B has no entry and key 9 matches no group, so p4 is
     * dropped.
     */
    private void populateRef(final LinearLayout llSection, final ReferencePageAdapter adapter, final HashMap map, final ArrayList list) {
        // Without an adapter from setRefPages there is nothing to refresh, so the shared list is
        // left as it was.
        if (adapter == null) {
            return;
        }

        final ArrayList items = new ArrayList();
        if (map != null && !map.isEmpty()) {
            if (referenceGroups != null) {
                for (DBReferenceGroupModel referenceGroup : referenceGroups) {
                    if (referenceGroup != null) {

                        Object object = map.get(referenceGroup.id);
                        if (object instanceof ArrayList) {
                            ArrayList thisList = (ArrayList) object;
                            if (thisList != null && !thisList.isEmpty()) {

                                GroupModel group = new GroupModel(referenceGroup.title);
                                items.add(group);
                                items.addAll(thisList);
                            }
                        }
                    }
                }
            }
        }

        // The shared list is replaced on the UI thread, where the adapter reads it; the section
        // needs PRODUCT_REFERENCE, the same permission that gated loading the data.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list.clear();
                list.addAll(items);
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
     * Rebuilds the data set views on the UI thread. Old children are removed first so a second
     * call does not stack duplicates. Views are added inside the size callback because each data
     * set is laid out against the section's measured width. The loop stops at the first data set
     * for which continueCallback refuses, and at once if the callback is null.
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
                                    if (continueCallback != null && continueCallback.isContinue()) {
                                        DataSetUtils.addDataSet(baseActivity, continueCallback, llSectionDataSets, dataSet, width, getScreenColor(), currency);
                                    } else {
                                        break;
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
     * Copies the non-null videos and calls VideoHelper.reCheck on the copies with the catalog id,
     * on the calling thread, before they reach the UI. On the UI thread the list is refilled and
     * refreshed first; then the section is hidden and shown again only with the VIDEO permission
     * and at least one video.
     */
    protected void populateVideos() {
        final ArrayList<DBVideoModel> items = new ArrayList<>();
        if (videos != null && !videos.isEmpty()) {
            for (DBVideoModel v : videos) {
                if (v != null) {
                    items.add(v);
                }
            }
        }

        VideoHelper.getInstance(mContext).reCheck(items, catalog.id);
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videosForUI.clear();
                videosForUI.addAll(items);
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
     * Same as populateVideos without the recheck: the list is refilled and refreshed whatever the
     * permissions, and the section is shown only with the FORM permission and at least one form.
     */
    protected void populateForms() {
        final ArrayList<DBFormModel> items = new ArrayList<>();
        if (forms != null && !forms.isEmpty()) {
            for (DBFormModel f : forms) {
                if (f != null) {
                    items.add(f);
                }
            }
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                formsForUI.clear();
                formsForUI.addAll(items);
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
     * Same as populateForms, gated on the SCRIPT permission.
     */
    protected void populateScripts() {
        final ArrayList<DBScriptModel> items = new ArrayList<>();
        if (scripts != null && !scripts.isEmpty()) {
            for (DBScriptModel s : scripts) {
                if (s != null) {
                    items.add(s);
                }
            }
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scriptsForUI.clear();
                scriptsForUI.addAll(items);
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
     * All four download events do the same thing: copy the reported state into the matching
     * displayed video and refresh the list. The file and the failure message are not used here.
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
     * Matches by id because the reported video need not be the same instance as the one in
     * videosForUI; only the first match is updated. Posted to the UI thread because videosForUI is
     * the adapter's backing list. A video not in the list changes nothing but still triggers a
     * refresh.
     */
    private void notifyVideoAdapter(final DBVideoModel video) {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DBVideoModel temp : videosForUI) {
                    if (temp.id == video.id) {
                        temp.state = video.state;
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
        // Registered while started and unregistered in onStop, so download events reach this page
        // only between the two calls.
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
        // The banner follows the fragment's resume and pause; the pause side forwards to the
        // helper's onStop.
        bannerResume(bannerLayoutHelper);
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerPause(bannerLayoutHelper);
    }

    @Override
    public void onUserInteraction() {
        // Forwards each user interaction to the banner helper, if there is one.
        bannerUserInteraction(bannerLayoutHelper);
    }

    @Override
    public void freeMemory() {
        // Releases only the banner's product and images through resetBanner; the section data
        // stays loaded.
        resetBanner(bannerLayoutHelper);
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
     * Stops the helper's disconnect timer and sets its product and images to null. loadFromStorage
     * calls this just before setting fresh values, and freeMemory calls it on its own.
     */
    private void resetBanner(BannerLayoutHelper bannerLayoutHelper) {
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.stopDisconnectTimer();
            bannerLayoutHelper.setValues(baseActivity, catalog, null, null, false);
        }
    }

}
