/*
 * Tests how catalog JSON reaches SQLite through JSONClient and DatabaseClient, and how the
 * screens' queries read it back. exampleData loads a JSON file from stubs/backend/data and fills
 * its {{...}} placeholders. setUp starts each test with catalog 7 chosen, and each test inserts a
 * catalog, a patch or the demo list before querying. The tests cover the row counts of every kind
 * after a sync, a patch followed by a resync, the demo catalogs' update time, recent views, search
 * suggestions and reading in a second language.
 */
package com.telmelix.android.kiosk.storage.sqlite;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.api.json.JSONClient;
import com.telmelix.android.kiosk.model.api.APICatalogModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The catalog as the sync writes it (JSONClient.insertCatalog) and as the screens read it. */
@RunWith(RobolectricTestRunner.class)
public class CatalogStoreTest {

    private Context app;

    /**
     * Package-private so that CartStoreTest loads the same catalog.
     */
    static String exampleCatalog() throws Exception {
        return exampleData("catalog.json");
    }

    /** A stand-in data file, its {{...}} placeholders filled with plain values. */
    static String exampleData(String name) throws Exception {
        // The path is relative to the working directory the tests run in, and the file is read as
        // UTF-8.
        String json = new String(Files.readAllBytes(new File("stubs/backend/data/" + name).toPath()), "UTF-8");
        // The bytes placeholders must be replaced first, since the general pattern also matches
        // them and would turn them into "x" instead of "1". [^}]* stops at the first closing
        // brace, so a placeholder cannot contain one.
        return json.replaceAll("\\{\\{bytes:[^}]*}}", "1").replaceAll("\\{\\{[^}]*}}", "x");
    }

    @Before
    public void setUp() throws Exception {
        AppDriver.newProcess();
        app = RuntimeEnvironment.getApplication();
        SettingHelper.setKioskCatalogId(app, 7);
    }

    @Test
    public void theSyncedCatalogCanBeReadBackByTheScreens() throws Exception {
        JSONClient.insertCatalog(app, exampleCatalog());

        DBCatalogModel catalog = DatabaseClient.getCatalog(app, 7);
        assertNotNull(catalog);
        assertEquals("Stand-in Cafe", catalog.title);

        ArrayList<DBCategoryModel> categories = DatabaseClient.getCategories(app, 100);
        assertEquals(2, categories.size());
        ArrayList<DBProductModel> coffee = DatabaseClient.getProducts(app, 101);
        assertEquals(2, coffee.size());
        ArrayList<DBPackageModel> packages = DatabaseClient.getPackages(app, 201);
        assertEquals(2, packages.size());
        assertEquals(2, DatabaseClient.getSpecifications(app, 201).size());
        assertEquals(2, DatabaseClient.getProductImages(app, 201).size());
        assertEquals(2, DatabaseClient.getResources(app, 201).size());
        assertEquals(1, DatabaseClient.getProductVideos(app, 201).size());
        // The product's flipbook_catalog_file_id is followed to its catalog file row.
        assertEquals("menu-brochure", DatabaseClient.getCatalogFile(app, DatabaseClient.getProduct(app, 202).flipbook_catalog_file_id).slug);
        assertEquals(1, DatabaseClient.getProductForms(app, 202).size());
        assertEquals(2, DatabaseClient.getFormPages(app, 701).size());
        // The returned questions are keyed, and key 7031 holds 11 of them.
        assertEquals(11, DatabaseClient.getFormQuestions(app, 701).get(7031).size());
        assertEquals(1, DatabaseClient.getProductScripts(app, 203).size());
        assertEquals(1, DatabaseClient.getMaps(app, 7).size());
        assertEquals(5, DatabaseClient.getMapPoints(app, 801).size());
        assertEquals(4, DatabaseClient.getMapTracks(app, 801).size());
        assertEquals(1, DatabaseClient.getFacilities(app, 7).size());
        // The screensaver and its boxes are looked up by screensaver id 901 and catalog 7.
        assertNotNull(DatabaseClient.getKioskScreensaver(app, 901, 7));
        assertEquals(2, DatabaseClient.getKioskScreensaverBoxes(app, 901, 7).size());
        assertEquals(1, DatabaseClient.getKioskFlashBanners(app, 7).size());
        assertEquals(2, DatabaseClient.getKioskFloatingButtons(app, 7).size());
        assertEquals(1, DatabaseClient.getCatalogVendors(app, 7).size());
        assertEquals("EUR", DatabaseClient.getCurrency(app, 7).currency_code_iso);
    }

