/*
 * Shows a kiosk map screen: a list of maps, a list of facilities, and a list of the products and
 * facility points on the selected map, with their pins drawn on a MapAllPointView. loadFromStorage
 * reads the maps, facilities, the kiosk's own map and the requested map and facility point from
 * the database. configView themes the views, builds the list adapters, picks the starting map and
 * calls selectMap. selectMap runs loadMapData to fill the per-map collections, initMap to push the
 * image and pins into the map view, and selectPoint to mark a destination. Pin taps, list clicks
 * and dialog callbacks end in one of four dialog views or in callback.showNavigation. init must
 * run before findView, loadFromStorage before configView, and setListener only reaches adapters
 * that configView has already created.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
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
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.KioskPinModel;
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
import com.telmelix.android.kiosk.ui.base.dialogview.DialogViewLifeCycle;
import com.telmelix.android.kiosk.ui.base.dialogview.FacilityPointInfoDialogView;
import com.telmelix.android.kiosk.ui.base.dialogview.KioskPinDialogView;
import com.telmelix.android.kiosk.ui.base.dialogview.MapPointListDialogView;
import com.telmelix.android.kiosk.ui.base.dialogview.ProductInfoDialogView;
import com.telmelix.android.kiosk.ui.base.listener.ListDialogCallback;
import com.telmelix.android.kiosk.ui.base.listener.ProductInfoCallback;
import com.telmelix.android.kiosk.ui.base.listener.TakeMeThereCallback;
import com.telmelix.android.kiosk.ui.helper.MapQrHelper;
import com.telmelix.android.kiosk.ui.theme.theme5.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.theme.theme5.listener.FloatingButtonsActionCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.MapAllPointView;
import com.telmelix.android.kiosk.ui.view.MapPinDetailsViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the callback for its own dialog views: list selections come back through
 * onDialogListItemSelect, and the product dialog calls selectProduct, showTakeMeThere and
 * showNavigation.
 */
public class MapsFragment extends ContentFragment implements ListDialogCallback, ProductInfoCallback, TakeMeThereCallback {

    private KioskConfig kioskConfig;
    private RelativeLayout rlDialogView;
    /**
     * Every map of the catalog, reloaded on each loadFromStorage; mapsUI is filled from this list.
     */
    private ArrayList<DBMapModel> maps;
    /**
     * All facilities of the catalog. loadMapData rebuilds listFacilities from this full list each
     * time a map is selected, so facilities dropped for one map come back on the next.
     */
    private ArrayList<DBMapFacilityModel> facilities;
    private HashMap<Integer, DBMapFacilityModel> mapFacilities;

    // Views
    private TextView tvErrorMsg;
    private LinearLayout llContent;
    private RelativeLayout rlMapContent, rlMapQr;
    private CardView cv, cvPointDetails;
    private TextView tvTakeMeThere;
    private MapAllPointView mpv;
    /**
     * Holds only DBMapModel entries; getMapIndex and getMap cast its items without checking their
     * type.
     */
    private ArrayList<Object> mapsUI = new ArrayList<>();
    /**
     * Index into mapsUI of the map now shown; selectMap sets it and
     * showMapFacilityPointListDialogView reads it.
     */
    private int currentPosition;

    // Bottom List views
    private FrameLayout flFacility;
    private RecyclerView rvFacility;
    /**
     * Facility id to facility, used by the products adapter callback to resolve the facility of a
     * listed item.
     */
    private Map<Integer, DBMapFacilityModel> mapFacility = new HashMap<>();
    /**
     * Backing list of the facility adapter. loadMapData rebuilds it per map, and
     * loadFacilityPoints may remove entries, so its adapter is notified after every selectMap.
     */
    private ArrayList<Object> listFacilities = new ArrayList<>();

    /**
     * Facility id to that facility's points on the currently selected map only; null until the
     * first loadMapData, so SHOW_PINS does nothing before a map is loaded.
     */
    private HashMap<Integer, ArrayList<DBMapFacilityPointModel>> mapFacilityPoints;
    /**
     * Map point id to point for every pin drawn on the selected map. Because it is keyed by id,
     * two products at one point add one pin but two list rows.
     */
    private HashMap<Integer, DBMapPointModel> points = new HashMap<>();

    private FrameLayout flMaps;
    private RecyclerView rvMaps;
    private RecyclerViewLayer rvProducts;
    /**
     * Mixed list of DBProductModel and DBMapFacilityPointModel items for the selected map, in the
     * order chosen by the map's facility_points_display setting.
     */
    private ArrayList<Object> listProducts = new ArrayList<>();
    private ArrayList<DBProductModel> products;

