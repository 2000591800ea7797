/*
 * Shows indoor-map wayfinding from the kiosk's own map point to one or more destination points,
 * possibly across several maps. loadFromStorage resolves the destination point ids and runs
 * ShortestPathAlgorithm to get a per-map route. It then preloads each route map's points, tracks
 * and custom image into caches keyed by map id. findView builds four bubble views (navigation
 * start and end, connector start and end) over the map, and changeMapViewContent feeds one map at
 * a time into the MapPointView, which reports pin positions back through updateStartPoint and
 * updateEndPoint. findView reads mapConfigs and the helpers, so loadFromStorage and init must have
 * run before it.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapConnectorModel;
import com.telmelix.android.kiosk.model.db.DBMapConnectorPointModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;
import com.telmelix.android.kiosk.model.db.DBMapTrackModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.MapNavigationQrUIModel;
import com.telmelix.android.kiosk.model.ui.UIFloorDirection;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.navigation.MapConfigs;
import com.telmelix.android.kiosk.navigation.MapInfo;
import com.telmelix.android.kiosk.navigation.ShortestPathAlgorithm;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.MapNavigationAdapter;
import com.telmelix.android.kiosk.ui.helper.MapQrHelper;
import com.telmelix.android.kiosk.ui.utils.PinUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.MapAllPointView;
import com.telmelix.android.kiosk.ui.view.MapPinDetailsViewHelper;
import com.telmelix.android.kiosk.ui.view.MapPointView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MapNavigationFragment extends ContentFragment implements
        MapPointView.ChangePageListener, MapPointView.Callback {

    /**
     * Sentinel for mpvWidth and mpvHeight until the map view reports a positive size; while either
     * is unset, updatePointPosition keeps the default placement above the pin and does no edge
     * flipping.
     */
    private static final int NOT_SET = -1;

    /**
     * Bundle keys shared by newInstance and readArguments; the catalog id is stored under its own
     * literal key and is not read back in this class.
     */
    private static final String PRODUCT_ID = "product_id";
    private static final String FACILITY_ID = "facility_id";
    private static final String FACILITY_POINT_ID = "facility_point_id";
    private static final String END_POINT_IDS = "end_point_ids";

    /**
     * Index into mapsUI of the map on screen; changePage advances it with wraparound, pager clicks
     * set it directly, and the adapter uses it as the selected item.
     */
    private int pageNumber;

    private int productId;
    private DBProductModel product;

    private int facilityId;
    private DBMapFacilityModel facility;

    private int facilityPointId;
    private DBMapFacilityPointModel facilityPoint;

    /**
     * Route origin, read from the kiosk settings rather than the arguments; comparing route points
     * against it decides whether a bubble is the navigation start or a connector start.
     */
    public int startPointId;
    /**
     * Destination point ids from the arguments, replaced in loadFromStorage by the facility's
     * points when facilityId resolves to a facility that has any.
     */
    private int[] endPointIds;

    /**
     * Maps in route order, one per key of mapDirection, or null when no route was found; entries
     * can be null, which populateMaps filters out.
     */
    private ArrayList<DBMapModel> maps;
    /**
     * Route keyed by map id; the LinkedHashMap keeps insertion order, which the code treats as
     * travel order, and each value carries the ordered point ids to walk on that map.
     */
    private LinkedHashMap<Integer, UIFloorDirection> mapDirection;
    /**
     * Pager contents; this same instance is handed to the adapter when it is created, so
     * populateMaps clears and refills it instead of reassigning it.
     */
    private ArrayList<DBMapModel> mapsUI = new ArrayList<>();

    public DBMapModel mapStart;
    /**
     * Map of each destination, at the same index as its id in endPointIds; an entry may be null.
     */
    public DBMapModel[] mapEndList;
    private HashMap<Integer, DBMapFacilityModel> mapFacilities;
    private HashMap<Integer, DBMapConnectorModel> mapConnectors;
    private HashMap<Integer, ArrayList<DBMapConnectorPointModel>> mapConnectorPoints;
    private HashMap<Integer, ArrayList<DBMapFacilityPointModel>> mapFacilityPoints;
    /**
     * Per-map caches filled by loadMapData and emptied at the start of each route load so maps no
     * longer on the route do not linger.
     */
    private HashMap<Integer, HashMap<Integer, DBMapPointModel>> mapPoints = new HashMap<>();
    private HashMap<Integer, ArrayList<DBMapTrackModel>> mapTracks = new HashMap<>();
    private HashMap<Integer, DBCatalogFileModel> mapCatalogFiles = new HashMap<>();
    private KioskConfig kioskConfig;
    private MapConfigs mapConfigs;

    private DBAssetImage kioskPinIcon;
    private DBAssetImage activePinIcon;
    private DBAssetImage inactivePinIcon;

    private DBCatalogFileModel mapQrCatalogFile;

    /**
     * One bubble helper per bubble kind, each owning its own pin-details view inside rlPoints;
     * created in init and given views in findView.
     */
    private MapPinDetailsViewHelper navigationStart;
    private MapPinDetailsViewHelper navigationEnd;
    private MapPinDetailsViewHelper connectorStart;
    private MapPinDetailsViewHelper connectorEnd;

    private MapInfo mapInfo;

    /**
     * Measured size of the map view, delivered asynchronously by the callback set up in
     * configView.
     */
    private int mpvWidth = NOT_SET;
    private int mpvHeight = NOT_SET;

    private CardView cv;
    private RecyclerView rvMaps;
    private MapPointView mpvImage;
    private RelativeLayout rlPoints;
    private RelativeLayout rlMapQr;

    /**
     * Packs the catalog, product, facility, facility point and destination ids into the arguments;
     * unused ids are read back as whatever value was passed.
     */
    public static MapNavigationFragment newInstance(int catalogId, int productId, int facilityId, int facilityPointId, int[] endPointIds) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(PRODUCT_ID, productId);
        args.putInt(FACILITY_ID, facilityId);
        args.putInt(FACILITY_POINT_ID, facilityPointId);
        args.putIntArray(END_POINT_IDS, endPointIds);
        MapNavigationFragment fragment = new MapNavigationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the ids are read here; the matching models are loaded later in loadFromStorage.
     */
    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        productId = arguments.getInt(PRODUCT_ID);
        facilityId = arguments.getInt(FACILITY_ID);
        facilityPointId = arguments.getInt(FACILITY_POINT_ID);
        startPointId = SettingHelper.getKioskMapPointId(mContext);
        endPointIds = arguments.getIntArray(END_POINT_IDS);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        mapFacilities = DatabaseClient.getMapFacilities(mContext, catalogId);
        mapFacilityPoints = DatabaseClient.getMapFacilityPoints(mContext, catalogId);

        // When the facility is found and has points, their map_point_id values become the
        // destinations in list order; for example facility points with map points 12 and 40 give
        // endPointIds {12, 40}.
        if (facilityId > 0 && mapFacilities != null && !mapFacilities.isEmpty()) {
            facility = mapFacilities.get(facilityId);
            if (facility != null && mapFacilityPoints != null && !mapFacilityPoints.isEmpty()) {
                ArrayList<DBMapFacilityPointModel> facilityPoints = mapFacilityPoints.get(facility.id);
                if (facilityPoints != null && !facilityPoints.isEmpty()) {
                    endPointIds = new int[facilityPoints.size()];
                    int i = 0;
                    for (DBMapFacilityPointModel facilityPoint : facilityPoints) {
                        endPointIds[i] = facilityPoint.map_point_id;
                        i++;
                    }
                }
            }
        }

        // With no destination nothing else is loaded, so mapEndList stays null and isValidFragment
        // returns false.
        if (endPointIds == null || endPointIds.length < 1) {
            return;
        }

        if (catalog != null) {
            mapConfigs = new MapConfigs(catalog.map_configs);
            mapQrCatalogFile = DatabaseClient.getCatalogFile(mContext, catalog.map_qr_bg_catalog_file_id);
        }
        kioskConfig = KioskConfig.parse(mContext);

        if (productId > 0) {
            product = DatabaseClient.getProduct(mContext, productId);
        }

        if (facilityPointId > 0) {
            facilityPoint = DatabaseClient.getFacilityPoint(mContext, facilityPointId);
        }

        kioskPinIcon = DatabaseClient.getKioskMapPinIcon(mContext, catalogId);
        activePinIcon = DatabaseClient.getKioskMapActivePinIcon(mContext, catalogId);
        inactivePinIcon = DatabaseClient.getKioskMapInactivePinIcon(mContext, catalogId);

        // mapEndList is built parallel to endPointIds, one lookup per destination point.
        mapStart = DatabaseClient.getMapByPointId(mContext, startPointId);
        mapEndList = new DBMapModel[endPointIds.length];
        for (int i = 0; i < mapEndList.length; i++) {
            mapEndList[i] = DatabaseClient.getMapByPointId(mContext, endPointIds[i]);
        }

        mapInfo = new MapInfo(mContext, catalogId);
        mapConnectors = mapInfo.mapConnectors;
        mapConnectorPoints = mapInfo.mapConnectorPoints;
        // The route result's keys drive which maps get loaded below; the connector tables are kept
        // from mapInfo for building connector titles.
        mapDirection = ShortestPathAlgorithm.findShortestPath(mapInfo, startPointId, endPointIds);

        mapPoints.clear();
        mapTracks.clear();
        mapCatalogFiles.clear();

        // With a route, each route map is fetched and loaded in key order; without one, only the
        // first destination's map is loaded, so the view falls back to showing that map with start
        // and end pins.
        if (mapDirection != null && !mapDirection.isEmpty()) {
            maps = new ArrayList<>();
            for (int mapId : mapDirection.keySet()) {
                DBMapModel map = DatabaseClient.getMap(mContext, mapId);
                maps.add(map);
                loadMapData(map);
            }
        } else {
            maps = null;
            loadMapData(mapEndList[0]);
        }
    }

    /**
     * Picks the catalog file that matches the configured rotation view; when one exists, the map
     * points are adjusted by MapAllPointView.updateMapPoints using the track rotation and that
     * file's image width and height before caching. Without one, points are cached as loaded and
     * any stale file entry for the map is dropped. A null map is ignored.
     */
    private void loadMapData(DBMapModel map) {
        if (map != null) {
            DBCatalogFileModel catalogFile = null;
            int mapCatalogFileId = map.getCatalogFileId(kioskConfig.map.getRotationView());
            if (mapCatalogFileId > 0) {
                catalogFile = DatabaseClient.getCatalogFile(mContext, mapCatalogFileId);
                mapCatalogFiles.put(map.id, catalogFile);
            } else {
                mapCatalogFiles.remove(map.id);
            }
            mapTracks.put(map.id, DatabaseClient.getMapTracks(mContext, map.id));

            HashMap<Integer, DBMapPointModel> mapPointsModels = DatabaseClient.getMapPoints(mContext, map.id);
            if (catalogFile != null) {
                int[] imageWidthHeight = catalogFile.getImageWidthHeight();
                MapAllPointView.updateMapPoints(mapPointsModels, true,
                        kioskConfig.map.getRotationTrack(), imageWidthHeight[0], imageWidthHeight[1]);
            }
            mapPoints.put(map.id, mapPointsModels);
        }
    }

    /**
     * Each helper is configured alike, with logo and pin hidden and text centred; which helper
     * serves which role is fixed only by the field it is stored in.
     */
    @Override
    public void init() {
        navigationStart = getMapPinDetailsViewHelper();
        connectorStart = getMapPinDetailsViewHelper();
        connectorEnd = getMapPinDetailsViewHelper();
        navigationEnd = getMapPinDetailsViewHelper();
    }

    private MapPinDetailsViewHelper getMapPinDetailsViewHelper() {
        MapPinDetailsViewHelper mapPinDetailsViewHelper = new MapPinDetailsViewHelper();
        mapPinDetailsViewHelper.setShowLogo(false);
        mapPinDetailsViewHelper.setShowPin(false);
        mapPinDetailsViewHelper.setTextGravity(Gravity.CENTER);
        return mapPinDetailsViewHelper;
    }

    /**
     * Needs at least one of product, facility or facility point plus a non-empty mapEndList; the
     * entries of mapEndList themselves are not checked for null.
     */
    @Override
    public boolean isValidFragment() {
        return super.isValidFragment() &&
                (product != null || this.facility != null || this.facilityPoint != null) &&
                mapEndList != null && mapEndList.length > 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_map_navigation;
    }

    /**
     * Bubble sizes are computed for every configured bubble type before any bubble view is built,
     * because findViewMapPinDetailsViewHelper reads pinViewWidth and pinViewHeight. Clearing
     * rlPoints first keeps repeated calls from stacking duplicate bubbles.
     */
    @Override
    public void findView(View rootView) {
        super.findView(rootView);
        cv = rootView.findViewById(R.id.card_view);
        mpvImage = rootView.findViewById(R.id.image);
        rvMaps = rootView.findViewById(R.id.rv_maps);
        rlPoints = rootView.findViewById(R.id.points_layout);
        rlPoints.removeAllViews();

        Map<MapConfigs.BubbleType, MapConfigs.BubbleData> mapBubble = mapConfigs.mapBubble;
        Set<MapConfigs.BubbleType> mapBubbleTypes = mapBubble.keySet();
        for (MapConfigs.BubbleType mapBubbleType : mapBubbleTypes) {
            MapConfigs.BubbleData bubbleData = mapBubble.get(mapBubbleType);
            computeBubbleSize(bubbleData);
        }

        findViewMapPinDetailsViewHelper(navigationStart, mapBubble.get(MapConfigs.BubbleType.NAVIGATION_START));
        findViewMapPinDetailsViewHelper(connectorStart, mapBubble.get(MapConfigs.BubbleType.CONNECTOR_START));
        findViewMapPinDetailsViewHelper(connectorEnd, mapBubble.get(MapConfigs.BubbleType.CONNECTOR_END));
        findViewMapPinDetailsViewHelper(navigationEnd, mapBubble.get(MapConfigs.BubbleType.NAVIGATION_END));

        rlMapQr = rootView.findViewById(R.id.map_qr_layout);

        int strokeWidth = Math.round(rootView.getResources().getDimension(R.dimen.space_3));
        int space = Math.round(rootView.getResources().getDimension(R.dimen.space_4));

        ViewUtils.applyPadding(rootView, new BoxSpace(space));
        ViewUtils.setCardViewProps(cv, new BoxSpace(space), new BoxSpace(space), space, strokeWidth);
        ViewUtils.applyMargin(rootView.findViewById(R.id.image_layout), new BoxSpace(space));
        ViewUtils.applyPadding(rvMaps, new BoxSpace(space));
    }

    /**
     * Width is a percentage of the device width, e.g. width 20 on a 1080 px wide screen gives 216
     * px. Height comes from measuring a throwaway pin view at that exact width with a two-line
     * sample title at the configured text size, plus the same scaled padding that
     * updatePointPosition later puts on the arrow side. A width of zero or less zeroes both sizes,
     * which disables the bubble.
     */
    private void computeBubbleSize(MapConfigs.BubbleData bubbleData) {
        if (bubbleData.width <= 0) {
            bubbleData.pinViewWidth = 0;
            bubbleData.pinViewHeight = 0;
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);

        int pinViewWidth = Math.round(bubbleData.width * DeviceUtils.getWidth(mContext) / 100f);
        if (pinViewWidth > 0) {
            bubbleData.pinViewWidth = pinViewWidth;
        }

        View pinView = inflater.inflate(R.layout.layout_navigation_pin_details_new, null, false);
        TextView tvTitle = pinView.findViewById(R.id.title);
        ScaleFactorUtils.setTextSize(tvTitle.getContext(), tvTitle, bubbleData.text_size);
        tvTitle.setText(LocalizeStringUtils.getString(mContext, R.string.txt_sample_data_2_line));
        // Height is left unspecified so the measured height is whatever the sample text needs at
        // the fixed width.
        pinView.measure(View.MeasureSpec.makeMeasureSpec(bubbleData.pinViewWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int pinViewHeight = pinView.getMeasuredHeight();
        if (pinViewHeight > 0) {
            pinViewHeight += Math.round(ScaleFactorUtils.getSize(mContext, 1, 12));
            bubbleData.pinViewHeight = pinViewHeight;
        }
    }

    /**
     * When both sizes are zero the helper gets no view at all. Otherwise the bubble is added at
     * its computed size and hidden at once; it is only placed and shown later through translation
     * in updatePointPosition.
     */
    private void findViewMapPinDetailsViewHelper(MapPinDetailsViewHelper mapPinDetailsViewHelper, MapConfigs.BubbleData bubbleData) {
        if (bubbleData.pinViewWidth <= 0 && bubbleData.pinViewHeight <= 0) {
            return;
        }

        int space = Math.round(getResources().getDimension(R.dimen.space_4));
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View pinView = inflater.inflate(R.layout.layout_navigation_pin_details_new, null, false);
        ViewUtils.applyPadding(pinView, new BoxSpace(space));

        mapPinDetailsViewHelper.findView(pinView);
        mapPinDetailsViewHelper.setTextSize(bubbleData.text_size);

        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(bubbleData.pinViewWidth, bubbleData.pinViewHeight);
        rlPoints.addView(pinView, rlParams);

        mapPinDetailsViewHelper.hide();
    }

    /**
     * The map view size may arrive after this method returns; a non-positive reported dimension is
     * stored as NOT_SET.
     */
    @Override
    public void configView() {
        super.configView();

        ViewUtils.getViewSize(mpvImage, new ViewUtils.ViewSizeCallback() {
            @Override
            public void size(int viewWidth, int viewHeight) {
                mpvWidth = viewWidth <= 0 ? NOT_SET : viewWidth;
                mpvHeight = viewHeight <= 0 ? NOT_SET : viewHeight;
            }
        });

        cv.setCardBackgroundColor(getScreenColor());

        int rotationTrack = kioskConfig.map.getRotationTrack();
        mpvImage.setBaseRotationAngle(rotationTrack);
        mpvImage.setRotationAngle(mapConfigs.map_touch_rotation.handleMapTrackRotation, rotationTrack);
        mpvImage.postInvalidate();

        // With a multi-map route the first page is mapStart with the second route map as its next
        // map, so the exit bubble can name the first point on that next map; with one route map or
        // no route there is no next map.
        if (mapDirection != null && !mapDirection.isEmpty()) {
            if (maps != null && maps.size() >= 2) {
                changeMapViewContent(mapStart, maps.get(1));
            } else {
                changeMapViewContent(mapStart, null);
            }
        } else {
            changeMapViewContent(mapEndList[0], null);
        }

        // The adapter is created once, bound to mapsUI; on later calls the existing adapter is
        // only re-selected to pageNumber and recoloured.
        if (mapConfigs.navigation_pager_visibility) {
            rvMaps.setVisibility(View.VISIBLE);
            RecyclerView.Adapter adapter = rvMaps.getAdapter();

            int pagerColor = ColorUtils.getBgColor(mContext,
                    StringUtils.getThemeColor(mapConfigs.navigation_pager_color, catalog.getTheme().bg));

            if (adapter == null) {
                MapNavigationAdapter mapNavigationAdapter = new MapNavigationAdapter(mContext, catalog, mapsUI, pageNumber,
                        mapConfigs.navigation_pager_size, false);
                mapNavigationAdapter.setThemeColor(pagerColor, getThemeTextColor(), getScreenColor());
                rvMaps.setAdapter(mapNavigationAdapter);
                LinearLayoutManager manager = new LinearLayoutManager(mContext);
                manager.setOrientation(RecyclerView.HORIZONTAL);
                rvMaps.setLayoutManager(manager);
            } else if (adapter instanceof MapNavigationAdapter) {
                MapNavigationAdapter mapNavigationAdapter = (MapNavigationAdapter) adapter;
                mapNavigationAdapter.setSelectedItemPos(pageNumber);
                mapNavigationAdapter.setThemeColor(pagerColor, getThemeTextColor(), getScreenColor());
                mapNavigationAdapter.notifyDataSetChanged();
            }
        } else {
            rvMaps.setVisibility(View.GONE);
        }

        // The QR hook position comes from the horizontal navigation setting when a navigation QR
        // config exists, and stays null otherwise.
        MapNavigationQrUIModel.Point mapNavHookPosition = null;
        if (mapConfigs != null && mapConfigs.mapNavigationQr != null) {
            mapNavHookPosition = mapConfigs.mapNavigationQr.position.horizontal.nav;
        }
        MapQrHelper.addQrLayout(mContext, rlMapQr, catalog, kioskConfig, product, mapConfigs, mapNavHookPosition, mapQrCatalogFile);
    }

    /**
     * Does nothing when the map is null or has no layout image. A custom catalog image, when
     * cached for the map, replaces the layout image but keeps the layout's four edge colors, and
     * is loaded with no size variant.
     */
    private void changeMapViewContent(DBMapModel mapStart, DBMapModel mapEnd) {
        if (mapStart == null || !mapStart.hasMapLayout()) {
            return;
        }

        mpvImage.setTag(Integer.valueOf(2));

        DBImageModel mapMapLayout = mapStart.mapLayout();
        int[] imageWidthHeight = mapMapLayout.getImageWidthHeight(VirtuboxImageSize.ORIGINAL.size);
        VirtuboxImageSize virtuboxImageSize = VirtuboxImageSize.ORIGINAL;

        DBCatalogFileModel catalogFile = mapCatalogFiles.get(mapStart.id);
        boolean isCustomImage = false;
        if (catalogFile != null && !catalogFile.isEmptyCatalogFile()) {
            DBImageModel mapMapLayoutNew = catalogFile.getImage(mContext);
            imageWidthHeight = catalogFile.getImageWidthHeight();

            mapMapLayoutNew.color_left = mapMapLayout.color_left;
            mapMapLayoutNew.color_top = mapMapLayout.color_top;
            mapMapLayoutNew.color_right = mapMapLayout.color_right;
            mapMapLayoutNew.color_bottom = mapMapLayout.color_bottom;
            mapMapLayout = mapMapLayoutNew;
            virtuboxImageSize = null;
            isCustomImage = true;
        }
        ImageUtils.setImage(mContext, mpvImage, mapMapLayout, virtuboxImageSize);

        mpvImage.setAllowZoom(MapConfigs.getAllowZoom(mapConfigs));
        // The view is reset before the new image size, points and route are applied, so nothing
        // from the previous map carries over.
        mpvImage.reset();
        mpvImage.setCustomImage(isCustomImage);
        mpvImage.setMapConfigs(mapConfigs);

        mpvImage.setAnimStarted(true);

        mpvImage.setImageWidth(imageWidthHeight[0]);
        mpvImage.setImageHeight(imageWidthHeight[1]);

        // With exactly one destination its point is marked on the view up front; with several,
        // none is set here.
        if (endPointIds != null && endPointIds.length == 1) {
            mpvImage.setDestinationPointId(endPointIds[0]);
        }

        if (mapDirection != null && !mapDirection.isEmpty()) {
            // A single floor repeats the animation endlessly
            mpvImage.setRepeatCount(mapDirection.size() == 1 ? MapPointView.INFINITY : 1);

            // nextFirstPoint is the first point of the next map's route, or -1 when there is no
            // next map or its route has no points.
            UIFloorDirection currentFloorDirection = mapDirection.get(mapStart.id);
            int nextFirstPoint = -1;
            if (mapEnd != null) {
                UIFloorDirection nextFloorDirection = mapDirection.get(mapEnd.id);
                if (!nextFloorDirection.points.isEmpty()) {
                    nextFirstPoint = nextFloorDirection.points.get(0);
                }
            }
            mpvImage.setMapFloorDirection(currentFloorDirection);

            // Bubbles are only set when this map's route has at least two points. The first point
            // uses the navigation start bubble if it is the kiosk's point and the connector start
            // bubble otherwise; the last point uses the navigation end bubble if it is a
            // destination and the connector end bubble otherwise, whose text also names
            // nextFirstPoint on the next map.
            if (currentFloorDirection != null && currentFloorDirection.points != null && currentFloorDirection.points.size() >= 2) {
                int startPoint = currentFloorDirection.points.get(0);
                int endPoint = currentFloorDirection.points.get(currentFloorDirection.points.size() - 1);

                setPointDetails(startPointId == startPoint ? navigationStart : connectorStart, startPoint,
                        mapStart, endPoint, mapStart, true);

                setPointDetails(isEndPointId(endPoint) ? navigationEnd : connectorEnd, endPoint,
                        mapStart, nextFirstPoint, mapEnd, false);
            }
        } else {
            // Without a route, source and first destination are pinned directly. The start bubble
            // gets the kiosk point and map only when the shown map is the kiosk's map; otherwise
            // it receives point 0 and a null map, so its titles fall back to empty.
            int firstEndPoint = 0;
            if (endPointIds != null && endPointIds.length > 0) {
                firstEndPoint = endPointIds[0];
            }
            DBMapModel firstEndPointModel = null;
            if (endPointIds != null && endPointIds.length > 0) {
                firstEndPointModel = mapEndList[0];
            }

            mpvImage.setSourcePointId(startPointId);
            mpvImage.setDestinationPointId(firstEndPoint);

            setPointDetails(navigationStart, this.mapStart != null && this.mapStart.id == mapStart.id ? startPointId : 0,
                    this.mapStart != null && this.mapStart.id == mapStart.id ? mapStart : null,
                    firstEndPoint, firstEndPointModel, startPointId > 0);

            // The destination bubble has no next point, which the -1 and null map signal to
            // setPointDetails.
            setPointDetails(navigationEnd, firstEndPoint, firstEndPointModel, -1, null, false);
        }

        // Points and tracks come from the caches filled by loadMapData; a map that was never
        // loaded yields null for both.
        mpvImage.setMapPoints(mapPoints.get(mapStart.id));
        mpvImage.setMapTracks(mapTracks.get(mapStart.id));
        mpvImage.postInvalidate();

        // All four bubbles are hidden after a map switch; each reappears only when
        // updatePointPosition is called with canAnimate true.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                navigationStart.hide();
                connectorStart.hide();
                connectorEnd.hide();
                navigationEnd.hide();
            }
        });
    }

    /**
     * The pager click handler is only attached when an adapter already exists, i.e. configView ran
     * earlier with the pager visible. A click sets pageNumber and shows that map with the
     * following page's map as its next map.
     */
    @Override
    public void setListener() {
        super.setListener();
        mpvImage.setChangePageListener(this);
        mpvImage.setCallback(this);

        RecyclerView.Adapter adapter = rvMaps.getAdapter();
        if (adapter != null && adapter instanceof MapNavigationAdapter) {
            ((MapNavigationAdapter) adapter).setOnItemClickListener(new MapNavigationAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(DBMapModel map, int pageNumber) {
                    MapNavigationFragment.this.pageNumber = pageNumber;
                    changeMapViewContent(map, getNextMap(pageNumber + 1));
                }
            });
        }
    }

    /**
     * Returns null for index 0 or past the last page; with three pages, getNextMap(3) returns
     * null, so the last page never names a next map.
     */
    private DBMapModel getNextMap(int index) {
        if (index > 0 && index < mapsUI.size()) {
            return mapsUI.get(index);
        }
        return null;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        populateMaps();
    }

    /**
     * Rebuilds the pager from the non-null route maps; when that leaves it empty, the first
     * destination's map is the only page, if it is non-null.
     */
    private void populateMaps() {
        mapsUI.clear();

        if (maps != null && !maps.isEmpty()) {
            for (DBMapModel map : maps) {
                if (map != null) {
                    mapsUI.add(map);
                }
            }
        }

        if ((mapsUI.isEmpty()) && mapEndList != null && mapEndList.length > 0) {
            DBMapModel map = mapEndList[0];
            if (map != null) {
                mapsUI.add(map);
            }
        }

        RecyclerView.Adapter adapter = rvMaps.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Advances one page with wraparound, e.g. with 3 pages and pageNumber 2 the next value 3 is
     * out of range and becomes 0. Fewer than two pages leaves everything unchanged. The adapter
     * selection is updated before the new map is shown, and the next map is the following page's
     * map or null on the last page.
     */
    @Override
    public void changePage() {
        if (mapsUI == null) {
            return;
        }

        int pageCount = mapsUI.size();
        if (pageCount < 2) {
            return;
        }

        int newPageNumber = this.pageNumber + 1;
        this.pageNumber = newPageNumber < 0 || newPageNumber >= pageCount ? 0 : newPageNumber;

        DBMapModel map = mapsUI.get(this.pageNumber);
        if (map != null) {
            RecyclerView.Adapter adapter = rvMaps.getAdapter();
            if (adapter != null && adapter instanceof MapNavigationAdapter) {
                MapNavigationAdapter mapNavigationAdapter = (MapNavigationAdapter) adapter;
                mapNavigationAdapter.setSelectedItemPos(this.pageNumber);
                mapNavigationAdapter.notifyDataSetChanged();
            }
            newPageNumber = this.pageNumber + 1;
            changeMapViewContent(map, newPageNumber > 0 && newPageNumber < mapsUI.size() ? mapsUI.get(newPageNumber) : null);
        }
    }

    /**
     * Forwards the interaction to the map view; mpvImage is null until findView has run.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (mpvImage != null) {
            mpvImage.onUserInteraction();
        }
    }

    /**
     * Returns defaultTitle for a point id below 1, a null map or empty point caches. For a
     * destination the title comes from the product, else the facility, else the facility point's
     * facility or the point's own title, else a matching point of facilityId; appendMapTitle adds
     * a space and the map title, e.g. product "Shoes" on map "Level 2" gives "Shoes Level 2". A
     * non-destination point uses its connector title, always followed by the map title.
     */
    private String getPointTitle(int pointId, DBMapModel map, String defaultTitle, boolean appendMapTitle) {
        if (pointId < 1 || map == null || mapPoints == null || mapPoints.isEmpty()) {
            return defaultTitle;
        }

        int size = endPointIds.length;
        for (int i = 0; i < size; i++) {
            if (pointId == endPointIds[i]) {
                if (product != null) {
                    return product.title + (appendMapTitle ? " " + map.getTitle() : "");
                } else if (facility != null) {
                    return facility.getTitle() + (appendMapTitle ? " " + map.getTitle() : "");
                } else if (facilityPoint != null) {
                    if (mapFacilities != null) {
                        DBMapFacilityModel facility = mapFacilities.get(facilityPoint.map_facility_id);
                        if (facility != null) {
                            return facility.getTitle() + (appendMapTitle ? " " + map.getTitle() : "");
                        }
                    }
                    return facilityPoint.title + (appendMapTitle ? " " + map.getTitle() : "");
                } else if (mapFacilityPoints != null && !mapFacilityPoints.isEmpty()) {
                    // Searches facilityId's points for this point id; with none found, the
                    // destination falls back to defaultTitle below.
                    ArrayList<DBMapFacilityPointModel> facilityPoints = mapFacilityPoints.get(facilityId);
                    for (DBMapFacilityPointModel facilityPoint : facilityPoints) {
                        if (pointId == facilityPoint.map_point_id) {
                            return facilityPoint.title + (appendMapTitle ? " " + map.getTitle() : "");
                        }
                    }
                }
                return defaultTitle;
            }
        }

        String connectorTitle = getConnectorTitle(pointId);
        if (!TextUtils.isEmpty(connectorTitle)) {
            return connectorTitle + " " + map.getTitle();
        }
        return defaultTitle;
    }

    /**
     * Scans every connector point list for the point id and returns its connector's title, or ""
     * when nothing matches. The break leaves only the inner loop, so scanning continues through
     * later keys and a later match replaces an earlier one.
     */
    private String getConnectorTitle(int pointId) {
        if (mapConnectorPoints == null || mapConnectorPoints.isEmpty() || mapConnectors == null || mapConnectors.isEmpty()) {
            return "";
        }
        DBMapConnectorPointModel connectorPointModel = null;
        Set<Integer> keys = mapConnectorPoints.keySet();
        for (Integer key : keys) {
            ArrayList<DBMapConnectorPointModel> mapConnectorPointModels = mapConnectorPoints.get(key);
            if (mapConnectorPointModels == null || mapConnectorPointModels.isEmpty()) {
                continue;
            }
            for (DBMapConnectorPointModel mapConnectorPointModel : mapConnectorPointModels) {
                if (mapConnectorPointModel.map_point_id == pointId) {
                    connectorPointModel = mapConnectorPointModel;
                    break;
                }
            }
        }

        if (connectorPointModel != null) {
            DBMapConnectorModel mapConnectorModel = mapConnectors.get(connectorPointModel.map_connector_id);
            if (mapConnectorModel != null) {
                return mapConnectorModel.getTitle();
            }
        }

        return "";
    }

    /**
     * Three cases. The kiosk point as start uses the kiosk color and icon, with a start message
     * naming the next point. A destination shows its title alone with the destination color and
     * active icon. Any other point gets the end message naming this point and the next one, with
     * the source color and inactive icon. The kiosk point with isStart false falls through to the
     * later cases.
     */
    private void setPointDetails(MapPinDetailsViewHelper mapPinDetailsViewHelper, int pointId, DBMapModel map,
                                 int nextPointId, DBMapModel nextMap, boolean isStart) {
        String text;
        int textColor;
        DBAssetImage mapPinIcon;
        if (pointId == startPointId && isStart) {
            textColor = mpvImage.getColorKiosk();
            mapPinIcon = kioskPinIcon;

            LocalizeStringUtils.StringParamData stringParamData = new LocalizeStringUtils.StringParamData();
            stringParamData.add(LocalizeStringUtils.StringParam.POINT_TITLE, getPointTitle(nextPointId, nextMap, "", true));
            text = LocalizeStringUtils.getString(mContext, R.string.msg_navigation_start, stringParamData);

            mapPinDetailsViewHelper.configView(mContext, mapPinIcon, null, null, text, textColor);
        } else {
            if (isEndPointId(pointId)) {
                text = getPointTitle(pointId, map, "", false);
                textColor = mpvImage.getColorDest();
                mapPinIcon = activePinIcon;
            } else {
                LocalizeStringUtils.StringParamData stringParamData = new LocalizeStringUtils.StringParamData();
                stringParamData.add(LocalizeStringUtils.StringParam.POINT_TITLE, getPointTitle(pointId, map, "", true));
                stringParamData.add(LocalizeStringUtils.StringParam.NEXT_POINT_TITLE, getPointTitle(nextPointId, nextMap, "", true));
                text = LocalizeStringUtils.getString(mContext, R.string.msg_navigation_end, stringParamData);
                textColor = mpvImage.getColorSrc();
                mapPinIcon = inactivePinIcon;
            }

            mapPinDetailsViewHelper.configView(mContext, mapPinIcon, null, null, text, textColor);
        }
    }

    /**
     * Linear scan of endPointIds; a null or empty array means no point is a destination.
     */
    private boolean isEndPointId(int pointId) {
        if (endPointIds != null && endPointIds.length > 0) {
            int length = endPointIds.length;
            for (int i = 0; i < length; i++) {
                if (pointId == endPointIds[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called by the map view with a start pin's position; the kiosk's own point goes to the
     * navigation start bubble and any other point to the connector start bubble.
     */
    @Override
    public void updateStartPoint(int pointId, float xPos, float yPos, MapAllPointView.PinXAlignment PinXAlignment, float pinWidth, MapAllPointView.PinYAlignment PinYAlignment, float pinHeight, boolean canAnimate) {
        boolean isStart = pointId == startPointId;
        MapConfigs.BubbleType bubbleType = isStart ? MapConfigs.BubbleType.NAVIGATION_START : MapConfigs.BubbleType.CONNECTOR_START;
        updatePointPosition(isStart ? navigationStart : connectorStart, mapConfigs.mapBubble.get(bubbleType), xPos, yPos, PinXAlignment, pinWidth, PinYAlignment, pinHeight, canAnimate);
    }

    /**
     * Destinations go to the navigation end bubble and any other point, such as a connector, to
     * the connector end bubble.
     */
    @Override
    public void updateEndPoint(int pointId, float xPos, float yPos, MapAllPointView.PinXAlignment PinXAlignment, float pinWidth, MapAllPointView.PinYAlignment PinYAlignment, float pinHeight, boolean canAnimate) {
        boolean isEndPointId = isEndPointId(pointId);
        MapConfigs.BubbleType bubbleType = isEndPointId ? MapConfigs.BubbleType.NAVIGATION_END : MapConfigs.BubbleType.CONNECTOR_END;
        updatePointPosition(isEndPointId ? navigationEnd : connectorEnd, mapConfigs.mapBubble.get(bubbleType), xPos, yPos, PinXAlignment, pinWidth, PinYAlignment, pinHeight, canAnimate);
    }

    /**
     * Default placement is centred above the pin with the arrow pointing down. Crossing the left
     * edge puts the bubble to the right starting at the pin; crossing the right edge puts it to
     * the left ending at the pin. Too near the top puts it below the pin, too near the bottom
     * above it, and the vertical choice overrides the side set horizontally. Example: a 216 px
     * bubble, pin at x 50, pinWidth 40 gives left -58, and -98 < 0 so left becomes 50 with
     * direction LEFT.
     */
    private void updatePointPosition(MapPinDetailsViewHelper mapPinDetailsViewHelper, MapConfigs.BubbleData bubbleData,
                                     float xPos, float yPos, MapAllPointView.PinXAlignment PinXAlignment, float pinWidth, MapAllPointView.PinYAlignment PinYAlignment, float pinHeight, boolean canAnimate) {
        if (mapPinDetailsViewHelper.isEmptyBubble()) {
            return;
        }
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int bgColor = ColorUtils.getContentBgColor(mContext, bubbleData.bg_color, bubbleData.bg_color_a);
                int textColor = ColorUtils.getContentColor(mContext, bubbleData.text_color);

                View view = mapPinDetailsViewHelper.getView();
                if (view != null) {
                    mapPinDetailsViewHelper.setTextColor(textColor);
                    int padding = Math.round(ScaleFactorUtils.getSize(mContext, 1, 12));
                    float top = yPos - bubbleData.pinViewHeight;
                    float left = xPos - bubbleData.pinViewWidth / 2f;

                    // Flip the bubble to another side of the pin when it would leave the map view
                    PinUtils.Direction direction = PinUtils.Direction.BOTTOM;
                    int shiftCount = 0;
                    if (mpvWidth != NOT_SET && mpvHeight != NOT_SET) {
                        if (left - pinWidth < 0) {
                            left = xPos < 1 ? 0 : xPos;
                            direction = PinUtils.Direction.LEFT;
                            shiftCount++;
                        } else if (left + pinWidth + bubbleData.pinViewWidth > mpvWidth) {
                            left = xPos - bubbleData.pinViewWidth;
                            direction = PinUtils.Direction.RIGHT;
                            shiftCount++;
                        } else {
                            left = xPos - bubbleData.pinViewWidth / 2f;
                        }

                        if (top - pinHeight < 0) {
                            top = yPos < 0 ? 0 : yPos;
                            direction = PinUtils.Direction.TOP;
                            shiftCount++;
                        } else if (yPos + pinHeight + bubbleData.pinViewHeight > mpvHeight) {
                            top = yPos - bubbleData.pinViewHeight;
                            direction = PinUtils.Direction.BOTTOM;
                            shiftCount++;
                        } else if (direction == PinUtils.Direction.LEFT || direction == PinUtils.Direction.RIGHT) {
                            top = yPos - bubbleData.pinViewHeight / 2f;
                        } else {
                            top = yPos - bubbleData.pinViewHeight;
                        }
                    }

                    // Moves the bubble by half or all of the pin's size according to the pin's
                    // alignment and the chosen side; for example, a CENTER-aligned pin with
                    // direction LEFT moves the bubble right by pinWidth / 2.
                    float shiftX = pinWidth / 2f;
                    float shiftY = pinHeight / 2f;
                    switch (PinXAlignment) {
                        case CENTER:
                            if (direction == PinUtils.Direction.LEFT) {
                                left += shiftX;
                            } else if (direction == PinUtils.Direction.RIGHT) {
                                left -= shiftX;
                            }
                            break;
                        case LEFT:
                            if (direction == PinUtils.Direction.LEFT) {
                                left += pinWidth;
                            } else if (direction == PinUtils.Direction.TOP || direction == PinUtils.Direction.BOTTOM) {
                                left += shiftX;
                            }
                            break;
                        case RIGHT:
                            if (direction == PinUtils.Direction.RIGHT) {
                                left -= pinWidth;
                            } else if (direction == PinUtils.Direction.TOP || direction == PinUtils.Direction.BOTTOM) {
                                left -= shiftX;
                            }
                            break;
                    }

                    switch (PinYAlignment) {
                        case CENTER:
                            if (direction == PinUtils.Direction.TOP) {
                                top += shiftY;
                            } else if (direction == PinUtils.Direction.BOTTOM) {
                                top -= shiftY;
                            }
                            break;
                        case TOP:
                            if (direction == PinUtils.Direction.TOP) {
                                top += pinHeight;
                            } else if (direction == PinUtils.Direction.LEFT || direction == PinUtils.Direction.RIGHT) {
                                top += shiftY;
                            }
                            break;
                        case BOTTOM:
                            if (direction == PinUtils.Direction.BOTTOM) {
                                top -= pinHeight;
                            } else if (direction == PinUtils.Direction.LEFT || direction == PinUtils.Direction.RIGHT) {
                                top -= shiftY;
                            }
                            break;
                    }

                    // A flip on both axes uses the plain drawable with no padding; otherwise the
                    // drawable matching the direction is used, with padding equal to the extra
                    // height added in computeBubbleSize on that one side.
                    Drawable drawable;
                    if (shiftCount > 1) {
                        drawable = ContextCompat.getDrawable(mContext, R.drawable.drawable_nav);
                        view.setPadding(0, 0, 0, 0);
                    } else {
                        switch (direction) {
                            case TOP:
                                drawable = ContextCompat.getDrawable(mContext, R.drawable.drawable_nav_top);
                                view.setPadding(0, padding, 0, 0);
                                break;
                            case LEFT:
                                drawable = ContextCompat.getDrawable(mContext, R.drawable.drawable_nav_left);
                                view.setPadding(padding, 0, 0, 0);
                                break;
                            case RIGHT:
                                drawable = ContextCompat.getDrawable(mContext, R.drawable.drawable_nav_right);
                                view.setPadding(0, 0, padding, 0);
                                break;
                            default:
                            case BOTTOM:
                                drawable = ContextCompat.getDrawable(mContext, R.drawable.drawable_nav_bottom);
                                view.setPadding(0, 0, 0, padding);
                                break;
                        }
                    }

                    // Mutating keeps the tint from spreading to other users of the same drawable
                    // resource; the cast expects every one of these resources to be a
                    // LayerDrawable, and each layer is tinted to the bubble background with
                    // SRC_IN.
                    drawable.mutate();
                    LayerDrawable layerDrawable = (LayerDrawable) drawable;
                    for (int index = 0, count = layerDrawable.getNumberOfLayers(); index < count; index++) {
                        layerDrawable.getDrawable(index).setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
                    }

                    view.setBackground(drawable);
                    view.setTranslationX(left);
                    view.setTranslationY(top);
                    view.postInvalidate();

                    // An already visible bubble is only moved; a hidden one is shown only when
                    // canAnimate is true.
                    if (view.getVisibility() != View.VISIBLE && canAnimate) {
                        mapPinDetailsViewHelper.show();
                    }
                }
            }
        });
    }

    /**
     * Identifies this screen as the navigation page for the floating button.
     */
    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.NAVIGATION;
    }

    /**
     * Always asks for the floating search position to be reset when this fragment is used.
     */
    @Override
    protected boolean isResetFloatingSearchPos() {
        return true;
    }
}
