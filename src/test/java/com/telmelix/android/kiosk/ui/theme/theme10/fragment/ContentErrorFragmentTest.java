/*
 * Checks the theme 10 error screen shown when the catalog has no maps, and its Reload button. Both
 * tests serve a copy of the example catalog whose available_maps list is emptied, and wait for the
 * catalog to show "Kiosk has no maps". The first counts the stub's register and catalog_sync
 * requests before Reload, then waits for a new activity and checks that both counts grew. The
 * second makes the stub refuse registration and checks that the error and its Reload button come
 * back.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

import android.app.Activity;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme10.activity.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentErrorFragmentTest {

    @Test
    public void aCatalogWithoutMapsShowsTheErrorAndReloadSyncsAndReopensTheCatalog() throws Exception {
        // the example catalog without its map
        File data = new File("target/theme10-nomaps-data");
        AppDriver.copy(new File("stubs/backend/data"), data);
        File catalog = new File(data, "catalog.json");
        // With (?s), the lazy .*? can span lines and stops at the first "]," followed by
        // available_map_facilities; $1 puts back that whitespace and key. For example, a
        // three-line map array becomes "available_maps": [], and the following keys are left as
        // they were.
        Files.writeString(catalog.toPath(), Files.readString(catalog.toPath())
                .replaceFirst("(?s)\"available_maps\": \\[.*?\\],(\\s*\"available_map_facilities\")", "\"available_maps\": [],$1"));
        BackendStub stub = BackendStub.start(0, data, new File("target/backend-stub-theme10-nomaps"));
        try {
            stub.trustForClients();
            stub.setKioskTheme(10);
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(CatalogActivity.class, 20000));
            app.settle(1000);
            assertTrue(app.screenTexts().contains("[text #error_msg] Kiosk has no maps"));

            // Reload registers the kiosk again, syncs the catalog and opens the catalog anew
            Activity before = app.current();
            // The counts are taken before the tap, so the later checks look only at requests that
            // Reload caused.
            int registrations = stub.received("register").size();
            int syncs = stub.received("catalog_sync").size();
            assertTrue(app.tap("Reload"));
            // Polls up to 50 times at 200 ms, about 10 seconds, until the current activity is a
            // different object.
            for (int i = 0; i < 50 && app.current() == before; i++) {
                app.settle(200);
            }
            assertNotSame(before, app.current());
            assertTrue(app.current() instanceof CatalogActivity);
            app.settle(1000);
            assertTrue(stub.received("register").size() > registrations);
            assertTrue(stub.received("catalog_sync").size() > syncs);
            // The stub still serves the catalog without maps, so the reopened catalog shows the
            // same error.
            assertTrue(app.screenTexts().contains("[text #error_msg] Kiosk has no maps"));
        } finally {
            stub.stop();
        }
    }

    @Test
    public void aFailedReloadShowsTheErrorAndReloadAgain() throws Exception {
        // the example catalog without its map
        File data = new File("target/theme10-nomaps-refused-data");
        AppDriver.copy(new File("stubs/backend/data"), data);
        File catalog = new File(data, "catalog.json");
        Files.writeString(catalog.toPath(), Files.readString(catalog.toPath())
                .replaceFirst("(?s)\"available_maps\": \\[.*?\\],(\\s*\"available_map_facilities\")", "\"available_maps\": [],$1"));
        BackendStub stub = BackendStub.start(0, data, new File("target/backend-stub-theme10-nomaps-refused"));
        try {
            stub.trustForClients();
            stub.setKioskTheme(10);
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(CatalogActivity.class, 20000));
            app.settle(1000);

            // the registration is refused: the error and its Reload come back for another try
            int registrations = stub.received("register").size();
            // Set after the first start, so only the registration that Reload triggers is refused.
            stub.setReply("register", "refused");
            assertTrue(app.tap("Reload"));
            // Waits until the refused register request has reached the stub, up to about 10
            // seconds, then settles so the app can handle the reply.
            for (int i = 0; i < 50 && stub.received("register").size() == registrations; i++) {
                app.settle(200);
            }
            app.settle(1000);
            assertTrue(app.screenTexts().toString(), app.screenTexts().contains("[text #error_msg] Kiosk has no maps"));
            // The tap returns true only if a Reload button is on screen again.
            assertTrue(app.tap("Reload"));
        } finally {
            stub.stop();
        }
    }
}
