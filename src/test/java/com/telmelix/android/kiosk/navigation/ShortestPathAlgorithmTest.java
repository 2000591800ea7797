/*
 * Checks ShortestPathAlgorithm.findShortestPath against a MapInfo filled by hand rather than read
 * from the database. emptyCatalog rebuilds the shared info before every test with two floors, the
 * seven connector types, and no points, tracks or connectors. Each test then adds points, tracks
 * and connectors through the helpers and asks route for a path from one start to one or more ends.
 * The answer is a LinkedHashMap from floor id to UIFloorDirection. floor reads it as the list of
 * point ids walked on one floor, and the map is empty when no end is reachable.
 */
package com.telmelix.android.kiosk.navigation;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.model.db.DBMapConnectorModel;
import com.telmelix.android.kiosk.model.db.DBMapConnectorPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBMapPointModel;
import com.telmelix.android.kiosk.model.db.DBMapTrackModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.ui.UIFloorDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The take-me-there rules over a project's map data, as the map navigation fragments call them:
 * MapInfo from the database (here an empty catalog, then filled), then findShortestPath.
 * Floor 10 and floor 20, normalization 0.01 (100 px = 1.0); with no layouts a connector's base
 * weight is 1.0.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortestPathAlgorithmTest {

    /**
     * Shared by the helpers, which write straight into its collections; emptyCatalog builds a new
     * one for each test, so nothing added in one test carries into the next.
     */
    private MapInfo info;

    @Before
    public void emptyCatalog() {
        AppDriver.newProcess();
        info = new MapInfo(RuntimeEnvironment.getApplication(), 7);
        // Two floors, 10 and 20, both given map_normalization 0.01 by map().
        info.maps = new ArrayList<>(Arrays.asList(map(10), map(20)));
        // Each catalog collection is replaced by an empty one, so the algorithm sees only the rows
        // the test helpers put in.
        info.mapPoints = new java.util.HashMap<>();
        info.mapTracks = new ArrayList<>();
        info.mapConnectorTypes = new java.util.HashMap<>();
        info.mapConnectors = new java.util.HashMap<>();
        info.mapConnectorPoints = new java.util.HashMap<>();
        // Type ids follow the array index from 50, so pillar is 50, staircase 54 and gate 56;
        // connector() finds these ids by slug.
        String[] slugs = {"pillar", "elevator", "escalator", "ramp", "staircase", "emergency.staircase", "gate"};
        for (int i = 0; i < slugs.length; i++) {
            DBTypeModel type = new DBTypeModel();
            type.id = 50 + i;
            type.slug = slugs[i];
            info.mapConnectorTypes.put(type.id, type);
        }
    }

    @Test
    public void aOneWayTrackIsOnlyWalkedForwardAndAStartEqualToTheEndIsOnePointTwice() {
        point(1, 10, 0, 0);
        point(2, 10, 100, 0);
        point(3, 10, 100, 300);
        track(1, 2, true);
        track(2, 3, false);
        track(3, 1, false);

        // Going from 1 to 2 follows the one-way track forward, a direct 1.0.
        assertEquals(Arrays.asList(1, 2), floor(route(1, 2), 10));
        // Going from 2 to 1 the one-way track may not be walked backward, so the path goes 2 to 3
        // (300 px, 3.0) and then 3 to 1 (about 316 px, 3.16).
        assertEquals(Arrays.asList(2, 3, 1), floor(route(2, 1), 10));
        // With start equal to end, the floor's list holds that point twice and the map has just
        // the one floor key.
        assertEquals(Arrays.asList(2, 2), floor(route(2, 2), 10));
        assertEquals(1, route(2, 2).size());
    }

    @Test
    public void connectorsJoinFloorsAtTheirTypesWeightAndPillarsCarryNobody() {
        // floor 10: 1 (0,0) - 2 (50,0); floor 20: 3 (0,0) - 4 (50,0); each track 0.5
        point(1, 10, 0, 0);
        point(2, 10, 50, 0);
        point(3, 20, 0, 0);
        point(4, 20, 50, 0);
        track(1, 2, false);
        track(3, 4, false);
        // All four in/out flags are true on each connector here, so direction plays no part until
        // the escalator below.
        connector(60, "pillar", 1, true, true, 3, true, true);          // would be 0
        connector(61, "emergency.staircase", 1, true, true, 3, true, true); // 3.0
        connector(62, "elevator", 2, true, true, 4, true, true);       // 0.5 + 1.0 + 0.5 = 2.0

        // Floor 10 is the first key, in the order the route is walked: 1 to 2 on floor 10, the
        // elevator, then 4 to 3 on floor 20. The 3.0 emergency staircase loses and the pillar
        // carries nobody.
        LinkedHashMap<Integer, UIFloorDirection> route = route(1, 3);
        assertEquals(Arrays.asList(10, 20), new ArrayList<>(route.keySet()));
        assertEquals(Arrays.asList(1, 2), floor(route, 10));
        assertEquals(Arrays.asList(4, 3), floor(route, 20));

        // a staircase (1.5) beats the elevator's 2.0 on the direct pair
        connector(63, "staircase", 1, true, true, 3, true, true);
        // The staircase leaves from the start itself, so floor 10 holds only point 1.
        assertEquals(Arrays.asList(1), floor(route(1, 3), 10));

        // an escalator only runs from the point entering it to the point leaving it
        info.mapConnectors.clear();
        info.mapConnectorPoints.clear();
        // Point 2 may only be entered from the map and point 4 only left to the map, so the
        // escalator runs from 2 to 4.
        connector(64, "escalator", 2, true, false, 4, false, true);
        assertEquals(Arrays.asList(1, 2), floor(route(1, 3), 10));
        // The reverse trip has no connector it may ride, so the result is an empty map.
        assertTrue(route(3, 1).isEmpty());
    }

    @Test
    public void ofSeveralEndsTheNearestReachableOneIsChosen() {
        point(1, 10, 0, 0);
        point(2, 10, 300, 0);
        point(3, 10, 0, 100);
        point(4, 20, 0, 0);
        track(1, 2, false);
        track(1, 3, false);

        // 999 is no point, 4 is on a floor nothing reaches
        assertEquals(Arrays.asList(1, 3), floor(route(1, 999, 2, 3, 4), 10));
        assertTrue(route(1, 4).isEmpty());
    }

    private LinkedHashMap<Integer, UIFloorDirection> route(int start, int... ends) {
        return ShortestPathAlgorithm.findShortestPath(info, start, ends);
    }

    /**
     * route.get returns null for a floor the path does not cross, so this throws
     * NullPointerException there; the tests call it only for floors they expect.
     */
    private static List<Integer> floor(LinkedHashMap<Integer, UIFloorDirection> route, int mapId) {
        return route.get(mapId).points;
    }

    private static DBMapModel map(int id) {
        DBMapModel map = new DBMapModel();
        map.id = id;
        map.map_normalization = 0.01;
        return map;
    }

    /**
     * Points are keyed by id, so reusing an id replaces the earlier point.
     */
    private void point(int id, int mapId, int x, int y) {
        DBMapPointModel point = new DBMapPointModel();
        point.id = id;
        point.map_id = mapId;
        point.map_x = x;
        point.map_y = y;
        info.mapPoints.put(id, point);
    }

    /**
     * With oneWay set, the track may be walked only from start to end.
     */
    private void track(int start, int end, boolean oneWay) {
        DBMapTrackModel track = new DBMapTrackModel();
        track.start_map_point_id = start;
        track.end_map_point_id = end;
        track.is_oneway = oneWay;
        info.mapTracks.add(track);
    }

    /**
     * Resolves the slug to its type id, leaving 0 if no type has it, then stores the connector and
     * its two end points, A and B, under the connector id. In marks a point where the walk may
     * step from the map onto the connector; out marks one where it may step off it.
     */
    private void connector(int id, String slug, int pointA, boolean aIn, boolean aOut, int pointB, boolean bIn, boolean bOut) {
        int typeId = 0;
        for (DBTypeModel type : info.mapConnectorTypes.values()) {
            if (type.slug.equals(slug)) {
                typeId = type.id;
            }
        }
        DBMapConnectorModel connector = new DBMapConnectorModel();
        connector.id = id;
        connector.map_connector_type_id = typeId;
        info.mapConnectors.put(id, connector);
        ArrayList<DBMapConnectorPointModel> points = new ArrayList<>();
        points.add(connectorPoint(id, typeId, pointA, aIn, aOut));
        points.add(connectorPoint(id, typeId, pointB, bIn, bOut));
        info.mapConnectorPoints.put(id, points);
    }

    private static DBMapConnectorPointModel connectorPoint(int connectorId, int typeId, int pointId, boolean in, boolean out) {
        DBMapConnectorPointModel point = new DBMapConnectorPointModel();
        point.map_connector_id = connectorId;
        point.map_connector_type_id = typeId;
        point.map_point_id = pointId;
        point.is_map_to_connector_track = in;
        point.is_connector_to_map_track = out;
        return point;
    }
}
