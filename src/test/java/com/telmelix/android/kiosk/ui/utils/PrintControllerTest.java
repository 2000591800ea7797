package com.telmelix.android.kiosk.ui.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.print.BluPrintsLabelPrinter;
import com.telmelix.android.kiosk.print.CSNPrinter;
import com.telmelix.android.kiosk.print.CitizenPrinter;
import com.telmelix.android.kiosk.print.IDownloadAndPrintCallback;
import com.telmelix.android.kiosk.print.IMinPrinter;
import com.telmelix.android.kiosk.print.IPrinter;
import com.telmelix.android.kiosk.print.IPrinterResultCallback;
import com.telmelix.android.kiosk.print.PrintHandPrinter;
import com.telmelix.android.kiosk.print.PrinterPort;
import com.telmelix.android.kiosk.print.Sam4sPrinter;
import com.telmelix.android.kiosk.print.config.PrintConfig;
import com.telmelix.android.kiosk.storage.setting.SettingClient;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

import com.torrofen.printservice.PrintingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrintControllerTest {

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
    public void anAttachedUsbPrinterIsFoundPermittedRegisteredAndPrintsText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = AppDriver.usbPrinter(4070, 33054);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false);

        // as the print screens do: the controller scans and asks for the device
        PrintController controller = PrintController.getInstance(app, KioskConfig.parse(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.getPrinter(PrintData.PrinterMode.THERMAL));

        // the person allows access on the system's dialog: the system answers with the device
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent("com.telmelix.android.kiosk.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();

        IPrinter printer = controller.getPrinter(PrintData.PrinterMode.THERMAL);
        assertTrue(printer instanceof CSNPrinter);
        long end = System.currentTimeMillis() + 3000;
        while (!printer.isPrinterConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(printer.isPrinterConnected());

        AtomicReference<String> result = new AtomicReference<>();
        controller.printText(null, "Hello printer", PrintData.PrinterMode.THERMAL, new IPrinterResultCallback() {
            @Override
            public void onPrintComplete() {
                result.set("complete");
            }

            @Override
            public void onPrintError(String error) {
                result.set(error);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("complete", result.get());
        String bytes = new String(Files.readAllBytes(printerOutput.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(bytes, bytes.contains("Hello printer"));
        // reset, the text, and the cut after the last item
        assertTrue(bytes.contains("\u001b@") && bytes.endsWith("\u001dVB\u0000"));
    }

    @Test
    public void aReceiptOfTwoPagesIsReportedCompleteOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(AppDriver.usbPrinter(4070, 33054), true);
        PrintController controller = PrintController.getInstance(app, KioskConfig.parse(app));
        IPrinter printer = controller.getPrinter(PrintData.PrinterMode.THERMAL);
        long end = System.currentTimeMillis() + 3000;
        while (!printer.isPrinterConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        PrintData receipt = PrintData.parse(new JSONObject("{\"mode\": \"thermal\", \"pages\": [[{\"type\": \"text\", \"text\": \"Order 12\"}], [{\"type\": \"text\", \"text\": \"Thank you\"}]]}"));
        receipt.convertTextToImage = false;
        List<String> results = new ArrayList<>();
        controller.printData(receipt, new IPrinterResultCallback() {
            @Override
            public void onPrintComplete() {
                results.add("complete");
            }

            @Override
            public void onPrintError(String error) {
                results.add(error);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("complete"), results);
        String bytes = new String(Files.readAllBytes(printerOutput.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(bytes, bytes.contains("Order 12") && bytes.contains("Thank you"));
    }

    @Test
    public void aLongReceiptTextWithAccentsIsPrintedAsAnImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(AppDriver.usbPrinter(4070, 33054), true);
        PrintController controller = PrintController.getInstance(app, KioskConfig.parse(app));
        IPrinter printer = controller.getPrinter(PrintData.PrinterMode.THERMAL);
        long end = System.currentTimeMillis() + 3000;
        while (!printer.isPrinterConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        // 60 lines of text, taller than the 1080 px the text is drawn on
        String text = String.join("\\n", Collections.nCopies(60, "Gr\u00fc\u00dfe aus dem Caf\u00e9"));
        PrintData receipt = PrintData.parse(new JSONObject("{\"mode\": \"thermal\", \"pages\": [[{\"type\": \"text\", \"text\": \"" + text + "\"}]]}"));
        AtomicReference<String> result = new AtomicReference<>();
        controller.printData(receipt, into(result));
        assertEquals("complete", waitForResult(result));
        String bytes = new String(Files.readAllBytes(printerOutput.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(bytes.contains("\u001dv0"));
    }

    private static String waitForResult(AtomicReference<String> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    private static IPrinterResultCallback into(AtomicReference<String> result) {
        return new IPrinterResultCallback() {
            @Override
            public void onPrintComplete() {
                result.compareAndSet(null, "complete");
            }

            @Override
            public void onPrintError(String error) {
                result.compareAndSet(null, error);
            }
        };
    }

    /** The app's print controller, once the USB printer with these ids is plugged in and permitted. */
    private static PrintController controllerWithPrinter(int vendorId, int productId) {
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(AppDriver.usbPrinter(vendorId, productId), true);
        PrintController controller = PrintController.getInstance(app, KioskConfig.parse(app));
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void aSam4sPrinterKeepsTheAccentsOfAFrenchText() throws Exception {
        PrintController controller = controllerWithPrinter(7306, 14885);
        assertTrue(controller.getPrinter(PrintData.PrinterMode.THERMAL) instanceof Sam4sPrinter);

        PrintData receipt = PrintData.parse(new JSONObject("{\"mode\": \"thermal\", \"pages\": [[{\"type\": \"text\", \"lang\": \"fr\", \"text\": \"Caf\u00e9 cr\u00e8me\"}]]}"));
        receipt.convertTextToImage = false;
        AtomicReference<String> result = new AtomicReference<>();
        controller.printData(receipt, into(result));
        assertEquals("complete", waitForResult(result));
        String bytes = new String(Files.readAllBytes(printerOutput.toPath()), StandardCharsets.UTF_8);
        assertTrue(bytes, bytes.contains("Caf\u00e9 cr\u00e8me"));
    }

    @Test
    public void aBluPrintsLabelPrinterGetsTheLabelAsTspl() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        UsbManager usbManager = (UsbManager) screen.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(AppDriver.usbPrinter(1046, 20497), true);

        PrintController controller = PrintController.getInstance(screen, KioskConfig.parse(screen));
        shadowOf(Looper.getMainLooper()).idle();
        IPrinter printer = controller.getPrinter(PrintData.PrinterMode.THERMAL);
        assertTrue(printer instanceof BluPrintsLabelPrinter);

        PrintData label = PrintData.parse(new JSONObject("{\"mode\": \"thermal\", \"pages\": [[{\"type\": \"text\", \"text\": \"Espresso\\nEUR 2.50\"}]]}"));
        label.convertTextToImage = false;
        AtomicReference<String> result = new AtomicReference<>();
        controller.printData(label, into(result));
        assertEquals("complete", waitForResult(result));

        String tspl = new String(Files.readAllBytes(printerOutput.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(tspl, tspl.contains("SIZE 75mm, 50mm"));
        assertTrue(tspl, tspl.contains("TEXT 10,50,") && tspl.contains("\"Espresso\""));
        assertTrue(tspl, tspl.contains("TEXT 10,100,") && tspl.contains("\"EUR 2.50\""));
        assertTrue(tspl, tspl.endsWith("PRINT 1,1\n"));
    }

    @Test
    public void aOneLineLabelIsPrinted() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        UsbManager usbManager = (UsbManager) screen.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(AppDriver.usbPrinter(1046, 20497), true);
        PrintController controller = PrintController.getInstance(screen, KioskConfig.parse(screen));
        shadowOf(Looper.getMainLooper()).idle();

        PrintData label = PrintData.parse(new JSONObject("{\"mode\": \"thermal\", \"pages\": [[{\"type\": \"text\", \"text\": \"Espresso\"}]]}"));
        label.convertTextToImage = false;
        AtomicReference<String> result = new AtomicReference<>();
        controller.printData(label, into(result));
        assertEquals("complete", waitForResult(result));

        String tspl = new String(Files.readAllBytes(printerOutput.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(tspl, tspl.contains("TEXT 10,50,") && tspl.contains("\"Espresso\""));
        assertTrue(tspl, tspl.endsWith("PRINT 1,1\n"));
    }

    @Test
    public void aCitizenPrinterReportsTheEndOfAJobWhoseLastPageIsEmpty() throws Exception {
        PrintController controller = controllerWithPrinter(7568, 8288);
        assertTrue(controller.getPrinter(PrintData.PrinterMode.THERMAL) instanceof CitizenPrinter);

        PrintData receipt = PrintData.parse(new JSONObject("{\"mode\": \"thermal\", \"pages\": [[{\"type\": \"text\", \"text\": \"Espresso\"}], []]}"));
        receipt.convertTextToImage = false;
        AtomicReference<String> result = new AtomicReference<>();
        controller.printData(receipt, into(result));
        assertEquals("complete", waitForResult(result));
    }

    @Test
    public void anIMinPrinterReportsATwoPageJobCompleteOnce() throws Exception {
        PrintController controller = controllerWithPrinter(1305, 8211);
        assertTrue(controller.getPrinter(PrintData.PrinterMode.THERMAL) instanceof IMinPrinter);

        PrintData receipt = PrintData.parse(new JSONObject("{\"mode\": \"thermal\", \"pages\": [[{\"type\": \"text\", \"text\": \"Espresso\"}], [{\"type\": \"text\", \"text\": \"Total EUR 2.50\"}]]}"));
        receipt.convertTextToImage = false;
        AtomicInteger completions = new AtomicInteger();
        AtomicReference<String> result = new AtomicReference<>();
        controller.printData(receipt, new IPrinterResultCallback() {
            @Override
            public void onPrintComplete() {
                completions.incrementAndGet();
                result.compareAndSet(null, "complete");
            }

            @Override
            public void onPrintError(String error) {
                result.compareAndSet(null, error);
            }
        });
        assertEquals("complete", waitForResult(result));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completions.get());
    }

    @Test
    public void aPdfOnPaperThroughPrintHandStopsAtTheRefusedLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingHelper.setKioskConfig(app, "{\"print\": {\"printer\": \"on\", \"license_printhand\": \"KEY-1\"}}");
        // the PrintHand app is installed and its service answers binds; a paper printer is on USB
        PackageInfo printHand = new PackageInfo();
        printHand.packageName = "com.torrofen.printhand";
        shadowOf(app.getPackageManager()).installPackage(printHand);
        PrintingService service = Robolectric.setupService(PrintingService.class);
        ComponentName component = new ComponentName("com.torrofen.printhand", "com.torrofen.printservice.PrintingService");
        for (String action : new String[]{PrintingService.ACTION_INTENT_API, PrintingService.ACTION_PRINTING_SDK}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(action).setComponent(component), component, service.onBind(action));
        }
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(AppDriver.usbPrinter(1111, 2222), false);

        PrintController controller = PrintController.getInstance(app, KioskConfig.parse(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.getPrinter(PrintData.PrinterMode.PRINTHAND) instanceof PrintHandPrinter);

        File pdf = FileUtils.createFileOnPublicDownloadDir(app, "brochure.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
        AtomicReference<String> result = new AtomicReference<>();
        controller.printFile("brochure.pdf", "application/pdf", PrintConfig.getDefaultConfig(PrintData.PrinterMode.PRINTHAND), new DownloadAndPrint(result));
        assertEquals("LICENSE ERROR", waitForResult(result));
        assertEquals(0, printerOutput.length());
    }

    @Test
    public void aJobShownAsRunningBlocksTheNextUntilItIsRemovedFromThePrintStatus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(AppDriver.usbPrinter(4070, 33054), true);
        PrintController controller = PrintController.getInstance(app, KioskConfig.parse(app));
        IPrinter printer = controller.getPrinter(PrintData.PrinterMode.THERMAL);
        long end = System.currentTimeMillis() + 3000;
        while (!printer.isPrinterConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Bitmap photo = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(FileUtils.createFileOnPublicDownloadDir(app, "photo.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PrintConfig thermal = PrintConfig.getDefaultConfig(PrintData.PrinterMode.THERMAL);

        // a job is running, as the print screens record it and the print status box shows it
        SettingClient.setPrintJobName(app, "menu.pdf");
        SettingClient.setPrintStatus(app, "Sending Page 1 ( 40% )");
        AtomicReference<String> result = new AtomicReference<>();
        controller.printFile("photo.png", "image/png", thermal, new DownloadAndPrint(result));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Already Printing , First remove previous print than again click on print.", ShadowToast.getTextOfLatestToast());
        assertNull(result.get());
        assertEquals(0, printerOutput.length());

        // the box's Remove button
        controller.removePrintJob(SettingClient.getPrintJobName(app));
        assertEquals("", SettingClient.getPrintStatus(app));
        controller.printFile("photo.png", "image/png", thermal, new DownloadAndPrint(result));
        assertEquals("complete", waitForResult(result));
        String bytes = new String(Files.readAllBytes(printerOutput.toPath()), StandardCharsets.ISO_8859_1);
        // the photo as a raster image of 8 bytes by 32 rows
        assertTrue(bytes.contains("\u001dv0\u0000\u0008\u0000\u0020\u0000\u00ff"));
    }

    private static class DownloadAndPrint implements IDownloadAndPrintCallback {
        private final IPrinterResultCallback results;

        DownloadAndPrint(AtomicReference<String> result) {
            results = into(result);
        }

        @Override
        public void onDownloadStart() {
        }

        @Override
        public void onDownloadComplete() {
        }

        @Override
        public void onDownloadError(String error) {
            results.onPrintError(error);
        }

        @Override
        public void onPrintComplete() {
            results.onPrintComplete();
        }

        @Override
        public void onPrintError(String error) {
            results.onPrintError(error);
        }
    }
}