    @Test
    public void aPatchAddsWhatTheZipLackedAndAResyncReplacesRowsAndDropsUnlistedOnes() throws Exception {
        JSONClient.insertCatalog(app, exampleCatalog());
        // product 205 is listed as public but not in the zip: the patch download brings it
        JSONClient.insertCatalogPatch(app, exampleData("patch.json"));
        assertEquals(2, DatabaseClient.getProducts(app, 102).size());
        assertEquals(1, DatabaseClient.getPackages(app, 205).size());

        // the next sync no longer lists 202 and changes a price
        APICatalogModel next = APICatalogModel.parse(exampleCatalog().replace("\"price\": 2.50", "\"price\": 2.70"));
        // Integer.valueOf makes this remove the value 202, not the element at index 202.
        next.public_products.remove(Integer.valueOf(202));
        next.products.removeIf(p -> p.id == 202);
        // The edited model is inserted with DatabaseClient.insertCatalog rather than through
        // JSONClient.
        DatabaseClient.insertCatalog(app, next);

        assertNull(DatabaseClient.getProduct(app, 202));
        assertEquals(0, DatabaseClient.getPackages(app, 202).size());
        // Category 101 is left with espresso alone.
        assertEquals(1, DatabaseClient.getProducts(app, 101).size());
        assertNotNull("a patched product stays while listed", DatabaseClient.getProduct(app, 205));
        ArrayList<DBPackageModel> espresso = DatabaseClient.getPackages(app, 201);
        assertEquals(2, espresso.size());
        // The first espresso package carries the changed price.
        assertEquals(2.70, espresso.get(0).price, 0.001);
        // These are the same counts as after the first sync, so the resync replaces child rows
        // instead of adding a second set.
        assertEquals(2, DatabaseClient.getProductImages(app, 201).size());
        assertEquals(2, DatabaseClient.getSpecifications(app, 201).size());
        assertEquals(1, DatabaseClient.getProductVideos(app, 201).size());
        assertEquals(1, DatabaseClient.getKioskFlashBanners(app, 7).size());
    }

    @Test
    public void listingTheDemoCatalogsAgainKeepsTheDownloadedCatalogsUpdateTime() throws Exception {
        JSONClient.insertDemoCatalogs(app, exampleData("demo_list.json"));
        // Downloading the demo catalog itself sets the listed entry's updated_at.
        JSONClient.insertCatalog(app, exampleData("demo_catalog.json"));
        assertEquals("2026-01-12 10:00:00", DatabaseClient.getDemoCatalogs(app).get(0).updated_at);

        // Listing again must neither add a second entry nor reset that time.
        JSONClient.insertDemoCatalogs(app, exampleData("demo_list.json"));

        ArrayList<DBCatalogModel> demos = DatabaseClient.getDemoCatalogs(app);
        assertEquals(1, demos.size());
        assertEquals("2026-01-12 10:00:00", demos.get(0).updated_at);
    }

    @Test
    public void recentViewsListTheLastViewedProductsFirst() throws Exception {
        JSONClient.insertCatalog(app, exampleCatalog());
        DatabaseClient.updateProductRecentView(app, 203, "2026-01-10 10:00:00");
        DatabaseClient.updateProductRecentView(app, 201, "2026-01-10 10:05:00");
        // 203 is viewed again and now has the latest view.
        DatabaseClient.updateProductRecentView(app, 203, "2026-01-10 10:09:00");

        ArrayList<DBProductModel> recent = DatabaseClient.getRecentViewProducts(app, 7, 20);
        // There is one row per product: 203's two views give a single entry, placed first as the
        // latest.
        assertEquals(2, recent.size());
        assertEquals(203, recent.get(0).id);
        assertEquals(201, recent.get(1).id);
    }

    @Test
    public void theSearchSuggestsCategoriesAndFacilityPointsBesideProducts() throws Exception {
        JSONClient.insertCatalog(app, exampleCatalog());
        SettingHelper.setKioskTheme(app, "6"); // a theme with facility point search

        ArrayList<String> titles = new ArrayList<>();
        Cursor cursor = DatabaseClient.getSearchCursor(app, 7, 100, "C", 20, null, true);
        while (cursor.moveToNext()) titles.add(cursor.getString(cursor.getColumnIndex("title")));
        // Products, categories and facility points all come back through one cursor.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Cappuccino", "Coffee", "Counter")));
    }

    @Test
    public void inAnotherLanguageTheScreensReadTheTranslatedCopiesAndTheBaseRowsWithoutOne() throws Exception {
        JSONClient.insertCatalog(app, exampleCatalog());
        // The language is switched to 2 after the sync.
        SettingHelper.setCatalogLanguageId(app, 2);

        ArrayList<DBCategoryModel> categories = DatabaseClient.getCategories(app, 100);
        assertEquals(2, categories.size());
        // The first category has a translation, while the second falls back to its base title.
        assertEquals("Kaffee", categories.get(0).getTitle());
        assertEquals("Bakery", categories.get(1).getTitle());
        assertEquals("Espresso (DE)", DatabaseClient.getProduct(app, 201).title);
        ArrayList<DBProductModel> coffee = DatabaseClient.getProducts(app, 101);
        assertEquals(2, coffee.size());
        // Products keep the base order: 201 is translated and 202 is shown in the base language.
        assertEquals("Espresso (DE)", coffee.get(0).title);
        assertEquals("Cappuccino", coffee.get(1).title);
    }
}
