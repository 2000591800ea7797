/*
 * Pairs one point from each of two maps and names the pair by a key built from the two map ids.
 */
package com.telmelix.android.kiosk.navigation;

import com.telmelix.android.kiosk.model.db.DBMapPointModel;

class MapPivotPoint {
    private int mapId1;
    private int mapId2;
    public DBMapPointModel mapPoint1;
    public DBMapPointModel mapPoint2;

    public MapPivotPoint(int mapId1, int mapId2, DBMapPointModel mapPoint1, DBMapPointModel mapPoint2) {
        this.mapId1 = mapId1;
        this.mapId2 = mapId2;
        this.mapPoint1 = mapPoint1;
        this.mapPoint2 = mapPoint2;
    }

    public String getPivotId() {
        return MapPivotPoint.getPivotId(this.mapId1, this.mapId2);
    }

    /**
     * Key order follows argument order: (3, 7) gives "3_7" while (7, 3) gives "7_3", so every
     * lookup must pass the ids in the same order.
     */
    public static String getPivotId(int mapId1, int mapId2) {
        String key = mapId1 + "_" + mapId2;

        return key;
    }

    @Override
    public String toString() {
        return "MapPivotPoint{" +
                "mapId1=" + mapId1 +
                ", mapId2=" + mapId2 +
                ", mapPointId1=" + mapPoint1.id +
                ", mapPointId2=" + mapPoint2.id +
                '}';
    }
}
