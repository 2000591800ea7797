/*
 * Shows a kiosk wayfinding screen with a route from the kiosk's own map point to one or more
 * destination points for a product, a facility or a facility point, possibly across several floor
 * maps. readArguments collects the ids, and loadFromStorage resolves the destination points, runs
 * the shortest-path search and caches tracks and points per floor. configView draws the first map,
 * and the floor tag list or MapPointView's page-change callback swaps the shown floor through
 * changeMapViewContent. That method and changePage share mapDirection (keyed by floor id),
 * mapPoints and mapTracks (keyed by map id), mapsUI (the floors offered as tags) and pageNumber
 * (the index of the shown floor).
 */
package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapConnectorModel;
import com.telmelix.android.kiosk.model.db.DBMapConnectorPointModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;
import com.telmelix.android.kiosk.model.db.DBMapTrackModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.UIFloorDirection;
import com.telmelix.android.kiosk.navigation.MapConfigs;
import com.telmelix.android.kiosk.navigation.MapInfo;
import com.telmelix.android.kiosk.navigation.ShortestPathAlgorithm;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.theme.theme9.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.theme.theme9.helper.MapPinTitle;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.MapPointView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Implements MapPointView.ChangePageListener so the map view can ask the fragment to step to the
 * next floor of the route.
 */
public class MapNavigationFragment extends BaseMapTagFragment implements MapPointView.ChangePageListener {

    /**
     * Bundle keys shared by newInstance and readArguments; changing one side alone breaks argument
     * passing.
     */
    private static final String FACILITY_POINT_ID = "facility_point_id";
    private static final String FACILITY_ID = "facility_id";
    private static final String PRODUCT_ID = "product_id";
    private static final String END_POINT_IDS = "end_point_ids";

    private MapPointView mpvImage;
    public DBMapModel mapStart;
    /**
     * Entry i holds the map looked up for endPointIds[i]; stays null when loadFromStorage returns
     * early, which makes isValidFragment fail.
     */
    public DBMapModel[] mapEndList;
    private MapPinTitle mapPinMapStartPoint;
    private MapPinTitle mapPinEndPoint;
    private int facilityPointId;
    private int productId;
    private int facilityId;
    /**
     * Taken from kiosk settings rather than the arguments, so every route starts at the kiosk's
     * configured point.
     */
    public int startPointId;
    /**
     * Starts as the argument array but is replaced by the facility's own map points when a
     * facility with points is found.
     */
    private int[] endPointIds;
    private DBProductModel product;
    private DBMapFacilityModel facility;
    private DBMapFacilityPointModel facilityPoint;
    private KioskConfig kioskConfig;
    private DBAssetImage kioskPinIcon;
    private DBAssetImage activePinIcon;
    private DBAssetImage mapHomeIcon;
    private DBAssetImage inactivePinIcon;

    /**
     * Index into mapsUI of the floor currently drawn; kept in step by changeMapViewContent and
     * advanced by changePage.
     */
    private int pageNumber;

    private MapInfo mapInfo;
    private HashMap<Integer, DBMapConnectorModel> mapConnectors;
    private HashMap<Integer, ArrayList<DBMapConnectorPointModel>> mapConnectorPoints;
    private HashMap<Integer, ArrayList<DBMapFacilityPointModel>> mapFacilityPoints;
    private HashMap<Integer, DBMapFacilityModel> mapFacilities;
    /**
     * Insertion-ordered, so the floor order produced by the path search becomes the order of the
     * tags in mapsUI.
     */
    private LinkedHashMap<Integer, UIFloorDirection> mapDirection;
    private HashMap<Integer, HashMap<Integer, DBMapPointModel>> mapPoints = new HashMap<>();
    private HashMap<Integer, ArrayList<DBMapTrackModel>> mapTracks = new HashMap<>();

    /**
     * Same list instance is always returned by getList and only cleared and refilled, so the
     * adapter keeps pointing at current data.
     */
    private ArrayList<DBMapModel> mapsUI = new ArrayList<>();
    private ArrayList<DBMapModel> maps;

    private MapConfigs mapConfigs;

