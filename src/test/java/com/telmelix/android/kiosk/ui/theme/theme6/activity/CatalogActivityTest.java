/*
 * Robolectric test that takes theme 6 through its first start step by step on a landscape 1280 by
 * 800 dp screen: the splash screen, Continue, Agree, and granting permissions. It then checks that
 * the Coffee tag shows the Espresso and Cappuccino tiles and that Espresso opens its product page.
 * The stub is stopped in finally, so a failed assertion still shuts it down.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.activity;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
// a horizontal theme: in portrait the app stops at its wrong-orientation dialog
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CatalogActivityTest {

    @Test
    public void theHomeTagBarOpensACategoryAndItsProduct() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme6"));
        try {
            stub.trustForClients();
            stub.setKioskTheme(6);
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            // Starts from SplashActivity and answers each first-start screen here, instead of
            // using firstStart.
            app.start(SplashActivity.class);
            assertTrue(app.tap("Continue"));
            assertTrue(app.tap("Agree"));
            assertTrue(app.answerPermissions(true));

            assertTrue(app.waitFor(CatalogActivity.class, 20000));
            app.settle(1000);
            assertTrue(app.tap("Coffee"));
            assertTrue(app.screenTexts().contains("[text #tv_bottom_title] Espresso"));
            assertTrue(app.screenTexts().contains("[text #tv_bottom_title] Cappuccino"));

            assertTrue(app.tap("Espresso"));
            // Waits three seconds for the product page to load before its texts are read.
            app.settle(3000);
            assertTrue(app.screenTexts().contains("[text #title] Espresso"));
            assertTrue(app.screenTexts().contains("[text #description] A short, strong coffee."));
            assertTrue(app.screenTexts().contains("[text #text_packages] PACKAGES"));
        } finally {
            stub.stop();
        }
    }
}
