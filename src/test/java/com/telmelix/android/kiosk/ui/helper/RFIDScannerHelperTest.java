/*
 * Checks that tags read by an RFID companion app fill the cart on theme 6. The kiosk config is
 * rewritten with the RFID scanner on and a reader ip, the companion package is installed and the
 * helper's receiver is registered. Opening the cart with the RFID flag sends a continuous-scan
 * request, and the test answers on that request's action with two tags of one article. The test
 * expects one cart row of package 301 with quantity 2, and the cart screen must show the total and
 * no longer show its scanning view.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme6.activity.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class RFIDScannerHelperTest {

    @Test
    public void theTagsTheRfidCompanionReadsFillTheScannedCart() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-rfid"));
        try {
            stub.trustForClients();
            stub.setKioskTheme(6);
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(CatalogActivity.class, 20000));
            app.settle(1000);

            CatalogActivity catalog = (CatalogActivity) app.current();
            // The ip is a plain label here; the test only checks that the scan request carries it.
            SettingHelper.setKioskConfig(catalog, "{\"integrations\":{\"rfid_scanner\":{\"enable\":true,\"ip\":\"reader-1\"}}}");
            PackageInfo companion = new PackageInfo();
            companion.packageName = "com.android.rfidreader";
            // Installed before the cart opens, so the app finds the companion installed when it
            // sends the scan request.
            shadowOf(catalog.getPackageManager()).installPackage(companion);
            // what the screen's onResume calls, now that the integration is on
            RFIDScannerHelper.registerReceiver(catalog);
            // the floating button's RFID action: the cart opens and asks the reader for the tags
            Bundle rfid = new Bundle();
            // The bundle flag is keyed by the RFID integration's name.
            rfid.putBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name, true);
            catalog.openCart(rfid);
            app.settle(1000);
            Intent asked = null;
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                // Only a continuous-scan request counts; the payload check skips any other
                // broadcast sent on the same action.
                if ("com.android.rfidreader.ACTION_SEND_RFID_READER_DATA".equals(sent.getAction())
                        && sent.getStringExtra("payload").contains("tagScanContinuous")) asked = sent;
            }
            // A null here means the cart never asked the reader for tags.
            assertNotNull(asked);
            assertTrue(asked.getStringExtra("payload"), asked.getStringExtra("payload").contains("reader-1"));

            // the companion answers with the action it was given: two tags of the espresso's article
            catalog.sendBroadcast(new Intent(asked.getStringExtra("action")).putExtra("response",
                    "{\"actionType\":\"tagScanContinuous\",\"status\":\"success\",\"data\":{\"4006381333931\":2}}"));
            app.settle(2000);
            // Reads the cart rows of the kiosk's catalog straight from the database rather than
            // from the screen.
            java.util.List<com.telmelix.android.kiosk.model.db.DBCartModel> cart = DatabaseClient.getCarts(catalog, SettingHelper.getKioskCatalogId(catalog));
            // One row, so the two tags add up in one row instead of making two rows.
            assertEquals(1, cart.size());
            assertTrue(cart.get(0).package_id == 301 && cart.get(0).quantity == 2);
            // the cart screen leaves its scanning view and totals the scanned rows
            String screen = app.screenTexts().toString();
            // 5,00 for two units is 2,50 each, in the screen's comma-decimal format with its
            // leading space.
            assertTrue(screen, screen.contains("[text #tv_amount]  5,00") && !screen.contains("Scanning"));
        } finally {
            stub.stop();
        }
    }
}
