package com.telmelix.android.kiosk.ui.theme.theme6;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.SplashActivity;
import com.telmelix.android.kiosk.ui.theme.theme6.activity.CatalogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Theme6MapsTest {

    private BackendStub stub;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme6-maps"));
        stub.trustForClients();
        stub.setKioskTheme(6);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.start(SplashActivity.class);
        app.tap("Continue");
        app.tap("Agree");
        app.answerPermissions(true);
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        assertTrue(app.tap("Coffee"));
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void takeMeThereDrawsTheRouteAndTheMapsTagOpensTheMap() {
        assertTrue(app.tap("Espresso"));
        app.settle(1500);
        assertTrue(app.tap("Take me there"));
        app.settle(2000);
        assertEquals("MapNavigationFragment", content());
        back();
        assertEquals("ProductFragment", content());

        assertTrue(app.tap("Maps"));
        app.settle(2000);
        assertEquals("MapsFragment", content());
        shows("[text #title] You are here");
    }

    private void back() {
        app.current().onBackPressed();
        app.settle(1000);
    }

    private void shows(String line) {
        assertTrue(line + " in " + app.screenTexts(), app.screenTexts().contains(line));
    }

    /** The screen on top of theme 6's content container. */
    private String content() {
        Fragment f = ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.container_content);
        return f == null ? "none" : f.getClass().getSimpleName();
    }
}
