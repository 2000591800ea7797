package com.telmelix.android.kiosk.ui.theme.theme9.listener;

import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;
import com.telmelix.android.kiosk.navigation.MapConfigs;

import java.util.HashMap;

/**
 * Lets a map fragment get a map by id, that map's points keyed by integer id, and the shared map
 * configuration from its host.
 */
public interface MapFragmentCallback {
    DBMapModel getMap(int mapId);
    HashMap<Integer, DBMapPointModel> getMapPoints(int mapId);
    MapConfigs getMapConfigs();
}
