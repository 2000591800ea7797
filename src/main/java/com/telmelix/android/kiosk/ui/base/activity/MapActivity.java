/*
 * Shows a kiosk map with a route from the kiosk's configured map point to one or more destination
 * points, chosen through a product, facility or facility point passed in the intent. readIntent
 * collects the ids, then loadFromStorage turns a facility into its destination map point ids,
 * loads the catalog, pin icons and maps, and asks ShortestPathAlgorithm for a per-map direction.
 * Tracks and points are cached per map id in mapTracks and mapPoints. changeMapViewContent pushes
 * one map's image, points, tracks and direction into the MapPointView and fills the start and end
 * pin panels through setPointDetails. A horizontal RecyclerView lists the maps in mapsUI, and
 * tapping an item or a page change from the map view switches the shown map, with pageNumber
 * tracking the selection.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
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
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.MapPinDetailsViewHelper;
import com.telmelix.android.kiosk.ui.view.MapPointView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MapActivity extends IdleBaseActivity implements MapPointView.ChangePageListener {

    private static final String LOG_CLASS = "MapActivity";

    /**
     * Ids read from the intent default to 0 when the extra is absent, and loadFromStorage treats
     * any value not above 0 as not given.
     */
    private int catalogId;
    private int productId;
    private int facilityId;
    private int facilityPointId;
    /**
     * Index of the selected item in the navigation list; it starts at 0 and changePage advances
     * it, wrapping back to 0.
     */
    private int pageNumber;
    /**
     * Destination map point ids; taken from the intent, but replaced by the facility's point ids
     * when facilityId is above 0 and that facility has points.
     */
    public int[] endPointIds;

    private DBCatalogModel catalog;
    private DBProductModel product;
    private DBMapFacilityModel facility;
    private DBMapFacilityPointModel facilityPoint;
    /**
     * kioskPinIcon marks the start ("you are here"), activePinIcon marks destinations and
     * inactivePinIcon marks connector points in the pin panels.
     */
    private DBAssetImage kioskPinIcon, activePinIcon, inactivePinIcon;
    private MapConfigs mapConfigs;
    /**
     * Keyed by facility id; mapFacilityPoints holds each facility's points under the same id.
     */
    private HashMap<Integer, DBMapFacilityModel> mapFacilities;
    private HashMap<Integer, ArrayList<DBMapFacilityPointModel>> mapFacilityPoints;
    /**
     * Connectors are keyed by connector id, which getConnectorTitle looks up from a connector
     * point's map_connector_id.
     */
    private HashMap<Integer, DBMapConnectorModel> mapConnectors;
    private HashMap<Integer, ArrayList<DBMapConnectorPointModel>> mapConnectorPoints;

    public DBMapModel mapStart;        //map contains start point.
    public DBMapModel[] mapEndList;    //map contains end point.
    public int startPointId;            //Map Point Id From Setting.

    private KioskConfig kioskConfig;
    /**
     * The same list instance is handed to MapNavigationAdapter, so populateMaps clears and refills
     * it in place and then notifies the adapter.
     */
    private ArrayList<DBMapModel> mapsUI = new ArrayList<>();
    /**
     * Maps along the route in mapDirection's key order; stays null when no direction was found,
     * and entries may be null, which populateMaps skips.
     */
    private ArrayList<DBMapModel> maps;
    private MapInfo mapInfo;
    private LinkedHashMap<Integer, UIFloorDirection> mapDirection;      //!= null, when direction available.

    /**
     * Outer key is the map id; filled by loadMapData and read by changeMapViewContent when a map
     * is shown.
     */
    private HashMap<Integer, HashMap<Integer, DBMapPointModel>> mapPoints = new HashMap<>();
    private HashMap<Integer, ArrayList<DBMapTrackModel>> mapTracks = new HashMap<>();

    private CardView cv;
    private MapPointView mpvImage;
    private RecyclerView rvTop;
    private ImageView ivBack;
    private ImageView ivLogo;
    private MapPinDetailsViewHelper startMapPinDetailsViewHelper;
    private TextView tvMapTitle;
    private MapPinDetailsViewHelper endMapPinDetailsViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActivity(LOG_CLASS, R.layout.layout_map, BaseActivity.TAG.NO_ACTION_BAR);

        startPointId = SettingHelper.getKioskMapPointId(mContext);
        // Written into this activity's own intent so later reads of getIntent() see this screen
        // saver time.
        getIntent().putExtra("screen_saver_time", 300000L);

        // Both helpers exist before findView binds them to their layout views.
        startMapPinDetailsViewHelper = new MapPinDetailsViewHelper();
        endMapPinDetailsViewHelper = new MapPinDetailsViewHelper();
    }

    @Override
    public void readIntent() {
        catalogId = getIntent().getIntExtra("catalogId", 0);
        productId = getIntent().getIntExtra("productId", 0);
        facilityId = getIntent().getIntExtra("facilityId", 0);
        facilityPointId = getIntent().getIntExtra("facilityPointId", 0);
        // Stays null when the extra is missing; loadFromStorage then returns early unless a
        // facility supplies the ids.
        endPointIds = getIntent().getIntArrayExtra("endPointIds");
    }

    @Override
    public void loadFromStorage() {
        // A facility overrides any ids from the intent with every one of its points; for example a
        // facility with points on map points 12 and 40 gives endPointIds {12, 40}. If the facility
        // or its points are not found, the intent's ids are kept.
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
                            int index = 0;
                            for (DBMapFacilityPointModel entry : facilityPoints) {
                                endPointIds[index] = entry.map_point_id;
                                index++;
                            }
                        }
                    }
                }
            }
        }

        // Returning here leaves catalog and mapEndList null, which makes isValidActivity return
        // false.
        if (endPointIds == null || endPointIds.length < 1) {
            return;
        }

        catalog = DatabaseClient.getCatalog(mContext, catalogId);

        // mapConfigs stays null without a catalog, while configView dereferences it.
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
        // Null when the start point has no map.
        mapStart = DatabaseClient.getMapByPointId(mContext, startPointId);

        // Parallel to endPointIds: entry i is the map holding endPointIds[i], or null if none was
        // found.
        mapEndList = new DBMapModel[endPointIds.length];
        for (int index = 0; index < mapEndList.length; index++) {
            mapEndList[index] = DatabaseClient.getMapByPointId(mContext, endPointIds[index]);
        }

        mapInfo = new MapInfo(mContext, catalogId);
        mapConnectors = mapInfo.mapConnectors;
        mapConnectorPoints = mapInfo.mapConnectorPoints;

        // Keys are map ids, kept in the order the algorithm inserted them; null or empty means no
        // route, and only the first destination's map is shown.
        mapDirection = ShortestPathAlgorithm.findShortestPath(mapInfo, startPointId, endPointIds);

        //LOAD MAP DATA...........................................
        mapPoints.clear();
        // Clearing first keeps a repeated load from mixing in maps of an earlier route.
        mapTracks.clear();
        if (mapDirection != null && !mapDirection.isEmpty()) {
            maps = new ArrayList<>();
            for (int mapId : mapDirection.keySet()) {
                DBMapModel map = DatabaseClient.getMap(mContext, mapId);
                maps.add(map);
                loadMapData(map);
            }
        } else {
            // Without a route only the first destination's map is cached; if that map is null
            // nothing is loaded.
            loadMapData(mapEndList[0]);
        }
    }

    /**
     * A null map is ignored; a map loaded twice simply overwrites its entries under map.id.
     */
    private void loadMapData(DBMapModel map) {
        if (map != null) {
            ArrayList<DBMapTrackModel> tracks = DatabaseClient.getMapTracks(mContext, map.id);
            mapTracks.put(map.id, tracks);

            HashMap<Integer, DBMapPointModel> points = DatabaseClient.getMapPoints(mContext, map.id);
            mapPoints.put(map.id, points);
        }
    }

    @Override
    public boolean isValidActivity() {
        // A catalog is required plus at least one target: a product, a found facility or a
        // facility point.
        if (catalog == null || (product == null && facility == null && facilityPoint == null)) {
            return false;
        }

        // A non-empty mapEndList also means endPointIds is non-null and non-empty, which
        // setPointDetails relies on.
        if (mapEndList == null || mapEndList.length < 1) {
            return false;
        }

        return true;
    }

    @Override
    public void configData() {
        // Needs the catalog that isValidActivity checks for.
        mTheme = catalog.getTheme();
        mPageTitle = catalog.title;
    }

    @Override
    public void findView() {
        cv = findViewById(R.id.card_view);
        mpvImage = findViewById(R.id.image);
        rvTop = findViewById(R.id.recycler_view_top);
        ivBack = findViewById(R.id.back);
        ivLogo = findViewById(R.id.catalog_logo);
        startMapPinDetailsViewHelper.findView(findViewById(R.id.start_point_details));
        tvMapTitle = findViewById(R.id.map_title);
        endMapPinDetailsViewHelper.findView(findViewById(R.id.end_point_details));
    }

    @Override
    public void configView() {
        cv.setCardBackgroundColor(getScreenColor());
        // Expects mapConfigs and kioskConfig already set by loadFromStorage; mapConfigs is null
        // when no catalog was found.
        mpvImage.setRotationAngle(mapConfigs.map_touch_rotation.handleMapTrackRotation, kioskConfig.map.getRotationTrack());
        mpvImage.postInvalidate();

        // With a route the first map shown is the start map, otherwise the first destination map;
        // changeMapViewContent ignores a null map.
        if (mapDirection != null && !mapDirection.isEmpty()) {
            changeMapViewContent(mapStart);
        } else {
            changeMapViewContent(mapEndList[0]);
        }

        // The adapter is created once; later calls reuse it, refreshing its selected position from
        // pageNumber and its colours.
        RecyclerView.Adapter adp = rvTop.getAdapter();
        if (adp == null) {
            MapNavigationAdapter adapter = new MapNavigationAdapter(mContext, catalog, mapsUI, pageNumber);
            adapter.setThemeColor(getThemeBGColor(), getThemeTextColor(), getScreenColor());
            rvTop.setAdapter(adapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            rvTop.setLayoutManager(layoutManager);
        } else {
            if (adp instanceof MapNavigationAdapter) {
                MapNavigationAdapter adapter = (MapNavigationAdapter) adp;
                adapter.setSelectedItemPos(pageNumber);
                adapter.setThemeColor(getThemeBGColor(), getThemeTextColor(), getScreenColor());
                adapter.notifyDataSetChanged();
            }
        }

        ivBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        ivBack.setColorFilter(getThemeBGColor());

        if (catalog.hasLogo()) {
            // The logo is loaded only after the view size is measured, so the image request uses
            // the view's target width and height.
            ImageViewSizeUtils.getViewSize(ivLogo, ImageViewSizeUtils.ImageViewType.TAG_LOGO_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                    DBImageModel logo = catalog.logo();
                    ImageUtils.setImage(mContext, ivLogo, logo, VirtuboxImageSize.MEDIUM, null, viewSize.targetWidth, viewSize.targetHeight);
                }
            });
        }
    }

    /**
     * Only the title changes for a map without a layout image; otherwise the view is reset and
     * given the map's size, direction or source and destination, points and tracks.
     */
    private void changeMapViewContent(DBMapModel map) {
        if (map != null) {
            tvMapTitle.setTextColor(ViewUtils.isDarkTheme(getScreenColor()) ? Color.WHITE : Color.BLACK);
            tvMapTitle.setText(map.getTitle());

            if (map.hasMapLayout()) {
                mpvImage.setTag(Integer.valueOf(2));
                DBImageModel mapLayout = map.mapLayout();
                ImageUtils.setImage(mContext, mpvImage, mapLayout, VirtuboxImageSize.ORIGINAL);

                int[] size = mapLayout.getImageWidthHeight(VirtuboxImageSize.ORIGINAL.size);
                mpvImage.setAllowZoom(MapConfigs.getAllowZoom(mapConfigs));
                mpvImage.reset();
                mpvImage.setMapConfigs(mapConfigs);
                mpvImage.setAnimStarted(true);
                // getImageWidthHeight returns width at index 0 and height at index 1, matching
                // these setters.
                mpvImage.setImageWidth(size[0]);
                mpvImage.setImageHeight(size[1]);

                // A single destination is passed to the view even when a route is shown.
                if (endPointIds != null && endPointIds.length == 1) {
                    mpvImage.setDestinationPointId(endPointIds[0]);
                }

                int endPointId;
                if (mapDirection != null && !mapDirection.isEmpty()) {
                    // A single-floor route repeats without end (-1)
                    mpvImage.setRepeatCount(mapDirection.size() == 1 ? MapPointView.INFINITY : 1);
                    UIFloorDirection direction = mapDirection.get(map.id);
                    mpvImage.setMapFloorDirection(direction);

                    // The panels show this map's first and last route points; the start panel
                    // shows "you are here" only when the first point is the kiosk point. For
                    // example, floor points [55, 60, 71] with 71 a destination give 55 as a
                    // connector or hidden, and 71 as the destination. With fewer than two points
                    // the panels keep their earlier content.
                    if (direction != null) {
                        ArrayList<Integer> points = direction.points;
                        if (points != null && points.size() >= 2) {
                            setPointDetails(startMapPinDetailsViewHelper, points.get(0), true);
                            setPointDetails(endMapPinDetailsViewHelper, points.get(points.size() - 1), false);
                        }
                    }
                } else {
                    // Without a route the view draws straight from the kiosk point to the first
                    // destination, or to 0 when there is none.
                    if (endPointIds != null && endPointIds.length > 0) {
                        endPointId = endPointIds[0];
                    } else {
                        endPointId = 0;
                    }

                    mpvImage.setSourcePointId(startPointId);
                    mpvImage.setDestinationPointId(endPointId);

                    // On a map other than the start map, 0 is passed; unless 0 is a destination or
                    // connector point, the start panel is hidden.
                    setPointDetails(startMapPinDetailsViewHelper, (mapStart != null && mapStart.id == map.id) ? startPointId : 0, startPointId > 0);
                    setPointDetails(endMapPinDetailsViewHelper, endPointId, false);
                }

                // Either value is null for a map that loadMapData did not cache.
                mpvImage.setMapPoints(mapPoints.get(map.id));
                mpvImage.setMapTracks(mapTracks.get(map.id));
                mpvImage.postInvalidate();
            }
        }
    }

    @Override
    public void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mpvImage.setChangePageListener(this);

        RecyclerView.Adapter adp = rvTop.getAdapter();
        // The item listener is attached only if configView has already set the adapter.
        if (adp != null) {
            if (adp instanceof MapNavigationAdapter) {
                ((MapNavigationAdapter) adp).setOnItemClickListener(new MapNavigationAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(DBMapModel map, int position) {
                        changeMapViewContent(map);
                    }
                });
            }
        }
    }

    @Override
    public void updateUI() {
        populateMaps();
    }

    /**
     * Nulls from maps are dropped; if nothing remains, the first destination map is listed alone
     * so the bar never shows a missing route as empty when a destination map exists.
     */
    private void populateMaps() {
        mapsUI.clear();

        if (maps != null && !maps.isEmpty()) {
            for (DBMapModel entry : maps) {
                if (entry != null) {
                    mapsUI.add(entry);
                }
            }
        }

        if (mapsUI.isEmpty()) {
            if (mapEndList != null && mapEndList.length > 0 && mapEndList[0] != null) {
                mapsUI.add(mapEndList[0]);
            }
        }

        RecyclerView.Adapter adp = rvTop.getAdapter();
        if (adp != null) {
            adp.notifyDataSetChanged();
        }
    }

    @Override
    public void changePage() {
        // Cycling counts the adapter's items, not the child views currently attached. With fewer
        // than two there is nothing to switch. For example, with 3 items the page goes 0 → 1 →
        // 2 → 0.
        if (rvTop != null && rvTop.getAdapter() != null && rvTop.getAdapter().getItemCount() >= 2) {
            pageNumber += 1;
            if (pageNumber < 0 || pageNumber >= rvTop.getAdapter().getItemCount()) {
                pageNumber = 0;
            }

            RecyclerView.Adapter adp = rvTop.getAdapter();
            if (adp != null) {
                if (adp instanceof MapNavigationAdapter) {
                    MapNavigationAdapter adapter = (MapNavigationAdapter) adp;
                    // The adapter's selection is updated before the map at the same position is
                    // shown, so bar and map stay in step.
                    adapter.setSelectedItemPos(pageNumber);
                    adapter.notifyDataSetChanged();

                    DBMapModel map = adapter.getItem(pageNumber);
                    if (map != null) {
                        changeMapViewContent(map);
                    }
                }
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every user interaction is forwarded to the map view as well as the base class; the view
        // may not exist yet.
        if (mpvImage != null) {
            mpvImage.onUserInteraction();
        }
    }

    /**
     * Scans every connector point list for an entry on this map point, then returns its
     * connector's title; returns "" when nothing matches, when either map is empty or when the
     * connector is missing, and setPointDetails treats "" as hide.
     */
    private String getConnectorTitle(int mapPointId) {
        DBMapConnectorPointModel connectorPoint = null;

        if (mapConnectorPoints != null && !mapConnectorPoints.isEmpty()) {
            if (mapConnectors != null && !mapConnectors.isEmpty()) {
                for (int mapPointId2 : mapConnectorPoints.keySet()) {
                    ArrayList<DBMapConnectorPointModel> connectorPoints = mapConnectorPoints.get(mapPointId2);

                    if (connectorPoints != null && !mapConnectorPoints.isEmpty()) {
                        for (DBMapConnectorPointModel entry : connectorPoints) {
                            if (entry.map_point_id == mapPointId) {
                                connectorPoint = entry;
                                break;
                            }
                        }
                    }
                }

                if (connectorPoint != null) {
                    DBMapConnectorModel connector = mapConnectors.get(connectorPoint.map_connector_id);
                    if (connector != null) {
                        return connector.getTitle();
                    }
                }
            }
        }

        return "";
    }

    /**
     * Chooses the panel content by priority: the kiosk start, then a destination, then a connector
     * title, otherwise the panel is hidden.
     */
    private void setPointDetails(MapPinDetailsViewHelper holder, int mapPointId, boolean isStart) {
        // The kiosk label is used only when isStart is true, so an end panel on the kiosk point
        // falls through to the destination check.
        if (mapPointId == startPointId && isStart) {
            holder.configView(mContext, kioskPinIcon, null, LocalizeStringUtils.getString(mContext, R.string.txt_you_are_here), mpvImage.getColorKiosk());
            return;
        }

        boolean found = false;
        // Assumes endPointIds is non-null, which holds whenever mapEndList was built.
        for (int mapPointId2 : endPointIds) {
            if (mapPointId == mapPointId2) {
                found = true;
                break;
            }
        }

        if (found) {
            // A product wins over a facility point, which wins over the facility's own points; if
            // no facility point matches mapPointId, the panel keeps its earlier content.
            if (product != null) {
                holder.configView(mContext, catalog, product, activePinIcon, mpvImage.getColorDest());
            } else if (facilityPoint != null) {
                holder.configView(mContext, catalog, facilityPoint, activePinIcon, mpvImage.getColorDest());
            } else {
                if (mapFacilityPoints != null && !mapFacilityPoints.isEmpty()) {
                    ArrayList<DBMapFacilityPointModel> facilityPoints = mapFacilityPoints.get(facilityId);

                    // A null list is replaced by an empty one so the loop simply does nothing.
                    for (DBMapFacilityPointModel facilityPoint : facilityPoints != null ? facilityPoints : new ArrayList<DBMapFacilityPointModel>()) {
                        if (mapPointId == facilityPoint.map_point_id) {
                            holder.configView(mContext, catalog, facilityPoint, activePinIcon, mpvImage.getColorDest());
                            break;
                        }
                    }
                }
            }

            // Returning here stops a destination that is also a connector from being shown as a
            // connector.
            return;
        }

        String connectorTitle = getConnectorTitle(mapPointId);
        if (!TextUtils.isEmpty(connectorTitle)) {
            holder.configView(mContext, inactivePinIcon, null, connectorTitle, mpvImage.getColorSrc());
        } else {
            holder.hide();
        }
    }
}
