/*
 * Checks that the catalog screen repeats its registration and catalog sync on its own after an
 * hour of simulated time. Each test gets a fresh stub backend, started before it and stopped after
 * it. The app's account domain is pointed at the stub, so every request reaches it. The stub
 * records what it receives per endpoint, and the test counts those records before and after the
 * wait.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.Looper;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoSyncCatalogActivityTest {

    private BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-autosync"));
        stub.trustForClients();
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
    }

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void anHourAfterTheStartTheCatalogScreenRegistersAndSyncsAgain() {
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(2000);
        // Counts are taken only after the start has settled, so requests made during startup form
        // the baseline and are not mistaken for the hourly sync.
        int syncs = stub.received("catalog_sync").size();
        int registrations = stub.received("register").size();

        // Advancing the paused main looper by 61 minutes runs any delayed work posted for the
        // one-hour mark without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        // The sync request travels asynchronously. This polls up to 25 times at 200 ms, about 5 s,
        // and stops as soon as the sync count moves.
        for (int i = 0; i < 25 && stub.received("catalog_sync").size() == syncs; i++) {
            app.settle(200);
        }

        assertTrue(stub.received("register").size() > registrations);
        // Exactly one more sync is required, so a second sync fired within the 61 minutes would
        // also fail the test.
        assertEquals(syncs + 1, stub.received("catalog_sync").size());
    }
}
