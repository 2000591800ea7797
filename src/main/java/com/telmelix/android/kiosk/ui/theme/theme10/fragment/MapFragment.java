/*
 * Shows one map image with its points in a MapAllPointView and turns taps on pins into dialogs.
 * The map, its points and the map configs come from the parent fragment through
 * MapFragmentCallback, which onAttach captures. readArguments stores the map id that
 * loadFromStorage uses to fetch that data, and isValidFragment rejects the fragment when any of it
 * is missing. configView applies rotation and loads the image, the tap listener picks a dialog
 * from what the database maps to the tapped pin, and selectPin lets outside code mark a
 * destination point.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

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
import com.telmelix.android.kiosk.ui.theme.theme10.listener.MapFragmentCallback;
import com.telmelix.android.kiosk.ui.view.MapAllPointView;

import java.util.ArrayList;
import java.util.HashMap;

public class MapFragment extends ContentFragment {

    /**
     * Key under which newInstance stores the map id and readArguments reads it back.
     */
    private static final String MAP_ID = "mapId";

    private MapAllPointView mpv;
    private DBMapModel map;
    private ProgressBar pb;
    private int mapId;
    private HashMap<Integer, DBMapPointModel> mapPoints;
    private MapConfigs mapConfigs;
    private KioskConfig kioskConfig;
    private MapFragmentCallback callbackParentFragment;

    public static MapFragment newInstance(int catalogId, int mapId) {
        Bundle args = new Bundle();
        MapFragment mapFragment = new MapFragment();
        args.putInt("catalog_id", catalogId);
        args.putInt(MAP_ID, mapId);
        mapFragment.setArguments(args);
        return mapFragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        Fragment parentFragment = getParentFragment();
        // Only set when the parent implements the interface; otherwise loadFromStorage leaves map
        // and mapPoints null and isValidFragment returns false.
        if(parentFragment instanceof MapFragmentCallback) {
            this.callbackParentFragment = (MapFragmentCallback) parentFragment;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme10_map;
    }

    @Override
    public void readArguments(final Bundle bundle) {
        super.readArguments(bundle);

        this.mapId = bundle.getInt(MAP_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        if(callbackParentFragment != null) {
            this.map = callbackParentFragment.getMap(this.mapId);
            this.mapPoints = callbackParentFragment.getMapPoints(this.mapId);
            this.mapConfigs = callbackParentFragment.getMapConfigs();
        }

        // Parsed whether or not a callback exists; configView reads its map rotation setting.
        this.kioskConfig = KioskConfig.parse(mContext);
    }

    @Override
    public boolean isValidFragment() {
        // Both the map and its points must have come from the parent for the fragment to count as
        // valid.
        return super.isValidFragment() && this.map != null && this.mapPoints != null;
    }

    @Override
    public void findView(final View rootView) {

        this.mpv = (MapAllPointView) rootView.findViewById(R.id.map_point_view);
        this.pb = rootView.findViewById(R.id.progress_bar);
    }

    @Override
    public void configView() {

        if (this.pb != null) {
            // Tints the spinner with the theme background colour, only when the layout has a
            // progress bar.
            baseActivity.setColorFilterOnDrawable(this.pb.getIndeterminateDrawable(), getThemeBGColor());
        }

        // Relies on mapConfigs and kioskConfig, which loadFromStorage sets.
        this.mpv.setRotationAngle(this.mapConfigs.map_touch_rotation.handleMapViewRotation, kioskConfig.map.getRotationView());
        this.mpv.postInvalidate();

        initMap(this.map);
    }

    private void initMap(final DBMapModel map) {

        // Without a layout image there is nothing to draw, so the view gets no size, points or
        // configs.
        if (map == null || !map.hasMapLayout()) {
            return;
        }

        this.pb.setVisibility(View.VISIBLE);
        this.mpv.setTag(Integer.valueOf(2));

        final DBImageModel mapImage = map.mapLayout();

        // Both outcomes hide the spinner, so it goes away whether the image loads or fails.
        ImageUtils.setImage(mContext, this.mpv, mapImage, VirtuboxImageSize.ORIGINAL, new Callback() {

            @Override
            public void onSuccess() {
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                pb.setVisibility(View.GONE);
            }
        });

        // Index 0 is the width and index 1 the height of the original-size image, passed to the
        // view separately.
        final int[] imageWidthHeight = mapImage.getImageWidthHeight(VirtuboxImageSize.ORIGINAL.size);

        mpv.setAllowZoom(true);
        mpv.reset();

        mpv.setMapConfigs(this.mapConfigs);

        // The kiosk's own point id is the source; the tap listener compares against the same
        // setting to detect the kiosk pin.
        mpv.setSourcePointId(SettingHelper.getKioskMapPointId(mContext));
        mpv.setImageWidth(imageWidthHeight[0]);
        mpv.setImageHeight(imageWidthHeight[1]);
        mpv.setMapPoints(this.mapPoints);
        mpv.postInvalidate();
    }

    /**
     * Marks the given point as the destination and redraws; needs mpv from findView.
     */
    public void selectPin(final int pointId) {
        this.mpv.setDestinationPointId(pointId);
        this.mpv.postInvalidate();
    }

    @Override
    public void setListener() {
        super.setListener();

        if(mpv != null) {
            mpv.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {

                    // Without the inherited callback there is nowhere to show a dialog, so the tap
                    // is not consumed.
                    if (callback == null) {
                        return false;
                    }

                    int pinPointId = mpv.getPinPointId(event.getX(), event.getY());
                    // Ids of zero or less mean no pin was hit.
                    if (pinPointId > 0) {
                        // Counts every item on the pin: one for the kiosk itself plus each mapped
                        // product and facility point, e.g. the kiosk pin with one product gives 2.
                        int total = 0;
                        DBProductModel product = null;
                        DBMapFacilityPointModel facilityPoint = null;

                        boolean isKioskPin = (pinPointId == SettingHelper.getKioskMapPointId(mContext));

                        if (isKioskPin) {
                            total++;
                        }

                        ArrayList<DBProductModel> products = DatabaseClient.getPinMappedProducts(mContext, catalogId, pinPointId);
                        if (products != null && !products.isEmpty()) {
                            total += products.size();

                            // Only the first is kept; it is used only when it is the sole item on
                            // the pin.
                            product = products.get(0);
                        }

                        ArrayList<DBMapFacilityPointModel> facilityPoints = DatabaseClient.getPinMappedFacilityPoints(mContext, catalogId, pinPointId);
                        if (facilityPoints != null && !facilityPoints.isEmpty()) {
                            total += facilityPoints.size();

                            facilityPoint = facilityPoints.get(0);
                        }

                        // More than one item on the pin: let the user choose from a list
                        if (total > 1) {
                            // With total 2 or more the list dialog wins; with exactly one item the
                            // checks run kiosk, then product, then facility point, and with zero
                            // no dialog opens.
                            callback.showMapPinListDialog(map.id, pinPointId);
                        } else if (isKioskPin) {
                            callback.showKioskPinDialog();
                        } else if (product != null) {
                            callback.showProductDialog(product);
                        } else if (facilityPoint != null) {
                            callback.showFacilityPointDialog(facilityPoint);
                        }

                        // The tap is consumed whenever a pin was hit, even if nothing is mapped to
                        // it.
                        return true;
                    }

                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Double taps are not handled here and are left to other handlers.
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