    // Objects
    private MapConfigs mapConfigs;
    /**
     * map is the selected map, mapKiosk the map that holds the kiosk's own point, and
     * mapFacilityPoint the map that holds the facility point passed in the arguments.
     */
    private DBMapModel map, mapKiosk, mapFacilityPoint;
    /**
     * Facility point requested through the arguments; selectMap tries to preselect it on every map
     * change, not only the first one.
     */
    private DBMapFacilityPointModel facilityPoint;
    private ExpandableGridModel selectedModel;
    private DBAssetImage kioskPinIcon;

    // Dialog views
    private MapPointListDialogView mapPointListDialogView;
    private ProductInfoDialogView productInfoDialogView;
    private FacilityPointInfoDialogView facilityPointInfoDialogView;
    private KioskPinDialogView kioskPinDialogView;

    /**
     * mapId is -1 and facilityPointId is 0 when the arguments do not contain them.
     */
    private int mapId, facilityPointId;
    private DBCatalogFileModel catalogFileMapLayout,mapQrCatalogFile;
    private MapPinDetailsViewHelper youAreHereViewHelper;

    private FloatingButtonsActionCallback floatingButtonsMapActionCallback;

    private static final String MAP_ID = "map_id";
    private static final String FACILITY_POINT_ID = "facility_point_id";

    /**
     * Packs the catalog id, the map to open and a facility point to preselect into the arguments
     * Bundle read back by readArguments.
     */
    public static MapsFragment newInstance(int catalogId, int mapId, int facilityPointId) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(MAP_ID, mapId);
        args.putInt(FACILITY_POINT_ID, facilityPointId);

