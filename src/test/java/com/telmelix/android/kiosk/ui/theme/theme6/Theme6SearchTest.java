/*
 * Robolectric test of theme 6's search on a landscape 1280 by 800 dp screen, run against the stock
 * backend stub data. setUp starts the stub, completes the app's first start into CatalogActivity,
 * and tearDown stops the stub. search() opens SearchActivity from the catalog's floating search
 * widget and types a query. The test then checks that a suggestion and the "Search <query>" entry
 * each lead back to CatalogActivity, showing the product or the results list.
 */
package com.telmelix.android.kiosk.ui.theme.theme6;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.SearchActivity;
import com.telmelix.android.kiosk.ui.theme.theme6.activity.CatalogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Theme6SearchTest {

    private BackendStub stub;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme6-search"));
        stub.trustForClients();
        stub.setKioskTheme(6);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void aSuggestionOpensItsProductAndTheQueryListsItsResults() {
        // a suggestion: its product opens in theme 6's content
        search("Crois");
        // Tapping the suggestion leaves SearchActivity; the product is shown inside
        // CatalogActivity and not in a separate screen.
        assertTrue(app.tap("Croissant"));
        assertTrue(app.waitFor(CatalogActivity.class, 3000));
        app.settle(2000);
        shows("[text #description] Butter croissant.");

        // the query itself: theme 6's results page, and from it the product
        search("Cap");
        // This entry searches for the typed text itself instead of a single suggestion.
        assertTrue(app.tap("Search Cap"));
        assertTrue(app.waitFor(CatalogActivity.class, 3000));
        app.settle(2000);
        // The results page keeps the query in its own #search input.
        shows("[input #search] Cap");
        shows("[text #description] Espresso with milk foam.");
        // Tapping a result opens its product page, recognised by its PACKAGES heading and title.
        assertTrue(app.tap("Cappuccino"));
        app.settle(2000);
        shows("[text #text_packages] PACKAGES");
        shows("[text #title] Cappuccino");
    }

    private void search(String text) {
        // The widget is found in whichever activity is current, so the helper works from both the
        // home screen and a product page.
        View search = app.current().findViewById(R.id.floating_widget_search);
        long now = SystemClock.uptimeMillis();
        // A tap is sent as raw touch events, down and then up 50 ms later at (5, 5) in the
        // widget's own coordinates, and not as performClick.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(app.waitFor(SearchActivity.class, 3000));
        assertTrue(app.type("#search_src_text", text));
        // Gives the typed text time to produce results before the caller taps one.
        app.settle(500);
    }

    private void shows(String line) {
        assertTrue(line + " in " + app.screenTexts(), app.screenTexts().contains(line));
    }
}
