/*
 * Lets the map fragment read its product list, its facility point and the facilities keyed by
 * integer from the host, report a chosen point with its map id, and reach the wider
 * ContentFragmentCallback.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.listener;

import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;

import java.util.ArrayList;
import java.util.Map;

public interface MapFragmentCallback {
    ArrayList<ExpandableGridModel> getListProducts();

    DBMapFacilityPointModel getFacilityPoint();

    Map<Integer, DBMapFacilityModel> getMapFacility();

    void selectPoint(ExpandableGridModel item, int mapId);

    ContentFragmentCallback getContentFragmentCallback();
}
