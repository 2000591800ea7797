package com.telmelix.android.kiosk.ui.theme.theme3;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.SplashActivity;
import com.telmelix.android.kiosk.ui.theme.theme3.activity.CatalogActivity;
import com.telmelix.android.kiosk.ui.theme.theme3.activity.CategoryActivity;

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
public class Theme3CatalogTest {

    private BackendStub stub;
    private AppDriver app;

    @After
    public void stopBackend() {
        if (stub != null) stub.stop();
    }

    @Test
    public void theStartOpensTheme3AndACategoryCardOpensTheCategoryWithItsDetails() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme3"));
        stub.trustForClients();
        stub.setKioskTheme(3);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.start(SplashActivity.class);
        app.tap("Continue");
        app.tap("Agree");
        app.answerPermissions(true);
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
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

    private void shows(String line) {
        assertTrue(line + " in " + app.screenTexts(), app.screenTexts().contains(line));
    }
}
