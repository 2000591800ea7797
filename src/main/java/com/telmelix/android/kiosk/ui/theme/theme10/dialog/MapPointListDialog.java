/*
 * Lists everything located at one map point: a "you are here" pin when the point is the kiosk's
 * own, then the facility points and products of the given catalog and map whose map point id
 * matches. newInstance stores the arguments and readArguments reads them back. loadFromStorage
 * rebuilds the list from the database, and getList hands that same list to the base list dialog.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.dialog;

import android.os.Bundle;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.KioskPinModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

import java.util.ArrayList;
import java.util.HashMap;

public class MapPointListDialog extends BaseListDialog {
    private static final String MAP_ID = "mapId", POINT_ID = "pointId";
    private ArrayList<Object> list = new ArrayList<>();

    private int mapId, pointId;

    private DBAssetImage kioskMapPin;

    /**
     * catalogId is stored under its own key for the base class's readArguments. mapId narrows the
     * database queries, and pointId filters their results.
     */
    public static MapPointListDialog newInstance(int catalogId, int mapId, int pointId) {
        Bundle args = new Bundle();
        args.putInt("catalogId", catalogId);
        args.putInt(MAP_ID, mapId);
        args.putInt(POINT_ID, pointId);
        MapPointListDialog fragment = new MapPointListDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void readArguments(Bundle arg) {
        super.readArguments(arg);

        mapId = arg.getInt(MAP_ID);
        pointId = arg.getInt(POINT_ID);
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();

        kioskMapPin = DatabaseClient.getKioskMapPinIcon(mContext, catalogId);

        // The list is cleared first so that a repeated load replaces entries rather than appending
        // to them. It is the same object that getList returns.
        list.clear();

        //setup kiosk pin
        int kioskMapPointId = SettingHelper.getKioskMapPointId(mContext);
        // The pin is added only when the dialog's point is the kiosk's configured point and a map
        // is found for it, so when present it is always the first entry.
        if (kioskMapPointId == pointId && DatabaseClient.getMapByPointId(mContext, kioskMapPointId) != null) {
            KioskPinModel pin = new KioskPinModel(kioskMapPointId, LocalizeStringUtils.getString(mContext, R.string.txt_you_are_here), R.drawable.icon_pin, kioskMapPin);
            list.add(pin);
        }

        /*MAP FACILITY*/
        HashMap<Integer, ArrayList<DBMapFacilityPointModel>> mapFacilityPoints = DatabaseClient.getMapFacilityPoints(mContext, catalogId, mapId);
        if (mapFacilityPoints != null && !mapFacilityPoints.isEmpty()) {
            // Facilities come out in HashMap key order, which is not sorted, so their order in the
            // list is not fixed. Null lists, empty lists and null points are skipped.
            for (Integer fId : mapFacilityPoints.keySet()) {
                ArrayList<DBMapFacilityPointModel> pointList = mapFacilityPoints.get(fId);
                if (pointList != null && !pointList.isEmpty()) {
                    for (DBMapFacilityPointModel point : pointList) {
                        if (point != null && point.map_point_id == pointId) {
                            list.add(point);
                        }
                    }
                }
            }
        }

        /*PRODUCT*/
        ArrayList<DBProductModel> products = DatabaseClient.getAllProducts(mContext, catalogId, mapId);
        if (products != null && !products.isEmpty()) {
            for (DBProductModel product : products) {
                if (product != null && product.map_point_id == pointId) {
                    list.add(product);
                }
            }
        }
    }

    @Override
    protected ArrayList<Object> getList() {
        return list;
    }
}
