/*
 * Starts the app in theme 6 on a landscape 1280×800 dp mdpi screen against a backend stub. It then
 * sends a product word as key events and checks that the product's description appears on screen.
 * The stub is stopped in finally, so a failed assertion still releases it.
 */
package com.telmelix.android.kiosk.misc.util;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme6.activity.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TextInputUtilsTest {

    @Test
    public void aKeyboardWedgeScanOpensTheScannedProduct() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-textinput"));
        try {
            stub.trustForClients();
            // Theme 6 makes the app open theme6's CatalogActivity, which is the screen waited for
            // below.
            stub.setKioskTheme(6);
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(CatalogActivity.class, 20000));
            app.settle(1000);

            // the example kiosk's config turns the scanner on; it types its text as keys, which
            // VirtuKiosk gathers until a 500 ms pause
            app.keys("espresso");
            // 1500 ms covers the 500 ms pause that ends a scan, plus time for the product screen
            // to open.
            app.settle(1500);
            assertTrue(app.screenTexts().toString(), app.screenTexts().contains("[text #description] A short, strong coffee."));
        } finally {
            stub.stop();
        }
    }
}
