/*
 * Shows one catalog map as a zoomable image with pins for the products and facility points placed
 * on it and for the kiosk's own location, and reacts to taps on those pins and to content chosen
 * elsewhere. Arguments give the map and an optional preselected item, loadFromStorage reads the
 * models, and configView draws the map and applies the preselection through changeContent. A pin
 * tap is counted against the kiosk, products and facility points at that spot, then opens a list,
 * an info dialog or navigation. The fields points, currentVisibleMapId and selectedModel are
 * shared by these paths and decide which map is drawn and what the destination pin shows.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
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
import com.telmelix.android.kiosk.ui.theme.theme2.listener.ContentFragmentCallbackI;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.MapAllPointView;
import com.telmelix.android.kiosk.ui.view.MapPinDetailsViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MapFragment extends ContentFragment implements ListDialogCallback, ProductInfoCallback, TakeMeThereCallback {

    private static final String MAP_ID = "map_id";
    private static final String SELECTED_ITEM_ID = "selected_item_id";

    /**
     * mapId is the map from the arguments and is never reassigned, while currentVisibleMapId
     * records the map last drawn; it starts at 0, so the first initMap always loads data.
     */
    private int mapId, selectedItemId, currentVisibleMapId;
    /**
     * map is the argument map; mapKiosk is whichever map holds the kiosk's configured point, or
     * null if none does.
     */
    private DBMapModel map, mapKiosk;

    private DBAssetImage kioskPinIcon, activePinIcon;
    private RelativeLayout rlMapContent;
    private MapAllPointView mpv;
    private CardView cvPointDetails;
    private TextView tvMapTitle, tvTakeMeThere;
    private MapPinDetailsViewHelper startMapPinDetailsViewHelper, endMapPinDetailsViewHelper;

    /**
     * Holds only the map points that something visible refers to, keyed by point id; loadMapdata
     * clears and refills it, and changeMap reuses it for another map.
     */
    private HashMap<Integer, DBMapPointModel> points = new HashMap<>();
    private HashMap<Integer, ArrayList<DBMapFacilityPointModel>> mapFacilityPoints;
    private ArrayList<DBProductModel> products;
    private MapConfigs mapConfigs;

    private LinearLayout llContent2;

    private ContentFragmentCallbackI callback;

    private RelativeLayout rlDialogView;
    private MapPointListDialogView mapPointListDialogView;
    private ProductInfoDialogView productInfoDialogView;
    private FacilityPointInfoDialogView facilityPointInfoDialogView;
    private KioskPinDialogView kioskPinDialogView;

    private ExpandableGridModel selectedModel;
    private KioskConfig kioskConfig;

    /**
     * Packs the four values into the fragment's arguments; only MAP_ID and SELECTED_ITEM_ID are
     * read back in this class, so the literal "catalog_id" and "isFullScreen" keys must match
     * whatever reads them elsewhere.
     */
    public static MapFragment newInstance(int catalogId, int mapId, int mapPointId, boolean isFullScreen) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(MAP_ID, mapId);
        args.putInt(SELECTED_ITEM_ID, mapPointId);
        args.putBoolean("isFullScreen", isFullScreen);

        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback stays null when the host does not implement the interface, and the pin tap
        // handler then ignores taps.
        if (context instanceof ContentFragmentCallbackI) {
            callback = (ContentFragmentCallbackI) context;
        }
    }

    @Override
    public void init() {
        // The two detail helpers must exist before findView, which hands each of them its part of
        // the layout.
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

        // Each of the four dialog views is added once here and later reused by showDialogView with
        // fresh arguments.
        for (DialogViewLifeCycle view : new DialogViewLifeCycle[]{mapPointListDialogView, productInfoDialogView, facilityPointInfoDialogView, kioskPinDialogView}) {
            addDialogView(mContext, inflater, view);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme2_map;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        this.mapId = bundle.getInt(MAP_ID);
        // A selectedItemId of 0 means nothing is preselected; loadFromStorage only looks it up
        // when it is above 0.
        this.selectedItemId = bundle.getInt(SELECTED_ITEM_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        if (catalog != null) {
            // configView reads mapConfigs.map_touch_rotation without a check, so the map view
            // needs a catalog to configure its rotation.
            mapConfigs = new MapConfigs(catalog.map_configs);
        }

        kioskConfig = KioskConfig.parse(mContext);

        // The id may belong to a product or a facility point; the product is tried first and wins
        // when both tables hold that id. The lookup is skipped once selectedModel is set, so a
        // later reload keeps the item chosen since.
        if (selectedModel == null && selectedItemId > 0) {
            DBProductModel product = DatabaseClient.getProduct(mContext, selectedItemId);
            DBMapFacilityPointModel point = DatabaseClient.getFacilityPoint(mContext, selectedItemId);
            if (product != null) {
                selectedModel = product;
            } else if (point != null) {
                selectedModel = point;
            }
        }

        // The kiosk's map is found through its configured point, so the start pin can tell whether
        // the kiosk is on the map being shown.
        mapKiosk = DatabaseClient.getMapByPointId(mContext, SettingHelper.getKioskMapPointId(mContext));

        kioskPinIcon = DatabaseClient.getKioskMapPinIcon(mContext, catalogId);
        activePinIcon = DatabaseClient.getKioskMapActivePinIcon(mContext, catalogId);

        map = DatabaseClient.getMap(mContext, mapId);
    }

    /**
     * The local mapId is the given map's id, which may differ from the field when changeMap
     * switches maps; products and facility points are loaded for it as fields, replacing the
     * previous ones.
     */
    private void loadMapdata(DBMapModel map) {
        int mapId = map.id;

        HashMap<Integer, DBMapPointModel> mapPoints = DatabaseClient.getMapPoints(mContext, mapId);
        mapFacilityPoints = DatabaseClient.getMapFacilityPoints(mContext, catalogId, mapId);
        products = DatabaseClient.getAllProducts(mContext, catalogId, mapId);

        points.clear();

        // With no map points at all, points stays empty and the map is drawn without pins.
        if (mapPoints != null && !mapPoints.isEmpty()) {
            if (mapFacilityPoints != null) {
                // Only points that a facility point, a product or the kiosk refers to are copied;
                // ids missing from mapPoints are dropped, and a point shared by several items is
                // stored once.
                for (int categoryId : mapFacilityPoints.keySet()) {
                    ArrayList<DBMapFacilityPointModel> fps = mapFacilityPoints.get(categoryId);
                    if (fps != null && !fps.isEmpty()) {
                        for (DBMapFacilityPointModel fp : fps) {
                            DBMapPointModel point = mapPoints.get(fp.map_point_id);
                            if (point != null) {
                                points.put(fp.map_point_id, point);
                            }
                        }
                    }
                }
            }

            if (products != null && !products.isEmpty()) {
                for (DBProductModel product : products) {
                    DBMapPointModel point = mapPoints.get(product.map_point_id);
                    if (point != null) {
                        points.put(product.map_point_id, point);
                    }
                }
            }

            if (mapKiosk != null) {
                // The kiosk pin is added only when the kiosk stands on the map being loaded, not
                // on every map.
                if (mapKiosk.id == mapId) {
                    int kioskMapPointId = SettingHelper.getKioskMapPointId(mContext);
                    DBMapPointModel point = mapPoints.get(kioskMapPointId);
                    if (point != null) {
                        points.put(kioskMapPointId, point);
                    }
                }
            }
        }
    }

    @Override
    public boolean isValidFragment() {
        // A missing map row makes the fragment invalid, since configView and initMap read map.id
        // and map.title without a check.
        return super.isValidFragment() && map != null;
    }

    @Override
    public void findView(View v) {
        rlMapContent = v.findViewById(R.id.layout_map_content);

        rlDialogView = v.findViewById(R.id.dialog_view);
        // The dialog container is registered with the base class, so the dialogs added in init
        // show inside this layout.
        setLayoutDialogView(rlDialogView);
        mpv = v.findViewById(R.id.map_point_view);
        cvPointDetails = v.findViewById(R.id.card_view_point_details);
        startMapPinDetailsViewHelper.findView(v.findViewById(R.id.start_point_details));
        tvMapTitle = v.findViewById(R.id.map_title);
        tvTakeMeThere = v.findViewById(R.id.take_me_there);
        endMapPinDetailsViewHelper.findView(v.findViewById(R.id.end_point_details));
    }

    @Override
    public void configView() {
        super.configView();
        cvPointDetails.setCardBackgroundColor(getScreenColor());
        // Needs loadFromStorage to have set mapConfigs and kioskConfig; the view rotation comes
        // from the kiosk config and its handling from the catalog's map configs.
        mpv.setRotationAngle(mapConfigs.map_touch_rotation.handleMapViewRotation, kioskConfig.map.getRotationView());
        mpv.postInvalidate();
        initMap();

        // The start card shows "you are here" only when the kiosk's point is on this map;
        // otherwise 0 is passed and setPointDetails hides it.
        setPointDetails(startMapPinDetailsViewHelper, mapKiosk != null && mapKiosk.id == mapId ? SettingHelper.getKioskMapPointId(mContext) : 0, true);
        // The end card starts hidden because no destination is chosen yet.
        setPointDetails(endMapPinDetailsViewHelper, 0, false);

        tvMapTitle.setVisibility(View.VISIBLE);
        // Title text turns white on a dark screen color and black otherwise, so it stays readable
        // on the card.
        tvMapTitle.setTextColor(ViewUtils.isDarkTheme(getScreenColor()) ? Color.WHITE : Color.BLACK);
        tvMapTitle.setText(map.title);
        ViewUtils.setThemeProperty(tvTakeMeThere, LocalizeStringUtils.getString(mContext, R.string.txt_take_me_there), getThemeBGColor(), getThemeTextColor(), null);
        // Take me there stays hidden until invalidateMap picks a destination allowed by the
        // activity's permissions.
        tvTakeMeThere.setVisibility(View.GONE);

        // A preselected product or facility point is applied only after the map is drawn, since
        // changeContent moves pins and may redraw it.
        if (selectedModel != null) {
            changeContent(selectedModel);
        }
    }

    private void initMap() {
        // Point data is reloaded only when another map is on screen; redrawing the same map reuses
        // points as they are.
        if (currentVisibleMapId != map.id) {
            loadMapdata(map);
        }

        initMap(map, points);
    }

    private void initMap(DBMapModel map, HashMap<Integer, DBMapPointModel> mapPoints) {
        // A map without a layout image leaves the view and currentVisibleMapId unchanged, so a
        // later call tries to load it again.
        if (map.hasMapLayout()) {
            currentVisibleMapId = map.id;

            mpv.setTag(2);
            DBImageModel background = map.mapLayout();

            ImageUtils.setImage(mContext, mpv, background, VirtuboxImageSize.ORIGINAL);

            // The width and height handed to the view are those of the ORIGINAL image size, the
            // same size loaded into it just above.
            int[] imgWidthHeight = background.getImageWidthHeight(VirtuboxImageSize.ORIGINAL.size);
            mpv.setAllowZoom(true);
            // reset clears the view's previous state before the source, size and pins for this map
            // are set again.
            mpv.reset();
            mpv.setMapConfigs(mapConfigs);
            // The kiosk's point is set as the source every time, even when it lies on another map
            // and so is not among the pins.
            mpv.setSourcePointId(SettingHelper.getKioskMapPointId(mContext));
            mpv.setImageWidth(imgWidthHeight[0]);
            mpv.setImageHeight(imgWidthHeight[1]);
            mpv.setMapPoints(mapPoints);
            mpv.postInvalidate();
        }
    }

    private void invalidateMap(int mapPointId) {
        invalidateMap(false, mapPointId);
    }

    /**
     * Runs on the UI thread because it changes views. When changeMap has just drawn another map,
     * changeMap is true and that map is kept; otherwise any foreign map is swapped back to the
     * fragment's own map before the destination is set.
     */
    private void invalidateMap(boolean changeMap, int selectedPointId) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentVisibleMapId != mapId && !changeMap) {
                    initMap();
                }
                mpv.resetZoom();
                setPointDetails(endMapPinDetailsViewHelper, selectedPointId, false);
                // The title is hidden once a destination is chosen, and the end card takes its
                // place.
                tvMapTitle.setVisibility(View.GONE);
                if (baseActivity.showTakeMeThere(permissions, selectedPointId)) {
                    tvTakeMeThere.setVisibility(View.VISIBLE);
                } else {
                    tvTakeMeThere.setVisibility(View.GONE);
                }
                mpv.setDestinationPointId(selectedPointId);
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
                    if (callback == null) {
                        return false;
                    }
                    // getPinPointId gives the id of the pin under the tap; a tap beside every pin
                    // gives 0 or less and is not consumed.
                    int pointId = mpv.getPinPointId(e.getX(), e.getY());

                    if (pointId > 0) {
                        boolean isKiosk = false;
                        boolean isProduct = false;
                        boolean isFacilityPoint = false;
                        // size counts every item at the pin. For example the kiosk pin with one
                        // product gives 1 + 1 = 2 and opens the list, while one product alone
                        // gives 1 and opens that product directly.
                        int size = 0;
                        if (pointId == SettingHelper.getKioskMapPointId(mContext)) {
                            isKiosk = true;
                            size++;
                        }

                        ArrayList<DBProductModel> products = DatabaseClient.getPinMappedProducts(mContext, catalogId, pointId);
                        if (products != null && !products.isEmpty()) {
                            isProduct = true;
                            size += products.size();
                        }

                        ArrayList<DBMapFacilityPointModel> facilityPoints = DatabaseClient.getPinMappedFacilityPoints(mContext, catalogId, pointId);
                        if (facilityPoints != null && !facilityPoints.isEmpty()) {
                            isFacilityPoint = true;
                            size += facilityPoints.size();
                        }

                        if (size > 1) {
                            showMapPinListDialogView(pointId);
                        } else {
                            // With at most one item, the kiosk is checked before products and
                            // facility points; a pin with nothing mapped shows nothing yet still
                            // returns true.
                            if (isKiosk) {
                                showKioskPinDialogView();
                            } else {
                                if (isProduct) {
                                    DBProductModel model = products.get(0);
                                    showProductDialogView(model);
                                } else if (isFacilityPoint) {
                                    DBMapFacilityPointModel facilityPoint = facilityPoints.get(0);
                                    showFacilityPointDialogView(facilityPoint);
                                }
                            }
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

        startMapPinDetailsViewHelper.setListener(new MapPinDetailsViewHelper.Callback() {
            @Override
            public void onClick(ExpandableGridModel item) {
            }
        });

        endMapPinDetailsViewHelper.setListener(new MapPinDetailsViewHelper.Callback() {
            @Override
            public void onClick(ExpandableGridModel item) {
                // Only products open from the end card, through showProductDetails; other item
                // types do nothing on click.
                if (item instanceof DBProductModel) {
                    DBProductModel product = (DBProductModel)item;
                    showProductDetails(product);
                } else if (item instanceof DBMapFacilityModel) {

                } else if (item instanceof DBMapFacilityPointModel) {

                }
            }
        });

        tvTakeMeThere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launches the separate map activity with the selected item's id and its one map
                // point as the target; a product fills the product slot and a facility point the
                // facility slot, with 0 in the rest.
                if (selectedModel instanceof DBProductModel) {
                    DBProductModel product = (DBProductModel)selectedModel;
                    // The navigation event is logged with the kiosk's point as source and the
                    // item's point as destination.
                    AnalyticsUtils.logEventMapsNavigation(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_SHOW_PATH, AnalyticsConstants.TRIGGER.TAKE_ME_THERE), catalogId, SettingHelper.getKioskMapPointId(mContext), product.map_point_id);
                    IntentUtils.launchMapActivity(mContext, catalogId, product.id, 0, 0, new int[]{product.map_point_id});
                } else if (selectedModel instanceof DBMapFacilityPointModel) {
                    DBMapFacilityPointModel fp = (DBMapFacilityPointModel)selectedModel;
                    AnalyticsUtils.logEventMapsNavigation(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_SHOW_PATH, AnalyticsConstants.TRIGGER.TAKE_ME_THERE), catalogId, SettingHelper.getKioskMapPointId(mContext), fp.map_point_id);
                    IntentUtils.launchMapActivity(mContext, catalogId, 0, 0, fp.id, new int[]{fp.map_point_id});
                }
            }
        });
    }

    @Override
    public void changeContent(ExpandableGridModel item) {
        selectedModel = item;
        hideDialogView();
        if (selectedModel instanceof DBProductModel) {
            DBProductModel product = (DBProductModel)selectedModel;
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.NAVIGATION_MAP_PRODUCT, AnalyticsConstants.TRIGGER.CONTENT), product);
            // A product on no map opens its details through the host instead; one on this map only
            // moves the destination, and one on another map makes changeMap draw that map.
            DBMapModel map = DatabaseClient.getMapByPointId(mContext, product.map_point_id);
            if (map == null) {
                showProductDetails(product);
            } else if (map.id == mapId) {
                invalidateMap(product.map_point_id);
            } else {
                changeMap(product, map);
            }
        } else if (selectedModel instanceof DBMapFacilityPointModel) {
            DBMapFacilityPointModel fp = (DBMapFacilityPointModel)selectedModel;
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.FACILITY_POINTS, AnalyticsConstants.TRIGGER.CONTENT), fp);
            // Facility points are not looked up by map, so the destination is always set on the
            // fragment's own map.
            invalidateMap(fp.map_point_id);
        }
    }

    /**
     * Fills points for the other map and draws it, but leaves the field mapId alone; choosing an
     * item on the original map later makes invalidateMap see the mismatch and redraw it.
     */
    private void changeMap(DBProductModel product, DBMapModel map) {
        int mapId = map.id;
        loadMapdata(map);
        initMap(map, points);
        invalidateMap(true, product.map_point_id);
    }

    private void showProductDetails(DBProductModel product) {
        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT, AnalyticsConstants.TRIGGER.BUTTON), product);
        if (callback != null) {
            // Passes the fragment's own isFullScreen flag, whereas selectProduct below always
            // passes false.
            callback.selectProduct(product, isFullScreen);
        }
    }

    private void setPointDetails(MapPinDetailsViewHelper helper, int mapPointId, boolean isStartPin) {
        // Point ids below 1 mean no pin, so the card is hidden.
        if (mapPointId < 1) {
            helper.hide();
        } else {
            // The kiosk layout is used only for the start card; as an end point the kiosk's id
            // falls through to the selected-model layout.
            if (mapPointId == SettingHelper.getKioskMapPointId(mContext) && isStartPin) {
                helper.configView(
                        mContext,
                        kioskPinIcon,
                        null,
                        LocalizeStringUtils.getString(mContext, R.string.txt_you_are_here),
                        mpv.getColorKiosk()
                );
            } else {
                // The end card is filled from selectedModel and the active pin icon; mapPointId
                // only decides whether the card is shown.
                helper.configView(
                        mContext,
                        catalog,
                        selectedModel,
                        activePinIcon,
                        mpv.getColorDest()
                );
            }
        }
    }

    @Override
    public void onDialogListItemSelect(Object obj) {
        // The list dialog is closed first, so the next dialog replaces it instead of stacking on
        // it.
        hideDialogView();
        if (obj instanceof KioskPinModel) {
            showKioskPinDialogView();
        } else if (obj instanceof DBProductModel) {
            DBProductModel product = (DBProductModel) obj;
            showProductDialogView(product);
        } else if (obj instanceof DBMapFacilityPointModel) {
            DBMapFacilityPointModel facilityPoint = (DBMapFacilityPointModel)obj;
            showFacilityPointDialogView(facilityPoint);
        }
    }

    private void showMapPinListDialogView(int mapPointId) {
        // The list is built from the catalog, map and tapped point, so it shows the same items the
        // tap handler counted.
        showDialogView(mContext, mapPointListDialogView, MapPointListDialogView.getArguments(catalogId, map.id, mapPointId));
    }

    private void showProductDialogView(DBProductModel product) {
        if (catalogConfig != null) {
            // The catalog's touch action picks the response: TAKE_ME_THERE navigates when allowed
            // and otherwise falls back to the info dialog, INFO hands the product to the host,
            // MINI_INFO shows the dialog, and any other value does nothing.
            switch (catalogConfig.mapPointTouchActionType) {
                case TAKE_ME_THERE:
                    if (showTakeMeThere(product.map_point_id)) {
                        showNavigation(product.id, 0,0,new int[]{product.map_point_id});
                    } else {
                        showDialogView(mContext, productInfoDialogView, ProductInfoDialogView.getArguments(catalogId, product.id));
                    }
                    break;
                case INFO:
                    selectProduct(product);
                    break;
                case MINI_INFO:
                    showDialogView(mContext, productInfoDialogView, ProductInfoDialogView.getArguments(catalogId, product.id));
                    break;
                default:
                    break;
            }
        } else {
            // With no catalog config the info dialog is the default.
            showDialogView(mContext, productInfoDialogView, ProductInfoDialogView.getArguments(catalogId, product.id));
        }
    }

    private void showFacilityPointDialogView(DBMapFacilityPointModel facilityPoint) {
        // Facility points have no configured action: they navigate when allowed and show their
        // info dialog otherwise.
        if (showTakeMeThere(facilityPoint.map_point_id)) {
            showNavigation(0,0,facilityPoint.id,new int[]{facilityPoint.map_point_id});
        } else {
            showDialogView(mContext, facilityPointInfoDialogView, FacilityPointInfoDialogView.getArguments(catalogId, facilityPoint.id));
        }
    }

    private void showKioskPinDialogView() {
        showDialogView(mContext, kioskPinDialogView, KioskPinDialogView.getArguments(catalogId));
    }

    @Override
    public void selectProduct(DBProductModel product) {
        // The dialog is hidden before handing the product to the host; nothing else happens when
        // the host gave no callback.
        hideDialogView();
        if (callback != null) {
            callback.selectProduct(product, false);
        }
    }

    @Override
    public boolean showTakeMeThere(int mapPointId) {
        // Permission is decided by the activity from this fragment's permissions and the target
        // point.
        return baseActivity.showTakeMeThere(permissions, mapPointId);
    }

    @Override
    public void showNavigation(int productId, int cartId, int facilityPointId, int[] mapPoints) {
        // Hides any open dialog before the map activity starts, so it is not left open when the
        // user comes back.
        hideDialogView();
        IntentUtils.launchMapActivity(mContext, catalogId, productId, cartId, facilityPointId, mapPoints);
    }
}
