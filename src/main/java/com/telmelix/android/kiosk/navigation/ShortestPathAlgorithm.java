/*
 * Finds the shortest walking route from one map point to the nearest of several end points,
 * possibly across floors, using Dijkstra's algorithm. findShortestPath builds a MapGraph with one
 * vertex per map point. It adds edges from tracks, weighted by pixel distance times the floor's
 * normalization, and from connector points, weighted by a shared base weight times a factor for
 * the connector type. It then runs visitAllVertex from the start and picks the reachable end point
 * with the smallest distance. The static mapNormalizeFactor and baseWeight are overwritten on
 * every call and must be filled before edges are built. The route comes back grouped by map id
 * into UIFloorDirection objects.
 */
package com.telmelix.android.kiosk.navigation;

import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBMapConnectorModel;
import com.telmelix.android.kiosk.model.db.DBMapConnectorPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;
import com.telmelix.android.kiosk.model.db.DBMapTrackModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.ui.UIFloorDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.PriorityQueue;

/**
 1. Each floor can have different normalization factor
 2. Each edge that connects 2 points on same floor will take normal distance based on pixels in images.
 3. Each edge that travels through a connector will take distance from floor's layout file.
 (3.1) Take base distance from original sized image - 100%.
 (3.2) Multiply distance with some factor based on the connector type.
 4. A pillar cannot take user from one point to another point. That's why we are ignoring pillar from connector.
 */
public class ShortestPathAlgorithm {
    private static final int EMPTY_POINT = -1;
    /**
     * Neutral factor, used for maps with no stored normalization and as the starting value of
     * baseWeight.
     */
    private static final double NORMALIZE_FACTOR = 1.0;
    /**
     * Map id to map_normalization, refilled by calculateNormalization on each call and read by
     * getNormalizeFactor when weighting same-floor tracks.
     */
    private static HashMap<Integer, Double> mapNormalizeFactor = new HashMap<>();
    /**
     * Smallest normalized image side over all maps with a layout; every connector edge weight
     * starts from it.
     */
    private static double baseWeight = NORMALIZE_FACTOR;

    /**
     * Returns map id to UIFloorDirection in travel order, since LinkedHashMap keeps insertion
     * order; any rejected input or unreachable destination yields an empty map.
     */
    public static LinkedHashMap<Integer, UIFloorDirection> findShortestPath(MapInfo mapInfo, int startPoint, int[] endPoints) {
        LinkedHashMap<Integer, UIFloorDirection> route = new LinkedHashMap<>();

        // Point ids below 1 count as invalid.
        if (startPoint < 1 || endPoints == null || endPoints.length < 1)
            return route;

        // Precondition: mapInfo is non-null, as it is read here without a check.
        final ArrayList<DBMapModel> maps = mapInfo.maps;
        final HashMap<Integer, DBMapPointModel> mapPoints = mapInfo.mapPoints;
        final ArrayList<DBMapTrackModel> mapTracks = mapInfo.mapTracks;
        final HashMap<Integer, DBTypeModel> mapConnectorTypes = mapInfo.mapConnectorTypes;
        final HashMap<Integer, DBMapConnectorModel> mapConnectors = mapInfo.mapConnectors;
        final HashMap<Integer, ArrayList<DBMapConnectorPointModel>> mapConnectorPoints = mapInfo.mapConnectorPoints;

        if (maps == null || maps.isEmpty() || mapPoints == null || mapPoints.isEmpty() || mapPoints.get(startPoint) == null)
            return route;

        // Only a single positive end point is checked up front; with several end points, unknown
        // ids are passed over later when getVertex gives null.
        if (endPoints.length == 1 && endPoints[0] > 0) {
            if (mapPoints.get(endPoints[0]) == null) {
                return route;
            }
        }

        // Both static values must be set before addEdges, which reads them for every edge weight.
        calculateNormalization(maps);
        calculateBaseWeight(maps);
        MapGraph mapGraph = new MapGraph();
        addVertices(mapGraph, mapPoints);
        if (mapGraph.isEmpty())
            return route;

        addEdges(mapGraph, mapTracks, mapConnectors, mapConnectorPoints, mapConnectorTypes, mapPoints);

        MapVertex startVertex = mapGraph.getVertex(startPoint);
        if (startVertex == null)
            return route;

        // One single-source run fills minDistance and path for every vertex reachable from the
        // start, so any number of end points can be compared afterwards.
        visitAllVertex(startVertex);

        MapVertex shortestVertex = mapGraph.getVertex(endPoints[0]);
        // A null leading candidate is replaced by the next non-null vertex, and the strict
        // comparison keeps the earlier one on ties; for end points {5, 9, 12} at distances 40, 25,
        // 25, point 9 wins.
        for (int i = 1, size = endPoints.length; i < size; i++) {
            MapVertex vertex = mapGraph.getVertex(endPoints[i]);
            if (shortestVertex == null || (vertex != null && vertex.minDistance < shortestVertex.minDistance))
                shortestVertex = vertex;
        }

        if (shortestVertex == null)
            return route;

        // Start equal to destination still yields two entries on that floor.
        if (startVertex.pointId == shortestVertex.pointId) {
            addPointInUiFloorData(route, startVertex);
            addPointInUiFloorData(route, shortestVertex);
            return route;
        }

        // A vertex other than the start with an empty path was never reached, so the route stays
        // empty.
        if (!shortestVertex.path.isEmpty()) {
            /*
            using shortestVertex.path
            if startVertex goes to shortestVertex in linked list order,
            where startVertex is at beginning of linked list and shortestVertex is at end of linked list
             */
            for (MapVertex vertex : shortestVertex.path) {
                // Points are appended to the entry for their map id, so a route that returns to an
                // earlier floor extends that floor's existing entry instead of adding a new one.
                addPointInUiFloorData(route, vertex);
            }
            addPointInUiFloorData(route, shortestVertex);
        }

        return route;
    }

