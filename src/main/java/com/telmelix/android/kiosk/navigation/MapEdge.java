/*
 * Weighted link from a vertex's neighbours list to its target vertex.
 */
package com.telmelix.android.kiosk.navigation;

class MapEdge {
    public final MapVertex target;
    public final double weight;

    public MapEdge(MapVertex target, double weight) {
        this.target = target;
        this.weight = weight;
    }
}
