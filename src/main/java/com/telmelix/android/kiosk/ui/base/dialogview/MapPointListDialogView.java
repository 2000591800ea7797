/*
 * Lists what sits at one map point, or every point of one facility, for the base list dialog. The
 * argument form picks the mode. With a positive map id, it collects for the given point a kiosk
 * pin entry when that point is the kiosk's, then matching facility points, then matching products.
 * Otherwise it lists all points of the facility id. Facility logos for list rows come from the
 * catalog's map facilities, loaded at the same time.
 */
package com.telmelix.android.kiosk.ui.base.dialogview;

import android.os.Bundle;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.KioskPinModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.ListDialogCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class MapPointListDialogView extends BaseListDialogView {

    /**
     * Map-point mode: lists items whose map_point_id equals pointId on map mapId.
     */
    public static Bundle getArguments(int catalogId, int mapId, int pointId) {
        Bundle bundle = new Bundle();
        bundle.putInt(CATALOG_ID, catalogId);
        bundle.putInt(MAP_ID, mapId);
        bundle.putInt(POINT_ID, pointId);
        return bundle;
    }

    /**
     * Facility mode: mapId is absent and reads as 0, which selects the facility branch.
     */
    public static Bundle getArguments(int catalogId, int facilityId) {
        Bundle bundle = new Bundle();
        bundle.putInt(CATALOG_ID, catalogId);
        bundle.putInt(FACILITY_ID, facilityId);
        return bundle;
    }

    public static MapPointListDialogView newInstance(ListDialogCallback callback) {
        return new MapPointListDialogView(callback);
    }

    private static final String MAP_ID = "mapId";
    private static final String POINT_ID = "pointId";
    private static final String FACILITY_ID = "facilityId";

    private int mapId;
    private int pointId;
    private int facilityId;

    private DBAssetImage kioskMapPin;
    private HashMap<Integer, DBMapFacilityModel> mapFacilities;

    /**
     * Filled during loadFromStorage and cleared first, so a repeated load does not duplicate rows;
     * the base adapter takes it in configView.
     */
    private ArrayList<Object> list = new ArrayList<>();

    public MapPointListDialogView(ListDialogCallback callback) {
        super(callback);
    }

    @Override
    protected void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        mapId = bundle.getInt(MAP_ID);
        pointId = bundle.getInt(POINT_ID);
        facilityId = bundle.getInt(FACILITY_ID);
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();

        kioskMapPin = DatabaseClient.getKioskMapPinIcon(mContext, catalogId);
        mapFacilities = DatabaseClient.getMapFacilities(mContext, catalogId);

        list.clear();
        // Example: getArguments(5, 3, 12) gives mapId 3 and takes this branch for point 12, while
        // getArguments(5, 7) leaves mapId 0 and lists the points of facility 7.
        if (mapId > 0) {
            int mapKioskId = SettingHelper.getKioskMapPointId(mContext);
            // Adds a pin row only when the requested point is the kiosk's configured point and its
            // map exists; that row comes first in the list.
            if (mapKioskId == pointId) {
                DBMapModel mapModel = DatabaseClient.getMapByPointId(mContext, mapKioskId);
                if (mapModel != null) {
                    list.add(new KioskPinModel(mapKioskId, LocalizeStringUtils.getString(mContext, R.string.txt_you_are_here), R.drawable.icon_pin, kioskMapPin));
                }
            }

            HashMap<Integer, ArrayList<DBMapFacilityPointModel>> mapFacilityPoints = DatabaseClient.getMapFacilityPoints(mContext, catalogId, mapId);
            if (mapFacilityPoints != null && !mapFacilityPoints.isEmpty()) {
                // Checks every facility group on the map; group order follows HashMap iteration,
                // which is unspecified.
                for (int key : mapFacilityPoints.keySet()) {
                    ArrayList<DBMapFacilityPointModel> objects = mapFacilityPoints.get(key);
                    if (objects != null && !objects.isEmpty()) {
                        for (DBMapFacilityPointModel mapFacilityPoint : objects) {
                            if (mapFacilityPoint != null && mapFacilityPoint.map_point_id == pointId) {
                                list.add(mapFacilityPoint);
                            }
                        }
                    }
                }
            }

            // Products at the same point follow the facility points.
            ArrayList<DBProductModel> allProducts = DatabaseClient.getAllProducts(mContext, catalogId, mapId);
            if (allProducts != null && !allProducts.isEmpty()) {
                for (DBProductModel product : allProducts) {
                    if (product != null && product.map_point_id == pointId) {
                        list.add(product);
                    }
                }
            }
        } else {
            // Without a positive mapId, pointId is ignored and all of the facility's points are
            // listed.
            ArrayList<DBMapFacilityPointModel> facilityPoints = DatabaseClient.getFacilityPoints(mContext, catalogId, facilityId);
            if (facilityPoints != null && !facilityPoints.isEmpty()) {
                list.addAll(facilityPoints);
            }
        }
    }

    @Override
    protected ArrayList<Object> getList() {
        return list;
    }

    @Override
    protected DBImageModel getFacilityLogo(int facilityId) {
        // A known facility without a logo yields null directly; only an unknown id falls back to
        // the base default, which is also null.
        if (mapFacilities != null && mapFacilities.containsKey(facilityId)) {
            DBMapFacilityModel facility = mapFacilities.get(facilityId);
            if (facility != null) {
                return facility.hasLogo() ? facility.getLogo() : null;
            }
        }
        return super.getFacilityLogo(facilityId);
    }

}
