/*
 * Holds vertices keyed by map point id and adds directed weighted edges between them; vertices
 * must be added before any edge that names them.
 */
package com.telmelix.android.kiosk.navigation;

import java.util.HashMap;

class MapGraph {

    private HashMap<Integer, MapVertex> vertices;

    public MapGraph() {
        vertices = new HashMap<>();
    }

    public void addVertex(int mapId, int mapPointId) {
        vertices.put(mapPointId, new MapVertex(mapId, mapPointId));
    }

    public MapVertex getVertex(int mapPointId) {
        return vertices.get(mapPointId);
    }

    /**
     * Only the source gains a neighbour; a source id that was never added fails on null.
     */
    public void addEdge(int source, int destination, double weight) {
        getVertex(source).neighbours.add(new MapEdge(getVertex(destination), weight));
    }

    public HashMap<Integer, MapVertex> getVertices() {
        return vertices;
    }

    public boolean isEmpty() {
        return vertices.isEmpty();
    }
}
