package com.telmelix.android.kiosk.ui.theme.theme1;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.SearchActivity;
import com.telmelix.android.kiosk.ui.base.activity.SplashActivity;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Theme1CatalogTest {

    private BackendStub stub;
    private AppDriver app;

    @Before
    public void startApp() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme1"));
        stub.trustForClients();
        stub.setKioskTheme(1);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.start(SplashActivity.class);
        app.tap("Continue");
        app.tap("Agree");
        app.answerPermissions(true);
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
    }

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void theTagBarLeadsToACategoryAndItsProductWithItsSections() {
        shows("[text #title] Coffee");

        assertTrue(app.tap("Coffee"));
        app.settle(1000);
        shows("[text #description] Freshly brewed");

        assertTrue(app.tap("Espresso"));
        app.settle(1000);
        shows("[text #description] A short, strong coffee.");
        shows("[text #specification] Brazil");
        shows("[text #title] Single");

        app.back();
        app.settle(500);
        assertTrue(!app.screenTexts().contains("[text #specification] Brazil"));
    }

    @Test
    public void theFloatingSearchSuggestsProductsAndOpensTheChosenOne() {
        View search = app.current().findViewById(R.id.floating_widget_search);
        long now = SystemClock.uptimeMillis();
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(app.waitFor(SearchActivity.class, 3000));

        assertTrue(app.type("#search_src_text", "Esp"));
        app.settle(500);
        shows("[text #title] Espresso");

        assertTrue(app.tap("Espresso"));
        assertTrue(app.waitFor(CatalogActivity.class, 3000));
        app.settle(1000);
        shows("[text #description] A short, strong coffee.");
    }

    private void shows(String line) {
        assertTrue(line + " in " + app.screenTexts(), app.screenTexts().contains(line));
    }
}
