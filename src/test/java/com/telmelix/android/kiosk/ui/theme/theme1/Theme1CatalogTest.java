/*
 * Walks theme 1's catalog through the UI. Before each test, startApp boots the app on theme 1
 * against a fresh backend stub, and stopBackend stops it afterwards. The tests cover the tag bar,
 * category and product pages, the floating search and its results grid, and each product section
 * type. They also cover the flash banner, the floating button, and how a resync that drops
 * products shows up. Checks read the driver's screen texts through shows, or find a view of a
 * given type in the current window through shown.
 */
package com.telmelix.android.kiosk.ui.theme.theme1;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ravenfeld.easyvideoplayer.EasyVideoPlayer;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.api.APICatalogModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.SearchActivity;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;
import com.telmelix.android.kiosk.ui.theme.theme1.fragment.SearchFragment;
import com.telmelix.android.kiosk.ui.view.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Theme1CatalogTest {

    /**
     * A new stub for each test, so a test that changes data cannot affect another.
     */
    private BackendStub stub;
    private AppDriver app;

    @Before
    public void startApp() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme1"));
        stub.trustForClients();
        stub.setKioskTheme(1);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
    }

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void theTagBarLeadsToACategoryAndItsProductWithItsSections() {
        // The tag bar lists Coffee on the start screen.
        shows("[text #title] Coffee");

        assertTrue(app.tap("Coffee"));
        app.settle(1000);
        shows("[text #description] Freshly brewed");

        assertTrue(app.tap("Espresso"));
        app.settle(1000);
        shows("[text #description] A short, strong coffee.");
        shows("[text #specification] Brazil");
        shows("[text #title] Single");

        app.back();
        app.settle(500);
        // After Back the product's specification is gone, so the product page was closed and not
        // just covered.
        assertTrue(!app.screenTexts().contains("[text #specification] Brazil"));
    }

    @Test
    public void theFloatingSearchSuggestsProductsAndOpensTheChosenOne() {
        View search = app.current().findViewById(R.id.floating_widget_search);
        // it floats over the content where the kiosk's config puts it (right, centred, by default) and shows its icon
        View screen = (View) search.getParent();
        // The widget's vertical centre must be within 1 px of half the parent's height; for a 760
        // px parent that is 379 to 381.
        assertEquals(screen.getHeight() / 2, (search.getTop() + search.getBottom()) / 2, 1);
        // Its right edge must lie within 32 px of the parent's right edge.
        assertTrue(search.getRight() > screen.getWidth() - 32);
        assertTrue(((android.widget.ImageView) search.findViewById(R.id.floating_search)).getDrawable() != null);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at (5, 5) make a quick tap, dispatched so the widget's own
        // touch handling runs.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(app.waitFor(SearchActivity.class, 3000));

        // Types into the SearchView's text field; results must suggest Espresso.
        assertTrue(app.type("#search_src_text", "Esp"));
        app.settle(500);
        shows("[text #title] Espresso");

        assertTrue(app.tap("Espresso"));
        assertTrue(app.waitFor(CatalogActivity.class, 3000));
        app.settle(1000);
        shows("[text #description] A short, strong coffee.");
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-hdpi")
    public void theSearchResultsGridFillsItsHeightWithFourRowsOnADenseScreen() {
        View search = app.current().findViewById(R.id.floating_widget_search);
        long now = SystemClock.uptimeMillis();
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(app.waitFor(SearchActivity.class, 3000));
        // Submits the query with true, which here leads back to CatalogActivity with the results.
        AppDriver.shown(app.current().getWindow().getDecorView(), SearchView.class).setQuery("Esp", true);
        assertTrue(app.waitFor(CatalogActivity.class, 3000));
        app.settle(1000);

        View results = null;
        // Finds the results list inside the SearchFragment that the catalog now hosts.
        for (Fragment fragment : ((CatalogActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchFragment) {
                results = fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        View cell = ((RecyclerView) results).getChildAt(0);
        // four rows of cells and the margins around them take the whole height
        float margins = app.current().getResources().getDimension(R.dimen.category_grid_item_margin) * 8;
        // A 2 px tolerance allows for rounding at hdpi density.
        assertEquals(((View) results.getParent()).getHeight(), 4 * cell.getLayoutParams().height + margins, 2);
    }

    @Test
    public void theProductSectionsOpenVideoPagesGalleryScriptAndAddToTheCart() {
        assertTrue(app.tap("Coffee"));
        assertTrue(app.tap("Espresso"));
        app.settle(1000);

        // video: the EasyVideoPlayer plays the downloaded file
        assertTrue(app.tap("Welcome"));
        app.settle(1000);
        // A video player in the window shows that the video section opened its page.
        assertTrue(shown(EasyVideoPlayer.class) != null);
        app.back();

        // resources: the web page, and the PDF through the document viewer
        assertTrue(app.tap("About our beans"));
        // The web resource loads its page from the stub under /web/.
        assertTrue(shadowOf(shown(WebView.class)).getLastLoadedUrl().endsWith("/web/beans.html"));
        app.back();
        assertTrue(app.tap("Menu brochure (PDF)"));
        String pdf = shadowOf(shown(WebView.class)).getLastLoadedUrl();
        assertTrue(pdf, pdf.contains("brochure-demo.pdf") && !pdf.startsWith("http://localhost"));
        app.back();

        // the image grid opens the gallery on a zoomable image
        RecyclerView images = app.current().findViewById(R.id.images);
        // Clicks the first image cell; a zoomable image view must then be shown.
        assertTrue(images.getChildAt(0).performClick());
        app.settle(1000);
        assertTrue(shown(TouchImageView.class) != null);
        app.back();

        // the package's cart icon adds it, a second tap adds one more
        assertTrue(app.tap("#cart"));
        assertTrue(app.tap("#cart"));
        assertEquals(2, DatabaseClient.getCart(app.current(), 7, 301).quantity);
        shows("[text #units_in_cart] 2 units in cart");

        // the script section opens the script page
        assertTrue(app.tap("Bakery"));
        assertTrue(app.tap("Croissant"));
        assertTrue(app.tap("Daily quiz"));
        // The script page is loaded as data with a base URL and not by URL, so the check reads the
        // last loadDataWithBaseURL call.
        assertTrue(shadowOf(shown(WebView.class)).getLastLoadDataWithBaseURL().data.contains("Daily quiz"));
    }

    @Test
    public void theFlashBannerAndTheFloatingButtonOpenTheirProduct() {
        // the bottom flash banner shows Espresso's banner and opens it
        assertTrue(app.tap("#image_view"));
        app.settle(1000);
        shows("[text #description] A short, strong coffee.");

        app.back();
        app.settle(500);
        assertTrue(!app.screenTexts().contains("[text #description] A short, strong coffee."));

        // the floating button of product 201
        View button = app.current().findViewById(R.id.floating_widget);
        long now = SystemClock.uptimeMillis();
        // Sent to onTouchEvent directly rather than dispatched, and followed by a longer settle so
        // the product can open.
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        app.settle(1500);
        shows("[text #description] A short, strong coffee.");
    }

    @Test
    public void afterAResyncARemovedProductShowsAsRemovedAndAnEmptiedCategoryAsItsBanner() throws Exception {
        assertTrue(app.tap("Coffee"));
        app.settle(1000);

        // the next sync no longer lists Cappuccino, nor Bakery's Croissant and muffin
        String json = new String(Files.readAllBytes(new File("stubs/backend/data/catalog.json").toPath()), "UTF-8");
        // Strips the stub file's {{...}} placeholders so the JSON parses: {{bytes:...}} ones
        // become 1 and any others x. The bytes pattern must run first, or the general one would
        // turn those into x.
        APICatalogModel next = APICatalogModel.parse(json.replaceAll("\\{\\{bytes:[^}]*}}", "1").replaceAll("\\{\\{[^}]*}}", "x"));
        // The list holds Integers, so removeAll drops these ids by value and not by index.
        next.public_products.removeAll(Arrays.asList(202, 203, 205));
        // Only 202 and 203 leave products, while 205 leaves only the public list.
        next.products.removeIf(p -> p.id == 202 || p.id == 203);
        // Written straight into the database while Coffee is open, with no sync round trip.
        DatabaseClient.insertCatalog(app.current(), next);

        // the tag bar still lists Cappuccino: it opens the removed-content page
        assertTrue(app.tap("Cappuccino"));
        app.settle(1000);
        shows("[text #title] Cappuccino");
        // The removed product's page shows its name and the app's content-removed message.
        shows("[text #description] " + app.current().getString(R.string.msg_content_removed));

        // Bakery has no products left: its banner page instead of the product list
        assertTrue(app.tap("Bakery"));
        app.settle(1000);
        shows("[text #title] Bakery");
        assertTrue(!app.screenTexts().contains("[text #title] Croissant"));
        // The screen texts are the failure message, so a failure shows what Bakery opened instead
        // of its banner.
        assertTrue(app.screenTexts().toString(), !app.screenTexts().contains("[text #description] Baked this morning"));
    }

    private <T extends View> T shown(Class<T> type) {
        // Looks up a view of the given type in the current window's view tree.
        return AppDriver.shown(app.current().getWindow().getDecorView(), type);
    }

    private void shows(String line) {
        // The message lists every screen text, so a failure shows what was on screen.
        assertTrue(line + " in " + app.screenTexts(), app.screenTexts().contains(line));
    }
}