    /**
     * For each map with a layout, distance = min(width, height) × normalization; the first result
     * replaces the 1.0 start value and later ones keep the minimum, e.g. 2000×1500 at 0.1 gives
     * 150 and 1800×1200 at 0.2 gives 240, so baseWeight is 150. With no layouts it stays 1.0.
     */
    private static void calculateBaseWeight(ArrayList<DBMapModel> maps) {
        if (maps == null || maps.isEmpty())
            return;

        baseWeight = NORMALIZE_FACTOR;

        for (DBMapModel map : maps) {
            if (!map.hasMapLayout())
                continue;

            // The original (100%) image size is used, so the weight does not depend on which
            // resolution is displayed.
            int[] imageWidthHeight = map.mapLayout().getImageWidthHeight(VirtuboxImageSize.ORIGINAL.size);
            double distance = Math.min(imageWidthHeight[0], imageWidthHeight[1]) * map.map_normalization;
            if (baseWeight == 1)
                baseWeight = distance;
            else
                baseWeight = Math.min(baseWeight, distance);
        }
    }

    private static void calculateNormalization(ArrayList<DBMapModel> maps) {
        // Cleared first so factors from maps of an earlier call do not linger; for duplicate map
        // ids the last one wins.
        mapNormalizeFactor.clear();

        if (maps == null || maps.isEmpty())
            return;

        for (DBMapModel map : maps) {
            mapNormalizeFactor.put(map.id, map.map_normalization);
        }
    }

    private static void addPointInUiFloorData(HashMap<Integer, UIFloorDirection> route, MapVertex vertex) {
        int mapId = vertex.mapId;
        UIFloorDirection uiFloorDirection = route.get(mapId);
        if (uiFloorDirection == null) {
            uiFloorDirection = new UIFloorDirection(mapId);
            route.put(mapId, uiFloorDirection);
        }
        uiFloorDirection.addPoint(vertex.pointId);
    }

    /**
     * Vertices are keyed by point id and carry their map id; null point entries are skipped.
     */
    private static void addVertices(MapGraph mapGraph, HashMap<Integer, DBMapPointModel> mapPoints) {
        if (mapPoints == null || mapPoints.isEmpty())
            return;

        for (int id : mapPoints.keySet()) {
            DBMapPointModel mapPoint = mapPoints.get(id);
            if (mapPoint != null)
                mapGraph.addVertex(mapPoint.map_id, mapPoint.id);
        }
    }

