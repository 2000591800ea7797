/*
 * Gives map fragments the map configuration, a map by id, and that map's points keyed by integer
 * id.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.listener;

import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;
import com.telmelix.android.kiosk.navigation.MapConfigs;

import java.util.HashMap;

public interface MapFragmentCallback {
    MapConfigs getMapConfigs();

    DBMapModel getMap(int mapId);
    HashMap<Integer, DBMapPointModel> getMapPoints(int mapId);
}
