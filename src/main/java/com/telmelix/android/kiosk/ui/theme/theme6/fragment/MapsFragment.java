/*
 * Shows a catalog's maps as tabbed pages beside a zoomable map view. Taps on pins, facility logos
 * and list items open in-fragment dialog views or start navigation. loadFromStorage reads maps,
 * facilities, the kiosk's map and any requested map or facility point from the database, then
 * calls completeContentLoading. configView builds the pager, tabs and facility strip, picks the
 * starting page and calls selectMap. selectMap reruns loadMapData, the page list update, the
 * facility strip refresh and initMap for the chosen map. points, listProducts and listFacilities
 * are cleared and refilled for each selected map, and the drawn pins, child page list and facility
 * adapter read them in place.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.CardDesignConfig;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.KioskPinModel;
import com.telmelix.android.kiosk.model.ui.MainContentDesignConfig;
import com.telmelix.android.kiosk.model.ui.MapNavigationQrUIModel;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.model.ui.navigation.FacilityAction;
import com.telmelix.android.kiosk.model.ui.navigation.FacilityConfig;
import com.telmelix.android.kiosk.model.ui.navigation.MapConfig;
import com.telmelix.android.kiosk.navigation.MapConfigs;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.FacilityLogoAdapter;
import com.telmelix.android.kiosk.ui.base.dialogview.DialogViewLifeCycle;
import com.telmelix.android.kiosk.ui.base.dialogview.FacilityPointInfoDialogView;
import com.telmelix.android.kiosk.ui.base.dialogview.KioskPinDialogView;
import com.telmelix.android.kiosk.ui.base.dialogview.MapPointListDialogView;
import com.telmelix.android.kiosk.ui.base.dialogview.ProductInfoDialogView;
import com.telmelix.android.kiosk.ui.base.listener.ListDialogCallback;
import com.telmelix.android.kiosk.ui.base.listener.ProductInfoCallback;
import com.telmelix.android.kiosk.ui.base.listener.TakeMeThereCallback;
import com.telmelix.android.kiosk.ui.helper.MapQrHelper;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.theme.theme6.adapter.MapsAdapter;
import com.telmelix.android.kiosk.ui.theme.theme6.listener.ContentFragmentCallback;
import com.telmelix.android.kiosk.ui.theme.theme6.listener.FloatingButtonsActionCallback;
import com.telmelix.android.kiosk.ui.theme.theme6.listener.MapFragmentCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.MapAllPointView;
import com.telmelix.android.kiosk.ui.view.MapPinDetailsViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the dialog, product-info, take-me-there and map-page callback interfaces so that its
 * dialog views and pager pages call back into it. It also listens for page changes so that swiping
 * to another map reloads that map's pins and list.
 */
