/*
 * Checks the theme 1 product form from start to submission against a backend stub. Each test opens
 * Coffee, then Cappuccino, then its Feedback form. It fills the required name through the app's
 * input dialog, picks a radio choice and sends the form. The first test checks that an empty
 * required field keeps the page, and that the stub receives a form_response holding the typed
 * name. The second adds a closing page that has only a title, written straight into the database,
 * and checks that Send still works from there. The find helper stands in for view ids, which the
 * form's inputs lack.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.model.api.APICatalogModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class FormFragmentTest {

    private BackendStub stub;

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void theProductsFormIsCheckedPageByPageThenSubmittedToTheBackend() throws Exception {
        // Each test writes to its own target directory, so the two tests never share a stub's
        // output.
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-forms"));
        stub.trustForClients();
        stub.setKioskTheme(1);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        assertTrue(app.tap("Coffee"));
        app.settle(1000);
        assertTrue(app.tap("Cappuccino"));
        app.settle(1000);
        assertTrue(app.tap("Feedback"));
        // screenTexts lines take the form "[kind #id] text", and "* " marks a required question.
        assertTrue(app.screenTexts().contains("[text] * Your name"));

        // the required name is missing: the page stays and names it
        assertTrue(app.tap("Next"));
        // The message joins "Invalid input:" and the missing question's label with a newline.
        assertTrue(app.screenTexts().contains("[text #error_msg] Invalid input:\nYour name"));

        // typed through the app's input dialog, the page passes
        assertTrue(find(app.current().getWindow().getDecorView(), EditText.class, "Name").performClick());
        app.settle(300);
        assertTrue(app.type("#edit_text", "Ann"));
        assertTrue(app.tap("#btn_ok"));
        assertTrue(app.tap("Next"));
        assertTrue(app.screenTexts().contains("[text] * Favourite drink"));
        // Picking the radio button whose text is "Cappuccino" answers the required "Favourite
        // drink" question, so Send is allowed.
        find(app.current().getWindow().getDecorView(), android.widget.RadioButton.class, "Cappuccino").performClick();
        assertTrue(app.tap("Send"));
        app.settle(500);
        assertTrue(app.screenTexts().contains("[text #submit_title] Thank you"));
        // The submission can reach the stub after the thank-you page is shown, so this polls every
        // 200 ms for up to 10 seconds, roughly 50 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (stub.received("form_response").isEmpty() && System.currentTimeMillis() < end) {
            app.settle(200);
        }
        // String.valueOf turns a missing reply into "null", so the assertion fails instead of
        // throwing.
        assertTrue(String.valueOf(stub.lastReceived("form_response")).contains("Ann"));
    }

    @Test
    public void aLastPageWithoutQuestionsStillSubmitsTheForm() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-forms-end-page"));
        stub.trustForClients();
        stub.setKioskTheme(1);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);

        // the form gets a closing page that only has a title
        String json = new String(Files.readAllBytes(new File("stubs/backend/data/catalog.json").toPath()), "UTF-8");
        // String.replace changes every occurrence, so each page list ending in that exact text
        // gets the extra closing page with id 7025 and no questions.
        json = json.replace("\"duration\": 5}}}\n            ]}", "\"duration\": 5}}}\n            ]},"
                + " {\"id\": 7025, \"form_page_archive\": {\"id\": 7026, \"title\": \"All done\", \"description\": \"\", \"form_page_id\": 7033}, \"form_question_versions\": []}");
        // The order of the two replaceAll calls matters: "{{bytes:…}}" must become 1 first,
        // because the general "{{…}}" pattern would otherwise turn it into x. For example,
        // "{{bytes:video}}" becomes 1 and "{{host}}" becomes x. The catalog goes straight into the
        // database, after the first sync, so the next sync does not overwrite it.
        DatabaseClient.insertCatalog(app.current(), APICatalogModel.parse(json.replaceAll("\\{\\{bytes:[^}]*}}", "1").replaceAll("\\{\\{[^}]*}}", "x")));

        assertTrue(app.tap("Coffee"));
        app.settle(1000);
        assertTrue(app.tap("Cappuccino"));
        app.settle(1000);
        assertTrue(app.tap("Feedback"));
        assertTrue(find(app.current().getWindow().getDecorView(), EditText.class, "Name").performClick());
        app.settle(300);
        assertTrue(app.type("#edit_text", "Ann"));
        assertTrue(app.tap("#btn_ok"));
        assertTrue(app.tap("Next"));
        find(app.current().getWindow().getDecorView(), android.widget.RadioButton.class, "Cappuccino").performClick();
        assertTrue(app.tap("Next"));
        // After the two question pages, Next leads to the added page, which has a title but no
        // questions.
        assertTrue(app.screenTexts().toString(), app.screenTexts().toString().contains("All done"));

        assertTrue(app.tap("Send"));
        app.settle(500);
        assertTrue(app.screenTexts().toString(), app.screenTexts().contains("[text #submit_title] Thank you"));
    }

    /** The form's inputs have no ids: an input by its hint, a choice by its text. */
    private static View find(View view, Class<? extends android.widget.TextView> type, String text) {
        // A match can be by hint or by text; String.valueOf turns a missing hint into "null", so
        // the hint comparison never throws.
        if (type.isInstance(view) && (text.equals(String.valueOf(((android.widget.TextView) view).getHint()))
                || text.equals(((android.widget.TextView) view).getText().toString()))) {
            return view;
        }
        // The search is depth-first in child order, so the first match in drawing order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no view of that type carries the text; callers that go on to
        // performClick then fail with a NullPointerException.
        return null;
    }
}
