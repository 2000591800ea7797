/*
 * Drives a script page's JavaScript bridge end to end under Robolectric. Each test starts a
 * backend stub, boots the app on theme 1's catalog, opens product 203's script 601 and calls the
 * bridge's execute with a command, a JSON argument and a tag. The app answers by evaluating an
 * onKioskResponse call on the WebView, and answerTo polls for the answer that names both the
 * command and the tag. The first test sends printer output to a temp file through a system
 * property and reads the printed bytes back; the second plugs no printer in and expects an error
 * answer. openCroissantScript sets the app and webView fields that answerTo reads, so it must run
 * first.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.webkit.WebView;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.print.PrinterPort;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class JSIAndroidTest {

    /**
     * Set by openCroissantScript; answerTo settles it while polling, so it is null until a script
     * page is open.
     */
    private AppDriver app;
    /**
     * The script screen's WebView; its shadow records the last JavaScript the app evaluated, which
     * is how answers are read.
     */
    private WebView webView;

    /** What the app last answered the page with (onKioskResponse), once it names the command and tag. */
    private String answerTo(String command, String tag) {
        // Polls for up to 8 seconds with 200 ms settles, about 40 rounds, and keeps the last
        // script seen for the timeout case.
        long end = System.currentTimeMillis() + 8000;
        String js = null;
        while (System.currentTimeMillis() < end) {
            js = shadowOf(webView).getLastEvaluatedJavascript();
            // Both checks are needed: the prefix alone would also match an older answer to the
            // same command, and the tag is matched with its quotes so 'c1' cannot match inside
            // 'c10'.
            if (js != null && js.startsWith("onKioskResponse('" + command + "'") && js.contains("'" + tag + "'")) return js;
            app.settle(200);
        }
        // On timeout this is the last evaluated script, which may answer another command or be
        // null, so the caller's assertion message shows what the page last got.
        return js;
    }

    /**
     * Starts the app on theme 1 with printing on in the kiosk's config, and opens the croissant's
     * script page as the product's content list opens it; returns the page's bridge.
     */
    private JSIAndroid openCroissantScript(BackendStub stub) throws Exception {
        // The stub is set up before the app starts, because a config change made later is only
        // taken on a restart from the splash (see the printer-status test).
        stub.trustForClients();
        stub.setKioskTheme(1);
        stub.setKioskPrint("{\"printer\": \"on\"}");
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.firstStart();
        // Waits up to 20 seconds for theme 1's catalog; without it the cast to CatalogActivity
        // below would fail.
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);

        CatalogActivity catalog = (CatalogActivity) app.current();
        // Product 203 and script 601 are ids in the stub's data.
        catalog.selectScript(DatabaseClient.getProduct(catalog, 203), DatabaseClient.getScript(catalog, 601));
        app.settle(1000);
        webView = app.current().findViewById(R.id.web_view);
        // The bridge is read back from the WebView's shadow under the name the screen registered
        // it with; a failed cast or null here means the script screen did not register it.
        return (JSIAndroid) shadowOf(webView).getJavascriptInterface("VirtuBox");
    }

    @Test
    public void thePagesCartPrintAndOpenCommandsReachTheApp() throws Exception {
        // Port 0 lets the stub choose a free port, and each test keeps its own working directory
        // under target.
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-jsi"));
        File printerOutput = File.createTempFile("printer", ".bin");
        // Set before the app starts so printing goes to the temp file read below; it is cleared in
        // finally so later tests in the same JVM do not inherit it.
        System.setProperty(PrinterPort.OUTPUT_PROPERTY, printerOutput.getPath());
        try {
            // a USB thermal printer is plugged in and the kiosk's config turns printing on
            Context context = RuntimeEnvironment.getApplication();
            // The device is added with access already granted and before the app starts, so the
            // print command finds a usable printer.
            shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(AppDriver.usbPrinter(4070, 33054), true);
            JSIAndroid jsi = openCroissantScript(stub);

            // manage-cart takes package_items; the answer must echo package 301 with quantity 2.
            jsi.execute("manage-cart", "{\"package_items\":[{\"package_id\":301,\"quantity\":2,\"note\":\"no sugar\"}]}", "c1");
            String answer = answerTo("manage-cart", "c1");
            assertTrue(answer, answer.contains("success") && answer.contains("\"package_id\":301") && answer.contains("\"quantity\":2"));
            // read-cart must return the note stored with the item, which shows that manage-cart
            // kept it.
            jsi.execute("read-cart", "{}", "c2");
            answer = answerTo("read-cart", "c2");
            assertTrue(answer, answer.contains("no sugar"));

            jsi.execute("print", "{\"mode\":\"text\",\"text\":\"Table 4: two espressos\"}", "p1");
            answer = answerTo("print", "p1");
            assertTrue(answer, answer.contains("success"));
            // ISO-8859-1 maps every byte to one char, so printer control bytes cannot break
            // decoding and the ASCII text stays findable.
            String bytes = new String(Files.readAllBytes(printerOutput.toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(bytes, bytes.contains("Table 4: two espressos"));

            // theme 1 opens home, search and single-argument products itself (the two-argument
            // product and category opens are themes 5 and 6's)
            assertTrue(app.screenTexts().toString(), app.screenTexts().contains("[text #title] Daily quiz"));
            // This open call passes no tag, so it is checked on the screen rather than through
            // answerTo.
            jsi.execute("open", "{\"action\":\"home\"}");
            app.settle(1500);
            assertTrue(app.screenTexts().toString(), !app.screenTexts().contains("[text #title] Daily quiz"));
        } finally {
            // Clears the property, deletes the file and stops the stub even when an assertion
            // failed.
            System.clearProperty(PrinterPort.OUTPUT_PROPERTY);
            printerOutput.delete();
            stub.stop();
        }
    }

    @Test
    public void aPrintWithNoPrinterAnswersThePageWithAnError() throws Exception {
        // Its own stub directory, and no USB device is added, unlike the first test.
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-jsi-noprinter"));
        try {
            // printing is on in the kiosk's config, but no printer is plugged in
            JSIAndroid jsi = openCroissantScript(stub);

            // Tag p2, so the check cannot pick up another test's p1 answer.
            jsi.execute("print", "{\"mode\":\"text\",\"text\":\"Table 4: two espressos\"}", "p2");
            String answer = answerTo("print", "p2");
            assertTrue(answer, answer != null && answer.startsWith("onKioskResponse('print'") && answer.contains("'p2'") && answer.contains("error"));
        } finally {
            stub.stop();
        }
    }
}
