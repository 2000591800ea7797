/*
 * Checks that an NFC tag read by a companion app opens its product on theme 6. After the catalog
 * starts, the kiosk config is rewritten with NFC on, the companion's package is installed, and
 * NFCReaderHelper.onResume sends the companion a start broadcast. The test answers on the action
 * string named in that broadcast, with a uid that is a product's name, and expects the product's
 * description on screen.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.BaseIntegrationActivity;
import com.telmelix.android.kiosk.ui.theme.theme6.activity.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class NFCReaderHelperTest {

    @Test
    public void aTagReadByTheNfcCompanionOpensItsProduct() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-nfc"));
        try {
            stub.trustForClients();
            stub.setKioskTheme(6);
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(CatalogActivity.class, 20000));
            app.settle(1000);

            Activity catalog = app.current();
            // The config is rewritten after start, and the update flag is set with it, as the
            // smart-scale test also does.
            SettingHelper.setKioskConfig(catalog, "{\"integrations\":{\"nfc\":{\"enable\":true}}}");
            KioskConfig.setUpdateConfig(true);
            PackageInfo companion = new PackageInfo();
            companion.packageName = "com.android.nfcreaderwriter";
            // Installed in the shadow package manager before the helper runs, so the app finds the
            // companion installed.
            shadowOf(catalog.getPackageManager()).installPackage(companion);
            // what the screen's onResume calls: it starts the companion's reader
            NFCReaderHelper.onResume((BaseIntegrationActivity) catalog);
            Intent asked = null;
            // Scans every broadcast sent so far and keeps the last one with the reader's action.
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("com.android.nfcreaderwriter.ACTION_SEND_NFC_READER_DATA".equals(sent.getAction())) asked = sent;
            }
            // The payload is JSON text; only nfcStart true is checked.
            assertTrue(asked != null && asked.getStringExtra("payload").contains("\"nfcStart\":true"));

            // the companion answers with the action it was given; the tag's uid is handled as text input
            catalog.sendBroadcast(new Intent(asked.getStringExtra("action"))
                    .putExtra("response", "{\"status\":\"success\",\"data\":{\"uid\":\"Espresso\"}}"));
            // Three seconds for the uid to be looked up and the product page to open.
            app.settle(3000);
            assertTrue(app.screenTexts().toString(), app.screenTexts().contains("[text #description] A short, strong coffee."));
        } finally {
            stub.stop();
        }
    }
}
