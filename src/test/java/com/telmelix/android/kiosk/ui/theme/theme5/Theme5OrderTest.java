package com.telmelix.android.kiosk.ui.theme.theme5;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.model.api.APICatalogModel;
import com.telmelix.android.kiosk.print.PrinterPort;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme5.activity.CatalogActivity;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class Theme5OrderTest {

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
    public void anEspressoInTheCartIsOrderedAndOnceThePollSeesItPaidItsReceiptIsPrinted() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-order"));
        stub.trustForClients();
        stub.setKioskTheme(5);
        stub.setKioskPrint("{\"printer\": \"on\"}");
        stub.setAutoPay(false);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        printerOutput = File.createTempFile("receipt", ".bin");
        System.setProperty(PrinterPort.OUTPUT_PROPERTY, printerOutput.getPath());
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(AppDriver.usbPrinter(4070, 33054), true);

        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        assertTrue(app.tap("Coffee"));
        app.settle(1500);
        assertTrue(app.tap("Espresso"));
        app.settle(1500);

        // one Single espresso into the cart, then the cart with its total
        assertTrue(app.tap("Add"));
        app.settle(1000);
        shows("[text #tv_cart_quantity] 1");
        assertTrue(app.tap("Open cart"));
        app.settle(2000);
        shows("[text #tv_amount]  2,50");

        // no order profile: the preview creates the order, and the QR payment page waits for it
        assertTrue(app.tap("#order_continue"));
        app.settle(2000);
        shows("[text #label_qr_line1] Scan to pay");
        shows("[text #label_amount]  2,50");

        // the status poll (every 5 s) finds it unpaid: the QR page stays, nothing is printed
        app.settle(6000);
        shows("[text #label_qr_line1] Scan to pay");
        assertFalse(new String(Files.readAllBytes(printerOutput.toPath()), StandardCharsets.ISO_8859_1).contains("Espresso"));

        // paid: the next poll completes the order and prints its receipt
        stub.markPaid(stub.orders().keySet().iterator().next());
        app.settle(6000);
        shows("[text #title] Order Successful");
        shows("[text #title] Order ID: txn-5002");
        // the receipt is printed on a worker thread after the page shows
        String receipt = "";
        for (int tries = 0; tries < 50 && !receipt.endsWith("\u001dVB\u0000"); tries++) {
            app.settle(200);
            receipt = new String(Files.readAllBytes(printerOutput.toPath()), StandardCharsets.ISO_8859_1);
        }
        assertTrue(receipt, receipt.contains("1 x Espresso Single  2.50"));
        assertTrue(receipt, receipt.contains("Total EUR 2.50"));
        assertTrue(receipt, receipt.endsWith("\u001dVB\u0000"));

        Map<String, Object> print = stub.lastReceived("print_status");
        assertTrue(String.valueOf(print), String.valueOf(print).contains("status=success"));
        assertEquals(1, stub.orders().size());
    }

    @Test
    public void withAPhoneProfileTheCheckoutAsksForTheNumberAndItsCodeBeforeTheOrder() throws Exception {
        // the example catalog with an order profile: a name and a phone number verified by OTP
        File data = new File("target/theme5-order-data");
        AppDriver.copy(new File("stubs/backend/data"), data);
        File catalog = new File(data, "catalog.json");
        Files.writeString(catalog.toPath(), Files.readString(catalog.toPath()).replace("\"kiosk\": {\"config\"",
                "\"kiosk\": {\"order\": {\"profile\": {\"name\": {\"enable\": true}, \"phone\": {\"enable\": true, \"auth\": true}}}, \"config\""));
        stub = BackendStub.start(0, data, new File("target/backend-stub-theme5-profile"));
        stub.trustForClients();
        stub.setKioskTheme(5);
        stub.setAutoPay(false);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());

        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        assertTrue(app.tap("Coffee"));
        app.settle(1500);
        assertTrue(app.tap("Espresso"));
        app.settle(1500);
        assertTrue(app.tap("Add"));
        app.settle(1000);
        assertTrue(app.tap("Open cart"));
        app.settle(2000);
        assertTrue(app.tap("#order_continue"));
        app.settle(1500);

        // user info: a name, and the phone number verified with the code the backend sent
        assertTrue(app.type("#et_name", "Ada"));
        assertTrue(app.type("#et_phone_number", "15123456789"));
        assertTrue(app.tap("Get OTP"));
        app.settle(1000);
        assertTrue(app.type("#et_code", stub.lastCode()));
        assertTrue(app.tap("Verify OTP"));
        app.settle(1000);
        shows("[button #tv_change_verification] Change phone");
        assertTrue(app.tapTop("order_continue"));
        app.settle(1500);
        shows("[button #order_continue] Pay now");
        assertTrue(app.tapTop("order_continue"));
        app.settle(2000);
        shows("[text #label_qr_line1] Scan to pay");
        String order = String.valueOf(stub.lastReceived("order_create"));
        assertTrue(order, order.contains("15123456789") && order.contains("Ada"));
    }

    @Test
    public void anEspressoThatRanOutOfStockCanStillBeTakenOutOfTheCart() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme5-stock"));
        stub.trustForClients();
        stub.setKioskTheme(5);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());

        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        assertTrue(app.tap("Coffee"));
        app.settle(1500);
        assertTrue(app.tap("Espresso"));
        app.settle(1500);
        assertTrue(app.tap("Add"));
        app.settle(1000);
        shows("[text #tv_cart_quantity] 1");

        // a resync leaves the Single out of stock while it is in the cart: its minus still takes it out
        String json = Files.readString(new File("stubs/backend/data/catalog.json").toPath());
        APICatalogModel next = APICatalogModel.parse(json.replaceAll("\\{\\{bytes:[^}]*}}", "1").replaceAll("\\{\\{[^}]*}}", "x")
                .replace("\"derived_stock_quantity\": 50, \"catalog_vendor_id\": 1, \"config\": {\"articles\"",
                        "\"derived_stock_quantity\": 0, \"catalog_vendor_id\": 1, \"config\": {\"articles\""));
        DatabaseClient.insertCatalog(app.current(), next);
        app.back();
        app.settle(1500);
        assertTrue(app.tap("Espresso"));
        app.settle(1500);
        shows("[text #tv_cart_quantity] 1");
        assertTrue(app.tap("#tv_cart_minus"));
        app.settle(1000);
        assertNull(DatabaseClient.getCart(app.current(), 7, 301));
    }

    private void shows(String line) {
        assertTrue(line + " in " + app.screenTexts(), app.screenTexts().contains(line));
    }
}
