/*
 * Drives the theme 5 app, backed by a local backend stub, through a product's Feedback form whose
 * submit the backend refuses, and checks that the refusal message takes the place of the thank-you
 * text. The test points the app's account domain at the stub, starts the app, taps through the
 * form and then polls the screen texts for the submit result. The form's inputs have no ids, so
 * find walks the view tree to reach them. The stub field is shared with the @After hook.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme5.activity.CatalogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertTrue;

// Its own class, so its own JVM: in one JVM with ProductModesTest's test, the muffin's flip book
// pages there stayed unloaded.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class FormFragmentTest {

    private BackendStub stub;

    @After
    public void stopBackend() {
        // Stays null when BackendStub.start threw, so there is nothing to stop.
        if (stub != null) stub.stop();
    }

    @Test
    public void aFormWhoseSubmitTheBackendRefusesShowsItsMessageNotTheThankYou() throws Exception {
        // The second directory is named for this test alone, so its output does not mix with the
        // other tests' stubs.
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme5-form-refused"));
        stub.trustForClients();
        stub.setKioskTheme(5);
        // Set before firstStart, so the app's first launch already reads the stub's domain.
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        AppDriver app = new AppDriver();
        app.firstStart();
        // Waits up to 20000 ms for the catalog screen, then gives the app a second more before the
        // first tap.
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        // the Feedback form has a payment question, so it is sent at once and the reply decides
        stub.setReply("form_response", "{\"status\": \"error\", \"message\": \"Payment refused\"}");
        assertTrue(app.tap("Coffee"));
        assertTrue(app.tap("Cappuccino"));
        app.settle(1000);
        assertTrue(app.tap("Feedback"));
        app.settle(1000);
        // The name input is found by its hint; its click opens the editor with #edit_text and
        // #btn_ok used next.
        assertTrue(find(app.current().getWindow().getDecorView(), android.widget.EditText.class, "Name").performClick());
        app.settle(300);
        assertTrue(app.type("#edit_text", "Ann"));
        assertTrue(app.tap("#btn_ok"));
        assertTrue(app.tap("Next"));
        // The choice is found by its text; this click's result is not asserted.
        find(app.current().getWindow().getDecorView(), android.widget.RadioButton.class, "Cappuccino").performClick();
        assertTrue(app.tap("Send"));
        // Polls in 200 ms steps for up to 10 s, stopping as soon as a submit title is on screen.
        long end = System.currentTimeMillis() + 10000;
        while (!app.screenTexts().toString().contains("#submit_title") && System.currentTimeMillis() < end) {
            app.settle(200);
        }
        // The backend's message is expected in #submit_description, and the full screen texts are
        // the failure message.
        assertTrue(app.screenTexts().toString(), app.screenTexts().contains("[text #submit_description] Payment refused"));
        assertTrue(app.screenTexts().toString(), !app.screenTexts().contains("[text #submit_title] Thank you"));
    }

    /** The form's inputs have no ids: an input by its hint, a choice by its text. */
    private static View find(View view, Class<? extends android.widget.TextView> type, String text) {
        // A view matches on its hint or its text; String.valueOf turns a null hint into "null", so
        // only the text can match then.
        if (type.isInstance(view) && (text.equals(String.valueOf(((android.widget.TextView) view).getHint()))
                || text.equals(((android.widget.TextView) view).getText().toString()))) {
            return view;
        }
        // Depth-first in child order: the first match found is returned and later siblings are not
        // searched.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view of the type carries the text, so callers' performClick would then
        // throw.
        return null;
    }
}
