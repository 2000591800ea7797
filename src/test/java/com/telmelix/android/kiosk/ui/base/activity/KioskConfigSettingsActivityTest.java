/*
 * Opens the kiosk config settings screen directly by intent, passing the stored catalog id as the
 * catalogId extra, after a first start has reached the catalog screen. One test taps the uptime
 * and stock report entries and checks their screens and the stub's stock request. The other delays
 * the stock reply and checks that going back before it arrives leaves the settings screen current.
 * Each test starts its own stub and stops it in a finally block, so a failed assertion still shuts
 * it down.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;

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
public class KioskConfigSettingsActivityTest {

    @Test
    public void theUptimeAndStockReportEntriesShowTheKiosksRecordsAndTheServersReport() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-kiosk-config"));
        try {
            stub.trustForClients();
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            // uptime is kept under the catalog known when the process starts: a boot after the registering one
            SettingHelper.setKioskCatalogId(RuntimeEnvironment.getApplication(), 7);
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(CatalogActivity.class, 20000));
            // Settling lets startup work finish before the settings screen is opened.
            app.settle(1000);

            // nothing in the app starts this screen: it is opened as a settings entry would open it
            app.current().startActivity(new Intent(app.current(), KioskConfigSettingsActivity.class)
                    .putExtra("catalogId", SettingHelper.getKioskCatalogId(app.current())));
            // Waiting for the settings screen to become current confirms the intent was handled
            // before the entries are tapped.
            assertTrue(app.waitFor(KioskConfigSettingsActivity.class, 3000));

            assertTrue(app.tap("Uptime"));
            assertTrue(app.waitFor(UptimeActivity.class, 3000));
            app.settle(1000);
            String screen = app.screenTexts().toString();
            // the uptime the app recorded since its start
            assertTrue(screen, screen.contains("[text #start_time]"));
            // Going back returns to the settings screen so the next entry can be tapped.
            app.back();

            assertTrue(app.tap("Stock report"));
            assertTrue(app.waitFor(KioskSettingStockReportActivity.class, 3000));
            app.settle(2000);
            assertTrue(!stub.received("stock").isEmpty());
            WebView report = app.current().findViewById(R.id.web_view);
            // The shadow returns null when nothing was loaded with a base URL. The check guards
            // that case, so a missing report fails the assertion below with null as its message.
            String html = shadowOf(report).getLastLoadDataWithBaseURL() == null ? null : shadowOf(report).getLastLoadDataWithBaseURL().data;
            // Both expected strings from the stub's stock reply must appear in the loaded HTML.
            assertTrue(html, html != null && html.contains("Espresso") && html.contains("50"));
        } finally {
            stub.stop();
        }
    }

    @Test
    public void leavingTheStockReportBeforeItArrivesReturnsToTheSettings() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-kiosk-config-leave"));
        try {
            stub.trustForClients();
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            SettingHelper.setKioskCatalogId(RuntimeEnvironment.getApplication(), 7);
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(CatalogActivity.class, 20000));
            app.current().startActivity(new Intent(app.current(), KioskConfigSettingsActivity.class)
                    .putExtra("catalogId", SettingHelper.getKioskCatalogId(app.current())));
            assertTrue(app.waitFor(KioskConfigSettingsActivity.class, 3000));

            // a slow server: the report comes after the user went back
            stub.setReply("stock", "{\"status\": \"success\", \"report\": \"<table></table>\", \"error\": \"\"}");
            stub.setReplyDelay(1500);
            assertTrue(app.tap("Stock report"));
            // The 1 s wait is shorter than the 1.5 s reply delay, so the report screen is open
            // before the reply arrives.
            assertTrue(app.waitFor(KioskSettingStockReportActivity.class, 1000));
            app.back();
            // Settling 3 s outlasts the delay, so the late reply is handled after the back press.
            app.settle(3000);

            assertTrue(!stub.received("stock").isEmpty());
            // The late reply must not move the app away from the settings screen.
            assertTrue(app.current() instanceof KioskConfigSettingsActivity);
        } finally {
            stub.stop();
        }
    }
}
