package com.telmelix.android.kiosk.ui.theme.theme6;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.webkit.WebView;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.print.PrinterPort;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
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
import java.util.function.UnaryOperator;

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
        startBackend("order", json -> json.replace("\"kiosk\": {\"config\"",
                "\"kiosk\": {\"order\": {\"profile\": {\"phone\": {\"enable\": true, \"required\": true, \"auth\": true}}}, \"config\""));
        stub.setKioskPrint("{\"printer\": \"on\"}");
        printerOutput = File.createTempFile("receipt", ".bin");
        System.setProperty(PrinterPort.OUTPUT_PROPERTY, printerOutput.getPath());
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(AppDriver.usbPrinter(4070, 33054), true);

        startAndAddEspresso();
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
        assertTrue(app.tapTop("order_continue"));
        app.settle(1500);

        // the preview lists the line and creates the order; the QR page waits for the payment
        shows("[text #product_title] Espresso");
        shows("[button #order_continue] Pay now");
        assertTrue(app.tapTop("order_continue"));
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

    @Test
    public void withWebPaymentTheOrderIsPaidOnTheBackendsPayPageAndCompletes() throws Exception {
        // the example catalog paid on the web: the order reply has no QR string
        startBackend("webpay", json -> json.replaceFirst("\"catalog_id\": 7,", "\"catalog_id\": 7, \"payment\": \"web\","));

        startAndAddEspresso();
        assertTrue(app.tap("Cart"));
        app.settle(1500);
        // no order profile: the preview places the order at once
        assertTrue(app.tap("Continue"));
        app.settle(3000);

        // the pay page of the backend opens; once paid its done page completes the order
        int id = stub.orders().keySet().iterator().next();
        WebView web = (WebView) app.top("web_view");
        assertEquals(stub.baseUrl() + "/web/pay/" + id, shadowOf(web).getLastLoadedUrl());
        stub.markPaid(id);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, stub.baseUrl() + "/web/pay/" + id + "/done"));
        app.settle(4000);
        shows("[text #title] Order Successful");
    }

    @Test
    public void aCartOfTwoVendorsOpensTheVendorPickerAndEachVendorIsCheckedOutOnItsOwn() throws Exception {
        // the example catalog with a second vendor, the bakery stand, selling the Croissant
        startBackend("vendors", json -> json
                .replace("\"description\": \"Main counter\", \"config\": {}}", "\"description\": \"Main counter\", \"config\": {}}, "
                        + "{\"id\": 2, \"hash_key\": \"v2\", \"rank\": 2, \"catalog_id\": 7, \"title\": \"Bakery stand\", \"description\": \"Pastries\", \"config\": {}}")
                .replace("\"derived_stock_quantity\": 30, \"catalog_vendor_id\": 1", "\"derived_stock_quantity\": 30, \"catalog_vendor_id\": 2"));

        startAndAddEspresso();
        assertTrue(app.tap("Bakery"));
        assertTrue(app.tap("Croissant"));
        app.settle(1500);
        assertTrue(app.tap("Add"));
        shows("[text #badge] 2");

        // the cart lists each vendor with its own total; the bakery's cart holds only its line
        assertTrue(app.tap("Cart"));
        app.settle(1500);
        shows("[text #title] Cafe counter");
        shows("[text #tv_amount] 1 Items\n 2,10");
        assertTrue(app.tap("Bakery stand"));
        app.settle(1500);
        shows("[text #tv_vendor] Bakery stand");
        shows("[text #tv_amount]  2,10");
        assertTrue(app.tapTop("order_continue"));
        app.settle(2000);
        shows("[text #label_qr_line2] Total EUR 2.10");
        String order = String.valueOf(stub.lastReceived("order_create"));
        assertTrue(order, order.contains("304") && !order.contains("301"));
        // paid: only the bakery's line leaves the cart, the counter's stays
        stub.markPaid(stub.orders().keySet().iterator().next());
        app.settle(6000);
        shows("[text #title] Order Successful");
        shows("[text #badge] 1");
    }

    @Test
    public void aProfileValueThatFailsItsCheckLeavesTheLaterCustomFieldsOnTheForm() throws Exception {
        // a verified phone brings the profile; its table number is too long for the field
        startBackend("prefill", json -> json.replace("\"kiosk\": {\"config\"",
                "\"kiosk\": {\"order\": {\"profile\": {\"phone\": {\"enable\": true, \"required\": true, \"auth\": true}, "
                        + "\"custom\": {\"table\": {\"type\": \"text\", \"title\": \"Table\", \"max\": 3}, "
                        + "\"pager\": {\"type\": \"text\", \"title\": \"Pager\", \"required\": true, \"max\": 5}}}}, \"config\""));
        stub.setReply("order_user", "{\"status\": \"success\", \"profile\": {\"order\": {\"profile\": {\"table\": \"12345\"}}}}");

        startAndAddEspresso();
        app.settle(1500);
        shows("[text #badge] 1");
        assertTrue(app.tap("Cart"));
        app.settle(1500);
        assertTrue(app.tap("Continue"));
        app.settle(1500);
        assertTrue(app.type("#et_phone_number", "15123456789"));
        assertTrue(app.tap("Get OTP"));
        app.settle(1000);
        assertTrue(app.type("#et_code", stub.lastCode()));
        assertTrue(app.tap("Verify OTP"));
        app.settle(1000);

        // the table field is emptied, and the required pager field after it can still be filled
        shows("[text #tv_label] Table");
        shows("[text #tv_label] * Pager");
    }

    /** The stand-in on a copy of the example data that the edit changes, for theme 6 without auto payment. */
    private void startBackend(String name, UnaryOperator<String> edit) throws Exception {
        File data = new File("target/theme6-" + name + "-data");
        AppDriver.copy(new File("stubs/backend/data"), data);
        File catalog = new File(data, "catalog.json");
        Files.writeString(catalog.toPath(), edit.apply(Files.readString(catalog.toPath())));
        stub = BackendStub.start(0, data, new File("target/backend-stub-theme6-" + name));
        stub.trustForClients();
        stub.setKioskTheme(6);
        stub.setAutoPay(false);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
    }

    private void startAndAddEspresso() {
        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        assertTrue(app.tap("Coffee"));
        assertTrue(app.tap("Espresso"));
        app.settle(1500);
        assertTrue(app.tap("Add"));
    }

    private void shows(String line) {
        assertTrue(line + " in " + app.screenTexts(), app.screenTexts().contains(line));
    }
}
