/*
 * Checks that a theme 10 floating button set to a category opens that category's page. The test
 * copies the example catalog and edits it so that the first floating button points at category 101
 * instead of product 201. It serves the copy from a stub, waits for the catalog, and taps the
 * button with a raw down and up touch. It then checks the content fragment, the layout of the
 * category's title card, and that a product in the category opens its own page.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;


import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme10.activity.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    @Test
    public void aCategoryFloatingButtonOpensTheCategoryPageAndItsProduct() throws Exception {
        // the example catalog with its first floating button opening the category Coffee
        File data = new File("target/theme10-category-data");
        // The edits are made on a copy, so the shared stub data other tests read stays unchanged.
        AppDriver.copy(new File("stubs/backend/data"), data);
        File catalog = new File(data, "catalog.json");
        // String.replace changes every occurrence: product 201 becomes product 0 with category
        // 101, and each "product" button config becomes "category".
        Files.writeString(catalog.toPath(), Files.readString(catalog.toPath())
                .replace("\"product_id\": 201, \"catalog_language_id\": 0, \"category_id\": 0,", "\"product_id\": 0, \"catalog_language_id\": 0, \"category_id\": 101,")
                .replace("\"config\": {\"type\": \"product\"}}", "\"config\": {\"type\": \"category\"}}"));
        BackendStub stub = BackendStub.start(0, data, new File("target/backend-stub-theme10-category"));
        try {
            stub.trustForClients();
            stub.setKioskTheme(10);
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(CatalogActivity.class, 20000));
            app.settle(1500);

            // the floating button (the first one: the second switches the language) opens Coffee's page
            View button = (View) app.current().findViewById(R.id.content_floating_buttons).getParent().getParent();
            // Both events share the same down time and the up comes 50 ms later, at (5, 5) inside
            // the button: a plain tap, not a long press.
            long now = SystemClock.uptimeMillis();
            button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            button.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            app.settle(1500);
            FragmentActivity activity = (FragmentActivity) app.current();
            // The content fragment is found by the tag string that the activity uses for its
            // content slot.
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.tag_frag_content)) instanceof CategoryFragment);
            assertTrue(app.screenTexts().contains("[text #tv_bottom_title] Cappuccino"));
            // drawn under its picture, inside its card
            View title = app.top("tv_bottom_title");
            // The title must have a real height and end inside its parent card, not be cut off
            // below it.
            assertTrue(title.getHeight() > 0 && title.getBottom() <= ((View) title.getParent()).getHeight());
            // The logo's bottom at or above the title's top means the title is drawn under the
            // picture.
            assertTrue(((View) title.getParent()).findViewById(R.id.layout_logo).getBottom() <= title.getTop());
            // its products: Espresso opens its page
            assertTrue(app.tap("Espresso"));
            assertTrue(app.screenTexts().contains("[text #description] A short, strong coffee."));
        } finally {
            stub.stop();
        }
    }
}
