/*
 * Checks the printer-not-connected banner across a config change. The app first starts with
 * printing off and shows no banner. The stub then turns printing on, and the app is restarted from
 * the splash so that it takes the change and shows the banner. Finally a USB printer is registered
 * with access granted and announced by an attach broadcast, and the banner must go away.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class KioskOfflineStatusHelperTest {

    @Test
    public void printingTurnedOnWithNoPrinterShowsTheBannerUntilAUsbPrinterIsPluggedIn() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-printer-status"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The stub is trusted and the domain is set before the first start, as in the other
            // tests.
            stub.trustForClients();
            SettingHelper.setAccountDomain(context, stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(CatalogActivity.class, 20000));
            app.settle(2000);
            // the kiosk prints nothing yet
            assertFalse(app.screenTexts().toString(), app.screenTexts().toString().contains("Printer Not Connected"));

            // the server turns printing on; the app takes it on its next start from the splash
            // (as the sync command and the language button restart it)
            stub.setKioskPrint("{\"printer\": \"on\"}");
            // Kept so the wait below can tell the new catalog from the old one.
            CatalogActivity before = (CatalogActivity) app.current();
            IntentUtils.launchSplash(before);
            // Waits up to 100 rounds of 200 ms, 20 seconds in all, for a different
            // CatalogActivity; the identity check is needed because the old catalog may still be
            // current right after the splash launch and would pass the instanceof test at once.
            for (int i = 0; i < 100 && (app.current() == before || !(app.current() instanceof CatalogActivity)); i++) {
                app.settle(200);
            }
            // Extra settle so the banner is laid out before the texts are read.
            app.settle(1000);
            assertTrue(app.screenTexts().toString(), app.screenTexts().contains("[text #text] Printer Not Connected"));
            // Saves a picture of the banner screen under target for inspection; nothing asserts on
            // it.
            app.screenshot(new File("target/screens-printer-status"));

            // a USB printer is plugged in: the system asks nothing more (access granted) and tells the app
            UsbDevice printer = AppDriver.usbPrinter(4070, 33054);
            shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(printer, true);
            // The shadow call only registers the device, and the attach broadcast is what tells
            // the running app, so both steps are needed.
            context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, printer));
            app.settle(1000);
            assertFalse(app.screenTexts().toString(), app.screenTexts().toString().contains("Printer Not Connected"));
        } finally {
            stub.stop();
        }
    }
}
