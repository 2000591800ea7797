package com.telmelix.android.kiosk.ui.theme.theme6;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.ViewGroup;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.print.PrinterPort;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.SplashActivity;
import com.telmelix.android.kiosk.ui.theme.theme6.activity.CatalogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Theme6OrderTest {

    private BackendStub stub;
    private AppDriver app;
    private File printerOutput;

    @After
    public void tearDown() {
        if (stub != null) stub.stop();
        System.clearProperty(PrinterPort.OUTPUT_PROPERTY);
        if (printerOutput != null) printerOutput.delete();
    }

    @Test
    public void theCartIsCheckedOutWithAVerifiedPhoneAndOncePaidItsReceiptIsPrinted() throws Exception {
        // the example catalog with an order profile: a required phone number verified by OTP
        File data = new File("target/theme6-order-data");
        copy(new File("stubs/backend/data"), data);
        File catalog = new File(data, "catalog.json");
        Files.writeString(catalog.toPath(), Files.readString(catalog.toPath()).replace("\"kiosk\": {\"config\"",
                "\"kiosk\": {\"order\": {\"profile\": {\"phone\": {\"enable\": true, \"required\": true, \"auth\": true}}}, \"config\""));
        stub = BackendStub.start(0, data, new File("target/backend-stub-theme6-order"));
        stub.trustForClients();
        stub.setKioskTheme(6);
        stub.setKioskPrint("{\"printer\": \"on\"}");
        stub.setAutoPay(false);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        printerOutput = File.createTempFile("receipt", ".bin");
        System.setProperty(PrinterPort.OUTPUT_PROPERTY, printerOutput.getPath());
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(AppDriver.usbPrinter(4070, 33054), true);

        app = new AppDriver();
        app.start(SplashActivity.class);
        app.tap("Continue");
        app.tap("Agree");
        app.answerPermissions(true);
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        assertTrue(app.tap("Coffee"));
        assertTrue(app.tap("Espresso"));
        app.settle(1500);
        assertTrue(app.tap("Add"));
        shows("[text #badge] 1");
        assertTrue(app.tap("Cart"));
        app.settle(1500);
        shows("[text #tv_amount]  2,50");
        assertTrue(app.tap("Continue"));
        app.settle(1500);

        // user info: the phone number is verified with the code the backend sent
        shows("[text #tv_phone_number] * Mobile");
        assertTrue(app.type("#et_phone_number", "15123456789"));
        assertTrue(app.tap("Get OTP"));
        app.settle(1000);
        assertTrue(app.type("#et_code", stub.lastCode()));
        assertTrue(app.tap("Verify OTP"));
        shows("[button #tv_change_verification] Change phone");
        tapTop("order_continue");
        app.settle(1500);

        // the preview lists the line and creates the order; the QR page waits for the payment
        shows("[text #product_title] Espresso");
        shows("[button #order_continue] Pay now");
        tapTop("order_continue");
        app.settle(2000);
        shows("[text #label_qr_line1] Scan to pay");
        // paid: the status poll completes the order and its receipt is printed
        stub.markPaid(stub.orders().keySet().iterator().next());
        app.settle(6000);
        shows("[text #title] Order Successful");
        String receipt = new String(Files.readAllBytes(printerOutput.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(receipt, receipt.contains("1 x Espresso Single  2.50"));
        Map<String, Object> print = stub.lastReceived("print_status");
        assertTrue(String.valueOf(print), String.valueOf(print).contains("status=success"));
        assertEquals(1, stub.orders().size());
        assertTrue(String.valueOf(stub.lastReceived("order_create")).contains("15123456789"));
    }

    /** Taps the topmost (last drawn) view with that id: added screens stay under the new one. */
    private void tapTop(String id) {
        int res = app.current().getResources().getIdentifier(id, "id", app.current().getPackageName());
        View found = last(app.current().getWindow().getDecorView(), res);
        assertTrue(id, found != null);
        found.performClick();
        app.settle(800);
    }

    private static View last(View view, int id) {
        View found = view.getId() == id && view.isShown() ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = last(((ViewGroup) view).getChildAt(i), id);
                if (child != null) found = child;
            }
        }
        return found;
    }

    private static void copy(File from, File to) throws Exception {
        to.mkdirs();
        for (File f : from.listFiles()) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) copy(f, target);
            else Files.copy(f.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private void shows(String line) {
        assertTrue(line + " in " + app.screenTexts(), app.screenTexts().contains(line));
    }
}
