/*
 * Checks how the app records and submits its uptime. Rows are kept in the database under a catalog
 * id, sent to the backend stub after the catalog sync, and dropped once the server has taken them.
 * Recording stops while the app is in the background, and a new row starts when it returns. Setup
 * starts a fresh stub and points the account domain at it; teardown stops it.
 */
package com.telmelix.android.kiosk.misc.util;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.model.db.DBKioskUptimeModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UptimeUtilsTest {

    private BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-uptime"));
        stub.trustForClients();
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
    }

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void theTimeTheAppRanIsSubmittedAfterTheCatalogSync() {
        // uptime is kept under the kiosk's catalog as known when the app process starts: here a
        // boot after the one that registered it
        SettingHelper.setKioskCatalogId(RuntimeEnvironment.getApplication(), 7);
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        // Waits up to 25 × 200 ms, about 5 s, for the first uptime upload.
        for (int i = 0; i < 25 && stub.received("uptime").isEmpty(); i++) {
            app.settle(200);
        }
        Map<String, Object> uptime = stub.lastReceived("uptime");
        assertNotNull(uptime);
        String body = String.valueOf(uptime.get("body"));
        assertTrue(body, body.contains("uptimes") && body.contains("catalog_id=7"));
        // the rows the server took are dropped, so they are not sent again
        app.settle(1000);
        // Every row still stored for catalog 7 must be missing from the sent body. The trailing
        // comma in "id=<n>," stops row 1 from matching "id=12,".
        for (DBKioskUptimeModel row : DatabaseClient.getKioskUptimeList(app.current(), 7, false, null)) {
            assertFalse(body, body.contains("id=" + row.id + ","));
        }
    }

    @Test
    public void timeInTheBackgroundIsNotCountedAndTheReturnStartsANewRow() throws Exception {
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);

        // Instrumentation drives the screen's lifecycle calls directly without finishing the
        // activity.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        Activity screen = app.current();
        try {
            // the app goes to the background for three minutes
            instrumentation.callActivityOnPause(screen);
            instrumentation.callActivityOnStop(screen);
            // Short real sleeps give the app's background work time to write before the rows are
            // read.
            Thread.sleep(500);
            DBKioskUptimeModel before = DatabaseClient.getKioskUptime(screen);
            assertNotNull(before);
            for (int i = 0; i < 3; i++) {
                // Each step of 61 s is just over a minute, so three steps move the shadowed clock
                // past three whole minutes. The row must keep its id and updated_at through all of
                // them.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
                Thread.sleep(500);
            }
            DBKioskUptimeModel background = DatabaseClient.getKioskUptime(screen);
            assertEquals(before.id, background.id);
            assertEquals(before.updated_at, background.updated_at);

            // back in the foreground, a new row starts
            instrumentation.callActivityOnRestart(screen);
            instrumentation.callActivityOnStart(screen);
            instrumentation.callActivityOnResume(screen);
            app.settle(1000);
            // A larger id means a newly inserted row rather than the old one continued.
            assertTrue(DatabaseClient.getKioskUptime(screen).id > before.id);
        } finally {
            // the app's process ends here, so the class's other test starts afresh
            UptimeUtils.onPause(screen);
            UptimeUtils.onStop(screen);
            UptimeUtils.onDestroy();
        }
    }
}
