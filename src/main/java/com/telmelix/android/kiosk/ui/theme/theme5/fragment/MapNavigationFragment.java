/*
 * Shows an in-store route on one or more map floors, from the kiosk's own map point to the points
 * of a product, facility or facility point. loadFromStorage resolves the destination point ids,
 * finds the route with ShortestPathAlgorithm, and caches each route map's image file, tracks and
 * points keyed by map id. findView sizes and inflates four text bubbles, and configView shows the
 * first floor and builds the optional floor pager. Each shown floor goes through
 * changeMapViewContent, which resets the MapPointView, hides the bubbles and fills in their text.
 * The view later reports pin positions through Callback, and updatePointPosition places each
 * bubble beside its pin; ChangePageListener and pager clicks move through the floors in mapsUI.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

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

public class MapNavigationFragment extends ContentFragment implements MapPointView.ChangePageListener,
        MapPointView.Callback {

    /**
     * Bundle keys for the arguments written by newInstance and read back in readArguments.
     */
    private static final String END_POINT_IDS = "end_point_ids";
    private MapConfigs mapConfigs;
    private DBMapFacilityModel facility;
    private DBMapFacilityPointModel facilityPoint;
    /**
     * Facilities and their points for the whole catalog, keyed by id; loadFromStorage uses them to
     * expand a facility into its map points, and getPointTitle uses them to name destinations.
     */
    private HashMap<Integer, DBMapFacilityModel> mapFacilities;
    private HashMap<Integer, ArrayList<DBMapFacilityPointModel>> mapFacilityPoints;
    /**
     * Map holding the kiosk's start point; changeMapViewContent compares it with the shown map to
     * decide whether the start bubble applies.
     */
    public DBMapModel mapStart;
    /**
     * One map per destination id, in the same order as endPointIds; entries are null when the
     * database has no map for a point, and index 0 is the fallback floor when no route exists.
     */
    public DBMapModel[] mapEndList;

    /**
     * Route keyed by map id, with each value holding that floor's ordered point ids; LinkedHashMap
     * keeps floors in the order the algorithm returned them, so iteration order is travel order.
     */
    private LinkedHashMap<Integer, UIFloorDirection> mapDirection;
    /**
     * Maps of the route in mapDirection order; null when no route was found, which sends the code
     * down the single-floor fallback.
     */
    private ArrayList<DBMapModel> maps;

    private CardView cv;
    /**
     * Non-null route maps (or the first end map as fallback) rebuilt by populateMaps; the pager
     * adapter receives this same list instance, so clearing and refilling it is reflected after
     * notifyDataSetChanged.
     */
    private ArrayList<DBMapModel> mapsUI = new ArrayList<>(); // From mapDirection
    /**
     * Per map id: the map's points, its tracks, and the catalog file used as the map image for the
     * current rotation; all three are refilled by loadMapData.
     */
    private HashMap<Integer, HashMap<Integer, DBMapPointModel>> mapPoints = new HashMap<>();
    private HashMap<Integer, ArrayList<DBMapTrackModel>> mapTracks = new HashMap<>();
    private HashMap<Integer, DBCatalogFileModel> mapCatalogFiles = new HashMap<>();
    private MapPointView mpvImage;
    private RecyclerView rvMaps;

    private RelativeLayout rlMapQr;
    private RelativeLayout rlPoints;
    /**
     * Index into mapsUI of the floor being shown; advanced by changePage and set by pager clicks.
     */
    private int pageNumber;
    /**
     * Read from the kiosk settings rather than the arguments, so every navigation starts from
     * where this kiosk is placed.
     */
    public int startPointId;
    /**
     * Destination map point ids; passed in as an argument but replaced in loadFromStorage by a
     * facility's point ids when a facility id is given.
     */
    private int[] endPointIds;

    private static final String PRODUCT_ID = "product_id";
    private static final String FACILITY_ID = "facility_id";
    private static final String FACILITY_POINT_ID = "facility_point_id";
    private int productId;
    private int facilityId;
    private int facilityPointId;

    private HashMap<Integer, DBMapConnectorModel> mapConnectors;
    private HashMap<Integer, ArrayList<DBMapConnectorPointModel>> mapConnectorPoints;
    private DBCatalogFileModel mapQrCatalogFile;
    private DBProductModel product;
    private KioskConfig kioskConfig;
    private MapInfo mapInfo;

    private DBAssetImage kioskPinIcon;
    private DBAssetImage activePinIcon;
    private DBAssetImage inactivePinIcon;

    /**
     * Four bubble helpers: kiosk start, connector leaving the floor, connector arriving at the
     * floor, and final destination; each is backed by one view in rlPoints once findView has
     * inflated it.
     */
    private MapPinDetailsViewHelper navigationStart;
    private MapPinDetailsViewHelper connectorStart;
    private MapPinDetailsViewHelper connectorEnd;
    private MapPinDetailsViewHelper navigationEnd;


    /**
     * Size of the map view in pixels as reported by ViewUtils.getViewSize; while NOT_SET,
     * updatePointPosition skips edge checks and always centres the bubble above the pin.
     */
    private int mpvWidth = NOT_SET;
    private int mpvHeight = NOT_SET;

    private static final int NOT_SET = -1;

    /**
     * Packs the ids into a Bundle; the start point is not an argument because readArguments takes
     * it from the kiosk settings.
     */
    public static MapNavigationFragment newInstance(int catalogId, int productId,
                                                    int facilityId, int facilityPointId,
                                                    int[] endPointIds) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(PRODUCT_ID, productId);
        bundle.putInt(FACILITY_ID, facilityId);
        bundle.putInt(FACILITY_POINT_ID, facilityPointId);
        bundle.putIntArray(END_POINT_IDS, endPointIds);

        MapNavigationFragment fragment = new MapNavigationFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        productId = bundle.getInt(PRODUCT_ID);
        facilityId = bundle.getInt(FACILITY_ID);
        facilityPointId = bundle.getInt(FACILITY_POINT_ID);
        startPointId = SettingHelper.getKioskMapPointId(mContext);
        endPointIds = bundle.getIntArray(END_POINT_IDS);
    }

    /**
     * Order matters here: end point ids must be final before the catalog, maps and route are
     * loaded, and an empty destination list returns early so mapEndList stays null and
     * isValidFragment fails.
     */
    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        mapFacilities = DatabaseClient.getMapFacilities(mContext, catalogId);
        mapFacilityPoints = DatabaseClient.getMapFacilityPoints(mContext, catalogId);

        // A facility id takes precedence over the passed endPointIds: every map point of the
        // facility becomes a destination, e.g. a facility with points 12 and 40 gives endPointIds
        // {12, 40}.
        if (facilityId > 0 && mapFacilities != null && !mapFacilities.isEmpty()) {
            facility = mapFacilities.get(facilityId);

            if (facility != null && mapFacilityPoints != null && !mapFacilityPoints.isEmpty()) {
                ArrayList<DBMapFacilityPointModel> facilityPointsList = mapFacilityPoints.get(facility.id);

                if (facilityPointsList != null && !facilityPointsList.isEmpty()) {
                    endPointIds = new int[facilityPointsList.size()];

                    int i = 0;
                    for (DBMapFacilityPointModel facilityPointModel : facilityPointsList) {
                        endPointIds[i] = facilityPointModel.map_point_id;
                        i++;
                    }
                }
            }
        }

        // Nothing can be routed without a destination, so the rest of the loading, including
        // mapConfigs, is skipped.
        if (endPointIds == null || endPointIds.length < 1)
            return;

        catalog = DatabaseClient.getCatalog(mContext, catalogId);
        if (catalog != null) {
            mapConfigs = new MapConfigs(catalog.map_configs);
            mapQrCatalogFile = DatabaseClient.getCatalogFile(mContext,
                    catalog.map_qr_bg_catalog_file_id);
        }

        kioskConfig = KioskConfig.parse(mContext);

        if (productId > 0)
            product = DatabaseClient.getProduct(mContext, productId);

        if (facilityPointId > 0)
            facilityPoint = DatabaseClient.getFacilityPoint(mContext, facilityPointId);

        kioskPinIcon = DatabaseClient.getKioskMapPinIcon(mContext, catalogId);
        activePinIcon = DatabaseClient.getKioskMapActivePinIcon(mContext, catalogId);
        inactivePinIcon = DatabaseClient.getKioskMapInactivePinIcon(mContext, catalogId);

        // Each destination point is resolved to its map separately, so several destinations can
        // sit on different floors.
        mapStart = DatabaseClient.getMapByPointId(mContext, startPointId);

        mapEndList = new DBMapModel[endPointIds.length];
        for (int i = 0; i < mapEndList.length; i++) {
            mapEndList[i] = DatabaseClient.getMapByPointId(mContext, endPointIds[i]);
        }

        mapInfo = new MapInfo(mContext, catalogId);
        mapConnectors = mapInfo.mapConnectors;
        mapConnectorPoints = mapInfo.mapConnectorPoints;

        // The route is computed once for all destinations at the same time; the result decides
        // between the multi-floor path below and the single end-map fallback.
        mapDirection = ShortestPathAlgorithm.findShortestPath(mapInfo, startPointId, endPointIds);

        // Caches are cleared before being refilled so a reload does not keep data for floors no
        // longer on the route.
        mapPoints.clear();
        mapTracks.clear();
        mapCatalogFiles.clear();

        // Without a route only the first destination's map is loaded, and maps stays null so
        // populateMaps falls back to mapEndList[0].
        if (mapDirection == null || mapDirection.isEmpty()) {
            maps = null;
            loadMapData(mapEndList[0]);
        } else {
            maps = new ArrayList<>();

            for (int mapId : mapDirection.keySet()) {
                DBMapModel map = DatabaseClient.getMap(mContext, mapId);

                maps.add(map);
                loadMapData(map);
            }
        }
    }

    /**
     * Caches one map's image file, tracks and points under map.id; null maps are skipped so gaps
     * in the route or end list leave no entries.
     */
    private void loadMapData(DBMapModel map) {
        if (map == null)
            return;

        // The map image file depends on the configured rotation view; a non-positive id means no
        // separate file and removes any stale cache entry so changeMapViewContent uses the map's
        // own layout image.
        int fileId = map.getCatalogFileId(kioskConfig.map.getRotationView());
        DBCatalogFileModel mapFile = null;

        if (fileId > 0) {
            mapFile = DatabaseClient.getCatalogFile(mContext, fileId);
            mapCatalogFiles.put(map.id, mapFile);
        } else {
            mapCatalogFiles.remove(map.id);
        }

        mapTracks.put(map.id, DatabaseClient.getMapTracks(mContext, map.id));

        HashMap<Integer, DBMapPointModel> points =
                DatabaseClient.getMapPoints(mContext, map.id);

        // When a rotation file exists, the points are adjusted with the track rotation and that
        // file's width and height before caching, so they match the image that will be drawn.
        if (mapFile != null) {
            int[] wh = mapFile.getImageWidthHeight();
            MapAllPointView.updateMapPoints(points, true, kioskConfig.map.getRotationTrack(),
                    wh[0], wh[1]);
        }

        mapPoints.put(map.id, points);
    }

    /**
     * Creates the four bubble helpers before findView needs them; they all share the settings from
     * getMapPinDetailsViewHelper.
     */
    @Override
    public void init() {
        navigationStart = getMapPinDetailsViewHelper();
        connectorStart = getMapPinDetailsViewHelper();
        connectorEnd = getMapPinDetailsViewHelper();
        navigationEnd = getMapPinDetailsViewHelper();
    }


    /**
     * Bubbles show only centred text: the logo and pin parts of the details view are turned off.
     */
    private MapPinDetailsViewHelper getMapPinDetailsViewHelper() {
        MapPinDetailsViewHelper mapPinDetails = new MapPinDetailsViewHelper();

        mapPinDetails.setShowLogo(false);
        mapPinDetails.setShowPin(false);
        mapPinDetails.setTextGravity(Gravity.CENTER);

        return mapPinDetails;
    }

    /**
     * Needs something to name the destination (product, facility or facility point) and at least
     * one end map slot; mapEndList is only set once loadFromStorage passes its early return.
     */
    @Override
    public boolean isValidFragment() {
        return super.isValidFragment()
                && (product != null || facility != null || facilityPoint != null)
                && mapEndList != null && mapEndList.length > 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme5_map_navigation;
    }

    @Override
    public void findView(View view) {
        super.findView(view);

        cv = view.findViewById(R.id.card_view);
        mpvImage = view.findViewById(R.id.image);

        rvMaps = view.findViewById(R.id.rv_maps);
        rlPoints = view.findViewById(R.id.points_layout);
        // The bubble container is emptied first so repeated findView calls do not stack old bubble
        // views.
        rlPoints.removeAllViews();

        // Bubble sizes must be computed before inflating, because findViewMapPinDetailsViewHelper
        // skips any bubble whose width and height are both zero.
        for (MapConfigs.BubbleType bubbleType : mapConfigs.mapBubble.keySet()) {
            computeBubbleSize(mapConfigs.mapBubble.get(bubbleType));
        }

        findViewMapPinDetailsViewHelper(navigationStart,
                mapConfigs.mapBubble.get(MapConfigs.BubbleType.NAVIGATION_START));
        findViewMapPinDetailsViewHelper(connectorStart,
                mapConfigs.mapBubble.get(MapConfigs.BubbleType.CONNECTOR_START));
        findViewMapPinDetailsViewHelper(connectorEnd,
                mapConfigs.mapBubble.get(MapConfigs.BubbleType.CONNECTOR_END));
        findViewMapPinDetailsViewHelper(navigationEnd,
                mapConfigs.mapBubble.get(MapConfigs.BubbleType.NAVIGATION_END));

        rlMapQr = view.findViewById(R.id.map_qr_layout);

        int horizontalSpace = Math.round(view.getResources().getDimension(R.dimen.space_3));
        int space = Math.round(view.getResources().getDimension(R.dimen.space_4));
        ViewUtils.applyPadding(view, new BoxSpace(space));
        ViewUtils.setCardViewProps(cv, new BoxSpace(space), new BoxSpace(space), space, horizontalSpace);

        ViewUtils.applyMargin(view.findViewById(R.id.image_layout), new BoxSpace(space));
        ViewUtils.applyPadding(rvMaps, new BoxSpace(space));
    }

    /**
     * Turns the configured bubble width, a percentage of the device width, into pixels, then
     * measures a two-line sample text at that width to get the height. Example: a 1080 px wide
     * device and width 30 give round(32400 / 100) = 324 px. A non-positive width zeroes both
     * sizes, which disables that bubble; the height adds the same scaled spacing that
     * updatePointPosition later uses as arrow padding.
     */
    private void computeBubbleSize(MapConfigs.BubbleData bubbleData) {
        if (bubbleData.width <= 0) {
            bubbleData.pinViewWidth = 0;
            bubbleData.pinViewHeight = 0;
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);

        int temWidth = Math.round((DeviceUtils.getWidth(mContext) * bubbleData.width) / 100f);

        if (temWidth > 0) {
            bubbleData.pinViewWidth = temWidth;
        }

        View sampleView = inflater.inflate(R.layout.layout_navigation_pin_details_new, null, false);

        TextView tvTitle = sampleView.findViewById(R.id.title);
        ScaleFactorUtils.setTextSize(tvTitle.getContext(), tvTitle, bubbleData.text_size);
        tvTitle.setText(LocalizeStringUtils.getString(mContext, R.string.txt_sample_data_2_line));

        // Width is forced exactly and height left unspecified so the measured height is what
        // wrapped text at the configured size needs.
        sampleView.measure(
                View.MeasureSpec.makeMeasureSpec(bubbleData.pinViewWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int height = sampleView.getMeasuredHeight();
        if (height > 0) {
            bubbleData.pinViewHeight = height + Math.round(
                    ScaleFactorUtils.getSize(mContext, 1, 12f));
        }
    }

    /**
     * Inflates one bubble view at the precomputed size, hands it to the helper and adds it to
     * rlPoints hidden; a bubble with no size keeps no view, so its helper stays empty.
     */
    private void findViewMapPinDetailsViewHelper(MapPinDetailsViewHelper mapPinDetailsViewHelper, MapConfigs.BubbleData bubbleData) {
        if (bubbleData.pinViewWidth <= 0 && bubbleData.pinViewHeight <= 0)
            return;

        int space = Math.round(getResources().getDimension(R.dimen.space_4));

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View viewPinDetails = inflater.inflate(R.layout.layout_navigation_pin_details_new, null, false);
        ViewUtils.applyPadding(viewPinDetails, new BoxSpace(space));

        mapPinDetailsViewHelper.findView(viewPinDetails);
        mapPinDetailsViewHelper.setTextSize(bubbleData.text_size);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bubbleData.pinViewWidth, bubbleData.pinViewHeight);
        rlPoints.addView(viewPinDetails, layoutParams);

        mapPinDetailsViewHelper.hide();
    }

    @Override
    public void configView() {
        super.configView();

        // The map view size arrives through a callback; zero or negative sizes are stored as
        // NOT_SET, so bubble placement keeps its simple mode until real sizes are known.
        ViewUtils.getViewSize(mpvImage, new ViewUtils.ViewSizeCallback() {
            @Override
            public void size(int width, int height) {
                mpvWidth = width <= 0 ? NOT_SET : width;
                mpvHeight = height <= 0 ? NOT_SET : height;
            }
        });

        cv.setCardBackgroundColor(getScreenColor());

        int rotationTrack = kioskConfig.map.getRotationTrack();

        // The base angle and the touch-rotation setting both come from the track rotation, so pins
        // and tracks rotate with the drawn image.
        mpvImage.setBaseRotationAngle(rotationTrack);
        mpvImage.setRotationAngle(mapConfigs.map_touch_rotation.handleMapTrackRotation, rotationTrack);
        mpvImage.postInvalidate();

        DBMapModel nextMap = null;

        // Without a route the first destination's map is shown alone; otherwise the start map is
        // shown with the second route map as the next floor, which the connector bubble names.
        if (mapDirection == null || mapDirection.isEmpty()) {
            changeMapViewContent(mapEndList[0], null);
        } else {

            if (maps != null && maps.size() >= 2) nextMap = maps.get(1);
            changeMapViewContent(mapStart, nextMap);
        }

        if (mapConfigs.navigation_pager_visibility) {
            rvMaps.setVisibility(View.VISIBLE);

            // The adapter is created only on the first call; later calls reuse it, updating the
            // selected page and colors instead of replacing it.
            RecyclerView.Adapter adapter = rvMaps.getAdapter();

            int themeColor = ColorUtils.getBgColor(mContext,
                    StringUtils.getThemeColor(mapConfigs.navigation_pager_color, catalog.getTheme().bg));

            if (adapter == null) {
                // The adapter is built around mapsUI itself, so populateMaps can refill that list
                // and only notify the adapter.
                adapter = new MapNavigationAdapter(mContext, catalog, mapsUI,
                        pageNumber, mapConfigs.navigation_pager_size, false);
                ((MapNavigationAdapter) adapter).setThemeColor(themeColor, getThemeTextColor(), getScreenColor());
                rvMaps.setAdapter(adapter);

                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                rvMaps.setLayoutManager(layoutManager);
            } else if (adapter instanceof MapNavigationAdapter) {
                MapNavigationAdapter mapNavigationAdapter = (MapNavigationAdapter) adapter;

                mapNavigationAdapter.setSelectedItemPos(pageNumber);
                mapNavigationAdapter.setThemeColor(themeColor, getThemeTextColor(), getScreenColor());
                mapNavigationAdapter.notifyDataSetChanged();
            }
        } else {
            rvMaps.setVisibility(View.GONE);
        }

        // The QR layout uses the vertical navigation position when QR settings exist; otherwise
        // the helper receives a null point.
        MapNavigationQrUIModel.Point point = mapConfigs != null && mapConfigs.mapNavigationQr != null
                ? mapConfigs.mapNavigationQr.position.vertical.nav : null;

        MapQrHelper.addQrLayout(mContext, rlMapQr, catalog, kioskConfig,
                product, mapConfigs, point, mapQrCatalogFile);
    }

    /**
     * Switches the map view to one floor: picks the image, resets the view, sets source,
     * destination and route data, and fills the bubble text for that floor. nextMap is the
     * following floor on the route, or null on the last floor or when there is no route. Maps
     * without a layout image are ignored and the view keeps its current content.
     */
    private void changeMapViewContent(DBMapModel map, DBMapModel nextMap) {
        if (map == null || !map.hasMapLayout()) {
            return;
        }
        mpvImage.setTag(2);

        DBImageModel mapImage = map.mapLayout();

        VirtuboxImageSize desiredImageSize = VirtuboxImageSize.ORIGINAL;
        boolean customImage = false;

        int[] wh = mapImage.getImageWidthHeight(VirtuboxImageSize.ORIGINAL.size);

        DBCatalogFileModel mapFileTemp = mapCatalogFiles.get(map.id);

        // A non-empty rotation file replaces the layout image; it takes the layout's four edge
        // colors and its own pixel size, and a null desired size makes setImage use the file as
        // is.
        if (mapFileTemp != null && !mapFileTemp.isEmptyCatalogFile()) {

            DBImageModel tempImage = mapFileTemp.getImage(mContext);
            wh = mapFileTemp.getImageWidthHeight();

            tempImage.color_left = mapImage.color_left;
            tempImage.color_top = mapImage.color_top;
            tempImage.color_right = mapImage.color_right;
            tempImage.color_bottom = mapImage.color_bottom;

            mapImage = tempImage;

            desiredImageSize = null;
            customImage = true;
        }

        ImageUtils.setImage(mContext, mpvImage, mapImage, desiredImageSize);

        // reset runs after the image is set and before the new sizes, points and tracks are given,
        // so nothing from the previous floor is kept.
        mpvImage.setAllowZoom(MapConfigs.getAllowZoom(mapConfigs));
        mpvImage.reset();
        mpvImage.setCustomImage(customImage);
        mpvImage.setMapConfigs(mapConfigs);
        mpvImage.setAnimStarted(true);

        mpvImage.setImageWidth(wh[0]);
        mpvImage.setImageHeight(wh[1]);

        // With exactly one destination its id is set here; in the no-route branch below the
        // destination is set again to the first end point.
        if (endPointIds != null && endPointIds.length == 1) {
            mpvImage.setDestinationPointId(endPointIds[0]);
        }

        // No-route case: the start bubble gets a point only when the kiosk's map is the map being
        // shown; otherwise pointId stays 0 and the helper is filled as a non-start point.
        if (mapDirection == null || mapDirection.isEmpty()) {
            int startPoint = 0;
            if (endPointIds != null && endPointIds.length > 0) {
                startPoint = endPointIds[0];
            }

            DBMapModel startMap = null;
            if (endPointIds != null && endPointIds.length > 0) {
                startMap = mapEndList[0];
            }

            mpvImage.setSourcePointId(startPointId);
            mpvImage.setDestinationPointId(startPoint);

            int pointId = 0;
            DBMapModel pointDBMapModel = null;

            if (mapStart != null && mapStart.id == map.id) {
                pointId = startPointId;
                pointDBMapModel = map;
            }

            setPointDetails(navigationStart, pointId, pointDBMapModel, startPoint, startMap, startPointId > 0);

            pointId = startPoint;
            pointDBMapModel = startMap;

            setPointDetails(navigationEnd, pointId, pointDBMapModel, -1, null, false);
        } else {

            // A single-floor route repeats forever; a multi-floor route plays once, after which
            // the view is expected to request the next floor through changePage.
            mpvImage.setRepeatCount(mapDirection.size() == 1 ? MapPointView.INFINITY : 1);

            UIFloorDirection uiFloorDirection = mapDirection.get(map.id);

            int nextMapFirstPointId = -1;

            // The next floor's first point is used to name where a connector leads; it stays -1 on
            // the last floor or when that floor has no points.
            if (nextMap != null) {
                UIFloorDirection nextMapDirection = mapDirection.get(nextMap.id);
                if (!nextMapDirection.points.isEmpty()) {
                    nextMapFirstPointId = nextMapDirection.points.get(0);
                }
            }

            mpvImage.setMapFloorDirection(uiFloorDirection);

            // Bubbles need at least a first and a last point on this floor. The first point gets
            // the start bubble if it is the kiosk, otherwise the connector-arrival bubble; the
            // last point gets the destination bubble if it is an end point, otherwise the
            // connector-leaving bubble.
            if (uiFloorDirection != null && uiFloorDirection.points != null && uiFloorDirection.points.size() >= 2) {
                int nextPointId = uiFloorDirection.points.get(0);
                int endPointId = uiFloorDirection.points.get(uiFloorDirection.points.size() - 1);


                MapPinDetailsViewHelper mapPinDetailsViewHelper;

                mapPinDetailsViewHelper = startPointId == nextPointId ? navigationStart : connectorStart;
                setPointDetails(mapPinDetailsViewHelper, nextPointId, map, endPointId, map, true);

                mapPinDetailsViewHelper = isEndPointId(endPointId) ? navigationEnd : connectorEnd;
                setPointDetails(mapPinDetailsViewHelper, endPointId, map, nextMapFirstPointId, nextMap, false);

            }
        }

        mpvImage.setMapPoints(mapPoints.get(map.id));
        mpvImage.setMapTracks(mapTracks.get(map.id));
        mpvImage.postInvalidate();

        // All bubbles are hidden after each floor change; they only appear again when the map view
        // reports pin positions through updateStartPoint and updateEndPoint with showDetails set.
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


    @Override
    public void setListener() {
        super.setListener();

        mpvImage.setChangePageListener(this);
        mpvImage.setCallback(this);

        // Page clicks are wired only when configView created the adapter, which it does only when
        // the pager is visible.
        RecyclerView.Adapter adapter = rvMaps.getAdapter();

        if (adapter != null && adapter instanceof MapNavigationAdapter) {
            ((MapNavigationAdapter) adapter).setOnItemClickListener(new MapNavigationAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(DBMapModel map, int position) {
                    pageNumber = position;
                    changeMapViewContent(map, getNextMap(pageNumber + 1));
                }
            });
        }
    }

    /**
     * Returns the map after the given index in mapsUI, or null when the index is 0 or less or past
     * the end, e.g. index 3 with three maps returns null.
     */
    private DBMapModel getNextMap(int nexMapIndex) {
        if (nexMapIndex <= 0 || nexMapIndex >= mapsUI.size()) {
            return null;
        }

        return mapsUI.get(nexMapIndex);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        populateMaps();
    }

    /**
     * Rebuilds mapsUI from the route maps, dropping null entries; when none remain the first end
     * map is used, so the pager shows at least the destination floor if it exists.
     */
    private void populateMaps() {
        mapsUI.clear();

        ArrayList<DBMapModel> tempList = maps;

        if (tempList != null && !tempList.isEmpty()) {
            for (DBMapModel map : tempList) {
                if (map == null) continue;

                mapsUI.add(map);
            }
        }

        if (mapsUI.isEmpty() && mapEndList != null && mapEndList.length > 0) {
            DBMapModel map = mapEndList[0];
            if (map != null) {
                mapsUI.add(map);
            }
        }

        RecyclerView.Adapter adapter = rvMaps.getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Advances to the next floor in mapsUI and wraps to the first; with fewer than two floors
     * nothing changes. Example: three floors and pageNumber 2 gives 3, which wraps to 0, and the
     * next map is mapsUI.get(1). The pager selection is updated before the map view so both show
     * the same floor.
     */
    @Override
    public void changePage() {
        if (mapsUI == null) return;

        int pagerSize = mapsUI.size();
        if (pagerSize < 2) {
            return;
        }

        pageNumber++;

        if (pageNumber < 0 || pageNumber >= pagerSize) {
            pageNumber = 0;
        }

        DBMapModel map = mapsUI.get(pageNumber);

        if (map != null) {
            RecyclerView.Adapter adapter = rvMaps.getAdapter();

            if (adapter != null && adapter instanceof MapNavigationAdapter) {
                MapNavigationAdapter mapNavigationAdapter = (MapNavigationAdapter) adapter;

                mapNavigationAdapter.setSelectedItemPos(pageNumber);
                mapNavigationAdapter.notifyDataSetChanged();
            }

            int nextMapIndex = pageNumber + 1;
            boolean hasMap = nextMapIndex > 0 && nextMapIndex < mapsUI.size();
            DBMapModel nextMap = hasMap ? mapsUI.get(nextMapIndex) : null;

            changeMapViewContent(map, nextMap);
        }
    }

    /**
     * Forwards user interaction to the map view; the null check covers calls made before findView
     * has run.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (mpvImage != null) {
            mpvImage.onUserInteraction();
        }
    }

    /**
     * Names a point for bubble text. Destination points take the product, facility or facility
     * point title, falling back to the facility point list for the fragment's facility; any other
     * point is looked up as a connector. Destination titles get the map title only when
     * includeMapTitle is true, while connector titles always get it, e.g. "Lift" and "Floor 2"
     * give "Lift Floor 2". Invalid ids, a null map or no cached points return defValue.
     */
    private String getPointTitle(int pointId, DBMapModel map, String defValue, boolean includeMapTitle) {
        if (pointId < 1 || map == null || mapPoints == null || mapPoints.isEmpty()) {
            return defValue;
        }

        int len = endPointIds.length;
        for (int i = 0; i < len; i++) {
            if (pointId == endPointIds[i]) {
                if (product != null) {
                    return product.title + (includeMapTitle ? " " + map.getTitle() : "");
                } else if (facility != null) {
                    return facility.getTitle() + (includeMapTitle ? " " + map.getTitle() : "");
                } else if (facilityPoint != null) {
                    if (mapFacilities != null) {
                        DBMapFacilityModel temp = mapFacilities.get(facilityPoint.map_facility_id);

                        if (temp != null) {
                            return temp.getTitle() + (includeMapTitle ? " " + map.getTitle() : "");
                        }

                    }
                    return facilityPoint.title + (includeMapTitle ? " " + map.getTitle() : "");
                } else if (mapFacilityPoints != null && !mapFacilityPoints.isEmpty()) {
                    ArrayList<DBMapFacilityPointModel> facilityPointsList = mapFacilityPoints.get(facilityId);

                    for (DBMapFacilityPointModel facilityPointModel : facilityPointsList) {
                        if (pointId == facilityPointModel.map_point_id) {
                            return facilityPointModel.title + (includeMapTitle ? " " + map.getTitle() : "");
                        }
                    }
                }
                return defValue;
            }
        }

        String title = getConnectorTitle(pointId);

        if (!TextUtils.isEmpty(title)) {
            return title + " " + map.getTitle();
        }

        return defValue;
    }

    /**
     * Finds the connector that owns the given map point and returns its title, or "" when none
     * matches. The inner break ends only the search within one connector, so if several connectors
     * list the point, the last one iterated wins.
     */
    private String getConnectorTitle(int mapPointId) {
        if (mapConnectorPoints == null ||
                mapConnectorPoints.isEmpty() ||
                mapConnectors == null ||
                mapConnectors.isEmpty()) {
            return "";
        }

        DBMapConnectorPointModel mapConnectorPoint = null;

        for (int mapConnectorId : mapConnectorPoints.keySet()) {
            ArrayList<DBMapConnectorPointModel> mapConnectorPointList =
                    mapConnectorPoints.get(mapConnectorId);


            if (mapConnectorPointList == null || mapConnectorPoints.isEmpty()) {
                continue;
            }

            for (DBMapConnectorPointModel mapConnectorPointModel : mapConnectorPointList) {
                if (mapConnectorPointModel.map_point_id == mapPointId) {
                    mapConnectorPoint = mapConnectorPointModel;
                    break;
                }
            }
        }

        if (mapConnectorPoint != null) {
            DBMapConnectorModel mapConnector = mapConnectors.get(mapConnectorPoint.map_connector_id);

            if (mapConnector != null)
                return mapConnector.getTitle();
        }

        return "";
    }

    /**
     * Fills one bubble's text, icon and color. The kiosk start uses the kiosk icon and a start
     * message naming where this floor's leg ends. A destination shows only its title with the
     * active icon. Any other point uses the end message naming the point and the next point, with
     * the inactive icon. isStart limits the kiosk branch to start bubbles even when ids match.
     */
    private void setPointDetails(MapPinDetailsViewHelper mapPinDetailsViewHelper,
                                 int pointId,
                                 DBMapModel pointDBMapModel,
                                 int nextPointId,
                                 DBMapModel nextPointDBMapModel,
                                 boolean isStart) {

        if (pointId == startPointId && isStart) {
            int bgColor = mpvImage.getColorKiosk();

            LocalizeStringUtils.StringParamData paramList = new LocalizeStringUtils.StringParamData();
            paramList.add(LocalizeStringUtils.StringParam.POINT_TITLE,
                    getPointTitle(nextPointId, nextPointDBMapModel, "", true));

            String navigationText = LocalizeStringUtils.getString(mContext,
                    R.string.msg_navigation_start, paramList);

            mapPinDetailsViewHelper.configView(mContext, kioskPinIcon, null, null, navigationText, bgColor);
        } else {

            int bgColor;
            String navigationText;
            DBAssetImage pinIcon;

            if (isEndPointId(pointId)) {
                navigationText = getPointTitle(pointId, pointDBMapModel, "", false);
                bgColor = mpvImage.getColorDest();
                pinIcon = activePinIcon;
            } else {
                LocalizeStringUtils.StringParamData paramList = new LocalizeStringUtils.StringParamData();
                paramList.add(LocalizeStringUtils.StringParam.POINT_TITLE,
                        getPointTitle(pointId, pointDBMapModel, "", true));
                paramList.add(LocalizeStringUtils.StringParam.NEXT_POINT_TITLE,
                        getPointTitle(nextPointId, nextPointDBMapModel, "", true));

                navigationText = LocalizeStringUtils.getString(mContext,
                        R.string.msg_navigation_end, paramList);

                bgColor = mpvImage.getColorSrc();
                pinIcon = inactivePinIcon;
            }
            mapPinDetailsViewHelper.configView(mContext, pinIcon, null, null, navigationText, bgColor);
        }
    }


    /**
     * Linear search over endPointIds; a null or empty array means no point is a destination.
     */
    private boolean isEndPointId(int pointId) {
        if (endPointIds != null && endPointIds.length > 0) {
            for (int endPointId : endPointIds) {
                if (pointId == endPointId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called by the map view with the pin's position and size; the kiosk point uses the
     * navigation-start bubble and any other first point uses the connector bubble.
     */
    @Override
    public void updateStartPoint(int pointId, float centerX, float centerY,
                                 MapAllPointView.PinXAlignment pinXAlignment, float pinWidth,
                                 MapAllPointView.PinYAlignment pinYAlignment, float pinHeight,
                                 boolean showDetails) {

        boolean isStartPoint = (pointId == startPointId);

        MapConfigs.BubbleType bubbleType = isStartPoint ?
                MapConfigs.BubbleType.NAVIGATION_START :
                MapConfigs.BubbleType.CONNECTOR_START;

        MapConfigs.BubbleData bubbleData = mapConfigs.mapBubble.get(bubbleType);

        MapPinDetailsViewHelper mapPinDetailsViewHelper = isStartPoint ?
                navigationStart :
                connectorStart;

        updatePointPosition(mapPinDetailsViewHelper, bubbleData,
                centerX, centerY, pinXAlignment, pinWidth, pinYAlignment, pinHeight, showDetails);

    }

    /**
     * Same as updateStartPoint for the last point of a floor: destination ids use the
     * navigation-end bubble, other points the connector bubble.
     */
    @Override
    public void updateEndPoint(int pointId, float centerX, float centerY,
                               MapAllPointView.PinXAlignment pinXAlignment, float pinWidth,
                               MapAllPointView.PinYAlignment pinYAlignment, float pinHeight,
                               boolean showDetails) {
        boolean isEndPoint = isEndPointId(pointId);

        MapConfigs.BubbleType bubbleType = isEndPoint ?
                MapConfigs.BubbleType.NAVIGATION_END :
                MapConfigs.BubbleType.CONNECTOR_END;

        MapConfigs.BubbleData bubbleData = mapConfigs.mapBubble.get(bubbleType);

        MapPinDetailsViewHelper mapPinDetailsViewHelper = isEndPoint ?
                navigationEnd :
                connectorEnd;

        updatePointPosition(mapPinDetailsViewHelper, bubbleData,
                centerX, centerY, pinXAlignment, pinWidth, pinYAlignment, pinHeight, showDetails);
    }

    /**
     * Places a bubble next to its pin in rlPoints and picks the arrow side. By default it is
     * centred above the pin with the arrow at the bottom. If it would cross a map edge it flips to
     * the other side of the pin, and a vertical flip overrides a horizontal one. level counts
     * flips; two flips (a corner) use the arrowless background. Pin alignment then shifts the
     * bubble to the pin's edge or centre. All view work runs on the UI thread because the map view
     * can report positions from elsewhere.
     */
    private void updatePointPosition(MapPinDetailsViewHelper mapPinDetailsViewHelper,
                                     MapConfigs.BubbleData bubbleData,
                                     float x,
                                     float y,
                                     MapAllPointView.PinXAlignment pinXAlignment, float pinWidth,
                                     MapAllPointView.PinYAlignment pinYAlignment, float pinHeight,
                                     boolean showDetails) {

        if (mapPinDetailsViewHelper.isEmptyBubble())
            return;

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int bgColor = ColorUtils.getContentBgColor(mContext,
                        bubbleData.bg_color, bubbleData.bg_color_a);

                int textColor = ColorUtils.getContentColor(mContext,
                        bubbleData.text_color);

                View view = mapPinDetailsViewHelper.getView();

                if (view == null)
                    return;

                mapPinDetailsViewHelper.setTextColor(textColor);

                int spacing = Math.round(ScaleFactorUtils.getSize(mContext, 1, 12f));

                float viewWidth = bubbleData.pinViewWidth;
                float viewHeight = bubbleData.pinViewHeight;

                float extraWidth = viewWidth / 2f;
                float extraHeight = viewHeight / 2f;

                int level = 0;
                PinUtils.Direction direction = PinUtils.Direction.BOTTOM;

                float viewX;
                float viewY;

                // Example: mpvWidth 1000, x 950, pinWidth 40 and bubble width 300 give 950 + 40 +
                // 150 = 1140 > 1000, so viewX = 650 with the arrow on the RIGHT. Then y 500,
                // pinHeight 60, bubble height 200 and mpvHeight 1200 hit neither vertical edge, so
                // viewY = 500 - 100 = 400, centred beside the pin.
                if (mpvWidth != NOT_SET && mpvHeight != NOT_SET) { // Map view size is known: keep the bubble inside it

                    if ((x - pinWidth) - extraWidth < 0) {
                        viewX = x < 1 ? 0 : x;
                        direction = PinUtils.Direction.LEFT;
                        level++;
                    } else if ((x + pinWidth) + extraWidth > mpvWidth) {
                        viewX = x - viewWidth;
                        direction = PinUtils.Direction.RIGHT;
                        level++;
                    } else {
                        viewX = x - extraWidth;
                    }

                    // These vertical checks run after the horizontal ones and overwrite direction,
                    // so a corner case ends up with a TOP or BOTTOM arrow and level 2.
                    if ((y - pinHeight) - viewHeight < 0) {
                        viewY = y < 0 ? 0 : y;
                        direction = PinUtils.Direction.TOP;
                        level++;
                    } else if ((y + pinHeight) + viewHeight > mpvHeight) {
                        viewY = y - viewHeight;
                        direction = PinUtils.Direction.BOTTOM;
                        level++;
                    } else {
                        if (direction == PinUtils.Direction.LEFT || direction == PinUtils.Direction.RIGHT)
                            viewY = y - extraHeight;
                        else
                            viewY = y - viewHeight;
                    }
                } else {
                    viewX = x - extraWidth;
                    viewY = y - viewHeight;
                }

                // From here extraWidth and extraHeight mean half the pin, not half the bubble, for
                // the alignment shifts below.
                extraWidth = pinWidth / 2f;
                extraHeight = pinHeight / 2f;

                // For LEFT alignment the LEFT case falls through on purpose: it shifts by the full
                // pin width, while TOP and BOTTOM shift by half. RIGHT alignment mirrors this with
                // subtraction. Continuing the example, CENTER alignment with a RIGHT arrow gives
                // 650 - 20 = 630.
                switch (pinXAlignment) {
                    case LEFT:
                        switch (direction) {
                            case LEFT:
                                extraWidth = pinWidth;
                            case TOP:
                            case BOTTOM:
                                viewX = viewX + extraWidth;
                                break;
                        }
                        break;
                    case CENTER:
                        switch (direction) {
                            case LEFT:
                                viewX = viewX + extraWidth;
                                break;
                            case RIGHT:
                                viewX = viewX - extraWidth;
                                break;
                        }
                        break;
                    case RIGHT:
                        switch (direction) {
                            case RIGHT:
                                extraWidth = pinWidth;
                            case TOP:
                            case BOTTOM:
                                viewX = viewX - extraWidth;
                                break;
                        }
                        break;
                }

                // TOP or BOTTOM alignment moves the bubble a full pin height when the arrow points
                // along that axis and half a pin beside it. In the example, BOTTOM with a RIGHT
                // arrow gives 400 - 30 = 370.
                switch (pinYAlignment) {
                    case TOP:
                        switch (direction) {
                            case TOP:
                                viewY = viewY + pinHeight;
                                break;
                            case LEFT:
                            case RIGHT:
                                viewY = viewY + extraHeight;
                                break;
                        }
                        break;
                    case BOTTOM:
                        switch (direction) {
                            case BOTTOM:
                                viewY = viewY - pinHeight;
                                break;
                            case LEFT:
                            case RIGHT:
                                viewY = viewY - extraHeight;
                                break;
                        }
                        break;
                    case CENTER:
                        switch (direction) {
                            case TOP:
                                viewY = viewY + extraHeight;
                                break;
                            case BOTTOM:
                                viewY = viewY - extraHeight;
                                break;
                        }
                        break;
                }

                Drawable drawable;

                // Padding on the arrow side keeps the text clear of the arrow; it is the same
                // spacing computeBubbleSize added to the height.
                if (level > 1) {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.drawable_nav);
                    view.setPadding(0, 0, 0, 0);
                } else {
                    switch (direction) {
                        case TOP:
                            drawable = ContextCompat.getDrawable(mContext, R.drawable.drawable_nav_top);
                            view.setPadding(0, spacing, 0, 0);
                            break;
                        case LEFT:
                            drawable = ContextCompat.getDrawable(mContext, R.drawable.drawable_nav_left);
                            view.setPadding(spacing, 0, 0, 0);
                            break;
                        case RIGHT:
                            drawable = ContextCompat.getDrawable(mContext, R.drawable.drawable_nav_right);
                            view.setPadding(0, 0, spacing, 0);
                            break;
                        default: // BOTTOM
                            drawable = ContextCompat.getDrawable(mContext, R.drawable.drawable_nav_bottom);
                            view.setPadding(0, 0, 0, spacing);
                            break;
                    }
                }


                // mutate gives this bubble its own drawable state, so tinting it does not recolor
                // other users of the same resource. The cast requires every nav drawable to be a
                // layer list, and each layer is tinted with the bubble background color using
                // SRC_IN.
                drawable.mutate();

                LayerDrawable layerDrawable = ((LayerDrawable) drawable);

                int layerCount = layerDrawable.getNumberOfLayers();
                for (int j = 0; j < layerCount; j++) {
                    layerDrawable.getDrawable(j).setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
                }

                view.setBackground(drawable);

                // Translations are offsets inside rlPoints, where every bubble view sits at the
                // origin, so they act as absolute positions.
                view.setTranslationX(viewX);
                view.setTranslationY(viewY);
                view.postInvalidate();

                // A bubble is only shown, never hidden, here; hiding happens when the floor
                // changes in changeMapViewContent.
                if (view.getVisibility() != View.VISIBLE && showDetails) {
                    mapPinDetailsViewHelper.show();
                }
            }
        });
    }

    /**
     * Tells the base fragment to use the navigation set of floating buttons on this page.
     */
    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.NAVIGATION;
    }
}
