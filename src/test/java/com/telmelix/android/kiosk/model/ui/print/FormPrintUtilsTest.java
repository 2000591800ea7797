/*
 * Prints a submitted form as a thermal receipt and reads back the bytes the printer port wrote.
 * Setup begins a new app process, sends printer output to a temp file through a system property,
 * and turns the printer on in the kiosk config. Teardown releases the PrintController, clears the
 * property and deletes the file. The test attaches a USB printer, waits for it to connect, prints,
 * then waits for the Print Complete toast. It checks the receipt's order and that questions with
 * thermal printing off are left out.
 */
package com.telmelix.android.kiosk.model.ui.print;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.forms.answer.FormAnswer;
import com.telmelix.android.kiosk.forms.answer.SingleTextAnswer;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBFormPageModel;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.print.IPrinter;
import com.telmelix.android.kiosk.print.PrinterPort;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.utils.PrintController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormPrintUtilsTest {

    private File printerOutput;

    @Before
    public void setUp() throws Exception {
        AppDriver.newProcess();
        printerOutput = File.createTempFile("printer", ".bin");
        // PrinterPort reads this property to choose its output file, which is how the receipt
        // bytes can be read back afterwards.
        System.setProperty(PrinterPort.OUTPUT_PROPERTY, printerOutput.getPath());
        SettingHelper.setKioskConfig(RuntimeEnvironment.getApplication(), "{\"print\": {\"printer\": \"on\"}}");
    }

    @After
    public void tearDown() {
        PrintController.onDestroy();
        System.clearProperty(PrinterPort.OUTPUT_PROPERTY);
        printerOutput.delete();
    }

    /**
     * Builds a question whose config sets common.print.thermal.enable to the given flag and
     * question to true; only the enable flag differs between questions.
     */
    private static DBFormQuestionModel question(int id, String title, boolean thermal) {
        DBFormQuestionModel question = new DBFormQuestionModel();
        question.id = id;
        question.title = title;
        question.config = "{\"common\": {\"print\": {\"thermal\": {\"enable\": " + thermal + ", \"question\": true}}}}";
        return question;
    }

    @Test
    public void aSubmittedFormIsPrintedAsAThermalReceiptWithTheQuestionsMarkedForPrinting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The second argument grants permission for the device, so the app can open it without a
        // permission prompt.
        shadowOf(usbManager).addOrUpdateUsbDevice(AppDriver.usbPrinter(4070, 33054), true);
        KioskConfig kioskConfig = KioskConfig.parse(app);
        IPrinter printer = PrintController.getInstance(app, kioskConfig).getPrinter(PrintData.PrinterMode.THERMAL);
        long end = System.currentTimeMillis() + 3000;
        // isPrinterConnected may only turn true later, so it is polled every 20 ms for up to 3 s.
        while (!printer.isPrinterConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        DBFormModel form = new DBFormModel();
        form.id = 701;
        form.title = "Table booking";
        form.thankyou_title = "Thank you!";
        DBFormPageModel page = new DBFormPageModel();
        page.id = 1;
        // Questions are keyed by page id and answers by question id, which is how page 1's
        // questions are matched to their answers on the receipt.
        HashMap<Integer, ArrayList<DBFormQuestionModel>> questions = new HashMap<>();
        questions.put(1, new ArrayList<>(Arrays.asList(question(11, "Your name", true), question(12, "Your phone", false))));
        HashMap<Integer, FormAnswer> answers = new HashMap<>();
        SingleTextAnswer name = new SingleTextAnswer();
        name.text = "Ada";
        answers.put(11, name);
        SingleTextAnswer phone = new SingleTextAnswer();
        phone.text = "+49 30 1234";
        answers.put(12, phone);

        // as the form screens call it after a submit
        FormPrintUtils.printThermalReceipt(app, kioskConfig, form, new ArrayList<>(Arrays.asList(page)), questions, answers);
        end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s and runs the main looper on each round, since the toast is shown
        // through it.
        while (!"Print Complete".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Print Complete", ShadowToast.getTextOfLatestToast());

        // Decoding as UTF-8 lets the plain text be found among the printer's control bytes.
        String bytes = new String(Files.readAllBytes(printerOutput.toPath()), StandardCharsets.UTF_8);
        int title = bytes.indexOf("Table booking");
        int question = bytes.indexOf("Your name");
        int answer = bytes.indexOf("Ada");
        int thanks = bytes.indexOf("Thank you!");
        // indexOf returns −1 for missing text, so title >= 0 together with the strict order also
        // proves that each later part is present.
        assertTrue(bytes, title >= 0 && title < question && question < answer && answer < thanks);
        // Question 12 has thermal printing disabled, so neither its title nor its answer reaches
        // the receipt.
        assertFalse(bytes.contains("Your phone") || bytes.contains("+49 30 1234"));
    }
}
