/*
 * Robolectric tests that run the kiosk app in theme 6 on a landscape 1280 by 800 dp screen against
 * a local backend stub, and check which screen each product's mode opens. setUp starts the stub,
 * takes the app through its first start into CatalogActivity and taps Coffee, so every test begins
 * in that category; tearDown stops the stub. The data depends on the test method's name: a
 * "flipBook" or "video" prefix gets an edited copy of the stub data, and any other name gets the
 * stock data. Tests tap through AppDriver and compare the class name of the fragment in the
 * content container, going back with back().
 */
package com.telmelix.android.kiosk.ui.theme.theme6;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme6.activity.CatalogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Theme6ProductModesTest {

    /**
     * JUnit fills this with the running test's method name before setUp runs, which is how setUp
     * picks the data; JUnit requires a rule field to be public.
     */
    @org.junit.Rule
    public org.junit.rules.TestName name = new org.junit.rules.TestName();
    private BackendStub stub;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        File data = new File("stubs/backend/data");
        // For example, "flipBookScript…" gives true, and "videoForm…" gives false but still
        // matches the second prefix. "espressos…" and "aForm…" match neither prefix and keep the
        // stock data.
        boolean flipBook = name.getMethodName().startsWith("flipBook");
        if (flipBook || name.getMethodName().startsWith("video")) {
            // the example catalog with Cappuccino shown as a flip book, Croissant as its script and
            // Espresso as the way to it; or Espresso as its video, Cappuccino as its form, Croissant
            // as its gallery and the Blueberry muffin (from the patch) as a resource it lacks
            data = new File("target/theme6-modes-data");
            // The edits below go to this copy, so the stock data under stubs/backend/data is left
            // unchanged.
            AppDriver.copy(new File("stubs/backend/data"), data);
            File catalog = new File(data, "catalog.json");
            // Each replace puts a "mode" key right after that product's title and depends on the
            // exact text `"title": "X",` with a single space. In a flip-book run, Cappuccino's
            // title becomes `"title": "Cappuccino", "mode": "flip.book",`. If the formatting
            // differs, nothing is replaced and the test fails later on the wrong screen.
            Files.writeString(catalog.toPath(), Files.readString(catalog.toPath())
                    .replace("\"title\": \"Cappuccino\",", "\"title\": \"Cappuccino\", \"mode\": \"" + (flipBook ? "flip.book" : "form") + "\",")
                    .replace("\"title\": \"Croissant\",", "\"title\": \"Croissant\", \"mode\": \"" + (flipBook ? "script" : "gallery") + "\",")
                    .replace("\"title\": \"Espresso\",", "\"title\": \"Espresso\", \"mode\": \"" + (flipBook ? "take.me.there" : "video") + "\","));
            // Only the video run changes the patch, turning every "flip.book" string in it into
            // "resource".
            if (!flipBook) {
                File patch = new File(data, "patch.json");
                Files.writeString(patch.toPath(), Files.readString(patch.toPath()).replace("\"flip.book\"", "\"resource\""));
            }
        }
        // The app reaches the stub only through domainSetting, so the account domain can be set
        // only after start returns.
        stub = BackendStub.start(0, data, new File("target/backend-stub-theme6-modes"));
        // Trust and theme are set before firstStart, so the very first launch already gets theme
        // 6.
        stub.trustForClients();
        stub.setKioskTheme(6);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.firstStart();
        // If CatalogActivity does not appear within 20 seconds, setUp fails and no test body runs.
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        // Every test starts inside the Coffee category, so Espresso and Cappuccino can be tapped
        // without first choosing a category.
        assertTrue(app.tap("Coffee"));
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Uses the stock data, so Espresso opens its product page, and the gallery, video and resource
     * are reached from that page.
     */
    @Test
    public void espressosGalleryVideoAndResourcePagesAndCappuccinosFormWithItsSelfieScreenOpen() {
        assertTrue(app.tap("Espresso"));
        app.settle(1500);
        // the first of its images opens the gallery
        ((RecyclerView) app.current().findViewById(R.id.images)).getChildAt(0).performClick();
        app.settle(1500);
        assertEquals("ImageFragment", content());
        back();
        assertTrue(app.tap("Welcome"));
        app.settle(1500);
        assertEquals("VideoFragment", content());
        back();
        // Confirms that back from the video returns to the product page and not to the category.
        assertEquals("ProductFragment", content());
        assertTrue(app.tap("About our beans"));
        app.settle(1500);
        assertEquals("ResourceWebViewFragment", content());
        back();

        // Coffee is tapped again to get back to the category's products after leaving Espresso.
        assertTrue(app.tap("Coffee"));
        assertTrue(app.tap("Cappuccino"));
        app.settle(1500);
        assertTrue(app.tap("Feedback"));
        app.settle(1500);
        assertEquals("FormFragment", content());
        shows("[text #form_title] Feedback");
        shows("[text] Selfie");
        assertTrue(app.tap("Open camera"));
        app.settle(1500);
        assertEquals("SelfieFragment", content());
    }

    /**
     * Uses the flip-book data: each of the three products opens its mode's screen directly instead
     * of the product page.
     */
    @Test
    public void flipBookScriptAndTakeMeThereModesOpenTheirScreens() {
        assertTrue(app.tap("Cappuccino"));
        app.settle(1500);
        assertEquals("FlipBookFragment", content());
        back();
        // Croissant belongs to Bakery, so that category has to be opened first.
        assertTrue(app.tap("Bakery"));
        assertTrue(app.tap("Croissant"));
        app.settle(1500);
        assertEquals("ScriptFragment", content());
        shows("[text #title] Daily quiz");
        back();
        assertTrue(app.tap("Coffee"));
        assertTrue(app.tap("Espresso"));
        app.settle(2000);
        assertEquals("MapNavigationFragment", content());
    }

    /**
     * Uses the video data. Croissant's "gallery" mode opens a BannerFragment. The Blueberry
     * muffin's mode was changed to "resource" in the patch, and it falls back to its plain product
     * page.
     */
    @Test
    public void videoFormAndGalleryModesOpenTheirPagesAndAModeWithoutItsDataOpensTheProductPage() {
        assertTrue(app.tap("Espresso"));
        app.settle(1500);
        assertEquals("VideoFragment", content());
        back();
        assertTrue(app.tap("Cappuccino"));
        app.settle(1500);
        assertEquals("FormFragment", content());
        shows("[text #form_title] Feedback");
        back();
        assertTrue(app.tap("Bakery"));
        assertTrue(app.tap("Croissant"));
        app.settle(1500);
        assertEquals("BannerFragment", content());
        back();
        assertTrue(app.tap("Blueberry muffin"));
        app.settle(1500);
        assertEquals("ProductFragment", content());
        shows("[text #title] Blueberry muffin");
    }

    @Test
    public void aFormWhoseSubmitTheBackendRefusesShowsItsMessageNotTheThankYou() {
        // the Feedback form has a payment question, so it is sent at once and the reply decides
        stub.setReply("form_response", "{\"status\": \"error\", \"message\": \"Payment refused\"}");
        assertTrue(app.tap("Cappuccino"));
        app.settle(1500);
        assertTrue(app.tap("Feedback"));
        app.settle(1500);
        // The Name input has no id, so find locates it by its hint. Its click opens an editor
        // whose #edit_text and #btn_ok the next steps use. If no view matches, find returns null
        // and the call fails with an exception.
        assertTrue(find(app.current().getWindow().getDecorView(), android.widget.EditText.class, "Name").performClick());
        app.settle(300);
        assertTrue(app.type("#edit_text", "Ann"));
        assertTrue(app.tap("#btn_ok"));
        assertTrue(app.tap("Next"));
        // Chooses the answer to the form's choice question; the click's return value is not
        // checked.
        find(app.current().getWindow().getDecorView(), android.widget.RadioButton.class, "Cappuccino").performClick();
        assertTrue(app.tap("Send"));
        // Polls for up to 10 seconds, in 200 ms steps, until the submit screen's title id appears.
        // At the deadline the loop just ends, and the assertions below report the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!app.screenTexts().toString().contains("#submit_title") && System.currentTimeMillis() < end) {
            app.settle(200);
        }
        shows("[text #submit_description] Payment refused");
        // On failure the message is the full list of screen texts.
        assertTrue(app.screenTexts().toString(), !app.screenTexts().contains("[text #submit_title] Thank you"));
    }

    /** The form's inputs have no ids: an input by its hint, a choice by its text. */
    private static android.view.View find(android.view.View view, Class<? extends android.widget.TextView> type, String text) {
        // Depth-first search that checks a view before its children and returns the first match,
        // or null. String.valueOf turns a missing hint into "null", so the hint check does not
        // throw, and a view still matches on its text.
        if (type.isInstance(view) && (text.equals(String.valueOf(((android.widget.TextView) view).getHint()))
                || text.equals(((android.widget.TextView) view).getText().toString()))) {
            return view;
        }
        // Only view groups have children to search; any other view that does not match ends its
        // branch.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void back() {
        // Presses back on whatever activity is current, then waits a second for the fragment
        // change.
        app.current().onBackPressed();
        app.settle(1000);
    }

    private void shows(String line) {
        // The failure message includes every screen text, so a mismatch shows what was on screen.
        assertTrue(line + " in " + app.screenTexts(), app.screenTexts().contains(line));
    }

    /** The screen on top of theme 6's content container. */
    private String content() {
        // Returns "none" when the container is empty, and otherwise only the simple class name, so
        // the tests compare against bare names such as "ProductFragment".
        Fragment f = ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.container_content);
        return f == null ? "none" : f.getClass().getSimpleName();
    }
}
