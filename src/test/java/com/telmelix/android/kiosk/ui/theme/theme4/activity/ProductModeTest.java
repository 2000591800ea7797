/*
 * Checks theme 4 on an 800x1280 portrait screen. A category whose first product has a mode must
 * open that mode straight from the tag bar. The test copies the example data, adds a mode field to
 * two products by text replacement, and serves the copy through a BackendStub. It then taps Coffee
 * and Bakery in the tag bar, expecting a VideoFragment and then a ScriptFragment as the content.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.ScriptFragment;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.VideoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class ProductModeTest {

    private BackendStub stub;
    private AppDriver app;

    @After
    public void stopBackend() {
        if (stub != null) stub.stop();
    }

    @Test
    public void aCategorysFirstProductWithAModeOpensStraightIntoItsVideoOrScript() throws Exception {
        // the example catalog with Espresso in video mode and Croissant in script mode
        File data = new File("target/theme4-mode-data");
        // The edits go into a copy under target, so the shared example data stays unchanged for
        // other tests.
        AppDriver.copy(new File("stubs/backend/data"), data);
        File catalog = new File(data, "catalog.json");
        // Each replace anchors on one product's exact search_keywords entry and reinserts it
        // followed by a mode field. If the spacing in the file differs, nothing is replaced and
        // the product keeps no mode.
        Files.writeString(catalog.toPath(), Files.readString(catalog.toPath())
                .replace("\"search_keywords\": \"coffee espresso strong\",", "\"search_keywords\": \"coffee espresso strong\", \"mode\": \"video\",")
                .replace("\"search_keywords\": \"bakery croissant butter\",", "\"search_keywords\": \"bakery croissant butter\", \"mode\": \"script\","));
        stub = BackendStub.start(0, data, new File("target/backend-stub-theme4-modes-route"));
        stub.trustForClients();
        stub.setKioskTheme(4);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        RecyclerView bar = app.current().findViewById(R.id.rv_bottom).findViewById(R.id.recycler_view);
        bar.scrollToPosition(2);
        app.settle(500);

        assertTrue(app.tap("Coffee"));
        app.settle(1000);
        assertTrue(app.content() instanceof VideoFragment);
        // More than 300 pixels shows the video got a real share of the upright screen instead of a
        // collapsed strip.
        assertTrue(app.content().getView().getHeight() > 300);

        bar = app.current().findViewById(R.id.rv_bottom).findViewById(R.id.recycler_view);
        // Position 3 brings Bakery into view; it sits one place after Coffee in the bar.
        bar.scrollToPosition(3);
        app.settle(500);
        assertTrue(app.tap("Bakery"));
        app.settle(1000);
        assertTrue(app.content() instanceof ScriptFragment);
    }
}