public class MapsFragment extends ContentFragment implements ListDialogCallback, ProductInfoCallback,
        TakeMeThereCallback, MapFragmentCallback, ViewPager.OnPageChangeListener {
    /**
     * Bundle keys written by newInstance and read back in readArguments; the catalog id is stored
     * under its own literal key.
     */
    private static final String MAP_ID = "map_id";
    private static final String FACILITY_POINT_ID = "facility_point_id";

    /**
     * Set only when the hosting context implements FloatingButtonsActionCallback; otherwise it
     * stays null and updateUI skips the floating-button refresh.
     */
    private FloatingButtonsActionCallback floatingButtonsMapActionCallback;

    private MapConfigs mapConfigs;
    private KioskConfig kioskConfig;
    private MapAllPointView mpv;
    private RelativeLayout rlDialogView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView tvErrorMsg, tvTakeMeThere;
    private RelativeLayout rlMapContent, rlMapQr;
    private LinearLayout llContent, llMapMenu;
    private CardView cv;
    private RecyclerView rvFacility;
    /**
     * Index into mapsUI of the page currently shown; selectMap sets it, and selectPoint and the
     * list dialogs read it to find the current map.
     */
    private int currentPosition;

    /**
     * Requested map id from the arguments, -1 when the key is missing.
     */
    private int mapId;
    /**
     * Requested facility point id; Bundle.getInt gives 0 when the key is missing.
     */
    private int facilityPointId;
    /**
     * map starts as the requested map and is overwritten by selectMap with the shown map;
     * mapFacilityPoint is the map holding the requested facility point; mapKiosk is the map
     * holding this kiosk's own point.
     */
    private DBMapModel map, mapFacilityPoint, mapKiosk;
    private DBMapFacilityPointModel facilityPoint;
    private DBAssetImage mapHomeIcon;
    private DBAssetImage kioskPinIcon;
    private KioskPinDialogView kioskPinDialogView;

    private MapPinDetailsViewHelper youAreHereViewHelper;
    private MapPointListDialogView mapPointListDialogView;
    private ProductInfoDialogView productInfoDialogView;
    private FacilityPointInfoDialogView facilityPointInfoDialogView;
    private DBCatalogFileModel mapQrCatalogFile;

    /**
     * maps is the raw database result; mapsUI is the copy whose indices back the pager pages, the
     * tabs, getMapIndex and getMap.
     */
    private ArrayList<DBMapModel> maps, mapsUI = new ArrayList<>();
    private ArrayList<DBMapFacilityModel> facilities;
    private ArrayList<DBProductModel> products;
    /**
     * Facility id to that facility's points on the current map only; loadMapData replaces it on
     * every map selection.
     */
    private HashMap<Integer, ArrayList<DBMapFacilityPointModel>> mapFacilityPoints;
    /**
     * Facility id to facility for the whole catalog, filled once per loadFromStorage and handed to
     * pages through getMapFacility.
     */
    private Map<Integer, DBMapFacilityModel> mapFacility = new HashMap<>();
    /**
     * Backing list of the facility logo adapter: reset to all facilities for each map, then pruned
     * in loadFacilityPoints, then the adapter is notified.
     */
    private ArrayList<DBMapFacilityModel> listFacilities = new ArrayList<>();
    /**
     * Map point id to point for every pin drawn on the current map; keying by id means a point
     * shared by several items is drawn once.
     */
    private HashMap<Integer, DBMapPointModel> points = new HashMap<>();
    /**
     * Mixed list of products and facility points shown in the current page, in an order set by the
     * map's facility_points_display setting.
     */
    private ArrayList<ExpandableGridModel> listProducts = new ArrayList<>();
    private DBCatalogFileModel catalogFileMapLayout;
    /**
     * Item last chosen through selectPoint; the take-me-there button routes to it.
     */
    private ExpandableGridModel selectedModel;

    /**
     * Builds the fragment with its three ids in the argument bundle; readArguments reads the map
     * and facility point ids back.
     */
    public static MapsFragment newInstance(int catalogId, int mapId, int facilityPointId) {
        Bundle arg = new Bundle();
        arg.putInt("catalog_id", catalogId);
        arg.putInt(MAP_ID, mapId);
        arg.putInt(FACILITY_POINT_ID, facilityPointId);

        MapsFragment fragment = new MapsFragment();
        fragment.setArguments(arg);

        return fragment;
    }

    /**
     * Captures the host as the floating-button callback only when it implements that interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FloatingButtonsActionCallback) {
            floatingButtonsMapActionCallback = (FloatingButtonsActionCallback) context;
        }
    }

    /**
     * Creates the dialog views and the you-are-here helper; findView dereferences
     * youAreHereViewHelper, so this must have run first.
     */
    @Override
    public void init() {
        initDialogView();

        youAreHereViewHelper = new MapPinDetailsViewHelper(true, true);
    }

    /**
     * Creates the four dialog views, passing this fragment as their callback where they take one,
     * and registers each with the base class through addDialogView.
     */
    private void initDialogView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        mapPointListDialogView = MapPointListDialogView.newInstance(this);
        productInfoDialogView = ProductInfoDialogView.newInstance(this, this);
        facilityPointInfoDialogView = FacilityPointInfoDialogView.newInstance(this);
        kioskPinDialogView = KioskPinDialogView.newInstance();

        DialogViewLifeCycle[] dialogViews = {mapPointListDialogView, productInfoDialogView,
                facilityPointInfoDialogView, kioskPinDialogView};
        for (DialogViewLifeCycle dialogView : dialogViews) {
            addDialogView(mContext, layoutInflater, dialogView);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_maps;
    }

    /**
     * Reads the requested map and facility point ids after the base class reads its own arguments.
     */
    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        mapId = bundle.getInt(MAP_ID, -1);
        facilityPointId = bundle.getInt(FACILITY_POINT_ID);
    }

    /**
     * Loads everything the fragment needs from the database, then signals completion explicitly
     * with completeContentLoading.
     */
    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        if (catalog != null) {
            // Map configs and the QR background file both come from the catalog row, so they are
            // only set when a catalog was loaded.
            mapConfigs = new MapConfigs(catalog.map_configs);
            mapQrCatalogFile = DatabaseClient.getCatalogFile(mContext, catalog.map_qr_bg_catalog_file_id);
        }
        kioskConfig = KioskConfig.parse(mContext);

        maps = DatabaseClient.getMaps(mContext, catalogId);
        // The kiosk's own map is found through the map point id stored in the settings.
        mapKiosk = DatabaseClient.getMapByPointId(mContext, SettingHelper.getKioskMapPointId(mContext));

        mapHomeIcon = DatabaseClient.getMapHomeIcon(mContext, catalogId);
        kioskPinIcon = DatabaseClient.getKioskMapPinIcon(mContext, catalogId);

        // Cleared before refilling so that a repeated load does not append duplicate pages.
        mapsUI.clear();
        if (maps != null && !maps.isEmpty()) {
            mapsUI.addAll(maps);
        }

        facilities = DatabaseClient.getFacilities(mContext, catalogId);

        // Both facility collections are rebuilt from scratch; a null or empty result leaves them
        // empty, and the facility card is then hidden.
        mapFacility.clear();
        listFacilities.clear();
        if (facilities != null && !facilities.isEmpty()) {
            for (DBMapFacilityModel facility : facilities) {
                int id = facility.id;
                mapFacility.put(id, facility);
                listFacilities.add(facility);
            }
        }

        map = DatabaseClient.getMap(mContext, mapId);

        // The requested facility point and the map containing it are looked up; mapFacilityPoint
        // is only assigned when the point exists.
        facilityPoint = DatabaseClient.getFacilityPoint(mContext, facilityPointId);
        if (facilityPoint != null) {
            mapFacilityPoint = DatabaseClient.getMapByPointId(mContext, facilityPoint.map_point_id);
        }

        completeContentLoading();
    }

    /**
     * Returns false; loadFromStorage calls completeContentLoading itself at its end.
     */
    @Override
    protected boolean isCallCompleteContentLoading() {
        return false;
    }

    /**
     * Looks up the views and applies spacing taken from two dimension resources: space_3 as the
     * small value for elevations and the tab indicator, and space_4 as the large value for
     * padding, margins and radii.
     */
    @Override
    public void findView(View view) {
        super.findView(view);
        int spaceTiny = Math.round(getResources().getDimension(R.dimen.space_3));
        int spaceLarge = Math.round(getResources().getDimension(R.dimen.space_4));

        llContent = view.findViewById(R.id.layout_content);
        llMapMenu = view.findViewById(R.id.layout_map_menu);
        rlMapContent = view.findViewById(R.id.layout_map_content);
        rlMapQr = view.findViewById(R.id.map_qr_layout);
        rlDialogView = view.findViewById(R.id.dialog_view);
        setLayoutDialogView(rlDialogView);
        cv = view.findViewById(R.id.card_view);

        mpv = view.findViewById(R.id.map_point_view);
        tvTakeMeThere = view.findViewById(R.id.take_me_there);

        ViewGroup youAreHere = view.findViewById(R.id.you_are_here_layout);
        // The helper binds to the inner you_are_here view, while the outer layout only receives a
        // margin.
        youAreHereViewHelper.findView(view.findViewById(R.id.you_are_here));

        CardView vpLayout = view.findViewById(R.id.view_pager_layout);
        viewPager = view.findViewById(R.id.view_pager);
        CardView tl = view.findViewById(R.id.tab_layout_parent);
        tabLayout = view.findViewById(R.id.tab_layout);
        CardView facilityLayout = view.findViewById(R.id.rv_facility_layout);
        rvFacility = view.findViewById(R.id.rv_facility);
        tvErrorMsg = view.findViewById(R.id.error_msg);

        ViewUtils.applyPadding(llContent, new BoxSpace(spaceLarge));
        ViewUtils.setCardViewProps(cv, new BoxSpace(spaceLarge), null, spaceLarge, spaceTiny);
        ViewUtils.applyMargin(rlMapContent, new BoxSpace(spaceLarge));
        ViewUtils.applyMargin(youAreHere, new BoxSpace(spaceLarge));
        ViewUtils.setCardViewProps(tl, new BoxSpace(spaceLarge), null, spaceLarge, spaceTiny);
        ViewUtils.setCardViewProps(vpLayout, new BoxSpace(spaceLarge), null, spaceLarge, spaceTiny);
        ViewUtils.applyMargin(viewPager, new BoxSpace(spaceLarge));

        ViewUtils.setCardViewProps(facilityLayout, new BoxSpace(spaceLarge), null, spaceLarge, spaceTiny);
        ViewUtils.applyPadding(rvFacility, new BoxSpace(spaceLarge));

        ViewUtils.applyMarginAndPadding(tvErrorMsg,new BoxSpace(spaceLarge), new BoxSpace(spaceLarge));

        tabLayout.setSelectedTabIndicatorHeight(spaceTiny);

    }

    /**
     * Applies theme colours and card settings, handles the no-maps case, sets up the take-me-there
     * button, facility strip, pager and tabs, chooses the starting page and ends by loading that
     * map through selectMap.
     */
    @Override
    public void configView() {
        super.configView();

        int themeBgColor = getThemeBGColor();
        int themeTextColor = getThemeTextColor();
        int colorCard = getScreenColor();

        //theme 6 properties
        if (catalogConfig != null && catalogConfig.main_content != null) {
            ViewUtils.applyMarginAndPadding(llContent, null, null, catalogConfig.main_content.card.padding, false, true);

            // Elevation is only changed when it is positive and differs from the default value, so
            // a default elevation keeps the card view's own settings.
            if (catalogConfig.main_content.card.elevation > 0 && catalogConfig.main_content.card.elevation != CardDesignConfig.DEF_ELEVATION) {
                cv.setUseCompatPadding(catalogConfig.main_content.card.elevation > 0);
                cv.setCardElevation(ScaleFactorUtils.getSize(mContext, 0, catalogConfig.main_content.card.elevation));
            }
            cv.setRadius(ScaleFactorUtils.getSize(mContext, 0, catalogConfig.main_content.card.radius));
            ViewUtils.applyMargin(cv, catalogConfig.main_content.card.margin);
            ViewUtils.applyMargin(rlMapContent, catalogConfig.main_content.card.margin);
            ViewUtils.applyMargin(llMapMenu, catalogConfig.main_content.card.margin);
        }

        cv.setCardBackgroundColor(colorCard);

        mpv.setBaseRotationAngle(kioskConfig.map.getRotationView());
        mpv.setRotationAngle(mapConfigs.map_touch_rotation.handleMapViewRotation, kioskConfig.map.getRotationView());
        mpv.postInvalidate();

        // The catalog logo is the fallback tab icon for maps without their own logo.
        DBImageModel catalogLogoImage = catalog.hasLogo() ? catalog.logo() : null;

        // With no maps, only the error text is shown, in white or black depending on whether the
        // card colour is dark. The method returns early, so no adapters are set and no map is
        // selected.
        if (mapsUI.isEmpty()) {
            llContent.setVisibility(View.GONE);
            tvErrorMsg.setVisibility(View.VISIBLE);
            tvErrorMsg.setTextColor(ViewUtils.isDarkTheme(colorCard) ? Color.WHITE : Color.BLACK);
            return;
        } else {
            llContent.setVisibility(View.VISIBLE);
            tvErrorMsg.setVisibility(View.GONE);
            rlMapContent.setVisibility(View.VISIBLE);
        }

        // The button routes to the selected product or facility point. Its id goes in the matching
        // argument slot, with 0 in the others, and its map point is the only destination. Nothing
        // happens while selectedModel is null.
        ViewUtils.setThemeProperty(tvTakeMeThere, LocalizeStringUtils.getString(mContext, R.string.txt_take_me_there), themeBgColor,
                themeTextColor, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //NOTE: route for product point or facility point
                        if (selectedModel instanceof DBProductModel) {
                            DBProductModel product = (DBProductModel) selectedModel;
                            callback.showNavigation(product.id, 0, 0,
                                    new int[]{product.map_point_id}, AnalyticsConstants.PAGE.MAP,
                                    AnalyticsConstants.TRIGGER.TAKE_ME_THERE);
                        } else if (selectedModel instanceof DBMapFacilityPointModel) {
                            DBMapFacilityPointModel product = (DBMapFacilityPointModel) selectedModel;
                            callback.showNavigation(0, 0, product.id,
                                    new int[]{product.map_point_id}, AnalyticsConstants.PAGE.MAP,
                                    AnalyticsConstants.TRIGGER.TAKE_ME_THERE);
                        }
                    }
                });
        // Hidden until selectPoint finds that the chosen point may be routed to.
        tvTakeMeThere.setVisibility(View.GONE);

        setParentCardBgColor(rvFacility, themeBgColor);
        // The adapter is created only once and holds listFacilities itself. Later map selections
        // change that list in place and call notifyDataSetChanged instead of building a new
        // adapter.
        if (rvFacility.getAdapter() == null) {
            FacilityLogoAdapter adapter = new FacilityLogoAdapter(mContext, catalog, listFacilities, new FacilityLogoAdapter.Callback() {
                @Override
                public void onClick(DBMapFacilityModel mapFacility, int position) {
                    MapsFragment.this.handleFacilityAction(mapFacility);
                }
            });
            RecyclerView.LayoutManager lm = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            rvFacility.setLayoutManager(lm);
            rvFacility.setAdapter(adapter);
        }
        hideFacilityViewIfEmpty();

        // Starting page priority is the requested map, then the map holding the requested facility
        // point, then the kiosk's map. The first one found in mapsUI wins, and index 0 is the
        // fallback. Example: if the requested map is not in mapsUI and the facility point's map
        // sits at index 2, the start page is 2.
        DBMapModel[] mapArray = {map, mapFacilityPoint, mapKiosk};
        currentPosition = 0;
        for (DBMapModel m : mapArray) {
            int pos = getMapIndex(m);
            if (pos >= 0) {
                currentPosition = pos;
                break;
            }
        }

        // When the menu is hidden, the content weight sum drops from 16 to 12 and no pager adapter
        // is created.
        if (catalogConfig != null && !catalogConfig.map_menu_visibility) {
            llMapMenu.setVisibility(View.GONE);
            llContent.setWeightSum(12f);
            llContent.postInvalidate();
        } else {
            llContent.setWeightSum(16f);
            llContent.postInvalidate();
            llMapMenu.setVisibility(View.VISIBLE);
            if (viewPager.getAdapter() == null) {
                PagerAdapter adapter = new MapsAdapter(getChildFragmentManager(), catalog, mapsUI);
                viewPager.setAdapter(adapter);

                // The listener is detached while jumping to the start page so that onPageSelected
                // does not run selectMap early. selectMap is called once explicitly at the end of
                // this method.
                viewPager.removeOnPageChangeListener(this);
                setCurrentPage(currentPosition);
                viewPager.addOnPageChangeListener(this);

                setParentCardBgColor(tabLayout, themeBgColor);
                // setupWithViewPager creates one tab per adapter page; the loop below then
                // replaces each tab's view by index, relying on the adapter having one page per
                // entry of mapsUI.
                tabLayout.setupWithViewPager(viewPager, true);
                tabLayout.setSelectedTabIndicatorColor(themeTextColor);

                LayoutInflater inflater = LayoutInflater.from(mContext);
                int size = mapsUI.size();
                for (int i = 0; i < size; i++) {
                    DBMapModel m = mapsUI.get(i);
                    View tabLayoutLayout = inflater.inflate(R.layout.theme6_layout_tab_map, null, false);
                    ImageView iconView = tabLayoutLayout.findViewById(R.id.image_view);

                    int padding = Math.round(tabLayoutLayout.getResources().getDimension(R.dimen.space_4));
                    ViewUtils.applyMargin(iconView, new BoxSpace(padding));

                    // A map's own logo overrides the catalog logo; when neither exists, a bundled
                    // default drawable is shown.
                    DBImageModel logoImage = catalogLogoImage;
                    if (m.hasMapLogo()) {
                        logoImage = m.mapLogo();
                    }

                    if (logoImage == null) {
                        iconView.setImageResource(R.drawable.vp_default);
                    } else {
                        DBImageModel finalLogoImage = logoImage;
                        // The image is loaded only after the icon's target size is measured;
                        // finalLogoImage holds the chosen logo for the anonymous callback.
                        ImageViewSizeUtils.getViewSize(iconView, ImageViewSizeUtils.ImageViewType.TAG_BOTTOM_ITEM_ICON,
                                new ImageViewSizeUtils.Callback() {
                                    @Override
                                    public void onComplete(ImageViewSizeUtils.ViewSize size) {
                                        ImageUtils.setImage(mContext, iconView, finalLogoImage, VirtuboxImageSize.SMALL,
                                                null, size.targetWidth, size.targetHeight);
                                    }
                                });
                    }

                    tabLayout.getTabAt(i).setCustomView(tabLayoutLayout);
                }
            } else {
                // On a later configView the existing adapter is kept, and the pager only jumps to
                // the recomputed page with the listener detached.
                viewPager.removeOnPageChangeListener(this);
                setCurrentPage(currentPosition);
                viewPager.addOnPageChangeListener(this);
            }
        }

        // Runs even when the menu is hidden. In that case getMapContentFragment finds no
        // MapsAdapter, so only the page list update is skipped while the map view still loads.
        selectMap(currentPosition);
    }

    /**
     * Handles a tap on a facility logo: dialogs close first, a facility with no points in the
     * catalog only shows a toast, and otherwise the facility's configured action runs.
     * TAKE_TO_CLOSEST starts navigation by facility id with no fixed destination. SHOW_LIST opens
     * the point list dialog. SHOW_PINS highlights the facility's points on the current map.
     */
    public void handleFacilityAction(DBMapFacilityModel mapFacility) {
        if (mapFacility == null) {
            return;
        }
        FacilityConfig facilityConfig = mapFacility.getFacilityConfig(catalogConfig.map_facility);
        hideDialogView();

        if (DatabaseClient.isEmptyMapFacility(mContext, catalogId, mapFacility.id)) {
            baseActivity.toast(R.string.err_no_facility);
            return;
        }

        switch (facilityConfig.facility_action) {
            case TAKE_TO_CLOSEST:
                showNavigation(0, mapFacility.id, 0, null);
                break;
            case SHOW_LIST:
                showMapFacilityPointListDialogView(mapFacility.id);
                break;
            case SHOW_PINS:
                // mapFacilityPoints holds only the current map's points, so SHOW_PINS highlights
                // nothing when the facility has no points on this map.
                if (mapFacilityPoints != null && !mapFacilityPoints.isEmpty()) {
                    ArrayList<DBMapFacilityPointModel> facilityPoint = mapFacilityPoints.get(mapFacility.id);
                    if (facilityPoint != null && !facilityPoint.isEmpty()) {
                        List<Integer> mapPointIds = new ArrayList<>();
                        for (DBMapFacilityPointModel point : facilityPoint) {
                            mapPointIds.add(point.map_point_id);
                        }
                        mpv.setDestinationPoints(mapPointIds);
                        mpv.postInvalidate();
                    }
                }
                break;
        }
    }

    /**
     * Does nothing for a null product or one whose map point is not valid. Otherwise it marks the
     * product's point as the destination and opens the product info dialog.
     */
    public void showProductMiniInfo(DBProductModel model) {
        if (model == null || !DatabaseClient.isValidMapPoint(mContext, model.map_point_id)) {
            return;
        }
        mpv.setDestinationPointId(model.map_point_id);
        mpv.postInvalidate();

        showDialogView(mContext, productInfoDialogView, ProductInfoDialogView.getArguments(catalogId, model.id));
    }

    /**
     * Hides the card wrapping the facility strip when listFacilities is empty, which can happen
     * after loadFacilityPoints prunes it for the current map.
     */
    private void hideFacilityViewIfEmpty() {
        ViewParent cardView = rvFacility.getParent();
        if (cardView instanceof ViewGroup) {
            ((ViewGroup) cardView).setVisibility(listFacilities.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Colours the CardView directly wrapping the given view; any other parent type is left alone.
     */
    private void setParentCardBgColor(View rv, int color) {
        ViewParent cardView = rv.getParent();
        if (cardView instanceof CardView) {
            ((CardView) cardView).setCardBackgroundColor(color);
        }
    }

    /**
     * Linear search by id that returns the first matching index, or -1 when the model is null or
     * absent from mapsUI.
     */
    private int getMapIndex(DBMapModel m) {
        int position = -1;
        if (m != null) {
            int size = mapsUI.size();
            for (int i = 0; i < size; i++) {
                DBMapModel temp = mapsUI.get(i);
                if (temp.id == m.id) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Indices outside mapsUI are ignored; the page changes without a smooth scroll.
     */
    private void setCurrentPage(int pos) {
        if (pos >= 0 && pos < mapsUI.size()) {
            viewPager.setCurrentItem(pos, false);
        }
    }

    /**
     * Registers single-tap handling on the map view, which turns a tap on a pin into a dialog or
     * navigation; double taps are left unconsumed.
     */
    @Override
    public void setListener() {
        super.setListener();

        if (mpv != null) {
            mpv.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    if (callback == null) {
                        return false;
                    }

                    // A positive id means the tap hit a pin; any other value lets the tap pass
                    // through as unhandled.
                    int pinPointId = mpv.getPinPointId(event.getX(), event.getY());
                    if (pinPointId > 0) {
                        boolean hasKiosk = false;
                        boolean hasProduct = false;
                        boolean hasFacilityPoint = false;
                        // Counts every item on the pin: the kiosk counts as one, plus each product
                        // and each facility point mapped to the point. Example: a kiosk pin that
                        // also holds one product gives 2, so the list dialog opens instead of a
                        // single item's dialog.
                        int totalPins = 0;

                        int kioskPinPointId = SettingHelper.getKioskMapPointId(mContext);
                        if (pinPointId == kioskPinPointId) {
                            hasKiosk = true;
                            totalPins = 1;
                        }

                        ArrayList<DBProductModel> products = DatabaseClient.getPinMappedProducts(mContext, catalogId, pinPointId);
                        if (products != null && !products.isEmpty()) {
                            hasProduct = true;
                            totalPins += products.size();
                        }
                        ArrayList<DBMapFacilityPointModel> facilityPoints = DatabaseClient.getPinMappedFacilityPoints(mContext, catalogId, pinPointId);
                        if (facilityPoints != null && !facilityPoints.isEmpty()) {
                            hasFacilityPoint = true;
                            totalPins += facilityPoints.size();
                        }

                        // Several items open a list to choose from; a single item goes straight to
                        // its own dialog. When the pin maps to nothing, no dialog opens but the
                        // tap is still consumed.
                        if (totalPins > 1) {
                            showMapPinListDialogView(pinPointId);
                        } else if (hasKiosk) {
                            showKioskPinDialogView();
                        } else if (hasProduct) {
                            DBProductModel product = products.get(0);
                            showProductDialogView(product);
                        } else if (hasFacilityPoint) {
                            DBMapFacilityPointModel facilityPoint = facilityPoints.get(0);
                            showFacilityPointDialogView(facilityPoint);
                        }

                        return true;
                    }

                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
        }
    }

    /**
     * Bounds-checked lookup that returns null for any position outside mapsUI.
     */
    private DBMapModel getMap(int position) {
        DBMapModel m = null;
        if (position >= 0 && position < mapsUI.size()) {
            m = mapsUI.get(position);
        }
        return m;
    }

    /**
     * Switches to the map at the given page. Order matters: loadMapData must fill points,
     * listProducts, listFacilities and catalogFileMapLayout before the page list, facility adapter
     * and initMap read them. currentPosition is updated even when the position has no map.
     */
    private void selectMap(int position) {
        currentPosition = position;
        map = getMap(position);
        if (map == null) {
            return;
        }

        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.MAP, AnalyticsConstants.PAGE.MAP,
                AnalyticsConstants.TRIGGER.MAP_LIST), map);

        loadMapData(map);

        updateMapContentList(position);
        // The adapter is always set by configView before selectMap can run, so it is not null
        // here.
        rvFacility.getAdapter().notifyDataSetChanged();

        hideFacilityViewIfEmpty();

        initMap(map);

        hideDialogView();

        // The you-are-here banner appears only while the kiosk's own map is shown.
        if (mapKiosk != null && mapKiosk.id == map.id) {
            String titleText = LocalizeStringUtils.getString(mContext, R.string.txt_you_are_here);
            youAreHereViewHelper.configView(mContext, kioskPinIcon, null, titleText, mpv.getColorKiosk());
        } else {
            youAreHereViewHelper.hide();
        }
    }

    /**
     * Rebuilds the per-map state for the given map: the custom layout file for the kiosk's
     * rotation, facility points and products on the map, the point set drawn, and the list shown
     * in the page.
     */
    private void loadMapData(DBMapModel map) {
        if (map == null) {
            return;
        }

        int mapId = map.id;
        // Map settings combine the map's own config with the catalog-wide map config; only
        // facility_points_display is used here.
        MapConfig mapConfig = MapConfig.parse(map.config, catalogConfig.map);
        HashMap<Integer, DBMapPointModel> mapPoints = DatabaseClient.getMapPoints(mContext, mapId);

        // listFacilities goes back to every catalog facility so that a facility pruned on a
        // previous map reappears on this one.
        listFacilities.clear();
        if (facilities != null && !facilities.isEmpty()) {
            for (DBMapFacilityModel f : facilities) {
                listFacilities.add(f);
            }
        }

        int catalogMapRotation = kioskConfig.map.getRotationView();
        // The layout file id depends on the kiosk's view rotation; an id of zero or less means the
        // map has no custom layout file.
        int catalogFileMapId = map.getCatalogFileId(catalogMapRotation);
        if (catalogFileMapId > 0) {
            catalogFileMapLayout = DatabaseClient.getCatalogFile(mContext, catalogFileMapId);
        } else {
            catalogFileMapLayout = null;
        }

        mapFacilityPoints = DatabaseClient.getMapFacilityPoints(mContext, catalogId, mapId);
        products = DatabaseClient.getAllProducts(mContext, catalogId, mapId);

        points.clear();
        listProducts.clear();
        if (mapPoints != null && !mapPoints.isEmpty()) {
            // Load order sets the list order. TOP puts facility points before products, BOTTOM
            // puts them after, and HIDE still draws the facility pins but keeps them out of the
            // list.
            switch (mapConfig.facility_points_display) {
                case TOP:
                    loadFacilityPoints(mapPoints, true);
                    loadProductPoints(mapPoints);
                    break;
                case BOTTOM:
                    loadProductPoints(mapPoints);
                    loadFacilityPoints(mapPoints, true);
                    break;
                case HIDE:
                    loadFacilityPoints(mapPoints, false);
                    loadProductPoints(mapPoints);
                    break;
            }

            // The kiosk's own point is drawn only on the kiosk's map, and only if that point
            // belongs to this map.
            if (mapKiosk != null && mapKiosk.id == mapId) {
                int id = SettingHelper.getKioskMapPointId(mContext);
                DBMapPointModel mapPoint = mapPoints.get(id);
                if (mapPoint != null) {
                    points.put(id, mapPoint);
                }
            }
        }

        // Point positions are adjusted for the rotation and the custom file's pixel size, and only
        // when a custom layout file exists.
        if (catalogFileMapLayout != null) {
            int[] widthHeight = catalogFileMapLayout.getImageWidthHeight();
            MapAllPointView.updateMapPoints(points, true, kioskConfig.map.getRotationView(),
                    widthHeight[0], widthHeight[1]);
        }
    }

    /**
     * Adds each product whose point lies on this map to both the drawn points and the list;
     * products placed elsewhere are skipped.
     */
    private void loadProductPoints(HashMap<Integer, DBMapPointModel> mapPoints) {
        if (products != null && !products.isEmpty()) {
            for (DBProductModel p : products) {
                DBMapPointModel point = mapPoints.get(p.map_point_id);
                if (point != null) {
                    points.put(p.map_point_id, point);
                    listProducts.add(p);
                }
            }
        }
    }

    /**
     * Adds each facility's points that lie on this map, adding them to the list only when
     * addToList is true. Nothing happens when facilities or this map's facility points were not
     * loaded.
     */
    private void loadFacilityPoints(HashMap<Integer, DBMapPointModel> mapPoints, boolean addToList) {
        if (facilities == null || mapFacilityPoints == null) {
            return;
        }

        for (DBMapFacilityModel f : facilities) {
            int id = f.id;
            FacilityConfig facilityConfig = FacilityConfig.parse(f.config, catalogConfig.map_facility);
            ArrayList<DBMapFacilityPointModel> listFacilityPoint = mapFacilityPoints.get(id);
            if (listFacilityPoint != null && !listFacilityPoint.isEmpty()) {
                for (DBMapFacilityPointModel facilityPoint : listFacilityPoint) {
                    DBMapPointModel point = mapPoints.get(facilityPoint.map_point_id);
                    if (point != null) {
                        points.put(facilityPoint.map_point_id, point);

                        if (addToList) {
                            listProducts.add(facilityPoint);
                        }
                    }
                }
            } else if (facilityConfig.facility_action == FacilityAction.SHOW_PINS) {
                listFacilities.remove(f);
            }
        }
    }

    /**
     * Pushes the rebuilt list to the page fragment at that position, if the adapter has one.
     */
    private void updateMapContentList(int position) {
        MapContentFragment mapFragment = getMapContentFragment(position);
        if (mapFragment != null) {
            mapFragment.updateList(listProducts);
        }
    }

    /**
     * Does nothing when the map has no layout image, leaving the previous image and points on
     * screen.
     */
    private void initMap(DBMapModel map) {
        if (!map.hasMapLayout()) {
            return;
        }

        mpv.setTag(2);

        // initialize map image, points etc
        DBImageModel image = map.mapLayout();
        VirtuboxImageSize size = VirtuboxImageSize.ORIGINAL;
        int[] widthHeight = image.getImageWidthHeight(VirtuboxImageSize.ORIGINAL.size);
        boolean isCustomMap = false;

        // A custom layout file replaces the image and its dimensions but keeps the layout image's
        // four edge colours. The size is set to null so that the file image is used as it is.
        if (catalogFileMapLayout != null && !catalogFileMapLayout.isEmptyCatalogFile()) {
            isCustomMap = true;
            DBImageModel layoutImage = image;
            image = catalogFileMapLayout.getImage(mContext);
            widthHeight = catalogFileMapLayout.getImageWidthHeight();
            // keep the edge colors of the map layout image
            image.color_left = layoutImage.color_left;
            image.color_top = layoutImage.color_top;
            image.color_right = layoutImage.color_right;
            image.color_bottom = layoutImage.color_bottom;
            size = null;
        }

        ImageUtils.setImage(mContext, mpv, image, size);
        mpv.setAllowZoom(MapConfigs.getAllowZoom(mapConfigs));
        // The view is reset before the new configs, image size and points are applied.
        mpv.reset();
        mpv.setCustomImage(isCustomMap);
        mpv.setMapConfigs(mapConfigs);
        mpv.setImageWidth(widthHeight[0]);
        mpv.setImageHeight(widthHeight[1]);
        mpv.setMapPoints(points);
        mpv.postInvalidate();
    }

    /**
     * Returns null when the pager has no MapsAdapter, including when no adapter was ever set.
     */
    private MapContentFragment getMapContentFragment(int position) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof MapsAdapter) {
            MapsAdapter mapAdapter = (MapsAdapter) adapter;
            return mapAdapter.getCurrentFragment(position);
        }

        return null;
    }

    /**
     * Called by a page when an item in its list is chosen. A null item, or a call for a map that
     * is no longer the current page, is ignored.
     */
    @Override
    public void selectPoint(ExpandableGridModel selectedModel, int mapId) {
        if (selectedModel == null) {
            return;
        }
        DBMapModel currentMap = getMap(currentPosition);
        if (currentMap == null || currentMap.id != mapId) {
            return;
        }

        this.selectedModel = selectedModel;
        hideDialogView();

        // Stays -1 when the item is neither a product nor a facility point.
        int routePointId = -1;
        if (selectedModel instanceof DBProductModel) {
            DBProductModel product = (DBProductModel) selectedModel;
            routePointId = product.map_point_id;

            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.MAP_SELECTED_PIN,
                    AnalyticsConstants.PAGE.MAP, AnalyticsConstants.TRIGGER.CONTENT_LIST), currentMap, product);
        } else if (selectedModel instanceof DBMapFacilityPointModel) {
            DBMapFacilityPointModel product = (DBMapFacilityPointModel) selectedModel;
            routePointId = product.map_point_id;

            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.MAP_SELECTED_PIN,
                    AnalyticsConstants.PAGE.MAP, AnalyticsConstants.TRIGGER.CONTENT_LIST), currentMap, product);
        }

        mpv.setDestinationPointId(routePointId);
        mpv.postInvalidate();
        // When routing to the point is allowed, the take-me-there button and a QR layout are
        // shown. The QR layout uses the horizontal map position from the QR config if there is
        // one. Otherwise both are hidden or removed.
        if (baseActivity.showTakeMeThere(permissions, routePointId)) {
            tvTakeMeThere.setVisibility(View.VISIBLE);
            MapNavigationQrUIModel.Point position = null;
            if (mapConfigs != null && mapConfigs.mapNavigationQr != null) {
                position = mapConfigs.mapNavigationQr.position.horizontal.map;
            }
            MapQrHelper.addQrLayout(mContext, rlMapQr, catalog, kioskConfig, selectedModel,
                    mapConfigs, position, mapQrCatalogFile);
        } else {
            tvTakeMeThere.setVisibility(View.GONE);
            rlMapQr.removeAllViews();
        }
    }

    @Override
    public ContentFragmentCallback getContentFragmentCallback() {
        return callback;
    }

    /**
     * Returns the field itself, so callers see the changes loadMapData makes in place.
     */
    @Override
    public ArrayList<ExpandableGridModel> getListProducts() {
        return listProducts;
    }

    @Override
    public DBMapFacilityPointModel getFacilityPoint() {
        return facilityPoint;
    }

    /**
     * Returns the live catalog-wide map rather than a copy.
     */
    @Override
    public Map<Integer, DBMapFacilityModel> getMapFacility() {
        return mapFacility;
    }

    /**
     * Handles a choice from the pin list dialog: it closes the list and opens the chosen item's
     * own dialog, and ignores unknown model types.
     */
    @Override
    public void onDialogListItemSelect(Object model) {
        hideDialogView();
        if (model instanceof KioskPinModel) {
            showKioskPinDialogView();
        } else if (model instanceof DBProductModel) {
            DBProductModel product = (DBProductModel) model;
            showProductDialogView(product);
        } else if (model instanceof DBMapFacilityPointModel) {
            DBMapFacilityPointModel product = (DBMapFacilityPointModel) model;
            showFacilityPointDialogView(product);
        }
    }

    /**
     * Lists every item on a pin of the current map; nothing opens when no map is current.
     */
    private void showMapPinListDialogView(int pinPointId) {
        DBMapModel m = getMap(currentPosition);
        if (m != null) {
            showDialogView(mContext, mapPointListDialogView, MapPointListDialogView.getArguments(catalogId, m.id, pinPointId));
        }
    }

    /**
     * Lists one facility's points; the current map is only checked for presence and is not passed
     * to the dialog.
     */
    private void showMapFacilityPointListDialogView(int facilityId) {
        DBMapModel m = getMap(currentPosition);
        if (m != null) {
            showDialogView(mContext, mapPointListDialogView, MapPointListDialogView.getArguments(catalogId, facilityId));
        }
    }

    /**
     * The catalog's touch action decides what a product pin does. TAKE_ME_THERE navigates when
     * allowed and otherwise falls back to the info dialog. INFO opens the full product through the
     * callback. MINI_INFO shows the dialog. Any other value shows nothing. With no catalog config,
     * the dialog is shown.
     */
    private void showProductDialogView(DBProductModel product) {
        if (catalogConfig != null) {
            switch (catalogConfig.mapPointTouchActionType) {
                case TAKE_ME_THERE:
                    if (showTakeMeThere(product.map_point_id)) {
                        showNavigation(product.id, 0, 0, new int[]{product.map_point_id});
                        return;
                    }
                    break;
                case INFO:
                    selectProduct(product);
                    return;
                case MINI_INFO:
                    break;
                default:
                    return;
            }
        }

        showDialogView(mContext, productInfoDialogView, ProductInfoDialogView.getArguments(catalogId, product.id));
    }

    /**
     * A facility point pin navigates straight away when routing to it is allowed, and otherwise
     * opens its info dialog.
     */
    private void showFacilityPointDialogView(DBMapFacilityPointModel facilityPoint) {
        if (showTakeMeThere(facilityPoint.map_point_id)) {
            showNavigation(0, 0, facilityPoint.id, new int[]{facilityPoint.map_point_id});
        } else {
            showDialogView(mContext, facilityPointInfoDialogView,
                    FacilityPointInfoDialogView.getArguments(catalogId, facilityPoint.id));
        }
    }

    private void showKioskPinDialogView() {
        showDialogView(mContext, kioskPinDialogView, KioskPinDialogView.getArguments(catalogId));
    }

    /**
     * Closes dialogs, then hands the product to the host callback if there is one.
     */
    @Override
    public void selectProduct(DBProductModel product) {
        hideDialogView();
        if (callback != null) {
            callback.selectProduct(product, AnalyticsConstants.PAGE.MAP, AnalyticsConstants.TRIGGER.BUTTON);
        }
    }

    /**
     * Whether routing is offered depends on the fragment's permissions and on the destination
     * point.
     */
    @Override
    public boolean showTakeMeThere(int mapPointId) {
        return baseActivity.showTakeMeThere(permissions, mapPointId);
    }

    /**
     * Closes dialogs, then starts navigation through the host callback, tagged as coming from the
     * map page's take-me-there trigger.
     */
    @Override
    public void showNavigation(int productId, int facilityId, int facilityPointId, int[] destinationPinPoints) {
        hideDialogView();

        callback.showNavigation(productId, facilityId, facilityPointId, destinationPinPoints,
                AnalyticsConstants.PAGE.MAP, AnalyticsConstants.TRIGGER.TAKE_ME_THERE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Every page change, whether by swiping or by tapping a tab, reloads the newly shown map.
     */
    @Override
    public void onPageSelected(int position) {
        selectMap(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Refreshes the floating-button menu 30 ms later on the main thread, and only when the host
     * supplied that callback.
     */
    @Override
    public void updateUI() {
        super.updateUI();

        if (floatingButtonsMapActionCallback != null) {
            // update the floating action menu after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    floatingButtonsMapActionCallback.doAction(MapsFragment.this);
                }
            }, 30);
        }
    }

    /**
     * Identifies this page to the floating-button menu as the map page.
     */
    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.MAP;
    }

    /**
     * Tags this page as the map page.
     */
    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.MAP);
    }
}
