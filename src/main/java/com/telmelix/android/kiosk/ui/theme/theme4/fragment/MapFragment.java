/*
 * Shows one catalog map image with pins for the products, facility points and kiosk location that
 * lie on it, and reacts to taps on those pins. The arguments name the map, the content type and an
 * optional preselected item. loadFromStorage reads these items from the database and builds the
 * pin set. configView draws the map, and the first processor call applies the preselection through
 * changeContent. changeContent and pin taps redraw the destination, switch to another map, open
 * dialogs or hand off to navigation through the shared callback. init must run before findView,
 * because findView uses the detail helpers that init creates.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.KioskPinModel;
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
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.MapAllPointView;
import com.telmelix.android.kiosk.ui.view.MapPinDetailsViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MapFragment extends ContentFragment implements ListDialogCallback, ProductInfoCallback, TakeMeThereCallback {
    /**
     * Bundle keys that newInstance writes and readArguments reads back.
     */
    private static final String MAP_ID = "map_id";
    private static final String PRE_SELECTED_ID = "pre_id";
    private static final String TYPE_ID = "type_id";

    private RelativeLayout rlMapContent;
    private RelativeLayout rlDialogView;

    private MapAllPointView mpv;
    private CardView cvPointDetails;
    private TextView tvMapTitle;
    private TextView tvTakeMeThere;

    private MapPinDetailsViewHelper startMapPinDetailsViewHelper;
    private MapPinDetailsViewHelper endMapPinDetailsViewHelper;

    private MapConfigs mapConfigs;

    private int mapId;
    private int preSelectedId;
    private ContentType type;

    /**
     * Id of the map whose layout is currently drawn on mpv, set only by initMap; invalidateMap
     * compares it with mapId to restore this fragment's own map after changeMap has shown another
     * one.
     */
    private int currentVisibleMapId;
    private DBMapModel map;
    /**
     * Last model passed to changeContent; the destination details helper and the take-me-there
     * button both read it.
     */
    private ExpandableGridModel selectedModel;
    /**
     * Item named by the arguments, loaded in loadFromStorage and applied once by processor; null
     * when the type is NONE.
     */
    private ExpandableGridModel preSelectedModel;

    /**
     * Map point id to point, holding only points of this map that carry a product, a facility
     * point or the kiosk location; these are the pins drawn for this map.
     */
    private HashMap<Integer, DBMapPointModel> points = new HashMap<>();
    private ArrayList<DBProductModel> products;
    /**
     * Facility points grouped under integer keys; this class only walks the lists and ignores the
     * keys.
     */
    private HashMap<Integer, ArrayList<DBMapFacilityPointModel>> mapFacilityPoints;
    private DBMapModel mapKiosk;
    private DBAssetImage kioskPinIcon;
    private DBAssetImage activePinIcon;
    private KioskConfig kioskConfig;

    private MapPointListDialogView mapPointListDialogView;
    private ProductInfoDialogView productInfoDialogView;
    private FacilityPointInfoDialogView facilityPointInfoDialogView;
    private KioskPinDialogView kioskPinDialogView;

    /**
     * Guards the one-time application of preSelectedModel in processor.
     */
    private boolean isOnce = true;

    /**
     * The content type is stored as its numeric id; readArguments turns it back into the enum with
     * getById.
     */
    public static MapFragment newInstance(int catalogId, int mapId, int preSelectedId, MapFragment.ContentType type) {
        Bundle arguments = new Bundle();
        arguments.putInt("catalog_id", catalogId);
        arguments.putInt(MAP_ID, mapId);
        arguments.putInt(PRE_SELECTED_ID, preSelectedId);
        arguments.putInt(TYPE_ID, type.id);

        MapFragment mapFragment = new MapFragment();
        mapFragment.setArguments(arguments);
        return mapFragment;
    }

    @Override
    public void init() {
        // Dialog views are created first, and the two details helpers follow; findView needs both
        // helpers already in place.
        initDialogView();

        startMapPinDetailsViewHelper = new MapPinDetailsViewHelper();
        endMapPinDetailsViewHelper = new MapPinDetailsViewHelper();
    }

    private void initDialogView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mapPointListDialogView = MapPointListDialogView.newInstance(this);
        productInfoDialogView = ProductInfoDialogView.newInstance(this, this);
        facilityPointInfoDialogView = FacilityPointInfoDialogView.newInstance(this);
        kioskPinDialogView = KioskPinDialogView.newInstance();

        // Each dialog view is registered with addDialogView in this array order, all sharing one
        // inflater.
        DialogViewLifeCycle[] array = new DialogViewLifeCycle[]{
                mapPointListDialogView,
                productInfoDialogView,
                facilityPointInfoDialogView,
                kioskPinDialogView
        };

        for (DialogViewLifeCycle view : array)
            addDialogView(mContext, inflater, view);
    }


    @Override
    public int getLayoutResId() {
        return R.layout.theme4_fragment_content_map;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        mapId = bundle.getInt(MAP_ID);
        preSelectedId = bundle.getInt(PRE_SELECTED_ID);
        // Bundle.getInt gives 0 for a missing key, so a bundle without a type reads as NONE and a
        // missing preselected id reads as 0.
        type = ContentType.getById(bundle.getInt(TYPE_ID));
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // getById never returns null, so one of these cases always runs.
        switch (type) {
            case PRODUCT:
                preSelectedModel = DatabaseClient.getProduct(mContext, preSelectedId);
                break;

            case FACILITY_POINT:
                preSelectedModel = DatabaseClient.getFacilityPoint(mContext, preSelectedId);
                break;

            case NONE:
                preSelectedModel = null;
                break;
        }

        if (catalog != null)
            mapConfigs = new MapConfigs(catalog.map_configs);

        kioskConfig = KioskConfig.parse(mContext);

        kioskPinIcon = DatabaseClient.getKioskMapPinIcon(mContext, catalogId);
        activePinIcon = DatabaseClient.getKioskMapActivePinIcon(mContext, catalogId);
        // The kiosk's map is found through the map that contains the kiosk's configured point.
        mapKiosk = DatabaseClient.getMapByPointId(mContext, SettingHelper.getKioskMapPointId(mContext));
        map = DatabaseClient.getMap(mContext, mapId);
        HashMap<Integer, DBMapPointModel> mapPoints = DatabaseClient.getMapPoints(mContext, mapId);
        mapFacilityPoints = DatabaseClient.getMapFacilityPoints(mContext, catalogId, mapId);
        products = DatabaseClient.getAllProducts(mContext, catalogId, mapId);

        // The set is cleared before the early return below, so a reload that finds no map points
        // leaves no pins from an earlier load.
        points.clear();

        if (mapPoints == null || mapPoints.isEmpty())
            return;

        // Only points that belong to this map survive. For example, if facility points reference
        // map points 5 and 9 but mapPoints holds only 5, only point 5 becomes a pin.
        if (mapFacilityPoints != null) {
            for (int i : mapFacilityPoints.keySet()) {
                ArrayList<DBMapFacilityPointModel> list = mapFacilityPoints.get(i);

                if (list != null && !list.isEmpty()) {
                    for (DBMapFacilityPointModel model : list) {
                        DBMapPointModel mapPoint = mapPoints.get(model.map_point_id);

                        if (mapPoint != null)
                            points.put(model.map_point_id, mapPoint);
                    }
                }
            }
        }

        // Products are keyed by the same map point id, so put merges a point shared by a product
        // and a facility point into a single pin.
        if (products != null && !products.isEmpty()) {

            for (DBProductModel product : products) {
                DBMapPointModel mapPoint = mapPoints.get(product.map_point_id);

                if (mapPoint != null)
                    points.put(product.map_point_id, mapPoint);
            }
        }

        // The kiosk pin is added only when the kiosk's point lies on this map.
        if (mapKiosk != null && mapKiosk.id == mapId) {
            int mapPointId = SettingHelper.getKioskMapPointId(mContext);
            DBMapPointModel mapPoint = mapPoints.get(mapPointId);

            if (mapPoint != null)
                points.put(mapPointId, mapPoint);
        }

    }

    @Override
    public boolean isValidFragment() {
        // The fragment is also invalid when the requested map was not found.
        return super.isValidFragment()
                && map != null;
    }

    @Override
    public void findView(View rootView) {
        rlMapContent = rootView.findViewById(R.id.layout_map_content);
        rlDialogView = rootView.findViewById(R.id.dialog_view);
        setLayoutDialogView(rlDialogView);

        mpv = rootView.findViewById(R.id.map_point_view);

        cvPointDetails = rootView.findViewById(R.id.card_view_point_details);
        // The helpers made in init bind to their child views here.
        startMapPinDetailsViewHelper.findView(rootView.findViewById(R.id.start_point_details));
        tvMapTitle = rootView.findViewById(R.id.map_title);
        tvTakeMeThere = rootView.findViewById(R.id.take_me_there);
        endMapPinDetailsViewHelper.findView(rootView.findViewById(R.id.end_point_details));
    }

    @Override
    public void configView() {
        super.configView();

        rlMapContent.setVisibility(View.VISIBLE);

        cvPointDetails.setCardBackgroundColor(getScreenColor());

        // Rotation combines the catalog's map touch rotation setting with the kiosk
        // configuration's view rotation.
        mpv.setRotationAngle(mapConfigs.map_touch_rotation.handleMapViewRotation, kioskConfig.map.getRotationView());
        mpv.postInvalidate();
        initMap();

        // The start panel shows the kiosk as "you are here" only when the kiosk is on this map;
        // otherwise id 0 hides it.
        int startPointId = 0;
        if (mapKiosk != null && mapKiosk.id == mapId)
            startPointId = SettingHelper.getKioskMapPointId(mContext);
        setPointDetails(startMapPinDetailsViewHelper, startPointId, true);
        // The destination panel stays hidden until a destination is chosen.
        setPointDetails(endMapPinDetailsViewHelper, 0, false);

        tvMapTitle.setVisibility(View.VISIBLE);
        // The title text turns white on a dark screen colour and black on a light one.
        int tvTitleTextColor = ViewUtils.isDarkTheme(getScreenColor()) ? Color.WHITE : Color.BLACK;
        tvMapTitle.setTextColor(tvTitleTextColor);
        tvMapTitle.setText(map.title);

        ViewUtils.setThemeProperty(tvTakeMeThere, LocalizeStringUtils.getString(mContext, R.string.txt_take_me_there), getThemeBGColor(), getThemeTextColor(), null);
        // Take-me-there stays hidden until invalidateMap shows it for an allowed destination.
        tvTakeMeThere.setVisibility(View.GONE);
    }

    private void initMap() {
        initMap(map, points);
    }

    /**
     * Does nothing when the map has no layout image, so currentVisibleMapId and the drawn pins
     * stay as they were. Otherwise it resets the view first and then applies the configs, source
     * point, image size and points before redrawing.
     */
    private void initMap(DBMapModel map, HashMap<Integer, DBMapPointModel> points) {
        if (map.hasMapLayout()) {
            currentVisibleMapId = map.id;

            mpv.setTag(2);

            DBImageModel image = map.mapLayout();
            ImageUtils.setImage(mContext, mpv, image, VirtuboxImageSize.ORIGINAL);

            // Index 0 holds the width and index 1 the height of the original-size image.
            int[] bounds = image.getImageWidthHeight(VirtuboxImageSize.ORIGINAL.size);

            mpv.setAllowZoom(true);
            mpv.reset();
            mpv.setMapConfigs(mapConfigs);
            mpv.setSourcePointId(SettingHelper.getKioskMapPointId(mContext));
            mpv.setImageWidth(bounds[0]);
            mpv.setImageHeight(bounds[1]);
            mpv.setMapPoints(points);

            mpv.postInvalidate();
        }
    }

    private void invalidateMap(final int destinationPointId) {
        invalidateMap(false, destinationPointId);
    }

    /**
     * isChangeMap is true when changeMap has just drawn another map; without the flag the check
     * below would redraw this fragment's own map and undo the switch. For example, with mapId 3, a
     * call after changeMap to map 7 keeps map 7. A later plain call for a point on map 3 sees
     * currentVisibleMapId 7 and restores map 3.
     */
    private void invalidateMap(final boolean isChangeMap, final int destinationPointId) {
        // All view changes are posted to the UI thread.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentVisibleMapId != mapId && !isChangeMap) {
                    initMap();
                }

                mpv.resetZoom();

                setPointDetails(endMapPinDetailsViewHelper, destinationPointId, false);

                tvMapTitle.setVisibility(View.GONE);
                // The button shows only when the activity permits take-me-there for this
                // destination with this fragment's permissions.
                if (baseActivity.showTakeMeThere(permissions, destinationPointId))
                    tvTakeMeThere.setVisibility(View.VISIBLE);
                else
                    tvTakeMeThere.setVisibility(View.GONE);

                mpv.setDestinationPointId(destinationPointId);
                mpv.postInvalidate();
            }
        });
    }

    @Override
    public void setListener() {
        super.setListener();

        if (mpv != null) {
            mpv.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Without a callback the tap is not consumed.
                    if (callback == null)
                        return false;

                    // A positive id means the tap hit a pin; otherwise the tap falls through
                    // unconsumed.
                    int pinPointId = mpv.getPinPointId(e.getX(), e.getY());
                    if (pinPointId > 0) {
                        boolean hasKioskPin = false;
                        int totalDataCount = 0;
                        boolean isProductPinVisible = false;
                        boolean isFacilityPointPinVisible = false;

                        // Counts everything attached to the pin, queried catalog-wide by point id.
                        // For example, the kiosk pin with one product gives 2 and opens the list
                        // dialog, while a pin with a single product gives 1 and opens that
                        // product.
                        if (pinPointId == SettingHelper.getKioskMapPointId(mContext)) {
                            hasKioskPin = true;
                            totalDataCount += 1;
                        }

                        ArrayList<DBProductModel> products = DatabaseClient.getPinMappedProducts(mContext, catalogId, pinPointId);
                        if (products != null && !products.isEmpty()) {
                            totalDataCount += products.size();
                            isProductPinVisible = true;
                        }

                        ArrayList<DBMapFacilityPointModel> facilityPoints = DatabaseClient.getPinMappedFacilityPoints(mContext, catalogId, pinPointId);
                        if (facilityPoints != null && !facilityPoints.isEmpty()) {
                            totalDataCount += facilityPoints.size();
                            isFacilityPointPinVisible = true;
                        }

                        // More than one item opens the list dialog, and exactly one opens the
                        // matching single-item dialog. A pin with nothing attached opens nothing,
                        // but the tap still counts as handled.
                        if (totalDataCount > 1) {
                            showMapPinListDialogView(pinPointId);

                        } else if (hasKioskPin) {
                            showKioskPinDialogView();

                        } else if (isProductPinVisible) {
                            DBProductModel product = products.get(0);
                            showProductDialogView(product);

                        } else if (isFacilityPointPinVisible) {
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

        // Taps on the start panel are ignored.
        startMapPinDetailsViewHelper.setListener(new MapPinDetailsViewHelper.Callback() {
            @Override
            public void onClick(ExpandableGridModel model) {
            }
        });

        // Only a product on the destination panel opens its details; facility models do nothing.
        endMapPinDetailsViewHelper.setListener(new MapPinDetailsViewHelper.Callback() {
            @Override
            public void onClick(ExpandableGridModel model) {
                if (model instanceof DBProductModel) {
                    DBProductModel product = (DBProductModel) model;
                    showProductDetails(product);

                } else if (model instanceof DBMapFacilityModel) {

                } else if (model instanceof DBMapFacilityPointModel) {

                }
            }
        });

        tvTakeMeThere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation runs from the kiosk point to the selected item's point. The product
                // id goes in the second argument and a facility point id in the fourth; any other
                // selection does nothing.
                if (selectedModel instanceof DBProductModel) {
                    DBProductModel product = (DBProductModel) selectedModel;
                    AnalyticsUtils.logEventMapsNavigation(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_SHOW_PATH,
                            AnalyticsConstants.TRIGGER.TAKE_ME_THERE), catalogId, SettingHelper.getKioskMapPointId(mContext), product.map_point_id);
                    showMapNavigation(catalogId, product.id, 0, 0, new int[]{product.map_point_id});

                } else if (selectedModel instanceof DBMapFacilityPointModel) {
                    DBMapFacilityPointModel facilityPoint = (DBMapFacilityPointModel) selectedModel;
                    AnalyticsUtils.logEventMapsNavigation(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_SHOW_PATH,
                            AnalyticsConstants.TRIGGER.TAKE_ME_THERE), catalogId, SettingHelper.getKioskMapPointId(mContext), facilityPoint.map_point_id);
                    showMapNavigation(catalogId, 0, 0, facilityPoint.id, new int[]{facilityPoint.map_point_id});
                }
            }
        });
    }

    /**
     * Nothing happens when no callback is attached.
     */
    public void showMapNavigation(int catalogId, int productId, int zoneId, int facilityPointId, int[] pointIds) {
        if (callback != null)
            callback.showNavigation(catalogId, productId, zoneId, facilityPointId, pointIds);
    }

    @Override
    public void changeContent(ExpandableGridModel model) {
        // A null model, such as the NONE preselection, leaves selectedModel unchanged.
        if (model == null)
            return;

        // Set before redrawing, because setPointDetails inside invalidateMap reads selectedModel
        // to fill the destination panel.
        this.selectedModel = model;

        hideDialogView();

        if (model instanceof DBProductModel) {
            DBProductModel product = (DBProductModel) model;
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_PRODUCT,
                    AnalyticsConstants.TRIGGER.CONTENT), product);
            // A product placed on no map opens its details instead. A product on this map redraws
            // it with the product as destination, and one on another map switches to that map.
            DBMapModel productMap = DatabaseClient.getMapByPointId(mContext, product.map_point_id);
            if (productMap == null) {
                showProductDetails(product);

            } else if (productMap.id == mapId) {
                invalidateMap(product.map_point_id);

            } else {
                changeMap(productMap, product.map_point_id);
            }

        } else if (model instanceof DBMapFacilityPointModel) {
            DBMapFacilityPointModel facilityPoint = (DBMapFacilityPointModel) model;
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.FACILITY_POINTS,
                    AnalyticsConstants.TRIGGER.CONTENT), facilityPoint);
            DBMapModel productMap = DatabaseClient.getMapByPointId(mContext, facilityPoint.map_point_id);
            if (productMap == null) {
                // A facility point on no map changes nothing on screen, though selectedModel has
                // already been replaced.
                return;

            } else if (productMap.id == mapId) {
                invalidateMap(facilityPoint.map_point_id);

            } else {
                changeMap(productMap, facilityPoint.map_point_id);
            }
        }
    }

    /**
     * Draws the other map with the points getMapPoints returns, without the filtering
     * loadFromStorage applies to points. It then marks the destination with isChangeMap true so
     * invalidateMap keeps the new map.
     */
    private void changeMap(DBMapModel map, int destinationPointId) {
        initMap(map, DatabaseClient.getMapPoints(mContext, map.id));
        invalidateMap(true, destinationPointId);
    }

    private void showProductDetails(DBProductModel model) {
        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT,
                AnalyticsConstants.TRIGGER.BUTTON), model);

        if (callback != null)
            callback.selectProduct(model);
    }

    /**
     * An id below 1 hides the panel. The kiosk styling applies only to the start panel, so the
     * kiosk point shown as a destination uses the selected model and the active pin icon.
     */
    private void setPointDetails(MapPinDetailsViewHelper helper, int id, boolean isStart) {
        if (id < 1) {
            helper.hide();
        } else {
            if (id == SettingHelper.getKioskMapPointId(mContext) && isStart) {
                helper.configView(mContext, kioskPinIcon, null, LocalizeStringUtils.getString(mContext, R.string.txt_you_are_here), mpv.getColorKiosk());
            } else {
                helper.configView(mContext, catalog, selectedModel, activePinIcon, mpv.getColorDest());
            }
        }
    }

    @Override
    public void processor() {
        super.processor();

        // Only the first processor call applies the preselection; later calls keep whatever the
        // user has selected since.
        if (isOnce) {
            changeContent(preSelectedModel);
            isOnce = false;
        }
    }

    //region Dialog View

    @Override
    public void onDialogListItemSelect(Object item) {
        // The current dialog is closed before the next one is shown.
        hideDialogView();

        if (item instanceof KioskPinModel) {
            showKioskPinDialogView();

        } else if (item instanceof DBProductModel) {
            showProductDialogView((DBProductModel) item);

        } else if (item instanceof DBMapFacilityPointModel) {
            showFacilityPointDialogView((DBMapFacilityPointModel) item);
        }
    }

    private void showMapPinListDialogView(int pinId) {
        showDialogView(mContext, mapPointListDialogView, MapPointListDialogView.getArguments(catalogId, map.id, pinId));
    }

    /**
     * With no catalog config the info dialog opens. MINI_INFO also opens it, and TAKE_ME_THERE
     * navigates when permitted or otherwise opens the dialog. INFO selects the product without a
     * dialog, and any other value shows nothing.
     */
    private void showProductDialogView(DBProductModel model) {
        if (catalogConfig != null) {
            switch (catalogConfig.mapPointTouchActionType) {
                case MINI_INFO:
                    break;

                case TAKE_ME_THERE:
                    if (showTakeMeThere(model.map_point_id)) {
                        showNavigation(model.id, 0, 0, new int[]{model.map_point_id});
                        return;
                    }
                    break;

                case INFO:
                    selectProduct(model);
                    return;

                default:
                    return;
            }
        }

        showDialogView(mContext, productInfoDialogView, ProductInfoDialogView.getArguments(catalogId, model.id));
    }

    /**
     * Facility points ignore the touch action type: they navigate whenever take-me-there is
     * permitted and open their info dialog otherwise.
     */
    private void showFacilityPointDialogView(DBMapFacilityPointModel model) {
        if (showTakeMeThere(model.map_point_id)) {
            showNavigation(0, 0, model.id, new int[]{model.map_point_id});

        } else {
            showDialogView(mContext, facilityPointInfoDialogView, FacilityPointInfoDialogView.getArguments(catalogId, model.id));
        }
    }

    private void showKioskPinDialogView() {
        showDialogView(mContext, kioskPinDialogView, KioskPinDialogView.getArguments(catalogId));
    }
    //endregion


    @Override
    public void selectProduct(DBProductModel model) {
        hideDialogView();

        if (callback != null)
            callback.selectProduct(model);
    }

    @Override
    public boolean showTakeMeThere(int pointId) {
        return baseActivity.showTakeMeThere(permissions, pointId);
    }

    @Override
    public void showNavigation(int productId, int facilityId, int facilityPointId, int[] pointIds) {
        hideDialogView();

        showMapNavigation(catalogId, productId, facilityId, facilityPointId, pointIds);
    }

    /**
     * Content kinds stored in the arguments by numeric id.
     */
    public enum ContentType {
        PRODUCT(1),
        FACILITY_POINT(2),
        NONE(0);

        private int id;

        ContentType(int id) {
            this.id = id;
        }

        /**
         * Linear search over the values; an unmatched id gives NONE, never null.
         */
        public static ContentType getById(int id) {
            for (ContentType type : ContentType.values()) {
                if (type.id == id) {
                    return type;
                }
            }

            return NONE;
        }
    }
}
