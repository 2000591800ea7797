/*
 * Shows a kiosk map route from the kiosk's own map point to the points of a product, a facility
 * point or a whole facility. loadFromStorage resolves the end points, runs ShortestPathAlgorithm
 * to get per-map directions, and caches each route map's points and tracks by map id. configView
 * and populateMaps then fill the map view and a horizontal strip of maps from those caches.
 * changeMapViewContent redraws the map view for one map; it is called at setup, on a strip item
 * click, and from the map view's changePage callback, which cycles the strip selection. When no
 * route comes back, the first end map is shown alone with plain source and destination point ids.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.telmelix.android.kiosk.ui.base.adapter.MapNavigationAdapter;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.MapPinDetailsViewHelper;
import com.telmelix.android.kiosk.ui.view.MapPointView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MapNavigationFragment extends ContentFragment implements MapPointView.ChangePageListener {

    /**
     * Map that holds the kiosk's start point; null when the lookup finds nothing, and
     * changeMapViewContent then draws nothing for it.
     */
    public DBMapModel mapStart;
    /**
     * One entry per end point id, in the same order; index 0 is the fallback map when there is no
     * route.
     */
    public DBMapModel[] mapEndList;
    /**
     * Comes from kiosk settings, not from the fragment arguments.
     */
    public int startPointId;
    private static final String PRODUCT_ID = "product_id";
    private static final String FACILITY_ID = "facility_id";
    private static final String FACILITY_POINT_ID = "facility_point_id";
    private static final String END_POINT_IDS = "end_point_ids";
    private DBProductModel product;
    private DBMapFacilityModel facility;
    private DBMapFacilityPointModel facilityPoint;
    private int productId;
    private int facilityId;
    private int facilityPointId;
    /**
     * Starts as the argument array, but loadFromStorage replaces it with the facility's point ids
     * when a facility with points is found.
     */
    private int[] endPointIds;
    private KioskConfig kioskConfig;
    private MapInfo mapInfo;
    private MapPinDetailsViewHelper startMapPinDetailsViewHelper;
    private MapPinDetailsViewHelper endMapPinDetailsViewHelper;
    private DBAssetImage kioskPinIcon;
    private DBAssetImage inactivePinIcon;
    private DBAssetImage activePinIcon;
    /**
     * Handed to the adapter once in configView; populateMaps refills this same list in place
     * instead of assigning a new one.
     */
    private ArrayList<DBMapModel> mapsUI = new ArrayList<>();
    private ArrayList<DBMapModel> maps;
    private MapPointView mpvImage;
    private TextView tvMapTitle;
    private RecyclerView rv;
    /**
     * Index of the selected strip item; changePage advances it and wraps it back to 0.
     */
    private int pageNumber;
    private MapConfigs mapConfigs;
    private HashMap<Integer, DBMapFacilityModel> mapFacilities;
    private HashMap<Integer, ArrayList<DBMapFacilityPointModel>> mapFacilityPoints;

    private HashMap<Integer, DBMapConnectorModel> mapConnectors;

    private HashMap<Integer, ArrayList<DBMapConnectorPointModel>> mapConnectorPoints;

    /**
     * Keyed by map id; one floor direction per map the route crosses.
     */
    private LinkedHashMap<Integer, UIFloorDirection> mapDirection;

    /**
     * Outer key is the map id, filled by loadMapData.
     */
    private HashMap<Integer, HashMap<Integer, DBMapPointModel>> mapPoints = new HashMap<>();
    private HashMap<Integer, ArrayList<DBMapTrackModel>> mapTracks = new HashMap<>();

    /**
     * Packs every id into the arguments bundle under the keys that readArguments reads back.
     */
    public static MapNavigationFragment newInstance(int catalogId, int productId, int facilityId, int facilityPointId, int[] endPointIds) {
        Bundle extras = new Bundle();
        extras.putInt("catalog_id", catalogId);
        extras.putInt(PRODUCT_ID, productId);
        extras.putInt(FACILITY_ID, facilityId);
        extras.putInt(FACILITY_POINT_ID, facilityPointId);
        extras.putIntArray(END_POINT_IDS, endPointIds);

        MapNavigationFragment fragment = new MapNavigationFragment();
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // Missing ints come back as 0, and later code treats any id that is not above 0 as not
        // given.
        this.productId = arguments.getInt(PRODUCT_ID);
        this.facilityId = arguments.getInt(FACILITY_ID);
        this.facilityPointId = arguments.getInt(FACILITY_POINT_ID);
        this.startPointId = SettingHelper.getKioskMapPointId(mContext);
        this.endPointIds = arguments.getIntArray(END_POINT_IDS);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // A facility turns every point of that facility into an end point, overriding any
        // end_point_ids argument, so the route can target the nearest of several entrances.
        if (facilityId > 0) {
            this.mapFacilities = DatabaseClient.getMapFacilities(mContext, catalogId);
            this.mapFacilityPoints = DatabaseClient.getMapFacilityPoints(mContext, catalogId);
            if (mapFacilities != null && !mapFacilities.isEmpty()) {
                facility = mapFacilities.get(facilityId);
                if (facility != null && mapFacilityPoints != null && !mapFacilityPoints.isEmpty()) {
                    ArrayList<DBMapFacilityPointModel> facilityPoints = mapFacilityPoints.get(facility.id);
                    if (facilityPoints != null && !facilityPoints.isEmpty()) {
                        // Example: a facility with points on map points 31 and 48 gives
                        // endPointIds {31, 48}.
                        endPointIds = new int[facilityPoints.size()];
                        int index = 0;
                        for (DBMapFacilityPointModel model : facilityPoints) {
                            endPointIds[index] = model.map_point_id;
                            index++;
                        }
                    }
                }
            }
        }

        // Without end points nothing else loads; mapEndList stays null, so isValidFragment returns
        // false.
        if (endPointIds == null || endPointIds.length < 1) return;

        catalog = DatabaseClient.getCatalog(mContext, catalogId);
        if (catalog != null) mapConfigs = new MapConfigs(catalog.map_configs);

        kioskConfig = KioskConfig.parse(mContext);

        if (productId > 0) {
            this.product = DatabaseClient.getProduct(mContext, productId);
        }

        if (facilityPointId > 0) {
            this.facilityPoint = DatabaseClient.getFacilityPoint(mContext, facilityPointId);
        }

        kioskPinIcon = DatabaseClient.getKioskMapPinIcon(mContext, catalogId);
        activePinIcon = DatabaseClient.getKioskMapActivePinIcon(mContext, catalogId);
        inactivePinIcon = DatabaseClient.getKioskMapInactivePinIcon(mContext, catalogId);

        // One map lookup per point id; each result may be null.
        mapStart = DatabaseClient.getMapByPointId(mContext, startPointId);
        mapEndList = new DBMapModel[endPointIds.length];
        for (int i = 0; i < mapEndList.length; i++) {
            mapEndList[i] = DatabaseClient.getMapByPointId(mContext, endPointIds[i]);
        }

        this.mapInfo = new MapInfo(mContext, catalogId);
        this.mapConnectors = mapInfo.mapConnectors;
        this.mapConnectorPoints = mapInfo.mapConnectorPoints;

        // Path search runs from the kiosk point to all end points at once over the connector data
        // held in mapInfo.
        this.mapDirection = ShortestPathAlgorithm.findShortestPath(mapInfo, startPointId, endPointIds);
        // Cleared first so a repeated load does not keep points or tracks from an earlier route.
        this.mapPoints.clear();
        this.mapTracks.clear();
        maps = null;
        if (mapDirection != null && !mapDirection.isEmpty()) {
            int mapId;
            DBMapModel map;
            maps = new ArrayList<>();
            // Keys are map ids, and LinkedHashMap iterates in insertion order, so the strip lists
            // the maps in the order the path search inserted them; null maps are still added here
            // and dropped later by populateMaps.
            for (Integer integer : mapDirection.keySet()) {
                mapId = integer;
                map = DatabaseClient.getMap(mContext, mapId);
                maps.add(map);
                loadMapData(map);
            }
        } else if (mapEndList != null && mapEndList.length > 0) {
            DBMapModel map = mapEndList[0];
            loadMapData(map);
        }
    }

    private void loadMapData(DBMapModel map) {
        if (map != null) {
            mapTracks.put(map.id, DatabaseClient.getMapTracks(mContext, map.id));
            mapPoints.put(map.id, DatabaseClient.getMapPoints(mContext, map.id));
        }
    }

    @Override
    public void init() {
        startMapPinDetailsViewHelper = new MapPinDetailsViewHelper();
        endMapPinDetailsViewHelper = new MapPinDetailsViewHelper();
    }

    @Override
    public boolean isValidFragment() {
        // Needs at least one target model and at least one end map; facility is only set when
        // facilityId is above 0.
        return super.isValidFragment() && (product != null || facility != null || facilityPoint != null) &&
                (mapEndList != null && mapEndList.length > 0);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme4_map_navigation;
    }

    @Override
    public void findView(View view) {
        mpvImage = view.findViewById(R.id.image);

        startMapPinDetailsViewHelper.findView(view.findViewById(R.id.start_point_details));

        tvMapTitle = view.findViewById(R.id.map_title);
        endMapPinDetailsViewHelper.findView(view.findViewById(R.id.end_point_details));

        rv = view.findViewById(R.id.recycler_view);
    }

    @Override
    public void configView() {
        super.configView();

        mpvImage.setRotationAngle(mapConfigs.map_touch_rotation.handleMapTrackRotation, kioskConfig.map.getRotationTrack());
        mpvImage.postInvalidate();

        // With a route, the view opens on the kiosk's map; otherwise it opens on the first end
        // map.
        if (mapDirection != null && !mapDirection.isEmpty()) {
            changeMapViewContent(mapStart);
        } else {
            changeMapViewContent(mapEndList[0]);
        }

        // The adapter is built only on the first call; later calls just reselect pageNumber,
        // reapply the theme colours and refresh.
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null) {
            adapter = new MapNavigationAdapter(mContext, catalog, mapsUI, pageNumber);
            ((MapNavigationAdapter) adapter).setThemeColor(getThemeBGColor(), getThemeTextColor(), getScreenColor());
            rv.setAdapter(adapter);
            rv.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        } else if (adapter instanceof MapNavigationAdapter) {
            ((MapNavigationAdapter) adapter).setSelectedItemPos(pageNumber);
            ((MapNavigationAdapter) adapter).setThemeColor(getThemeBGColor(), getThemeTextColor(), getScreenColor());
            ((MapNavigationAdapter) adapter).notifyDataSetChanged();
        }
    }

    private void changeMapViewContent(DBMapModel map) {
        if (map != null) {
            // Title colour follows the screen colour so it stays readable on both dark and light
            // backgrounds.
            tvMapTitle.setTextColor(ViewUtils.isDarkTheme(getScreenColor()) ? Color.WHITE : Color.BLACK);
            tvMapTitle.setText(map.title);

            // Maps without a layout image only get their title updated; the previous drawing stays
            // in mpvImage.
            if (map.hasMapLayout()) {
                DBImageModel imageModel;
                mpvImage.setTag(2);
                imageModel = map.mapLayout();
                ImageUtils.setImage(mContext, mpvImage, imageModel, VirtuboxImageSize.ORIGINAL);
                int[] widthHeight = imageModel.getImageWidthHeight(VirtuboxImageSize.ORIGINAL.size);

                // mark current map view as animate view
                mpvImage.setAllowZoom(true);
                // Reset comes before the configs, sizes and ids below, so they apply to a fresh
                // view state.
                mpvImage.reset();
                mpvImage.setMapConfigs(mapConfigs);
                mpvImage.setAnimStarted(true);

                // Uses the original-size dimensions, the same size the image was loaded at just
                // above.
                mpvImage.setImageWidth(widthHeight[0]);
                mpvImage.setImageHeight(widthHeight[1]);

                // A destination id is set only when there is exactly one end point, because with
                // several there is no single point to mark.
                if (endPointIds != null && endPointIds.length == 1) {
                    mpvImage.setDestinationPointId(endPointIds[0]);
                }

                if (mapDirection != null && !mapDirection.isEmpty()) {
                    // A route spanning several maps gets a repeat count of 1, while a route that
                    // stays on one map uses MapPointView.INFINITY.
                    mpvImage.setRepeatCount(mapDirection.size() != 1 ? 1 : MapPointView.INFINITY);
                    UIFloorDirection floorDirection = mapDirection.get(map.id);

                    mpvImage.setMapFloorDirection(floorDirection);

                    if (floorDirection != null) {
                        ArrayList<Integer> points = floorDirection.points;
                        if (points != null && points.size() >= 2) {
                            // The pins show the first and last points of this map's leg. Example:
                            // points [12, 40, 57] put 12 in the start panel and 57 in the end
                            // panel; 12 shows as "you are here" only if it equals startPointId,
                            // otherwise it may show a connector title.
                            setPointDetails(startMapPinDetailsViewHelper, points.get(0), true);
                            setPointDetails(endMapPinDetailsViewHelper, points.get(points.size() - 1), false);
                        }
                    }

                } else {

                    // The local copy shadows the field but holds the same value.
                    int startPointId = this.startPointId;
                    int endPointId = 0;
                    if (endPointIds != null && endPointIds.length > 0) {
                        endPointId = endPointIds[0];
                    }

                    mpvImage.setSourcePointId(startPointId);
                    mpvImage.setDestinationPointId(endPointId);

                    // The start panel gets the kiosk point only when this map is the kiosk's map;
                    // otherwise 0 is passed, which matches no end point, so the panel shows a
                    // connector title or is hidden.
                    setPointDetails(startMapPinDetailsViewHelper, (mapStart != null && mapStart.id == map.id) ? startPointId : 0, startPointId > 0);
                    setPointDetails(endMapPinDetailsViewHelper, endPointId, false);

                }

                // Both lookups give null for a map whose data loadMapData never cached.
                mpvImage.setMapPoints(mapPoints.get(map.id));
                mpvImage.setMapTracks(mapTracks.get(map.id));

                mpvImage.postInvalidate();
            }
        }
    }

    @Override
    public void setListener() {
        mpvImage.setChangePageListener(this);
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null) return;
        if (adapter instanceof MapNavigationAdapter) {
            ((MapNavigationAdapter) adapter).setOnItemClickListener(new MapNavigationAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(DBMapModel map, int position) {
                    // A strip click redraws the map view but leaves pageNumber and the adapter
                    // selection unchanged.
                    changeMapViewContent(map);
                }
            });
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        populateMaps();
    }

    private void populateMaps() {
        mapsUI.clear();
        // Null entries from failed map lookups are skipped, so the strip only shows real maps.
        if (maps != null && !maps.isEmpty()) {
            for (DBMapModel map : maps) {
                if (map != null) {
                    mapsUI.add(map);
                }
            }
        }
        // Fallback mirrors loadFromStorage: with no route maps, the first end map is the only
        // item.
        if (mapsUI.isEmpty()) {
            if (mapEndList != null && mapEndList.length > 0) {
                DBMapModel map = mapEndList[0];
                if (map != null) {
                    mapsUI.add(map);
                }
            }
        }
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void changePage() {
        // Paging uses the adapter's item count, not the number of laid-out child views, and needs
        // at least two. Example: with 3 items, page 2 advances to 3 and wraps to 0.
        if (rv == null || rv.getAdapter() == null || rv.getAdapter().getItemCount() < 2) return;
        pageNumber = pageNumber + 1;
        if (pageNumber < 0 || pageNumber >= rv.getAdapter().getItemCount()) {
            pageNumber = 0;
        }
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null) return;
        if (adapter instanceof MapNavigationAdapter) {
            ((MapNavigationAdapter) adapter).setSelectedItemPos(pageNumber);
            ((MapNavigationAdapter) adapter).notifyDataSetChanged();
            // The selection is updated before the redraw, so the strip highlight and the shown map
            // move together.
            DBMapModel map = ((MapNavigationAdapter) adapter).getItem(pageNumber);
            if (map == null) return;
            changeMapViewContent(map);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (mpvImage != null)
            mpvImage.onUserInteraction();
    }

    private String getConnectorTitle(int mapPointId) {
        DBMapConnectorPointModel connectorPoint = null;
        // An empty string signals that there is no connector label, and setPointDetails then hides
        // the panel.
        if (mapConnectorPoints == null || mapConnectorPoints.isEmpty()) return "";
        if (mapConnectors == null || mapConnectors.isEmpty()) return "";

        // The break only leaves the inner loop, so if several connector lists contain the point,
        // the match in the last list scanned wins.
        for (Integer key : mapConnectorPoints.keySet()) {
            ArrayList<DBMapConnectorPointModel> connectorPoints = mapConnectorPoints.get(key);
            if (connectorPoints == null || mapConnectorPoints.isEmpty()) continue;
            for (DBMapConnectorPointModel model : connectorPoints) {
                if (model.map_point_id == mapPointId) {
                    connectorPoint = model;
                    break;
                }
            }
        }
        if (connectorPoint == null) return "";

        // The connector title is looked up through the matched point's connector id; an unknown id
        // also yields "".
        DBMapConnectorModel connector = mapConnectors.get(connectorPoint.map_connector_id);
        if (connector != null) {
            return connector.title;
        }

        return "";
    }

    private void setPointDetails(MapPinDetailsViewHelper mapPinDetailsViewHelper, int mapPointId, boolean isStartPoint) {
        // The kiosk pin is used only when the caller marks the panel as a start and the id really
        // is the kiosk point; the same id passed as an end does not get it.
        if (mapPointId == startPointId && isStartPoint) {
            mapPinDetailsViewHelper.configView(mContext, kioskPinIcon, null,
                    LocalizeStringUtils.getString(mContext, R.string.txt_you_are_here),
                    mpvImage.getColorKiosk());
            return;
        }
        // Reads endPointIds without a null check, relying on loadFromStorage having returned early
        // when it was missing.
        int length = endPointIds.length;
        for (int index = 0; index < length; index++) {
            int endPointId = endPointIds[index];
            if (mapPointId == endPointId) {
                // Priority for end point details: product first, then the single facility point,
                // then the facility's own point that matches this map point.
                if (product != null) {
                    mapPinDetailsViewHelper.configView(mContext, catalog, product, activePinIcon, mpvImage.getColorDest());
                } else if (facilityPoint != null) {
                    mapPinDetailsViewHelper.configView(mContext, catalog, facilityPoint, activePinIcon, mpvImage.getColorDest());
                } else if (mapFacilityPoints != null && !mapFacilityPoints.isEmpty()) {
                    ArrayList<DBMapFacilityPointModel> facilityPoints = mapFacilityPoints.get(facilityId);
                    // When the facility has no point list, the method returns without configuring
                    // or hiding the panel, so it keeps its previous content.
                    if (facilityPoints == null) return;
                    for (DBMapFacilityPointModel model : facilityPoints) {
                        if (mapPointId == model.map_point_id) {
                            mapPinDetailsViewHelper.configView(mContext, catalog, model, activePinIcon, mpvImage.getColorDest());
                            break;
                        }
                    }
                }
                return;
            }
        }
        // Points that are neither the kiosk point nor an end point are labelled only when they
        // belong to a connector; otherwise the panel is hidden.
        String connectorTitle = getConnectorTitle(mapPointId);
        if (!TextUtils.isEmpty(connectorTitle)) {
            mapPinDetailsViewHelper.configView(mContext, inactivePinIcon, null, connectorTitle, mpvImage.getColorSrc());
        } else {
            mapPinDetailsViewHelper.hide();
        }
    }
}
