/*
 * Shows one map's layout image with its pins and opens a dialog when a pin is tapped. onAttach
 * keeps the parent fragment as the data source when it implements MapFragmentCallback.
 * readArguments sets mapId, and loadFromStorage uses that id to fetch the map, its points and the
 * map configs from the parent. configView then needs those values and the kiosk config to be
 * loaded, because it uses them without null checks. The tap handler counts what is mapped to the
 * tapped pin and picks either a list dialog or one single-item dialog.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.navigation.MapConfigs;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.theme.theme9.listener.MapFragmentCallback;
import com.telmelix.android.kiosk.ui.view.MapAllPointView;

import java.util.ArrayList;
import java.util.HashMap;

public class MapFragment extends ContentFragment {

    /**
     * Bundle key shared by newInstance and readArguments, so both must use this constant.
     */
    private static final String MAP_ID = "mapId";

    private int mapId;
    private HashMap<Integer, DBMapPointModel> mapPoints;
    private MapConfigs mapConfigs;
    private KioskConfig kioskConfig;

    private MapFragmentCallback callbackParentFragment;

    private MapAllPointView mpv;
    private ProgressBar pb;

    private DBMapModel map;

    public static MapFragment newInstance(int catalogId, int mapId) {
        Bundle args = new Bundle();
        // The catalog id goes under its own literal key, which this class never reads back.
        args.putInt("catalog_id", catalogId);
        args.putInt(MAP_ID, mapId);
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();

        // If the parent does not implement the callback, the field stays null. loadFromStorage
        // then leaves map null, so isValidFragment returns false.
        if (fragment instanceof MapFragmentCallback) {
            callbackParentFragment = (MapFragmentCallback) fragment;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme9_map;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        mapId = bundle.getInt(MAP_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        if (callbackParentFragment != null) {
            map = callbackParentFragment.getMap(mapId);
            mapPoints = callbackParentFragment.getMapPoints(mapId);
            mapConfigs = callbackParentFragment.getMapConfigs();
        }

        kioskConfig = KioskConfig.parse(mContext);
    }

    @Override
    public boolean isValidFragment() {
        return super.isValidFragment() && map != null && mapPoints != null;
    }

    @Override
    public void findView(View root) {
        mpv = root.findViewById(R.id.map_point_view);
        pb = root.findViewById(R.id.progress_bar);
    }

    @Override
    public void configView() {

        if (pb != null) {
            // Tints the spinner with the theme background colour.
            baseActivity.setColorFilterOnDrawable(pb.getIndeterminateDrawable(), getThemeBGColor());
        }

        // The rotation takes the touch-rotation handling from the map configs and the view
        // rotation from the kiosk config.
        mpv.setRotationAngle(mapConfigs.map_touch_rotation.handleMapViewRotation, kioskConfig.map.getRotationView());
        mpv.postInvalidate();

        initMap(map);
    }

    private void initMap(DBMapModel map) {

        // Without a layout image, the view gets no size, source or points.
        if (map == null || !map.hasMapLayout()) {
            return;
        }

        pb.setVisibility(View.VISIBLE);
        mpv.setTag(2);

        // Map layout image loaded at original size
        DBImageModel mapLayoutImage = map.mapLayout();
        // Both outcomes hide the spinner, so a failed load does not leave it showing. The load is
        // asynchronous, so the setup below runs before the image arrives.
        ImageUtils.setImage(mContext, mpv, mapLayoutImage, VirtuboxImageSize.ORIGINAL, new Callback() {
            @Override
            public void onSuccess() {
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                pb.setVisibility(View.GONE);
            }
        });

        // The size comes from the image model rather than the loaded bitmap, so it is known at
        // once. Index 0 is the width and index 1 is the height.
        int[] imageWidthHeight = mapLayoutImage.getImageWidthHeight(VirtuboxImageSize.ORIGINAL.size);

        mpv.setAllowZoom(true);
        // reset runs before the configs, source pin, size and points are applied.
        mpv.reset();
        mpv.setMapConfigs(mapConfigs);

        // The kiosk's own pin from settings is the source point.
        mpv.setSourcePointId(SettingHelper.getKioskMapPointId(mContext));

        mpv.setImageWidth(imageWidthHeight[0]);
        mpv.setImageHeight(imageWidthHeight[1]);

        mpv.setMapPoints(mapPoints);
        mpv.postInvalidate();

    }

    /**
     * Marks the given pin as the destination and redraws. Call it only after findView has set mpv.
     */
    public void selectPin(int selectedMapPointId) {
        mpv.setDestinationPointId(selectedMapPointId);

        mpv.postInvalidate();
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

                    // An id of zero or below means no pin was hit, so the tap is left unhandled.
                    int mapPointId = mpv.getPinPointId(e.getX(), e.getY());

                    if (mapPointId <= 0) {
                        return false;
                    }

                // openDialog counts the targets on this pin: one for the kiosk pin, plus each
                // mapped product and each facility point. For example, the kiosk pin with one
                // product gives 2, which opens the list dialog. A single product on its own gives
                // 1, which opens the product dialog.
                int openDialog = 0;
                boolean kioskPin = false;
                if (mapPointId == SettingHelper.getKioskMapPointId(mContext)) {
                    kioskPin = true;
                    openDialog++;
                }

                ArrayList<DBProductModel> products = DatabaseClient.getPinMappedProducts(mContext, catalogId, mapPointId);
                boolean hasProducts = false;
                if (products != null && !products.isEmpty()) {
                    hasProducts = true;
                    openDialog += products.size();
                }

                ArrayList<DBMapFacilityPointModel> mapFacilityPoints = DatabaseClient.getPinMappedFacilityPoints(mContext, catalogId, mapPointId);
                boolean hasFacilityPin = false;
                if (mapFacilityPoints != null && !mapFacilityPoints.isEmpty()) {
                    hasFacilityPin = true;
                    openDialog += mapFacilityPoints.size();
                }

                // With exactly one target, the checks below run in order and stop at the first
                // match. With none, no dialog opens, but the tap still counts as handled.
                if (openDialog > 1) {
                    // The list dialog gets the map and pin ids rather than the lists already
                    // loaded here.
                    callback.showMapPinListDialog(map.id, mapPointId);
                } else if (kioskPin) {
                    callback.showKioskPinDialog();
                } else if (hasProducts) {
                    DBProductModel product = products.get(0);
                    callback.showProductDialog(product);
                } else if (hasFacilityPin) {
                    DBMapFacilityPointModel facilityPoint = mapFacilityPoints.get(0);
                    callback.showFacilityPointDialog(facilityPoint);
                }

                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Double taps are not consumed, so the view can use them, for example to zoom.
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
        }
    }
}
