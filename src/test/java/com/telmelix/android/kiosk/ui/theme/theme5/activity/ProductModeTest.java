/*
 * Checks theme-5 product modes on an 800x1280 portrait screen. AppDriver.modeData builds a catalog
 * with Espresso in take-me-there mode, and a BackendStub serves it. The test taps Espresso and
 * expects a MapNavigationFragment with a laid-out map image, then Cappuccino and a FormFragment
 * titled Feedback. It then opens the muffin and expects a BannerFragment whose TouchImageView has
 * a drawable and a height. The back presses between products return to the lists the next taps
 * need.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.activity;



import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.BannerFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.FormFragment;
import com.telmelix.android.kiosk.ui.theme.theme5.fragment.MapNavigationFragment;
import com.telmelix.android.kiosk.ui.view.TouchImageView;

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
public class ProductModeTest {

    private BackendStub stub;
    private AppDriver app;

    @After
    public void stopBackend() {
        if (stub != null) stub.stop();
    }

    @Test
    public void aProductWithAModeOpensStraightIntoItsWayOnTheMapFormOrGallery() throws Exception {
        // the example catalog with Espresso in take-me-there mode, Cappuccino in form mode and the
        // patched muffin in gallery mode
        File data = AppDriver.modeData("theme5-mode-data", "take.me.there");
        stub = BackendStub.start(0, data, new File("target/backend-stub-theme5-modes-route"));
        stub.trustForClients();
        stub.setKioskTheme(5);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);

        assertTrue(app.tap("Coffee"));
        // No settle separates the two taps, so Espresso must be tappable as soon as Coffee has
        // been tapped.
        assertTrue(app.tap("Espresso"));
        app.settle(1000);
        // the way from the kiosk's point to the product's on the map
        assertTrue(app.content() instanceof MapNavigationFragment);
        // A positive height on the image view shows the route image was laid out, not only added.
        assertTrue(app.content().getView().findViewById(R.id.image).getHeight() > 0);
        app.back();

        assertTrue(app.tap("Cappuccino"));
        app.settle(1000);
        assertTrue(app.content() instanceof FormFragment);
        assertTrue(app.screenTexts().toString(), app.screenTexts().contains("[text #form_title] Feedback"));
        app.back();
        app.back();

        // the gallery pages through the muffin's banner and image
        assertTrue(app.tap("Bakery"));
        assertTrue(app.tap("Blueberry muffin"));
        app.settle(1500);
        assertTrue(app.content() instanceof BannerFragment);
        TouchImageView page = AppDriver.shown(app.content().getView(), TouchImageView.class);
        // A drawable and a positive height together show the gallery page was loaded and laid out.
        assertTrue(page.getDrawable() != null && page.getHeight() > 0);
    }
}
