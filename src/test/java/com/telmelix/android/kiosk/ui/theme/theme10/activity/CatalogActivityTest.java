/*
 * Checks that the theme 10 home shows the catalog's map, and that the map's title opens a list of
 * the catalog's maps. The test starts through the splash screen and answers its prompts itself,
 * instead of calling firstStart. It then waits for the catalog activity. It opens the list of maps
 * through the title and checks that choosing an entry closes the dialog and keeps the same map.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.activity;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {

    @Test
    public void theHomeShowsTheMapAndItsTitleOpensTheMapList() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme10"));
        // The stub is a local here, so try/finally stops it even when an assertion fails.
        try {
            stub.trustForClients();
            stub.setKioskTheme(10);
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.start(SplashActivity.class);
            assertTrue(app.tap("Continue"));
            assertTrue(app.tap("Agree"));
            // The splash screen is followed by its Continue button, the Agree screen and then a
            // grant of the permissions requests.
            assertTrue(app.answerPermissions(true));

            assertTrue(app.waitFor(CatalogActivity.class, 20000));
            app.settle(1000);
            // the example kiosk may show maps: the home is the catalog's map
            assertTrue(app.screenTexts().contains("[text #title] Ground floor"));

            // the map's title opens the list of the catalog's maps; choosing one closes it
            assertTrue(app.tap("Ground floor"));
            app.settle(500);
            // screenTexts marks an open dialog with a "-- dialog" line.
            assertTrue(app.screenTexts().contains("-- dialog"));
            // With the dialog open, the second tap on the same label picks the list entry, and the
            // dialog closes.
            assertTrue(app.tap("Ground floor"));
            app.settle(500);
            assertTrue(!app.screenTexts().contains("-- dialog"));
            assertTrue(app.screenTexts().contains("[text #title] Ground floor"));
        } finally {
            stub.stop();
        }
    }
}
