/*
 * Shows a walking route from the kiosk's own map point to one or more destination points, spread
 * over one or more floor maps. The target comes from a product, a facility or a facility point; a
 * facility replaces the given end point ids with all of its points. loadFromStorage resolves the
 * maps, runs the shortest-path search and caches each route map's points and tracks by map id.
 * configView and changeMapViewContent read that state, so loading must happen first. Tag clicks
 * and the map view's page-change callback switch floors, and pageNumber keeps the shown map's
 * position in mapsUI.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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
import com.telmelix.android.kiosk.ui.theme.theme10.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.theme.theme10.helper.MapPinTitle;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.MapPointView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MapNavigationFragment extends BaseMapTagFragment implements MapPointView.ChangePageListener {

    /**
     * Bundle keys written by newInstance and read back in readArguments.
     */
    private static final String PRODUCT_ID = "product_id";
    private static final String FACILITY_ID = "facility_id";
    private static final String FACILITY_POINT_ID = "facility_point_id";
    private static final String END_POINT_IDS = "end_point_ids";

    /**
     * Maps listed in the tag row and paged by changePage. The list is cleared and refilled on each
     * load rather than replaced, so getList always hands out the same instance.
     */
    private ArrayList<DBMapModel> mapsUI = new ArrayList<>();

    private DBProductModel product;
    private DBMapFacilityModel facility;
    private int facilityId;
    private HashMap<Integer, DBMapFacilityModel> mapFacilities;
    private HashMap<Integer, ArrayList<DBMapFacilityPointModel>> mapFacilityPoints;
    private DBMapFacilityPointModel facilityPoint;
    private HashMap<Integer, DBMapConnectorModel> mapConnectors;
    private HashMap<Integer, ArrayList<DBMapConnectorPointModel>> mapConnectorPoints;

    /**
     * Map holding the kiosk's start point. mapEndList has one slot per end point id, in the same
     * order, and a slot is null when no map is found for that point.
     */
    public DBMapModel mapStart;
    public DBMapModel[] mapEndList;
    public int startPointId;
    private int[] endPointIds;

    /**
     * Per-map caches keyed by map id, filled only through loadMapData, so they hold only the maps
     * on the route or the single fallback map.
     */
    private HashMap<Integer, HashMap<Integer, DBMapPointModel>> mapPoints = new HashMap<>();
    private HashMap<Integer, ArrayList<DBMapTrackModel>> mapTracks = new HashMap<>();
    private MapConfigs mapConfigs;
    private ArrayList<DBMapModel> maps;
    /**
     * Keys are map ids, because loadFromStorage passes them to DatabaseClient.getMap and
     * changeMapViewContent looks them up by item.id. Being a LinkedHashMap, it keeps the order
     * from findShortestPath, which becomes the order of maps and of the tag row.
     */
    private LinkedHashMap<Integer, UIFloorDirection> mapDirection;

    private KioskConfig kioskConfig;

    private int productId;
    private int facilityPointId;
    private DBAssetImage mapHomeIcon;
    private MapPinTitle mapPinMapStartPoint, mapPinEndPoint;
    private MapPointView mpvImage;
    private DBAssetImage kioskPinIcon, activePinIcon;
    private DBAssetImage inactivePinIcon;
    /**
     * Index in mapsUI of the map currently shown; changePage advances it.
     */
    private int pageNumber;

    private MapInfo mapInfo;

    public MapNavigationFragment() {
    }

    public static MapNavigationFragment newInstance(int catalogId, int productId, int facilityId, int facilityPointId, int[] endPointIds) {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pins are created here so they already exist when findView binds them to their layouts.
        mapPinMapStartPoint = new MapPinTitle();
        mapPinEndPoint = new MapPinTitle();
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        productId = bundle.getInt(PRODUCT_ID);
        facilityId = bundle.getInt(FACILITY_ID);
        facilityPointId = bundle.getInt(FACILITY_POINT_ID);
        // The start point always comes from the kiosk settings, never from the arguments.
        startPointId = SettingHelper.getKioskMapPointId(mContext);
        endPointIds = bundle.getIntArray(END_POINT_IDS);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        mapHomeIcon = DatabaseClient.getMapHomeIcon(mContext, catalogId);
        // For a facility, the argument end ids are replaced by the map_point_id of each of its
        // points. For example, points at map ids 12 and 30 give endPointIds [12, 30]. If the
        // facility or its points are missing, the ids from the arguments stay.
        if (facilityId > 0) {
            mapFacilities = DatabaseClient.getMapFacilities(mContext, catalogId);
            mapFacilityPoints = DatabaseClient.getMapFacilityPoints(mContext, catalogId);
            if (mapFacilities != null && !mapFacilities.isEmpty()) {
                facility = mapFacilities.get(facilityId);
                if (facility != null) {
                    if (mapFacilityPoints != null && !mapFacilityPoints.isEmpty()) {
                        ArrayList<DBMapFacilityPointModel> points = mapFacilityPoints.get(facility.id);
                        if (points != null && !points.isEmpty()) {
                            endPointIds = new int[points.size()];
                            int index = 0;
                            for (DBMapFacilityPointModel point : points) {
                                endPointIds[index] = point.map_point_id;
                                index++;
                            }
                        }
                    }
                }
            }
        }

        // Returning here leaves mapEndList null, so isValidFragment reports false.
        if (endPointIds == null || endPointIds.length < 1) {
            return;
        }

        catalog = DatabaseClient.getCatalog(mContext, catalogId);
        if (catalog != null) {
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
        int endCount = endPointIds.length;
        mapEndList = new DBMapModel[endCount];
        for (int i = 0; i < endCount; i++) {
            mapEndList[i] = DatabaseClient.getMapByPointId(mContext, endPointIds[i]);
        }

        mapInfo = new MapInfo(mContext, catalogId);
        mapConnectors = mapInfo.mapConnectors;
        mapConnectorPoints = mapInfo.mapConnectorPoints;
        // Computes the route from the kiosk point to the destination ids.
        mapDirection = ShortestPathAlgorithm.findShortestPath(mapInfo, startPointId, endPointIds);

        // Cleared so a reload does not keep points or tracks from an earlier route.
        mapPoints.clear();
        mapTracks.clear();
        if (mapDirection != null && !mapDirection.isEmpty()) {
            maps = new ArrayList<>();
            for (int key : mapDirection.keySet()) {
                UIFloorDirection item = mapDirection.get(key);
                // A floor leg with fewer than two points is skipped. For example, a route with
                // five points on map 3 and one point on map 7 lists only map 3.
                if (item != null && item.points != null && item.points.size() >= 2) {
                    DBMapModel map = DatabaseClient.getMap(mContext, key);
                    maps.add(map);
                    loadMapData(map);
                }
            }
        } else {
            // With no route, only the first destination's map data is loaded; maps stays null, so
            // mapsUI ends up empty.
            maps = null;
            loadMapData(mapEndList[0]);
        }

        mapsUI.clear();
        if (maps != null && !maps.isEmpty()) {
            mapsUI.addAll(maps);
        }
    }

    /**
     * Caches the tracks and points of one map under its id; a null map is skipped.
     */
    private void loadMapData(DBMapModel map) {
        if (map != null) {
            mapTracks.put(map.id, DatabaseClient.getMapTracks(mContext, map.id));
            mapPoints.put(map.id, DatabaseClient.getMapPoints(mContext, map.id));
        }
    }

    @Override
    public boolean isValidFragment() {
        // Valid only when a product, facility or facility point was found and at least one end-map
        // slot exists, although that slot may itself be null.
        return super.isValidFragment() &&
                (product != null || facility != null || facilityPoint != null) &&
                mapEndList != null && mapEndList.length > 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme10_map_navigation;
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        mpvImage = view.findViewById(R.id.map_point_view);
        mapPinMapStartPoint.findView(view.findViewById(R.id.layout_map_start_point));
        mapPinEndPoint.findView(view.findViewById(R.id.layout_map_end_point));
    }

    @Override
    protected ArrayList<?> getList() {
        return mapsUI;
    }

    @Override
    protected TagItemAdapter.OnItemClickListener getItemClickListener() {
        // Tapping a map in the tag row shows that floor.
        return new TagItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, int position) {
                if (item instanceof DBMapModel) {
                    DBMapModel model = (DBMapModel) item;
                    changeMapViewContent(model);
                }
            }
        };
    }

    @Override
    public void configView() {
        super.configView();
        mpvImage.setRotationAngle(mapConfigs.map_touch_rotation.handleMapTrackRotation, kioskConfig.map.getRotationTrack());
        mpvImage.postInvalidate();
        // The logo is drawn once the target size is known. Without a home icon it uses the catalog
        // logo, or none; otherwise the home asset goes through ViewUtils with the icon_home
        // drawable passed along.
        ImageViewSizeUtils.getViewSize(layoutOutsideMapLogo.imageView, ImageViewSizeUtils.ImageViewType.TAG_BOTTOM_ITEM_ICON, new ImageViewSizeUtils.Callback() {
            @Override
            public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                if (mapHomeIcon == null) {
                    DBImageModel logo = catalog.hasLogo() ? catalog.logo() : null;
                    ImageUtils.setImage(mContext, layoutOutsideMapLogo.imageView, logo, VirtuboxImageSize.SMALL, null, viewSize.targetWidth, viewSize.targetHeight);
                } else {
                    ViewUtils.setAssetImage(mContext, layoutOutsideMapLogo.imageView, layoutOutsideMapLogo.gifView,
                            R.drawable.icon_home, viewSize.targetWidth, viewSize.targetHeight,
                            mapHomeIcon);
                }
            }
        });
        // Opens on the first destination's map when no route exists, and on the kiosk's own map
        // otherwise.
        if (mapDirection == null || mapDirection.isEmpty()) {
            changeMapViewContent(mapEndList[0]);
        } else {
            changeMapViewContent(mapStart);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        mpvImage.setChangePageListener(this);
    }

    private void changeMapViewContent(DBMapModel item) {
        // A map without a layout image is ignored and the current view stays as it is.
        if (item == null || !item.hasMapLayout()) {
            return;
        }
        mpvImage.setTag(2);
        DBImageModel image = item.mapLayout();
        ImageUtils.setImage(mContext, mpvImage, image, VirtuboxImageSize.ORIGINAL);
        int[] widthHeight = image.getImageWidthHeight(VirtuboxImageSize.ORIGINAL.size);
        mpvImage.setAllowZoom(true);
        // reset runs before the new configs, directions, points and tracks are applied to the
        // view.
        mpvImage.reset();
        mpvImage.setMapConfigs(mapConfigs);
        mpvImage.setAnimStarted(true);
        mpvImage.setImageWidth(widthHeight[0]);
        mpvImage.setImageHeight(widthHeight[1]);
        // The view gets a single destination point only when there is exactly one end id.
        if (endPointIds != null && endPointIds.length == 1) {
            mpvImage.setDestinationPointId(endPointIds[0]);
        }
        if (mapDirection != null && !mapDirection.isEmpty()) {
            // A route on one floor animates forever; a route over several floors plays once per
            // floor, and floors switch through changePage.
            mpvImage.setRepeatCount(mapDirection.size() == 1 ? MapPointView.INFINITY : 1);
            UIFloorDirection direction = mapDirection.get(item.id);
            mpvImage.setMapFloorDirection(direction);

            // The pins show the first and last point of this floor's leg. On a floor other than
            // the kiosk's, the first point is usually not startPointId, so it gets an end or
            // connector caption instead of "you are here".
            if (direction != null && direction.points != null && direction.points.size() >= 2) {

                setPointDetails(mapPinMapStartPoint, direction.points.get(0), true);
                setPointDetails(mapPinEndPoint, direction.points.get(direction.points.size() - 1), false);
            }
        } else {
            // No route: the start pin becomes "you are here" only when this map holds the kiosk
            // point. Otherwise 0 is passed, which falls through to a connector title or a hidden
            // pin.
            int pointEndId = ((endPointIds != null && endPointIds.length > 0) ? endPointIds[0] : 0);
            mpvImage.setSourcePointId(startPointId);
            mpvImage.setDestinationPointId(pointEndId);
            setPointDetails(mapPinMapStartPoint, (mapStart != null && mapStart.id == item.id ? startPointId : 0), startPointId > 0);
            setPointDetails(mapPinEndPoint, pointEndId, false);
        }
        // Looked up by map id; null when that map's data was never loaded.
        mpvImage.setMapPoints(mapPoints.get(item.id));
        mpvImage.setMapTracks(mapTracks.get(item.id));
        mpvImage.postInvalidate();
        // Highlights the shown map in the tag row.
        if (rv.getAdapter() instanceof TagItemAdapter) {
            TagItemAdapter adapter = (TagItemAdapter) rv.getAdapter();
            adapter.setSelected(item);
            adapter.notifyDataSetChanged();
        }
        // Keeps pageNumber in step with the map just shown, so changePage continues from a clicked
        // map. It stays unchanged if the map is not in mapsUI.
        for (int i = 0; i < mapsUI.size(); i++) {
            DBMapModel model = mapsUI.get(i);
            if (model.id == item.id) {
                this.pageNumber = i;
                break;
            }
        }
    }

    /**
     * Decides a pin's caption in this order: kiosk start point, then a destination point, then a
     * connector title, and otherwise hides the pin. A destination uses the product, else the
     * facility point, else the facility's point with the same map_point_id.
     */
    private void setPointDetails(MapPinTitle view, int pointId, boolean pointStart) {
        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();
        if (pointId == startPointId && pointStart) {
            view.configView(mContext, kioskPinIcon, null, LocalizeStringUtils.getString(mContext, R.string.txt_you_are_here), bgColor, textColor);
            return;
        }
        int length = endPointIds.length;
        for (int i = 0; i < length; i++) {
            if (pointId == endPointIds[i]) {
                if (product != null) {
                    view.configView(mContext, catalog, product, activePinIcon, bgColor, textColor);
                } else if (facilityPoint != null) {
                    view.configView(mContext, catalog, facilityPoint, activePinIcon, bgColor, textColor);
                } else {
                    // In the facility case, if none of the facility's points matches, no
                    // configView call is made and the pin keeps its earlier content.
                    if (mapFacilityPoints != null && !mapFacilityPoints.isEmpty() && mapFacilityPoints.get(facilityId) != null) {
                        ArrayList<DBMapFacilityPointModel> list = mapFacilityPoints.get(facilityId);
                        for (DBMapFacilityPointModel point : list) {
                            if (pointId == point.map_point_id) {
                                view.configView(mContext, catalog, point, activePinIcon, bgColor, textColor);
                                return;
                            }
                        }
                    }
                }
                return;
            }
        }
        String title = getConnectorTitle(pointId);
        if (!TextUtils.isEmpty(title)) {
            view.configView(mContext, inactivePinIcon, null, title, bgColor, textColor);
        } else {
            view.hide();
        }
    }

    /**
     * Searches every connector's point list for a point with this id and returns the owning
     * connector's title. It returns an empty string when the lists are empty or nothing matches.
     * Because the inner break only stops the current list, a match in a later list replaces an
     * earlier one.
     */
    private String getConnectorTitle(int pointId) {
        if (mapConnectorPoints == null || mapConnectorPoints.isEmpty()) {
            return "";
        }
        if (mapConnectors == null || mapConnectors.isEmpty()) {
            return "";
        }
        DBMapConnectorPointModel connectorPointModel = null;
        for (int key : mapConnectorPoints.keySet()) {
            ArrayList<DBMapConnectorPointModel> connectorPoints = mapConnectorPoints.get(key);
            if (connectorPoints == null || mapConnectorPoints.isEmpty()) {
                continue;
            }
            for (DBMapConnectorPointModel model : connectorPoints) {
                if (model.map_point_id == pointId) {
                    connectorPointModel = model;
                    break;
                }
            }
        }
        if (connectorPointModel != null) {
            DBMapConnectorModel m = mapConnectors.get(connectorPointModel.map_connector_id);
            if (m != null) {
                return m.title;
            }
        }
        return "";
    }

    @Override
    public void changePage() {
        if (mapsUI != null && mapsUI.size() >= 2) {
            pageNumber++;
            if (pageNumber < 0 || pageNumber >= mapsUI.size()) {
                pageNumber = 0;
            }
            changeMapViewContent(mapsUI.get(pageNumber));
        }
    }
}
