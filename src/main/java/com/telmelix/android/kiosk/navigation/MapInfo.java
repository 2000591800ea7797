/*
 * Loads the maps, points, tracks, connector types, connectors and connector point lists for one
 * project from DatabaseClient into public fields. Each collection is queried once in the
 * constructor. The fields then hold that snapshot, with no reload here, and callers read them
 * directly.
 */
package com.telmelix.android.kiosk.navigation;

import android.content.Context;

import com.telmelix.android.kiosk.model.db.DBMapConnectorModel;
import com.telmelix.android.kiosk.model.db.DBMapConnectorPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;
import com.telmelix.android.kiosk.model.db.DBMapTrackModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

import java.util.ArrayList;
import java.util.HashMap;

public class MapInfo {

    public ArrayList<DBMapModel> maps;
    public HashMap<Integer, DBMapPointModel> mapPoints;
    public ArrayList<DBMapTrackModel> mapTracks;

    public HashMap<Integer, DBTypeModel> mapConnectorTypes;
    public HashMap<Integer, DBMapConnectorModel> mapConnectors;
    /**
     * Each Integer key leads to a list of connector points rather than a single point.
     */
    public HashMap<Integer, ArrayList<DBMapConnectorPointModel>> mapConnectorPoints;

    public MapInfo(Context context, int projectId) {
        this.maps = DatabaseClient.getMaps(context, projectId);
        this.mapPoints = DatabaseClient.getAllMapPoints(context, projectId);
        this.mapTracks = DatabaseClient.getAllMapTracks(context, projectId);
        this.mapConnectorTypes = DatabaseClient.getMapConnectorTypes(context, projectId);
        this.mapConnectors = DatabaseClient.getMapConnectors(context, projectId);
        this.mapConnectorPoints = DatabaseClient.getAllMapConnectorPoints(context, projectId);
    }
}
