/*
 * Checks the theme 2 catalog against a backend stub: the tag bar, the product page's video, web
 * page, gallery and map links, search, and a product removed by a later sync. Each test calls
 * start(), which serves the example data, selects theme 2, runs the first start and waits for the
 * catalog. The tests then assert on screenTexts lines through shows(). The stub and driver are
 * fields, because start() fills them and the @After method stops the stub.
 */
package com.telmelix.android.kiosk.ui.theme.theme2;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.api.APICatalogModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.MapActivity;
import com.telmelix.android.kiosk.ui.base.activity.SearchActivity;
import com.telmelix.android.kiosk.ui.base.activity.VideoActivity;
import com.telmelix.android.kiosk.ui.theme.theme2.activity.CatalogActivity;
import com.telmelix.android.kiosk.ui.view.TouchImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Theme2CatalogTest {

    private BackendStub stub;
    private AppDriver app;

    @After
    public void stopBackend() {
        // Null when start() failed before BackendStub.start returned.
        if (stub != null) stub.stop();
    }

    @Test
    public void theStartOpensTheme2AndItsTagBarLeadsToTheProductDetail() throws Exception {
        start();
        shows("[text #title] Coffee");

        assertTrue(app.tap("Coffee"));
        app.settle(1500);
        shows("[text #description] A short, strong coffee.");
        shows("[text #text_packages] PACKAGES");
    }

    @Test
    public void theProductOpensItsVideoWebPageGalleryAndTakesMeThere() throws Exception {
        start();
        assertTrue(app.tap("Coffee"));
        app.settle(1500);

        // video: the video screen plays it
        assertTrue(app.tap("Welcome"));
        // The video opens in its own activity, and back must return to the catalog activity.
        assertTrue(app.waitFor(VideoActivity.class, 3000));
        app.back();
        assertTrue(app.waitFor(CatalogActivity.class, 3000));

        // resource: the web page in the theme's web view
        assertTrue(app.tap("About our beans"));
        app.settle(500);
        // The Robolectric shadow records the URL the WebView last loaded, since nothing is
        // rendered here.
        assertTrue(shadowOf(AppDriver.shown(app.current().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl().endsWith("/web/beans.html"));
        app.back();

        // the image grid opens the gallery on a zoomable image
        RecyclerView images = app.current().findViewById(R.id.images);
        // The first image in the grid opens the gallery, which must show a zoomable image view.
        assertTrue(images.getChildAt(0).performClick());
        app.settle(1000);
        assertTrue(AppDriver.shown(app.current().getWindow().getDecorView(), TouchImageView.class) != null);
        app.back();

        // take me there: the map screen with the product's map point as the end
        assertTrue(app.tap("Take me there"));
        assertTrue(app.waitFor(MapActivity.class, 3000));
        // The map screen gets the product's map point, 813, as the only end point in its intent.
        assertArrayEquals(new int[]{813}, app.current().getIntent().getIntArrayExtra("endPointIds"));
        shows("[text #map_title] Ground floor");
        // the map image has the screen's room, not a 0 px strip
        assertTrue(app.current().findViewById(R.id.image).getHeight() > 300);
    }

    @Test
    public void aSearchQueryOpensTheme2sResultsPageAndFromItTheProduct() throws Exception {
        start();
        assertTrue(app.tap("#floating_widget_search"));
        assertTrue(app.waitFor(SearchActivity.class, 3000));
        assertTrue(app.type("#search_src_text", "Cap"));
        app.settle(500);

        // "Search Cap" is the entry the search screen offers for the typed query; choosing it goes
        // back to the catalog activity's results page.
        assertTrue(app.tap("Search Cap"));
        assertTrue(app.waitFor(CatalogActivity.class, 3000));
        app.settle(2000);
        shows("[input #search] Cap");
        shows("[text #description] Espresso with milk foam.");

        assertTrue(app.tap("Cappuccino"));
        app.settle(2000);
        shows("[text #text_packages] PACKAGES");
        shows("[text #specification] Whole or oat");
    }

    @Test
    public void afterAResyncARemovedProductOpensTheme2sRemovedContentPage() throws Exception {
        start();
        assertTrue(app.tap("Coffee"));
        app.settle(1500);

        // the next sync no longer lists Cappuccino, still in the shown content list
        String json = new String(Files.readAllBytes(new File("stubs/backend/data/catalog.json").toPath()), "UTF-8");
        // "{{bytes:…}}" is replaced before the general "{{…}}" pattern, which would otherwise turn
        // it into x; the result parses as the catalog the next sync would bring.
        APICatalogModel next = APICatalogModel.parse(json.replaceAll("\\{\\{bytes:[^}]*}}", "1").replaceAll("\\{\\{[^}]*}}", "x"));
        // Arrays.asList(202, 205) boxes the ids, so removeAll drops them from the public product
        // ids by value.
        next.public_products.removeAll(Arrays.asList(202, 205));
        next.products.removeIf(p -> p.id == 202);
        // Written straight into the database, so the product list already on screen still shows
        // Cappuccino.
        DatabaseClient.insertCatalog(app.current(), next);

        assertTrue(app.tap("Cappuccino"));
        app.settle(1500);
        shows("[text #title] Cappuccino");
        // The removed-content page keeps the product's title and shows the app's removed message
        // as its description.
        shows("[text #description] " + app.current().getString(R.string.msg_content_removed));
    }

    private void start() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme2"));
        stub.trustForClients();
        stub.setKioskTheme(2);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        // The extra second after the catalog appears gives the first content time to be drawn
        // before any tap.
        app.settle(1000);
    }

    private void shows(String line) {
        // The failure message lists every screen line, so a mismatch shows what was there instead.
        assertTrue(line + " in " + app.screenTexts(), app.screenTexts().contains(line));
    }
}
