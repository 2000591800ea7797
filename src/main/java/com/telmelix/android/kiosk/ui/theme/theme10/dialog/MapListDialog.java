/*
 * Lists the catalog's maps and highlights the current map, which is found by the id passed in
 * newInstance. The list is refilled on each load, and the dialog is valid only when the current
 * map is found.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.dialog;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

import java.util.ArrayList;

public class MapListDialog extends BaseListDialog {

    /**
     * Must match the key used by newInstance and readArguments.
     */
    private static final String CURRENT_MAP_ID = "current_map_id";

    private int currentMapId;
    /**
     * Created with the field so getList never returns null, even when no maps load.
     */
    private ArrayList<Object> list = new ArrayList<>();

    private DBMapModel currentMap;

    public MapListDialog() {
    }

    public static MapListDialog newInstance(int catalogId, int mapId) {
        Bundle args = new Bundle();
        args.putInt(CATALOG_ID, catalogId);
        args.putInt(CURRENT_MAP_ID, mapId);

        MapListDialog fragment = new MapListDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        super.readArguments(bundle);

        currentMapId = bundle.getInt(CURRENT_MAP_ID);
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();

        currentMap = DatabaseClient.getMap(mContext, currentMapId);
        ArrayList<DBMapModel> maps = DatabaseClient.getMaps(mContext, catalogId);

        // A null or empty result leaves the list empty, so the dialog shows no rows but stays
        // valid if the current map loaded.
        list.clear();
        if (maps != null && !maps.isEmpty()) {
            list.addAll(maps);
        }
    }

    @Override
    protected boolean isValidFragment() {
        return super.isValidFragment() && currentMap != null;
    }

    @Override
    protected Object getSelected() {
        // The adapter matches this by id, so it highlights the row even though it is a different
        // instance from the one in the list.
        return currentMap;
    }

    @Override
    protected ArrayList<Object> getList() {
        return list;
    }
}
