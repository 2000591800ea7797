/*
 * Starts the theme-4 kiosk app against a BackendStub serving the example data and checks its first
 * screen. The bottom tag bar opens with a Maps tag and is scrolled until Coffee shows. Tapping
 * Coffee must then bring up the product detail with its description and a PACKAGES section. shows
 * matches one whole screen-text line and prints all lines on failure.
 */
package com.telmelix.android.kiosk.ui.theme.theme4;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme4.activity.CatalogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Theme4CatalogTest {

    private BackendStub stub;
    private AppDriver app;

    @After
    public void stopBackend() {
        if (stub != null) stub.stop();
    }

    @Test
    public void theStartOpensTheme4AndItsTagBarLeadsToTheProductDetail() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme4"));
        stub.trustForClients();
        stub.setKioskTheme(4);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        // the example kiosk may show maps: the tag bar starts with them, "Coffee" follows
        shows("[text #title] Maps");
        // The lookup is scoped to rv_bottom, so another view using the recycler_view id elsewhere
        // is not picked up.
        RecyclerView bar = app.current().findViewById(R.id.rv_bottom).findViewById(R.id.recycler_view);
        // A RecyclerView only attaches items near its visible range, so Coffee's tag at position 2
        // must be scrolled into view before shows or tap can find it.
        bar.scrollToPosition(2);
        app.settle(500);
        shows("[text #title] Coffee");

        assertTrue(app.tap("Coffee"));
        app.settle(1500);
        // The Coffee tag leads straight to a product detail, and Espresso's description identifies
        // which product it is.
        shows("[text #description] A short, strong coffee.");
        shows("[text #text_packages] PACKAGES");
    }

    private void shows(String line) {
        assertTrue(line + " in " + app.screenTexts(), app.screenTexts().contains(line));
    }
}
