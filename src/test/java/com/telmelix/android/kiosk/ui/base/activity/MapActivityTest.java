/*
 * Opens the map screen the way a theme's take-me-there does, by calling
 * IntentUtils.launchMapActivity after a first start against the backend stub, and then reads the
 * path that the map view holds. The path sits in the private field mapFloorDirection of
 * MapPointView. Each test reads it by reflection from the view with id image and compares its
 * ordered point ids. The second test copies the stub data to its own folder and edits the catalog
 * JSON before starting the stub, adding facility 822 with no points, so the route must come from
 * the point passed in.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.app.Activity;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.ui.UIFloorDirection;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.view.MapPointView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Test
    public void takeMeThereDrawsTheShortestPathFromTheKiosksPointToTheProducts() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-admin-map"));
        try {
            stub.trustForClients();
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(BaseKioskFlashBannerActivity.class, 30000));

            // as a theme's take me there does for product 201 (Espresso, map point 813); the
            // kiosk stands at 811 on map 801: 811-812-813, not over 815 or 814
            Activity catalog = app.current();
            // The product's map point is read from the local database that the first start filled,
            // rather than written into the test.
            int productPoint = DatabaseClient.getProduct(catalog, 201).map_point_id;
            // The values are the catalog id, product 201, a facility id of 0 (the second test
            // passes 822 in that place), another 0 and the target points.
            IntentUtils.launchMapActivity(catalog, SettingHelper.getKioskCatalogId(catalog), 201, 0, 0, new int[]{productPoint});
            assertTrue(app.waitFor(MapActivity.class, 3000));
            assertTrue(app.screenTexts().contains("[text #map_title] Ground floor"));
            assertTrue(app.screenTexts().contains("[text #title] Espresso"));

            // getDeclaredField looks only at MapPointView's own fields, and setAccessible lets the
            // test read a private one; renaming the field breaks both tests.
            Field direction = MapPointView.class.getDeclaredField("mapFloorDirection");
            direction.setAccessible(true);
            UIFloorDirection path = (UIFloorDirection) direction.get(app.current().findViewById(R.id.image));
            assertEquals(801, path.mapId);
            // List equality also checks order, so the path must run from the kiosk's point to the
            // product's point.
            assertEquals(Arrays.asList(811, 812, 813), path.points);
        } finally {
            stub.stop();
        }
    }

    @Test
    public void aFacilityWithoutPointsOfItsOwnShowsTheWayToThePointsGiven() throws Exception {
        // The copy under target leaves the shared stub data untouched for other tests.
        File data = new File("target/map-facility-data");
        AppDriver.copy(new File("stubs/backend/data"), data);
        File catalogFile = new File(data, "catalog.json");
        // The strings to find must appear in the copied catalog exactly as written, spacing
        // included. These two edits make 822 public and add it to the available facilities with an
        // empty point list.
        AppDriver.edit(catalogFile, "\"public_map_facilities\": [821],", "\"public_map_facilities\": [821, 822],");
        AppDriver.edit(catalogFile, "\"available_map_facilities\": [", "\"available_map_facilities\": [\n"
                + "      {\"id\": 822, \"catalog_id\": 7, \"title\": \"Tea corner\", \"published_at\": \"2026-01-10 09:00:00\", \"rank\": 2, \"config\": {}, \"published_map_facility_points\": []},");
        BackendStub stub = BackendStub.start(0, data, new File("target/backend-stub-map-facility"));
        try {
            stub.trustForClients();
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(BaseKioskFlashBannerActivity.class, 30000));

            // the tea corner has no points of its own, so the way goes to the point passed along
            Activity catalog = app.current();
            // Product 0 and facility 822 make the screen show the tea corner, with 813 as the only
            // point passed.
            IntentUtils.launchMapActivity(catalog, SettingHelper.getKioskCatalogId(catalog), 0, 822, 0, new int[]{813});
            assertTrue(app.waitFor(MapActivity.class, 3000));
            // The extra settle and the check below make sure the map screen stays open for a
            // facility that has no points.
            app.settle(1000);
            assertTrue(app.current() instanceof MapActivity);
            assertTrue(app.screenTexts().contains("[text #map_title] Ground floor"));

            Field direction = MapPointView.class.getDeclaredField("mapFloorDirection");
            direction.setAccessible(true);
            UIFloorDirection path = (UIFloorDirection) direction.get(app.current().findViewById(R.id.image));
            // The route matches the one to the espresso, because it ends at the same point, 813.
            assertEquals(Arrays.asList(811, 812, 813), path.points);
        } finally {
            stub.stop();
        }
    }
}
