/*
 * Graph node for one map point, holding its outgoing edges, a path list and a distance that starts
 * at positive infinity.
 */
package com.telmelix.android.kiosk.navigation;

import java.util.ArrayList;
import java.util.LinkedList;

class MapVertex implements Comparable<MapVertex> {
    public int pointId;
    public int mapId;

    public double minDistance = Double.POSITIVE_INFINITY; // infinity
    public ArrayList<MapEdge> neighbours;
    public LinkedList<MapVertex> path;

    public MapVertex(int mapId, int pointId) {
        this.mapId = mapId;
        this.pointId = pointId;

        this.neighbours = new ArrayList<>();
        this.path = new LinkedList<>();
    }

    /**
     * Orders by minDistance only, so equal distances compare as 0 even for different points.
     */
    @Override
    public int compareTo(MapVertex other) {
        return Double.compare(minDistance, other.minDistance);
    }
}
