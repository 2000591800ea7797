/*
 * Checks that a theme-2 form whose first page has no questions lets the user move past it. The
 * catalog copy is edited so that a question-less welcome page comes first in Cappuccino's form.
 * The app then starts against a BackendStub serving that data, and the test taps Coffee and then
 * Cappuccino. The form must hide the required name question on the welcome page and show it only
 * after Next.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme2.activity.CatalogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertTrue;

// Its own class, so its own JVM: in one JVM with ProductModeTest's test, the muffin's gallery image
// there stayed unloaded.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class FormFragmentTest {

    private BackendStub stub;
    private AppDriver app;

    @After
    public void stopBackend() {
        if (stub != null) stub.stop();
    }

    @Test
    public void aFormPageWithoutQuestionsGoesOnToTheNextPage() throws Exception {
        // the Cappuccino form opens on a welcome page that has no questions
        File data = AppDriver.modeData("theme2-form-welcome-data", "video");
        // The array's opening is replaced by itself followed by one page object, version 7020 with
        // an empty form_question_versions list, so that page comes first. The trailing comma joins
        // it to the pages already listed.
        AppDriver.edit(new File(data, "catalog.json"), "\"form_page_versions\": [",
                "\"form_page_versions\": [{\"id\": 7020, \"form_page_archive\": {\"id\": 7019, \"title\": \"Welcome\", \"description\": \"\", \"form_page_id\": 7030}, \"form_question_versions\": []},");
        stub = BackendStub.start(0, data, new File("target/backend-stub-theme2-form-welcome"));
        stub.trustForClients();
        stub.setKioskTheme(2);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);

        assertTrue(app.tap("Coffee"));
        app.settle(1500);
        assertTrue(app.tap("Cappuccino"));
        app.settle(1500);
        assertTrue(app.content() instanceof FormFragment);
        // The negated check fails if the name question is already visible on the welcome page; the
        // message lists what was shown.
        assertTrue(app.screenTexts().toString(), !app.screenTexts().contains("[text] * Your name"));

        // Next leaves the welcome page for the first questions
        assertTrue(app.tap("Next"));
        app.settle(1000);
        // One tap on Next must reach the page that holds the name question.
        assertTrue(app.screenTexts().toString(), app.screenTexts().contains("[text] * Your name"));
    }
}