    private static void addEdges(MapGraph mapGraph,
                                 ArrayList<DBMapTrackModel> mapTracks,
                                 HashMap<Integer, DBMapConnectorModel> mapConnectors,
                                 HashMap<Integer, ArrayList<DBMapConnectorPointModel>> mapConnectorPoints,
                                 HashMap<Integer, DBTypeModel> mapConnectorTypes,
                                 HashMap<Integer, DBMapPointModel> mapPoints) {

        if (mapPoints == null || mapPoints.isEmpty())
            return;

        // Adding edges for tracks
        if (mapTracks != null && !mapTracks.isEmpty()) {
            for (DBMapTrackModel mapTrack : mapTracks) {
                if (mapTrack == null)
                    continue;

                DBMapPointModel start = mapPoints.get(mapTrack.start_map_point_id);
                DBMapPointModel end = mapPoints.get(mapTrack.end_map_point_id);
                // Tracks that join different maps or refer to unknown points are dropped inside
                // addEdgeWithDistance.
                addEdgeWithDistance(mapGraph, start, end, mapTrack.is_oneway);
            }
        }

        // Adding edges for connectors
        if (mapConnectors == null || mapConnectors.isEmpty() || mapConnectorTypes == null || mapConnectorTypes.isEmpty()
                || mapConnectorPoints == null || mapConnectorPoints.isEmpty())
            return;

        // Only connectors that have points, a known record and a known type are used; pillar
        // connectors are excluded by a case-insensitive slug match.
        for (int connectorId : mapConnectorPoints.keySet()) {
            DBMapConnectorModel mapConnector = mapConnectors.get(connectorId);
            if (mapConnector == null)
                continue;

            DBTypeModel connectorType = mapConnectorTypes.get(mapConnector.map_connector_type_id);
            if (connectorType == null || ConnectorTypes.PILLAR.slug.equalsIgnoreCase(connectorType.slug))
                continue;

            ArrayList<DBMapConnectorPointModel> connectorPoints = mapConnectorPoints.get(connectorId);
            int size = connectorPoints.size();
            // Each pair of points is visited once (j > i).
            for (int i = 0; i < size; i++) {
                DBMapConnectorPointModel point = connectorPoints.get(i);

                // A point with neither flag can neither enter nor leave the connector, so it joins
                // no edge.
                if (!point.is_map_to_connector_track && !point.is_connector_to_map_track)
                    continue;

                for (int j = i + 1; j < size; j++) {
                    DBMapConnectorPointModel nextPoint = connectorPoints.get(j);

                    // Skips pairs that name the same map point, which would only give self-loops.
                    if (point.map_point_id == nextPoint.map_point_id)
                        continue;

                    if (!nextPoint.is_map_to_connector_track && !nextPoint.is_connector_to_map_track)
                        continue;

                    DBMapPointModel first, second;
                    boolean isOneWay;

                    // A point that can both enter and exit pairs only with another such point,
                    // giving a two-way edge; pairs of mixed kind are skipped.
                    if (point.is_map_to_connector_track && point.is_connector_to_map_track) {
                        if (!nextPoint.is_map_to_connector_track || !nextPoint.is_connector_to_map_track)
                            continue;

                        first = mapPoints.get(point.map_point_id);
                        second = mapPoints.get(nextPoint.map_point_id);
                        isOneWay = false;
                    } else {
                        // An entering point becomes the edge source and an exiting point the
                        // target; two entries or two exits leave one side null, so no edge is
                        // made. Example: exit-only A with two-way B gives the one-way edge B→A.
                        if (point.is_map_to_connector_track) {
                            first = mapPoints.get(point.map_point_id);
                            second = null;
                        } else {
                            first = null;
                            second = mapPoints.get(point.map_point_id);
                        }
                        if (nextPoint.is_map_to_connector_track)
                            first = mapPoints.get(nextPoint.map_point_id);
                        else
                            second = mapPoints.get(nextPoint.map_point_id);
                        isOneWay = true;
                    }

                    if (first != null && second != null) {
                        // The type comes from the point's own map_connector_type_id. If that
                        // lookup is null, the edge is weighted as a track and dropped when the
                        // points lie on different maps.
                        DBTypeModel connectorTypeModel = mapConnectorTypes.get(point.map_connector_type_id);
                        addEdgeWithDistance(mapGraph, first, second, isOneWay, connectorTypeModel);
                    }
                }
            }
        }
    }

    private static void addEdgeWithDistance(MapGraph mapGraph, DBMapPointModel start, DBMapPointModel end, boolean isOneWay) {
        addEdgeWithDistance(mapGraph, start, end, isOneWay, null);
    }

    /**
     * Only track edges must stay on one map; connector edges may join points on different maps.
     */
    private static void addEdgeWithDistance(MapGraph mapGraph, DBMapPointModel start, DBMapPointModel end,
                                            boolean isOneWay, DBTypeModel connectorType) {
        if (start == null || end == null)
            return;

        double distance;
        if (connectorType == null) {
            if (start.map_id != end.map_id)
                return;

            // Pixel distance scaled by the start point's floor factor, e.g. 50 pixels at 0.2 gives
            // 10.
            distance = calculateEdgeWeight(start.map_x, start.map_y, end.map_x, end.map_y, getNormalizeFactor(start.map_id));
        } else {
            distance = calculateConnectorWeight(connectorType);
        }

        addEdge(mapGraph, start.id, end.id, distance, isOneWay);
    }

