/*
 * Starts the theme-5 kiosk app on an 800x1280 portrait screen against a BackendStub serving the
 * example data. The test taps from the catalog's Coffee tag into the category, then into
 * Espresso's detail. It checks the description, the PACKAGES section, and that the sections area
 * is drawn with a large share of the screen. shows matches one whole screen-text line and prints
 * all lines on failure.
 */
package com.telmelix.android.kiosk.ui.theme.theme5;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class Theme5CatalogTest {

    private BackendStub stub;
    private AppDriver app;

    @After
    public void stopBackend() {
        if (stub != null) stub.stop();
    }

    @Test
    public void theStartOpensTheme5AndItsTagBarLeadsToACategoryAndItsProductDetail() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme5"));
        stub.trustForClients();
        stub.setKioskTheme(5);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        shows("[text #title] Coffee");

        // theme 5 is a vertical theme: the category shows its products, the product its detail
        assertTrue(app.tap("Coffee"));
        app.settle(1500);
        // The category's product list shows each product's name in #tv_bottom_title.
        shows("[text #tv_bottom_title] Espresso");
        assertTrue(app.tap("Espresso"));
        app.settle(1500);
        shows("[text #description] A short, strong coffee.");
        shows("[text #text_packages] PACKAGES");
        // drawn, not only laid out: the sections get the screen below the header
        android.view.View sections = ((androidx.fragment.app.FragmentActivity) app.current()).getSupportFragmentManager()
                .findFragmentByTag(app.current().getString(com.telmelix.android.kiosk.R.string.tag_frag_content_data))
                .getView().findViewById(com.telmelix.android.kiosk.R.id.scroll_view_sections);
        // At mdpi one dp is one pixel, so on a 1280dp-tall screen more than 600 pixels means the
        // sections got about half the height or more. The fragment is found by the tag held in
        // tag_frag_content_data.
        assertTrue(sections.getHeight() > 600);
    }

    private void shows(String line) {
        assertTrue(line + " in " + app.screenTexts(), app.screenTexts().contains(line));
    }
}
