/*
 * Exercises the theme-3 catalog against a BackendStub serving the example data under
 * stubs/backend/data. @Before starts the backend and the app and waits for the catalog screen, so
 * every test begins there, and @After stops the backend. The tests open a category and its card
 * details, and play a product video and follow the recents strip. They also rewrite the local
 * database with a catalog missing one product, and run the search screen twice. Screen checks go
 * through shows, which matches whole lines of AppDriver.screenTexts in the form "[text #id]
 * value".
 */
package com.telmelix.android.kiosk.ui.theme.theme3;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.api.APICatalogModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.VideoActivity;
import com.telmelix.android.kiosk.ui.theme.theme3.activity.CatalogActivity;
import com.telmelix.android.kiosk.ui.theme.theme3.activity.CategoryActivity;
import com.telmelix.android.kiosk.ui.theme.theme3.activity.RecentViewActivity;
import com.telmelix.android.kiosk.ui.theme.theme3.activity.SearchActivity;

import org.junit.After;
import org.junit.Before;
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
public class Theme3CatalogTest {

    private BackendStub stub;
    private AppDriver app;

    @Before
    public void startApp() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme3"));
        stub.trustForClients();
        stub.setKioskTheme(3);
        // The domain must be stored before firstStart so the first sync goes to this backend.
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
    }

    @After
    public void stopBackend() {
        if (stub != null) stub.stop();
    }

    @Test
    public void theStartOpensTheme3AndACategoryCardOpensTheCategoryWithItsDetails() throws Exception {
        shows("[text #title] Coffee");

        // the category card opens the category screen with its products as cards
        assertTrue(app.tap("Coffee"));
        assertTrue(app.waitFor(CategoryActivity.class, 3000));
        app.settle(1000);
        shows("[text #title] Espresso");

        // the open card's details hold its sections
        assertTrue(app.tap("#layout_show_details"));
        app.settle(1000);
        shows("[text #description] Freshly brewed");
    }

    @Test
    public void anOpenedProductPlaysItsVideoIsRecentlyViewedAndShowsWhenAResyncRemovedIt() throws Exception {
        assertTrue(app.tap("Coffee"));
        assertTrue(app.waitFor(CategoryActivity.class, 3000));
        assertTrue(app.tap("Espresso"));
        app.settle(1000);
        // Tapping Espresso opens its card in place on the category screen, so only its description
        // line is checked.
        shows("[text #description] A short, strong coffee.");

        // its video plays in the video screen
        assertTrue(app.tap("Welcome"));
        assertTrue(app.waitFor(VideoActivity.class, 3000));
        // Back from the video must land on the category screen again, which the next wait
        // confirms.
        app.back();
        assertTrue(app.waitFor(CategoryActivity.class, 3000));

        // the recents strip lists it and opens the recently viewed screen
        RecyclerView recents = app.current().findViewById(R.id.recycler_view_recents);
        // The loop looks only at recents children that are attached. It keeps the one whose #title
        // reads Espresso, and espresso stays null if none does.
        View espresso = null;
        for (int i = 0; i < recents.getChildCount(); i++) {
            View title = recents.getChildAt(i).findViewById(R.id.title);
            if (title != null && "Espresso".contentEquals(((android.widget.TextView) title).getText())) espresso = recents.getChildAt(i);
        }
        // performClick returns true only when a click listener ran, so this also checks that the
        // recents item is clickable.
        assertTrue(espresso.performClick());
        assertTrue(app.waitFor(RecentViewActivity.class, 3000));
        // The expected title is read from the app's string resources rather than written out.
        shows("[text #title] " + app.current().getString(R.string.txt_recently_viewed));
        shows("[text #title] Espresso");
        app.back();
        assertTrue(app.waitFor(CategoryActivity.class, 3000));

        // a resync that no longer lists Cappuccino, seen before: its card tells the content was removed
        assertTrue(app.tap("Cappuccino"));
        shows("[text #specification] Whole or oat");
        // The raw catalog file is read directly, not what the backend served.
        String json = new String(Files.readAllBytes(new File("stubs/backend/data/catalog.json").toPath()), "UTF-8");
        // The {{...}} placeholders must be filled before parsing. {{bytes:...}} becomes 1 and any
        // other {{...}} becomes x. The bytes pattern has to run first, or the general pattern
        // would turn it into x as well.
        APICatalogModel next = APICatalogModel.parse(json.replaceAll("\\{\\{bytes:[^}]*}}", "1").replaceAll("\\{\\{[^}]*}}", "x"));
        // Integer.valueOf selects List.remove(Object), removing the id 202 itself rather than the
        // element at index 202.
        next.public_products.remove(Integer.valueOf(202));
        next.products.removeIf(p -> p.id == 202);
        // The trimmed catalog is written straight into the local database, bypassing the backend,
        // while the category screen stays open.
        DatabaseClient.insertCatalog(app.current(), next);
        assertTrue(app.tap("Cappuccino"));
        assertTrue(app.tap("Cappuccino"));
        shows("[text #removed_content_msg] " + app.current().getString(R.string.msg_content_removed));
    }

    @Test
    public void theOwnSearchListsMatchesAndSearchesAgainInPlace() {
        searchFor("Croissant");
        assertTrue(app.waitFor(SearchActivity.class, 3000));
        shows("[text #title] Croissant");

        searchFor("Nothing like it");
        // Only the activity type is checked: the second query must leave the app on a search
        // screen.
        assertTrue(app.current() instanceof SearchActivity);
        assertTrue(!app.screenTexts().contains("[text #title] Croissant"));
        // Only the prefix of the empty-message line is matched, so any message text passes as long
        // as that view is shown.
        assertTrue(app.screenTexts().toString(), app.screenTexts().toString().contains("[text #empty_msg] "));
    }

    private void searchFor(String query) {
        // The SearchView is looked up in the current window's decor view. setQuery with true
        // submits the query as if the user pressed search, and the 800 ms settle lets results
        // arrive.
        SearchView search = AppDriver.shown(app.current().getWindow().getDecorView(), SearchView.class);
        search.setQuery(query, true);
        app.settle(800);
    }

    private void shows(String line) {
        // The failure message names the missing line and lists every line that was shown.
        assertTrue(line + " in " + app.screenTexts(), app.screenTexts().contains(line));
    }
}