    private static double getNormalizeFactor(int mapId) {
        // Maps missing from the table use 1.0.
        return mapNormalizeFactor.containsKey(mapId) ? mapNormalizeFactor.get(mapId) : NORMALIZE_FACTOR;
    }

    /**
     * With baseWeight 150: ramp about 180, staircase 225, emergency staircase 450, elevator,
     * escalator and unknown types 150, gate always 1.0. The float literals widen to double, so
     * ramp gives 180.000007 rather than exactly 180.
     */
    private static double calculateConnectorWeight(DBTypeModel connectorType) {
        double weight = baseWeight;
        // Unknown slugs fall back to NONE and get the plain base weight.
        ConnectorTypes connectorTypes = ConnectorTypes.getConnectorType(connectorType.slug);
        switch (connectorTypes) {
            case RAMP:
                weight *= 1.2f;
                break;
            case STAIRCASE:
                weight *= 1.5f;
                break;
            case EMERGENCY_STAIRCASE:
                weight *= 3.0f;
                break;
            case GATE:
                weight = NORMALIZE_FACTOR;
                break;
            case PILLAR:
            case ELEVATOR:
            case ESCALATOR:
            case NONE:
                // Base weight without any factor
                break;
        }
        return weight;
    }

    /**
     * A two-way link becomes two directed edges with the same weight.
     */
    private static void addEdge(MapGraph mapGraph, int start, int end, double distance, boolean isOneWay) {
        if (isOneWay) {
            mapGraph.addEdge(start, end, distance);
        } else {
            mapGraph.addEdge(start, end, distance);
            mapGraph.addEdge(end, start, distance);
        }
    }

    private static double calculateEdgeWeight(int x1, int y1, int x2, int y2, double normalizeFactor) {
        return calculateEdgeWeight(x1, y1, x2, y2) * normalizeFactor;
    }

    /**
     * Euclidean distance, e.g. (0,0) to (30,40) gives 50; the squares are taken in int, so each
     * axis difference must stay at most 46340.
     */
    private static double calculateEdgeWeight(int x1, int y1, int x2, int y2) {
        int diffX = x2 - x1;
        int diffY = y2 - y1;
        return Math.sqrt(diffX * diffX + diffY * diffY);
    }

    /**
     * Vertices are polled in the order given by MapVertex's natural ordering; a neighbour is
     * updated only when the new sum is below its stored minDistance.
     */
    private static void visitAllVertex(MapVertex startPointId) {
        if (startPointId == null)
            return;

        startPointId.minDistance = 0;
        PriorityQueue<MapVertex> queue = new PriorityQueue<>();
        queue.add(startPointId);
        while (!queue.isEmpty()) {
            MapVertex u = queue.poll();
            for (MapEdge neighbour : u.neighbours) {
                Double dist = u.minDistance + neighbour.weight;
                if (neighbour.target.minDistance > dist) {
                    // PriorityQueue does not reorder when a field changes, so the vertex is
                    // removed before its key changes and added back afterwards.
                    queue.remove(neighbour.target);
                    neighbour.target.minDistance = dist;
                    // Each vertex gets its own copy of the predecessor chain, from the start up to
                    // but not including itself.
                    neighbour.target.path = new LinkedList<>(u.path);
                    neighbour.target.path.add(u);
                    queue.add(neighbour.target);
                }
            }
        }
    }

    private static double normalizeFactorForFloor(double mapDistance, double lowerFloor, double upperFloor) {
        // Scales by the ratio of the two floor values, e.g. 100 with 0.5 and 0.25 gives 200.
        double factor = lowerFloor / upperFloor;
        return mapDistance * factor;
    }

    /**
     * Maps connector type slugs to the weight factors used in calculateConnectorWeight.
     */
    private enum ConnectorTypes {
        PILLAR("pillar"),
        ELEVATOR("elevator"),
        ESCALATOR("escalator"),
        RAMP("ramp"),
        STAIRCASE("staircase"),
        EMERGENCY_STAIRCASE("emergency.staircase"),
        GATE("gate"),
        NONE("none");

        private String slug;

        ConnectorTypes(String slug) {
            this.slug = slug;
        }

        /**
         * Exact, case-sensitive match; a null or unmatched slug returns NONE.
         */
        public static ConnectorTypes getConnectorType(String slug) {
            ConnectorTypes[] connectorTypes = values();
            if (connectorTypes == null || connectorTypes.length <= 0)
                return NONE;

            for (ConnectorTypes type : connectorTypes) {
                if (type.slug.equals(slug))
                    return type;
            }
            return NONE;
        }
    }
}
