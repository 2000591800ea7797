package com.telmelix.android.kiosk.ui.utils;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.print.IPrinter;
import com.telmelix.android.kiosk.print.PrinterPort;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderUtilsTest {

    private File printerOutput;

    @Before
    public void setUp() throws Exception {
        AppDriver.newProcess();
        printerOutput = File.createTempFile("printer", ".bin");
        System.setProperty(PrinterPort.OUTPUT_PROPERTY, printerOutput.getPath());
        SettingHelper.setKioskConfig(RuntimeEnvironment.getApplication(), "{\"print\": {\"printer\": \"on\"}}");
    }

    @After
    public void tearDown() {
        PrintController.onDestroy();
        System.clearProperty(PrinterPort.OUTPUT_PROPERTY);
        printerOutput.delete();
    }

    @Test
    public void aPaidOrdersReceiptIsPrintedOnTheThermalPrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(AppDriver.usbPrinter(4070, 33054), true);
        IPrinter printer = PrintController.getInstance(app, KioskConfig.parse(app)).getPrinter(PrintData.PrinterMode.THERMAL);
        long end = System.currentTimeMillis() + 3000;
        while (!printer.isPrinterConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        // the receipt as the backend sends it with a paid order
        PrintData receipt = PrintData.parse(new JSONObject("{\"mode\": \"thermal\", \"pages\": [["
                + "{\"type\": \"text\", \"text\": \"Stand-in Cafe\", \"align\": \"center\", \"scale\": 2},"
                + "{\"type\": \"text\", \"text\": \"2 x Espresso Single  5.00\"},"
                + "{\"type\": \"text\", \"text\": \"Total EUR 5.00\", \"align\": \"right\"},"
                + "{\"type\": \"qr\", \"text\": \"https://localhost/web/pay/1\"}]]}"));
        AtomicReference<String> result = new AtomicReference<>();
        OrderUtils.print(app, 7, 1, true, receipt, into(result));
        assertEquals("complete", waitFor(result));

        String bytes = new String(Files.readAllBytes(printerOutput.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(bytes.contains("Stand-in Cafe") && bytes.contains("2 x Espresso Single  5.00") && bytes.contains("Total EUR 5.00"));
        // the right-aligned total, then the QR code as a raster image (GS v 0) and the cut
        assertTrue(bytes.contains("\u001ba\u0002\u001dW"));
        assertTrue(bytes.indexOf("\u001dv0") > bytes.indexOf("Total EUR 5.00"));
        assertTrue(bytes.endsWith("\u001dVB\u0000"));
    }

    @Test
    public void aReceiptThatFoundNoPrinterIsPrintedWhenAskedAgainOnceThePrinterIsThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrintData receipt = PrintData.parse(new JSONObject("{\"mode\": \"thermal\", \"pages\": [[{\"type\": \"text\", \"text\": \"Total EUR 5.00\"}]]}"));
        AtomicReference<String> result = new AtomicReference<>();
        OrderUtils.print(app, 7, 2, true, receipt, into(result));
        assertEquals("Printer Not Connected.", waitFor(result));

        // the printer is plugged in and the receipt is printed again for the same order
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(AppDriver.usbPrinter(4070, 33054), true);
        PrintController.onDestroy();
        IPrinter printer = PrintController.getInstance(app, KioskConfig.parse(app)).getPrinter(PrintData.PrinterMode.THERMAL);
        long end = System.currentTimeMillis() + 3000;
        while (!printer.isPrinterConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        result.set(null);
        OrderUtils.print(app, 7, 2, true, receipt, into(result));
        assertEquals("complete", waitFor(result));
    }

    private static String waitFor(AtomicReference<String> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    private static OrderUtils.Callback into(AtomicReference<String> result) {
        return new OrderUtils.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onPrintComplete() {
                result.compareAndSet(null, "complete");
            }

            @Override
            public void onPrintError(String error) {
                result.compareAndSet(null, error);
            }

            @Override
            public void onSendPrintStatusSuccess() {
            }

            @Override
            public void onSendPrintStatusFailed() {
            }

            @Override
            public void onSendPrintStatusEmpty() {
            }

            @Override
            public void onCompleteWithoutPrint() {
            }
        };
    }
}
