/*
 * Lists every map of the catalog in a BaseListDialog and highlights the map whose id was passed in
 * as the current one. Both ids come from the arguments. loadFromStorage loads the current map and
 * the full list, and the dialog builds its UI only when the current map is found.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.dialog;

import android.os.Bundle;

import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

import java.util.ArrayList;

public class MapListDialog extends BaseListDialog {

    private static final String CURRENT_MAP_ID = "current_map_id";

    private int currentMapId;

    private DBMapModel currentMap;
    /**
     * The same list instance is reused: loadFromStorage clears it before refilling, so a repeated
     * load adds no duplicate maps, and a null or empty result leaves it empty.
     */
    private ArrayList<Object> list = new ArrayList<>();

    public static MapListDialog newInstance(int catalogId, int currentMapId) {

        Bundle args = new Bundle();

        args.putInt(CATALOG_ID, catalogId);
        args.putInt(CURRENT_MAP_ID, currentMapId);

        MapListDialog fragment = new MapListDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        currentMapId = bundle.getInt(CURRENT_MAP_ID);
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();
        currentMap = DatabaseClient.getMap(mContext, currentMapId);
        ArrayList<DBMapModel> maps = DatabaseClient.getMaps(mContext, catalogId);
        list.clear();
        if(maps != null && !maps.isEmpty()){
            list.addAll(maps);
        }
    }

    @Override
    protected boolean isValidFragment() {
        return super.isValidFragment() && currentMap != null;
    }

    @Override
    protected Object getSelected() {
        // TagItemAdapter matches this against its rows by map id, so the row for currentMapId is
        // drawn selected.
        return currentMap;
    }

    @Override
    protected ArrayList<Object> getList() {
        return list;
    }
}
