/*
 * Route on one floor map: the map id and the marker ids to pass, in the order addPoint appends
 * them.
 */
package com.telmelix.android.kiosk.model.ui;

import java.util.ArrayList;

public class UIFloorDirection {

    public int mapId;
    public ArrayList<Integer> points;

    public UIFloorDirection(int mapId) {
        points = new ArrayList<>();

        this.mapId = mapId;
    }

    public void addPoint(int markerId) {
        points.add(markerId);
    }
}