        MapsFragment fragment = new MapsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Keeps the host as the floating-buttons callback only when it implements that interface;
     * otherwise the field stays null and updateUI skips the action.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FloatingButtonsActionCallback) {
            floatingButtonsMapActionCallback = (FloatingButtonsActionCallback) context;
        }
    }

    @Override
    public void init() {
        initDialogView();
        rvProducts = new RecyclerViewLayer();
        youAreHereViewHelper = new MapPinDetailsViewHelper(true, true);
    }

    /**
     * Creates the four dialog views, passing this fragment as their callback where one is taken,
     * and registers each through addDialogView so showDialogView and hideDialogView can switch
     * between them later.
     */
    private void initDialogView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        mapPointListDialogView = MapPointListDialogView.newInstance(this);
        productInfoDialogView = ProductInfoDialogView.newInstance(this, this);
        facilityPointInfoDialogView = FacilityPointInfoDialogView.newInstance(this);
        kioskPinDialogView = KioskPinDialogView.newInstance();

        DialogViewLifeCycle[] dataViewArray = {
                mapPointListDialogView,
                productInfoDialogView,
                facilityPointInfoDialogView,
                kioskPinDialogView};

        for (DialogViewLifeCycle view : dataViewArray) {
            addDialogView(mContext, inflater, view);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme5_maps;
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        mapId = arguments.getInt(MAP_ID, -1);
        facilityPointId = arguments.getInt(FACILITY_POINT_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        if (catalog != null) {
            mapConfigs = new MapConfigs(catalog.map_configs);
            mapQrCatalogFile = DatabaseClient.getCatalogFile(mContext,catalog.map_qr_bg_catalog_file_id);
        }
        kioskConfig = KioskConfig.parse(mContext);
        maps = DatabaseClient.getMaps(mContext, catalogId);
        // The kiosk's map is found from the kiosk map point id kept in settings; mapKiosk stays
        // null when that point belongs to no map.
        mapKiosk = DatabaseClient.getMapByPointId(mContext, SettingHelper.getKioskMapPointId(mContext));
        kioskPinIcon = DatabaseClient.getKioskMapPinIcon(mContext, catalogId);

        maps = DatabaseClient.getMaps(mContext, catalogId);
        mapKiosk = DatabaseClient.getMapByPointId(mContext, SettingHelper.getKioskMapPointId(mContext));
        mapFacilities = DatabaseClient.getMapFacilities(mContext, catalogId);
        kioskPinIcon = DatabaseClient.getKioskMapPinIcon(mContext, catalogId);

        // load map list
        mapsUI.clear();
        if (maps != null && !maps.isEmpty()) {
            mapsUI.addAll(maps);
        }

        // load facility list
        facilities = DatabaseClient.getFacilities(mContext, catalogId);
        mapFacility.clear();
        listFacilities.clear();
        if (facilities != null && !facilities.isEmpty()) {
            for (DBMapFacilityModel model : facilities) {
                mapFacility.put(model.id, model);
                listFacilities.add(model);
            }
        }

        // The map to open and the facility point to preselect; when the facility point exists, the
        // map holding its map point is also looked up so configView can open on that map.
        map = DatabaseClient.getMap(mContext, mapId);
        facilityPoint = DatabaseClient.getFacilityPoint(mContext, facilityPointId);
        if (facilityPoint != null) {
            mapFacilityPoint = DatabaseClient.getMapByPointId(mContext, facilityPoint.map_point_id);
        }
    }

    @Override
    public void findView(View rootView) {
        super.findView(rootView);
        llContent = rootView.findViewById(R.id.layout_content);
        rlMapContent = rootView.findViewById(R.id.layout_map_content);
        rlMapQr = rootView.findViewById(R.id.map_qr_layout);
        rlDialogView = rootView.findViewById(R.id.dialog_view);
        setLayoutDialogView(rlDialogView);
        cv = rootView.findViewById(R.id.card_view);
        mpv = rootView.findViewById(R.id.map_point_view);

        tvTakeMeThere = rootView.findViewById(R.id.take_me_there);
        ViewGroup youAreHereLayout = rootView.findViewById(R.id.you_are_here_layout);
        // The "you are here" layout gets its margin from youAreHereLayout, while its inner pin
        // view is handed to the helper.
        youAreHereViewHelper.findView(rootView.findViewById(R.id.you_are_here));
        cvPointDetails = rootView.findViewById(R.id.card_view_point_details);

        // maps layout
        flMaps = rootView.findViewById(R.id.layout_maps);
        rvMaps = flMaps.findViewById(R.id.rv_maps);

        // Bottom list layout
        flFacility = rootView.findViewById(R.id.layout_facility);
        rvFacility = flFacility.findViewById(R.id.rv_facility);
        rvProducts.findView(rootView.findViewById(R.id.rv_products));

        tvErrorMsg = rootView.findViewById(R.id.error_msg);

        // logic
        int space_3 = Math.round(getResources().getDimension(R.dimen.space_3));
        int space_4 = Math.round(getResources().getDimension(R.dimen.space_4));

        ViewUtils.applyPadding(llContent, new BoxSpace(space_4));
        ViewUtils.setCardViewProps(cv, new BoxSpace(space_4), null, space_4, space_3);
        ViewUtils.applyMargin(rlMapContent, new BoxSpace(space_4));
        ViewUtils.applyMargin(youAreHereLayout, new BoxSpace(space_4));

        ViewUtils.setCardViewProps(cvPointDetails, new BoxSpace(space_4), null, space_4, space_3);

        ViewUtils.applyMargin(flMaps, new BoxSpace(space_4));
        ViewUtils.applyPadding(rvMaps, new BoxSpace(space_4));

        ViewUtils.applyMargin(flFacility, new BoxSpace(space_4));
        ViewUtils.applyPadding(rvFacility, new BoxSpace(space_4));

        ViewUtils.applyMarginAndPadding(tvErrorMsg, new BoxSpace(space_4), new BoxSpace(space_4));
    }

    @Override
    public void configView() {
        super.configView();
        int foregroundColor = getThemeBGColor();
        int txtColor = getThemeTextColor();
        int backgroundColor = getScreenColor();

        // card view
        cv.setCardBackgroundColor(backgroundColor);

        // map
        int rotationView = kioskConfig.map.getRotationView();
        mpv.setBaseRotationAngle(rotationView);
        mpv.setRotationAngle(mapConfigs.map_touch_rotation.handleMapViewRotation, rotationView);
        mpv.postInvalidate();

        if (mapsUI.isEmpty()) {
            llContent.setVisibility(View.GONE);
            tvErrorMsg.setVisibility(View.VISIBLE);
            // The error text is white on a dark screen color and black on a light one, so it stays
            // readable on either.
            int textColor = ViewUtils.isDarkTheme(backgroundColor) ? Color.WHITE : Color.BLACK;
            tvErrorMsg.setTextColor(textColor);
            return;
        } else {
            llContent.setVisibility(View.VISIBLE);
            tvErrorMsg.setVisibility(View.GONE);
            rlMapContent.setVisibility(View.VISIBLE);
        }

        cvPointDetails.setCardBackgroundColor(backgroundColor);

        // The take-me-there button navigates to the item selected in the products list. The bounds
        // check guards against a stale selection index after listProducts has been rebuilt for
        // another map.
        ViewUtils.setThemeProperty(tvTakeMeThere, LocalizeStringUtils.getString(mContext, R.string.txt_take_me_there)
                , foregroundColor, txtColor, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TagItemAdapter adapter = rvProducts.getAdapter();
                        if (adapter != null) {
                            int selectedPos = adapter.getSelectedItemPos();
                            if (selectedPos >= 0 && selectedPos < listProducts.size()) {
                                Object object = listProducts.get(selectedPos);
                                if (object instanceof  DBProductModel) {
                                    DBProductModel value = (DBProductModel) object;
                                    // A product passes its id as the first argument; a facility
                                    // point below passes its id as the third, with zeros in the
                                    // unused slots.
                                    callback.showNavigation(value.id, 0, 0, new int[]{value.map_point_id}, AnalyticsConstants.PAGE.MAP, AnalyticsConstants.TRIGGER.TAKE_ME_THERE);
                                } else if (object instanceof  DBMapFacilityPointModel) {
                                    DBMapFacilityPointModel value = (DBMapFacilityPointModel) object;
                                    callback.showNavigation(0, 0,value.id, new int[]{value.map_point_id}, AnalyticsConstants.PAGE.MAP, AnalyticsConstants.TRIGGER.TAKE_ME_THERE);
                                }
                            }
                        }

                    }
                });

        // Hidden until selectPoint finds a destination the permissions allow.
        tvTakeMeThere.setVisibility(View.GONE);

        youAreHereViewHelper.hide();

        // list
        setRvLayoutBackground(flMaps, foregroundColor);
        setRvLayoutBackground(flFacility, foregroundColor);

        // Facility list
        rvConfigView(rvFacility, listFacilities, -1, foregroundColor, txtColor, backgroundColor);
        hideFacilityViewIfEmpty();

        // Maps list
        DBMapModel[] preFetchedHolder = new DBMapModel[]{map, mapFacilityPoint, mapKiosk};
        currentPosition = 0;
        for (DBMapModel model : preFetchedHolder) {
            int selectedMapPos = getMapIndex(model);
            if (selectedMapPos >= 0) {
                currentPosition = selectedMapPos;
                break;
            }
        }
        // The map adapter is built with the chosen position preselected before selectMap loads
        // that map.
        rvConfigView(rvMaps, mapsUI, currentPosition, foregroundColor, txtColor, backgroundColor);

        selectMap(currentPosition);
    }

    /**
     * Hides the facility strip when the selected map leaves no facilities in the list.
     */
    private void hideFacilityViewIfEmpty() {
        if (listFacilities.isEmpty()) {
            flFacility.setVisibility(View.GONE);
        } else {
            flFacility.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mutate gives this view its own drawable state, so the color filter does not tint other views
     * that share the same background resource.
     */
    private void setRvLayoutBackground(FrameLayout frameLayout, int foregroundColor) {
        Drawable background = frameLayout.getBackground();
        if (background != null) {
            background.mutate();
            ViewUtils.setColorFilterOnDrawable(background, foregroundColor);
        }
    }

    /**
     * Reuses an existing TagItemAdapter by resetting its colors, items and selection; otherwise
     * sets a horizontal layout manager and attaches a new adapter. currentPosition is -1 for the
     * facility list, meaning no preselected item.
     */
    private void rvConfigView(RecyclerView rv, ArrayList<Object> listItems, int currentPosition, int foregroundColor, int txtColor, int backgroundColor) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter != null && adapter instanceof TagItemAdapter) {
            TagItemAdapter tagAdapter = (TagItemAdapter) adapter;
            tagAdapter.setThemeColor(txtColor, foregroundColor, foregroundColor);
            tagAdapter.setAllowShadow(false);
            tagAdapter.set(mContext, catalog, listItems);
            tagAdapter.setSelectedItemPos(currentPosition);
            tagAdapter.notifyDataSetChanged();
        } else {
            rv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            TagItemAdapter tagAdapter = new TagItemAdapter(mContext, catalog, listItems, currentPosition);
            tagAdapter.setThemeColor(txtColor, foregroundColor, foregroundColor);
            tagAdapter.setAllowShadow(false);
            rv.setAdapter(tagAdapter);
        }
    }

    /**
     * Closes any open dialog, then stops with a toast if the facility has nothing in the database.
     * Otherwise the facility's configured action, falling back to the catalog default, decides
     * between a point list dialog, navigation to the closest point, or highlighting pins.
     */
    public void handleFacilityAction(DBMapFacilityModel facility) {
        if (facility != null) {
            FacilityConfig config = facility.getFacilityConfig(catalogConfig.map_facility);
            hideDialogView();
            if (DatabaseClient.isEmptyMapFacility(mContext, catalogId, facility.id)) {
                baseActivity.toast(R.string.err_no_facility);
                return;
            }

            switch (config.facility_action) {
                case SHOW_LIST: {
                    showMapFacilityPointListDialogView(facility.id);
                }
                break;
                case TAKE_TO_CLOSEST: {
                    // No map point ids are passed here; only the facility id is given, so the
                    // navigation side works out which point is closest.
                    showNavigation(0, facility.id, 0, null);
                }
                break;
                case SHOW_PINS: {
                    // Marks every point of this facility on the current map as a destination. It
                    // does nothing when the facility has no points on this map.
                    if (mapFacilityPoints != null && !mapFacilityPoints.isEmpty()) {
                        ArrayList<DBMapFacilityPointModel> facilityPointModels = mapFacilityPoints.get(facility.id);
                        if (facilityPointModels != null && !facilityPointModels.isEmpty()) {
                            List<Integer> mapPointIds = new ArrayList<>();
                            for (DBMapFacilityPointModel model : facilityPointModels) {
                                mapPointIds.add(model.map_point_id);
                            }
                            mpv.setDestinationPoints(mapPointIds);
                            mpv.postInvalidate();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Marks the product's point on the map and opens the product info dialog, but only when the
     * product's map point is valid; otherwise nothing happens.
     */
    public void showProductMiniInfo(DBProductModel product) {
        if (product != null) {
            if (DatabaseClient.isValidMapPoint(mContext, product.map_point_id)) {
                mpv.setDestinationPointId(product.map_point_id);
                mpv.postInvalidate();
                showDialogView(mContext, productInfoDialogView, ProductInfoDialogView.getArguments(catalogId, product.id));
            }
        }
    }

    /**
     * Linear search of mapsUI by map id, so a model loaded separately still matches the list entry
     * with the same id. Returns -1 for null or a map that is not in the list.
     */
    private int getMapIndex(DBMapModel model) {
        if (model != null) {
            int size = mapsUI.size();
            for (int i = 0; i < size; i++) {
                DBMapModel m = (DBMapModel) mapsUI.get(i);
                if (m.id == model.id) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void setListener() {
        super.setListener();
        rvSetOnItemClickListener(rvMaps, new TagItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, int position) {
                selectMap(position);
            }
        });
        rvSetOnItemClickListener(rvFacility, new TagItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, int position) {
                // The facility list holds only facilities, but the type check still ignores any
                // other item.
                if (!(item instanceof DBMapFacilityModel)) {
                    return;
                }
                DBMapFacilityModel facility = (DBMapFacilityModel) item;
                handleFacilityAction(facility);
            }
        });

        TagItemAdapter adapter = rvProducts.getAdapter();
        if (adapter != null) {
            adapter.setOnItemClickListener(new TagItemAdapter.Callback() {
                @Override
                public DBMapFacilityModel getFacility(int id) {
                    if (mapFacility == null) {
                        return null;
                    }
                    return mapFacility.get(id);
                }

                @Override
                public void onItemClick(Object item, int position) {
                    selectPoint(item);
                }
            });
        }

        if (mpv != null) {
            mpv.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Counts what shares the tapped pin: the kiosk counts as one, plus each
                    // product and each facility point mapped to it. Example: the kiosk point also
                    // holds one product, so the count is 2 and the list dialog opens instead of
                    // the kiosk dialog.
                    if (callback != null) {
                        int mapPointId = mpv.getPinPointId(e.getX(), e.getY());
                        // A positive id means a pin was hit. The tap is consumed even if nothing
                        // is mapped to that pin, while a tap off any pin returns false.
                        if (mapPointId > 0) {
                            int pinSize = 0;

                            boolean isKioskPin = false;
                            if (mapPointId == SettingHelper.getKioskMapPointId(mContext)) {
                                pinSize++;
                                isKioskPin = true;
                            }

                            boolean isProductPin = false;
                            ArrayList<DBProductModel> products = DatabaseClient.getPinMappedProducts(mContext, catalogId, mapPointId);
                            if (products != null && !products.isEmpty()) {
                                int size = products.size();
                                pinSize += size;
                                isProductPin = true;
                            }

                            boolean isFacilityPin = false;
                            ArrayList<DBMapFacilityPointModel> facilityPoints = DatabaseClient.getPinMappedFacilityPoints(mContext, catalogId, mapPointId);
                            if (facilityPoints != null && !facilityPoints.isEmpty()) {
                                int size = facilityPoints.size();
                                pinSize += size;
                                isFacilityPin = true;
                            }

                            // With one item the specific dialog opens; the kiosk is checked first,
                            // then products, then facility points.
                            if (pinSize > 1) {
                                showMapPinListDialogView(mapPointId);
                            } else if (isKioskPin) {
                                showKioskPinDialogView();
                            } else if (isProductPin) {
                                DBProductModel productModel = products.get(0);
                                showProductDialogView(productModel);
                            } else if (isFacilityPin) {
                                DBMapFacilityPointModel facilityPointModel = facilityPoints.get(0);
                                showFacilityPointDialogView(facilityPointModel);
                            }
                            return true;
                        }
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
     * Does nothing when the list has no TagItemAdapter, for example when configView returned
     * before creating one.
     */
    private void rvSetOnItemClickListener(RecyclerView rv, TagItemAdapter.OnItemClickListener listener) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter instanceof TagItemAdapter) {
            TagItemAdapter tagItemAdapter = (TagItemAdapter) adapter;
            tagItemAdapter.setOnItemClickListener(listener);
        }
    }

    /**
     * Returns null for any index outside mapsUI, including -1.
     */
    private DBMapModel getMap(int position) {
        return (DBMapModel) (position >= 0 && position < mapsUI.size() ? mapsUI.get(position) : null);
    }

    /**
     * Shows the map at position: loads its data, draws it, picks a list item, and refreshes the
     * lists and the "you are here" pin. An out-of-range position leaves map null and returns
     * before anything is redrawn.
     */
    private void selectMap(int position) {
        currentPosition = position;
        map = getMap(position);
        if (map == null) {
            return;
        }
        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.MAP, AnalyticsConstants.PAGE.MAP, AnalyticsConstants.TRIGGER.MAP_LIST), map);

        // loadMapData must come first: initMap reads the points and catalogFileMapLayout it fills.
        loadMapData(map);

        initMap(map);

        // The requested facility point is selected when it has a map point id above zero. Its row
        // is then located in listProducts; if the point is on another map or hidden from the list,
        // the selected row stays 0.
        int selectedProductsPos = 0;
        boolean success = selectPoint(facilityPoint);
        if (success && listProducts != null && !listProducts.isEmpty()) {
            int size = listProducts.size();
            for (int i = 0; i < size; i++) {
                Object object = listProducts.get(i);
                if (object instanceof DBMapFacilityPointModel) {
                    DBMapFacilityPointModel value = (DBMapFacilityPointModel) object;
                    if (facilityPoint.id == value.id) {
                        selectedProductsPos = i;
                        break;
                    }
                }
            }
        }
        // With no requested point, or one without a usable map point id, the first list item
        // becomes the destination so one item is always marked when the list has items.
        if (!success && listProducts != null && !listProducts.isEmpty()) {
            selectPoint(listProducts.get(0));
        }
        rvProducts.configView(mContext, catalog, listProducts, selectedProductsPos, getThemeBGColor(), getThemeTextColor(), getScreenColor());
        // loadMapData may have removed facilities from listFacilities, so the facility adapter
        // must be refreshed and the strip possibly hidden.
        rvFacility.getAdapter().notifyDataSetChanged();
        hideFacilityViewIfEmpty();

        hideDialogView();

        // The "you are here" badge shows only when the kiosk's own map is the one displayed.
        if (mapKiosk != null && mapKiosk.id == map.id) {
            youAreHereViewHelper.configView(mContext, kioskPinIcon, null,
                    LocalizeStringUtils.getString(mContext, R.string.txt_you_are_here), mpv.getColorKiosk());
        } else {
            youAreHereViewHelper.hide();
        }
    }

    /**
     * Marks the item's map point as the destination and shows or hides the take-me-there button
     * and the QR layout. It returns true only for a product or facility point whose map point id
     * is above zero; any other object leaves the id at -1.
     */
    private boolean selectPoint(Object object) {
        if (object == null) return false;

        int mapPointId = -1;
        if (object instanceof DBProductModel) {
            DBProductModel product = (DBProductModel) object;
            mapPointId = product.map_point_id;
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.MAP_SELECTED_PIN, AnalyticsConstants.PAGE.MAP, AnalyticsConstants.TRIGGER.CONTENT_LIST), map, product);
        } else if (object instanceof DBMapFacilityPointModel) {
            DBMapFacilityPointModel facilityPoint = (DBMapFacilityPointModel) object;
            mapPointId = facilityPoint.map_point_id;
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.MAP_SELECTED_PIN, AnalyticsConstants.PAGE.MAP, AnalyticsConstants.TRIGGER.CONTENT_LIST), map, facilityPoint);
        }
        mpv.setDestinationPointId(mapPointId);
        mpv.postInvalidate();

        // Whether navigation is offered depends on the activity's check of this fragment's
        // permissions against the point.
        boolean showTakeMeThere = baseActivity.showTakeMeThere(permissions, mapPointId);
        if (showTakeMeThere) {
            tvTakeMeThere.setVisibility(View.VISIBLE);
            // The QR placement comes from the map navigation QR settings when mapConfigs has them;
            // otherwise null is passed to the helper.
            MapNavigationQrUIModel.Point qrConfig=(mapConfigs!=null && mapConfigs.mapNavigationQr!=null) ?mapConfigs.mapNavigationQr.position.vertical.map:null;
            MapQrHelper.addQrLayout(mContext, rlMapQr, catalog, kioskConfig, object,mapConfigs,qrConfig,mapQrCatalogFile);
        } else {
            tvTakeMeThere.setVisibility(View.GONE);
            // Clears any QR layout left from an earlier selection.
            rlMapQr.removeAllViews();
        }

        return mapPointId > 0;
    }

    /**
     * Rebuilds every per-map collection for mapModel: the facility list, layout file, facility
     * points, products, pins and list rows. It does nothing for null.
     */
    private void loadMapData(DBMapModel mapModel) {
        if (mapModel != null) {
            int mapId = mapModel.id;
            // The map's own config is parsed with the catalog's map settings as fallback; its
            // facility_points_display decides list order below.
            MapConfig mapConfig = MapConfig.parse(mapModel.config, catalogConfig.map);
            HashMap<Integer, DBMapPointModel> mapPointsTemp = DatabaseClient.getMapPoints(mContext, mapId);

            // load facilities
            listFacilities.clear();
            if (facilities != null && !facilities.isEmpty()) {
                for (DBMapFacilityModel model : facilities) {
                    listFacilities.add(model);
                }
            }

            // load map layout
            int mapLayoutId = mapModel.getCatalogFileId(kioskConfig.map.getRotationView());
            if (mapLayoutId > 0) {
                catalogFileMapLayout = DatabaseClient.getCatalogFile(mContext, mapLayoutId);
            } else {
                catalogFileMapLayout = null;
            }

            // All map facility points
            mapFacilityPoints = DatabaseClient.getMapFacilityPoints(mContext, catalogId, mapId);

            products = DatabaseClient.getAllProducts(mContext, catalogId, mapId);

            // update map points
            points.clear();
            listProducts.clear();
            // The display setting only orders the list: TOP puts facility points before products,
            // BOTTOM after them, and HIDE draws their pins without listing them. With no map
            // points nothing is loaded, so every facility stays in the list.
            if (mapPointsTemp != null && !mapPointsTemp.isEmpty()) {
                switch (mapConfig.facility_points_display) {
                    case TOP: {
                        loadFacilityPoints(mapPointsTemp, true);

                        loadProductPoints(mapPointsTemp);
                    }
                    break;
                    case HIDE: {
                        loadFacilityPoints(mapPointsTemp, false);

                        loadProductPoints(mapPointsTemp);
                    }
                    break;
                    case BOTTOM: {
                        loadProductPoints(mapPointsTemp);

                        loadFacilityPoints(mapPointsTemp, true);
                    }
                    break;
                }

                // The kiosk's own point is drawn only on the kiosk's map and only if that map
                // holds the point.
                if (mapKiosk != null && mapKiosk.id == mapId) {
                    int pointId = SettingHelper.getKioskMapPointId(mContext);
                    DBMapPointModel mapPoint = mapPointsTemp.get(pointId);
                    if (mapPoint != null) {
                        points.put(pointId, mapPoint);
                    }
                }
            }

            // update point location to show on custom image
            if (catalogFileMapLayout != null) {
                int[] imageWidthHeight = catalogFileMapLayout.getImageWidthHeight();
                int rotationAngle = kioskConfig.map.getRotationView();
                MapAllPointView.updateMapPoints(points, true, rotationAngle, imageWidthHeight[0], imageWidthHeight[1]);
            }
        }
    }

    /**
     * Adds a pin and a list row for each product whose point exists on this map; products without
     * one are skipped entirely.
     */
    private void loadProductPoints(HashMap<Integer, DBMapPointModel> mapPointsTemp) {
        if (products != null && !products.isEmpty()) {
            for (DBProductModel product : products) {
                DBMapPointModel mapPoint = mapPointsTemp.get(product.map_point_id);
                if (mapPoint != null) {
                    points.put(product.map_point_id, mapPoint);
                    listProducts.add(product);
                }
            }
        }
    }

    /**
     * Adds pins for each facility's points on this map and, when addPointForView is true, list
     * rows too. A facility with no points here is dropped from the facility list only if its
     * action is SHOW_PINS, since it would have nothing to show.
     */
    private void loadFacilityPoints(HashMap<Integer, DBMapPointModel> mapPointsTemp, boolean addPointForView) {
        if (facilities != null && mapFacilityPoints != null) {
            for (DBMapFacilityModel facility : facilities) {
                int facilityId = facility.id;
                FacilityConfig facilityConfig = FacilityConfig.parse(facility.config, catalogConfig.map_facility);
                ArrayList<DBMapFacilityPointModel> facilityPoints = mapFacilityPoints.get(facilityId);
                if (facilityPoints == null || facilityPoints.isEmpty()) {
                    if (facilityConfig.facility_action == FacilityAction.SHOW_PINS) {
                        listFacilities.remove(facility);
                    }
                } else {
                    for (DBMapFacilityPointModel point : facilityPoints) {
                        DBMapPointModel mapPoint = mapPointsTemp.get(point.map_point_id);
                        if (mapPoint != null) {
                            points.put(point.map_point_id, mapPoint);
                            if (addPointForView) {
                                listProducts.add(point);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pushes the selected map into the map view. Only maps with a layout are drawn, so a map
     * without one leaves the previous picture in place.
     */
    private void initMap(DBMapModel map) {
        if (map.hasMapLayout()) {
            mpv.setTag(Integer.valueOf(2));
            DBImageModel image = map.mapLayout();
            VirtuboxImageSize size = VirtuboxImageSize.ORIGINAL;
            int[] imageWidthHeight = image.getImageWidthHeight(VirtuboxImageSize.ORIGINAL.size);
            boolean isCustomMapImage = false;
            // A non-empty custom layout file replaces the map's image and its size; the four edge
            // colors are copied from the original image so the surround stays the same. size
            // becomes null because the custom image is used as it is.
            if (catalogFileMapLayout != null && !catalogFileMapLayout.isEmptyCatalogFile()) {
                DBImageModel catalogFileImage = catalogFileMapLayout.getImage(mContext);
                imageWidthHeight = catalogFileMapLayout.getImageWidthHeight();
                catalogFileImage.color_left = image.color_left;
                catalogFileImage.color_top = image.color_top;
                catalogFileImage.color_right = image.color_right;
                catalogFileImage.color_bottom = image.color_bottom;
                image = catalogFileImage;
                size = null;
                isCustomMapImage = true;
            }
            ImageUtils.setImage(mContext, mpv, image, size);

            mpv.setAllowZoom(MapConfigs.getAllowZoom(mapConfigs));
            // reset runs before the new settings, image size and points are applied, so state from
            // the previous map is cleared first.
            mpv.reset();
            mpv.setCustomImage(isCustomMapImage);
            mpv.setMapConfigs(mapConfigs);
            mpv.setImageWidth(imageWidthHeight[0]);
            mpv.setImageHeight(imageWidthHeight[1]);
            // Hands over the points map that loadMapData just filled.
            mpv.setMapPoints(points);
            mpv.postInvalidate();
        }
    }

    @Override
    public void onDialogListItemSelect(Object object) {
        hideDialogView();

        if (object instanceof KioskPinModel) {
            showKioskPinDialogView();
        } else if (object instanceof DBProductModel) {
            showProductDialogView((DBProductModel) object);
        } else if (object instanceof DBMapFacilityPointModel) {
            showFacilityPointDialogView((DBMapFacilityPointModel) object);
        }
    }

    /**
     * Lists everything mapped to one pin on the current map.
     */
    private void showMapPinListDialogView(int mapPointId) {
        showDialogView(mContext, mapPointListDialogView, MapPointListDialogView.getArguments(catalogId, map.id, mapPointId));
    }

    /**
     * Lists a facility's points. The facility id is the only lookup key, and the dialog opens only
     * while a map is selected.
     */
    private void showMapFacilityPointListDialogView(int facilityId) {
        DBMapModel map = getMap(currentPosition);
        if (map != null) {
            showDialogView(mContext, mapPointListDialogView, MapPointListDialogView.getArguments(catalogId, facilityId));
        }
    }

    /**
     * With no catalog config the info dialog opens. TAKE_ME_THERE navigates when allowed and
     * otherwise falls through to the info dialog; INFO hands the product to the host; MINI_INFO
     * opens the dialog; any other type shows nothing.
     */
    private void showProductDialogView(DBProductModel productModel) {
        if (catalogConfig != null) {
            switch (catalogConfig.mapPointTouchActionType) {
                case TAKE_ME_THERE: {
                    boolean showTakeMeThere = showTakeMeThere(productModel.map_point_id);
                    if (showTakeMeThere) {
                        showNavigation(productModel.id, 0, 0, new int[]{productModel.map_point_id});
                        return;
                    }
                }
                break;

                case INFO: {
                    selectProduct(productModel);
                    return;
                }

                case MINI_INFO: {
                }
                break;

                default: {
                    return;
                }
            }
        }

        showDialogView(mContext, productInfoDialogView, ProductInfoDialogView.getArguments(catalogId, productModel.id));
    }

    /**
     * Navigates straight to the facility point when navigation is allowed; otherwise shows its
     * info dialog.
     */
    private void showFacilityPointDialogView(DBMapFacilityPointModel facilityPointModel) {
        boolean showTakeMeThere = showTakeMeThere(facilityPointModel.map_point_id);
        if (showTakeMeThere) {
            showNavigation(0, 0, facilityPointModel.id, new int[]{facilityPointModel.map_point_id});
            return;
        }

        showDialogView(mContext, facilityPointInfoDialogView, FacilityPointInfoDialogView.getArguments(catalogId, facilityPointModel.id));
    }

    private void showKioskPinDialogView() {
        showDialogView(mContext, kioskPinDialogView, KioskPinDialogView.getArguments(catalogId));
    }

    @Override
    public void selectProduct(DBProductModel product) {
        hideDialogView();
        if (callback != null) {
            callback.selectProduct(product, AnalyticsConstants.PAGE.MAP, AnalyticsConstants.TRIGGER.BUTTON);
        }
    }

    @Override
    public boolean showTakeMeThere(int mapPointId) {
        return baseActivity.showTakeMeThere(permissions, mapPointId);
    }

    @Override
    public void showNavigation(int productId, int facilityId, int facilityPointId, int[] mapPointIds) {
        hideDialogView();
        callback.showNavigation(productId, facilityId, facilityPointId, mapPointIds, AnalyticsConstants.PAGE.MAP, AnalyticsConstants.TRIGGER.TAKE_ME_THERE);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (floatingButtonsMapActionCallback != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    floatingButtonsMapActionCallback.doAction(MapsFragment.this);
                }
            }, 30);
        }
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.MAP;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.MAP);
    }
}
