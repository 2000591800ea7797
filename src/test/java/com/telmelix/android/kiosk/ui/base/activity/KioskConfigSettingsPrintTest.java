/*
 * Checks that tapping the printer row on the kiosk config settings screen prints a test page.
 * setUp starts a new app process, points printer output at a temporary file through a system
 * property, and turns printing on in the kiosk config. tearDown releases the print controller and
 * undoes both. The test registers a shadow USB printer, inserts catalog 7, builds the settings
 * screen, and waits until the row shows Connected. It then clicks the row, waits for the
 * completion toast, and reads back the bytes written to the file.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.print.PrinterPort;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.PrintController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KioskConfigSettingsPrintTest {

    private File printerOutput;

    @Before
    public void setUp() throws Exception {
        // The new process must exist before the settings below are written, so they belong to the
        // process the screen runs in.
        AppDriver.newProcess();
        printerOutput = File.createTempFile("printer", ".bin");
        // The test later reads this file back to see what was printed.
        System.setProperty(PrinterPort.OUTPUT_PROPERTY, printerOutput.getPath());
        SettingHelper.setKioskConfig(RuntimeEnvironment.getApplication(), "{\"print\": {\"printer\": \"on\"}}");
    }

    @After
    public void tearDown() {
        // The print controller is released before the property is cleared and the file deleted.
        PrintController.onDestroy();
        System.clearProperty(PrinterPort.OUTPUT_PROPERTY);
        printerOutput.delete();
    }

    /**
     * Depth-first search from view. Returns the first TextView whose text starts with start, or
     * null when none does.
     */
    private static TextView findText(View view, String start) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theThermalPrinterRowPrintsATestPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The true argument grants USB permission for the added device.
        shadowOf(usbManager).addOrUpdateUsbDevice(AppDriver.usbPrinter(4070, 33054), true);
        // The screen below is built with catalogId 7, so a catalog with that id must already be in
        // the database.
        DBCatalogModel catalog = new DBCatalogModel();
        catalog.id = 7;
        catalog.catalog_id = 7;
        catalog.title = "Stand-in Cafe";
        DatabaseClient.insertCatalog(app, catalog);

        // setup() runs the activity through create, start and resume before it is returned.
        KioskConfigSettingsActivity screen = Robolectric.buildActivity(KioskConfigSettingsActivity.class,
                new Intent(app, KioskConfigSettingsActivity.class).putExtra("catalogId", 7)).setup().get();
        long end = System.currentTimeMillis() + 3000;
        TextView row;
        // The row's text changes as the printer connects. Each pass runs pending main-looper work
        // and sleeps 20 ms so background work can progress, for up to 3 s. The do-while guarantees
        // at least one search.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            row = findText(screen.getWindow().getDecorView(), "Printer: CSN-Printer");
        } while ((row == null || !row.getText().toString().contains("\nConnected")) && System.currentTimeMillis() < end);
        assertNotNull(row);

        row.performClick();
        end = System.currentTimeMillis() + 5000;
        // Completion is signalled by the toast text. Polling works the same way, for up to 5 s.
        while (!"onPrintComplete".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("onPrintComplete", ShadowToast.getTextOfLatestToast());
        // The output is decoded as UTF-8. The printed page must contain the row's two-line text.
        String bytes = new String(Files.readAllBytes(printerOutput.toPath()), StandardCharsets.UTF_8);
        assertTrue(bytes, bytes.contains("Printer: CSN-Printer\nConnected"));
    }
}