    /**
     * The catalog id is stored under a literal key rather than one of the constants above.
     */
    public static MapNavigationFragment newInstance(int catalog_id, int product_id, int facility_id, int facility_point_id, int[] map_end_point_id) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalog_id);
        args.putInt(PRODUCT_ID, product_id);
        args.putInt(FACILITY_ID, facility_id);
        args.putInt(FACILITY_POINT_ID, facility_point_id);
        args.putIntArray(END_POINT_IDS, map_end_point_id);

        MapNavigationFragment fragment = new MapNavigationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pins are created here because findView binds them to views later and
        // changeMapViewContent fills them.
        mapPinMapStartPoint = new MapPinTitle();
        mapPinEndPoint = new MapPinTitle();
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

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        mapHomeIcon = DatabaseClient.getMapHomeIcon(mContext, catalogId);

        // A facility id overrides the passed end points: a facility whose points have map_point_id
        // 11, 12 and 13 yields endPointIds [11, 12, 13]; if the facility or its points are
        // missing, the argument array is kept.
        if (facilityId > 0) {
            mapFacilities = DatabaseClient.getMapFacilities(mContext, catalogId);
            mapFacilityPoints = DatabaseClient.getMapFacilityPoints(mContext, catalogId);
            if (mapFacilities != null && !mapFacilities.isEmpty()) {
                facility = mapFacilities.get(facilityId);

                if (facility != null) {
                    if (mapFacilityPoints != null && !mapFacilityPoints.isEmpty()) {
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
            }
        }

        // Without any destination nothing else is loaded, leaving mapEndList null so
        // isValidFragment reports false.
        if (endPointIds == null || endPointIds.length < 1) {
            return;
        }

        catalog = DatabaseClient.getCatalog(mContext, catalogId);
        if (catalog != null) {
            // mapConfigs is only set when the catalog exists, yet configView and
            // changeMapViewContent use it without a null check.
            mapConfigs = new MapConfigs(catalog.map_configs);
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

        mapStart = DatabaseClient.getMapByPointId(mContext, startPointId);
        // One map lookup per destination point, so mapEndList and endPointIds stay index-aligned.
        mapEndList = new DBMapModel[endPointIds.length];
        for (int i = 0; i < mapEndList.length; i++) {
            mapEndList[i] = DatabaseClient.getMapByPointId(mContext, endPointIds[i]);
        }

        mapInfo = new MapInfo(mContext, catalogId);
        mapConnectors = mapInfo.mapConnectors;
        mapConnectorPoints = mapInfo.mapConnectorPoints;
        // The search gets every destination at once and returns the per-floor point sequences of
        // the chosen route.
        mapDirection = ShortestPathAlgorithm.findShortestPath(mapInfo, startPointId, endPointIds);

        // Cached floor data is cleared so a reload does not keep tracks or points from an earlier
        // route.
        mapPoints.clear();
        mapTracks.clear();
        maps = null;

        if (mapDirection != null && !mapDirection.isEmpty()) {
            maps = new ArrayList<>();

            Set<Integer> floorIds = mapDirection.keySet();
            for (int floorId : floorIds) {
                UIFloorDirection direction = mapDirection.get(floorId);
                // Floors that contribute fewer than two path points get no tag and no cached
                // tracks or points.
                if (direction != null && direction.points != null && direction.points.size() >= 2 ) {
                    DBMapModel mapFloor = DatabaseClient.getMap(mContext, floorId);
                    maps.add(mapFloor);

                    loadMapData(mapFloor);
                }
            }
        } else {
            // Same map
            loadMapData(mapEndList[0]);
        }

        mapsUI.clear();
        if (maps != null && !maps.isEmpty()) {
            mapsUI.addAll(maps);
        }
    }

    /**
     * Ignores a null map; data is keyed by map id so changeMapViewContent can fetch it for
     * whichever map it draws.
     */
    private void loadMapData(DBMapModel mapFloor) {
        if (mapFloor != null) {
            mapTracks.put(mapFloor.id, DatabaseClient.getMapTracks(mContext, mapFloor.id));
            mapPoints.put(mapFloor.id, DatabaseClient.getMapPoints(mContext, mapFloor.id));
        }
    }

    @Override
    public boolean isValidFragment() {
        // Needs at least one of product, facility or facility point to title the destination pin,
        // and a non-empty mapEndList to draw.
        return super.isValidFragment() && (product != null || facility != null || facilityPoint != null) && mapEndList != null && mapEndList.length > 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme9_map_navigation;
    }

    @Override
    public void findView(View rootView) {
        super.findView(rootView);
        mpvImage = rootView.findViewById(R.id.map_point_view);

        mapPinMapStartPoint.findView(rootView.findViewById(R.id.layout_map_start_point));
        mapPinEndPoint.findView(rootView.findViewById(R.id.layout_map_end_point));
    }

    @Override
    protected ArrayList<?> getList() {
        return mapsUI;
    }

    @Override
    protected TagItemAdapter.OnItemClickListener getItemClickListener() {
        return new TagItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, int position) {
                if (item instanceof DBMapModel) {
                    DBMapModel map = (DBMapModel) item;
                    changeMapViewContent(map);
                }
            }
        };
    }

    @Override
    public void configView() {
        super.configView();

        // Relies on mapConfigs and kioskConfig having been set by loadFromStorage.
        mpvImage.setRotationAngle(mapConfigs.map_touch_rotation.handleMapTrackRotation, kioskConfig.map.getRotationTrack());
        mpvImage.postInvalidate();

        // The home logo is set only once the target view size is known; without a dedicated home
        // icon the catalog logo is used, otherwise the asset with icon_home as fallback drawable.
        ImageViewSizeUtils.getViewSize(layoutOutsideMapLogo.imageView, ImageViewSizeUtils.ImageViewType.TAG_BOTTOM_ITEM_ICON, new ImageViewSizeUtils.Callback() {
            @Override
            public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                if (mapHomeIcon == null) {
                    DBImageModel logo = catalog.hasLogo() ? catalog.logo() : null;
                    ImageUtils.setImage(mContext, layoutOutsideMapLogo.imageView, logo, VirtuboxImageSize.SMALL, null, viewSize.targetWidth, viewSize.targetHeight);
                } else {
                    ViewUtils.setAssetImage(mContext, layoutOutsideMapLogo.imageView, layoutOutsideMapLogo.gifView, R.drawable.icon_home, viewSize.targetWidth, viewSize.targetHeight, mapHomeIcon);
                }
            }
        });

        // With a route the kiosk's own floor is shown first; otherwise the first destination's
        // map.
        if (mapDirection != null && !mapDirection.isEmpty()) {
            changeMapViewContent(mapStart);
        } else {
            // Same map
            changeMapViewContent(mapEndList[0]);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        mpvImage.setChangePageListener(this);
    }

    /**
     * Maps without a layout image are ignored entirely, so neither the view nor pageNumber
     * changes.
     */
    private void changeMapViewContent(DBMapModel map) {
        if (map != null && map.hasMapLayout()) {
            mpvImage.setTag(Integer.valueOf(2));
            DBImageModel img = map.mapLayout();
            ImageUtils.setImage(mContext, mpvImage, img, VirtuboxImageSize.ORIGINAL);

            // wh[0] is the width and wh[1] the height of the original-size layout image, used for
            // the view's coordinate space.
            int[] wh = img.getImageWidthHeight(VirtuboxImageSize.ORIGINAL.size);
            mpvImage.setAllowZoom(true);
            // Reset comes before the new configs and dimensions so the previous floor's zoom state
            // is not carried over.
            mpvImage.reset();
            mpvImage.setMapConfigs(mapConfigs);
            mpvImage.setAnimStarted(true);
            mpvImage.setImageWidth(wh[0]);
            mpvImage.setImageHeight(wh[1]);

            int destinationPointId = 0;
            // The destination is set here only for a single destination; with several, the view is
            // given none in the route branch.
            if (endPointIds != null && endPointIds.length == 1) {
                mpvImage.setDestinationPointId(endPointIds[0]);
            }

            if (mapDirection != null && !mapDirection.isEmpty()) {
                // A route on one floor repeats with MapPointView.INFINITY; a route over several
                // floors plays once per floor.
                mpvImage.setRepeatCount(mapDirection.size() == 1 ? MapPointView.INFINITY : 1);

                // A map not on the route gets a null direction, and the pins then keep whatever
                // they showed before.
                UIFloorDirection direction =  mapDirection.get(map.id);
                mpvImage.setMapFloorDirection(direction);

                if (direction != null) {
                    ArrayList<Integer> pointIds = direction.points;
                    if (pointIds != null && pointIds.size() >= 2) {
                        // First and last points of this floor's path feed the pins; for points [5,
                        // 9, 14] the start pin gets 5 and the end pin 14, so on a later floor the
                        // start pin usually shows a connector title.
                        setPointDetails(mapPinMapStartPoint, pointIds.get(0), true);
                        setPointDetails(mapPinEndPoint, pointIds.get(pointIds.size() - 1), false);
                    }
                }
            } else {
                // Same map
                if (endPointIds != null && endPointIds.length > 0) {
                    destinationPointId = endPointIds[0];
                }

                mpvImage.setSourcePointId(startPointId);
                mpvImage.setDestinationPointId(destinationPointId);

                // "You are here" is only offered when this map is the kiosk's own map; otherwise
                // id 0 is passed.
                setPointDetails(mapPinMapStartPoint, mapStart != null && mapStart.id == map.id ? startPointId : 0, startPointId > 0);
                setPointDetails(mapPinEndPoint, destinationPointId, false);
            }

            // Either value may be null when the map's data was never cached by loadMapData.
            mpvImage.setMapPoints(mapPoints.get(map.id));
            mpvImage.setMapTracks(mapTracks.get(map.id));
            mpvImage.postInvalidate();

            // Highlights the tag of the drawn map; notifyDataSetChanged redraws every tag so the
            // old selection clears.
            RecyclerView.Adapter adp = rv.getAdapter();
            if (adp instanceof TagItemAdapter) {
                TagItemAdapter adapter = (TagItemAdapter) adp;
                adapter.setSelected(map);
                adapter.notifyDataSetChanged();
            }

            // Syncs pageNumber with the drawn map; if the map is not in mapsUI, pageNumber keeps
            // its old value.
            int i = 0;
            for (DBMapModel m : mapsUI) {
                if (m.id == map.id) {
                    pageNumber = i;
                    break;
                }
                i++;
            }
        }
    }

    /**
     * Picks a pin label in priority order: the kiosk point as "you are here", then a destination,
     * then a connector title, otherwise the pin is hidden.
     */
    private void setPointDetails(MapPinTitle mapPinTitle, int mapPointId, boolean isYouAreHereVisible) {
        int bgPinColor = getThemeBGColor();
        int textPinColor = getThemeTextColor();

        // The end pin passes false, so a path ending at the kiosk point is labelled as a
        // destination instead.
        if (mapPointId == startPointId && isYouAreHereVisible) {
            mapPinTitle.configView(mContext, kioskPinIcon, null, LocalizeStringUtils.getString(mContext, R.string.txt_you_are_here), bgPinColor, textPinColor);
            return;
        }

        // endPointIds is non-empty here because loadFromStorage stops before creating mapEndList
        // otherwise. A product title wins over a facility point, which wins over the facility's
        // points.
        for (int mapPointIdFromList : endPointIds) {
            if (mapPointId == mapPointIdFromList) {
                if (product != null) {
                    mapPinTitle.configView(mContext, catalog, product, activePinIcon, bgPinColor, textPinColor);
                } else if (facilityPoint != null) {
                    mapPinTitle.configView(mContext, catalog, facilityPoint, activePinIcon, bgPinColor, textPinColor);
                } else {
                    // With no cached points for the facility the pin is left unchanged rather than
                    // hidden.
                    if (mapFacilityPoints == null || mapFacilityPoints.isEmpty() || mapFacilityPoints.get(facilityId) == null) {
                        return;
                    }

                    ArrayList<DBMapFacilityPointModel> facilityPoints = mapFacilityPoints.get(facilityId);
                    for (DBMapFacilityPointModel facilityPoint :facilityPoints) {
                        if (mapPointId == facilityPoint.map_point_id) {
                            mapPinTitle.configView(mContext, catalog, facilityPoint, activePinIcon, bgPinColor, textPinColor);
                            return;
                        }
                    }
                }

                // A matched destination never falls through to the connector title, even when no
                // pin text was set.
                return;
            }
        }

        // Non-destination points, such as route hand-offs between floors, show their connector's
        // title with the inactive icon.
        String title = getConnectorTitle(mapPointId);
        if (!TextUtils.isEmpty(title)) {
            mapPinTitle.configView(mContext, inactivePinIcon, null, title, bgPinColor, textPinColor);
        } else {
            mapPinTitle.hide();
        }
    }

    /**
     * Scans every connector's point list for the map point; break only leaves the inner loop, so
     * if several connectors list the point the last one iterated wins. Returns "" when nothing
     * matches.
     */
    private String getConnectorTitle(int mapPointId) {
        if (mapConnectorPoints != null && !mapConnectorPoints.isEmpty() && mapConnectors != null && !mapConnectors.isEmpty()) {
            DBMapConnectorPointModel connectorPoint = null;

            Set<Integer> connectorIds = mapConnectorPoints.keySet();
            for (Integer connectorId : connectorIds) {
                ArrayList<DBMapConnectorPointModel> points = mapConnectorPoints.get(connectorId);
                if (points != null && !mapConnectorPoints.isEmpty()) {
                    for (DBMapConnectorPointModel point : points) {
                        if (point.map_point_id == mapPointId) {
                            connectorPoint = point;
                            break;
                        }
                    }
                }
            }

            if (connectorPoint != null) {
                DBMapConnectorModel connector = mapConnectors.get(connectorPoint.map_connector_id);
                if (connector != null) {
                    return connector.title;
                }
            }
        }

        return "";
    }

    /**
     * Cycles through the route's floors; with fewer than two there is nothing to switch to.
     */
    @Override
    public void changePage() {
        if (mapsUI == null || mapsUI.size() < 2) {
            return;
        }

        // Wraps to the first floor: with three floors, pageNumber 2 becomes 3, which is out of
        // range and resets to 0.
        pageNumber += 1;

        if (pageNumber < 0 || pageNumber >= mapsUI.size()) {
            pageNumber = 0;
        }

        changeMapViewContent(mapsUI.get(pageNumber));
    }
}
