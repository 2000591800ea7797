/*
 * Tests DatabaseClient's cart table on the catalog that setUp loads into catalog 7 from the
 * example catalog.json. add builds a DBCartModel from a product and one of its packages, as the
 * product screen does, and inserts it. The tests then change quantities, read lines back per
 * catalog and per vendor, and remove lines by package, by vendor or all at once. total sums
 * quantity times price over whatever lines a query returns, so an empty list totals 0.
 */
package com.telmelix.android.kiosk.storage.sqlite;

import android.content.Context;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.api.json.JSONClient;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The cart as the product and cart screens keep it, on the synced example catalog. */
@RunWith(RobolectricTestRunner.class)
public class CartStoreTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        AppDriver.newProcess();
        app = RuntimeEnvironment.getApplication();
        // The catalog id is set before the insert, and 7 is the id every cart query below passes.
        SettingHelper.setKioskCatalogId(app, 7);
        JSONClient.insertCatalog(app, CatalogStoreTest.exampleCatalog());
    }

    /** What a product screen does on "add": a row at the package's minimum quantity. */
    private DBCartModel add(int productId, int packageIndex) {
        DBProductModel product = DatabaseClient.getProduct(app, productId);
        DBPackageModel aPackage = DatabaseClient.getPackages(app, productId).get(packageIndex);
        // The line starts at the package's derived_min_quantity.
        DBCartModel cart = new DBCartModel(app, product, aPackage, aPackage.derived_min_quantity, "");
        DatabaseClient.insertCart(app, cart);
        return cart;
    }

    private static double total(ArrayList<DBCartModel> lines) {
        double amount = 0;
        for (DBCartModel line : lines) amount += line.quantity * line.price;
        return amount;
    }

    @Test
    public void theCartTakesAddsChangesAndRemovalsAndTotalsPerVendor() {
        add(201, 0);                        // Espresso single 2.50
        DBCartModel cappuccino = add(202, 0);  // Cappuccino 3.20
        // The quantity is changed on the returned object and written back with updateCart; getCart
        // by package id then reads 3.
        cappuccino.quantity = 3;
        DatabaseClient.updateCart(app, cappuccino);

        ArrayList<DBCartModel> carts = DatabaseClient.getCarts(app, 7);
        assertEquals(2, carts.size());
        assertEquals(3, DatabaseClient.getCart(app, 7, cappuccino.package_id).quantity);
        // Both lines belong to vendor 1: 2.50 + 3 × 3.20 = 12.10.
        assertEquals(2.50 + 3 * 3.20, total(DatabaseClient.getCartsByCatalogVendorId(app, 7, 1)), 0.001);

        // With PACKAGE the id argument is a package id; with CATALOG_VENDOR_ID below it is a
        // vendor id.
        DatabaseClient.removeCart(app, 7, cappuccino.package_id, DatabaseClient.RemoveCartIdType.PACKAGE);
        assertNull(DatabaseClient.getCart(app, 7, cappuccino.package_id));
        assertEquals(1, DatabaseClient.getCarts(app, 7).size());

        DatabaseClient.clearCart(app, 7);
        assertEquals(0, DatabaseClient.getCarts(app, 7).size());
    }

    @Test
    public void eachVendorKeepsItsOwnLinesAndRemovingOneVendorLeavesTheOthers() {
        add(201, 0);
        // a line of a second vendor, as a package of vendor 2 adds it
        DBPackageModel croissant = DatabaseClient.getPackages(app, 203).get(0);
        croissant.catalog_vendor_id = 2;
        DatabaseClient.insertCart(app, new DBCartModel(app, DatabaseClient.getProduct(app, 203), croissant, 1, ""));

        assertEquals(2.50, total(DatabaseClient.getCartsByCatalogVendorId(app, 7, 1)), 0.001);
        // Vendor 2 holds only the croissant, one at 2.10.
        assertEquals(2.10, total(DatabaseClient.getCartsByCatalogVendorId(app, 7, 2)), 0.001);

        DatabaseClient.removeCart(app, 7, 2, DatabaseClient.RemoveCartIdType.CATALOG_VENDOR_ID);
        assertEquals(0, DatabaseClient.getCartsByCatalogVendorId(app, 7, 2).size());
        // Vendor 1's espresso line stays.
        assertEquals(1, DatabaseClient.getCartsByCatalogVendorId(app, 7, 1).size());
    }
}
