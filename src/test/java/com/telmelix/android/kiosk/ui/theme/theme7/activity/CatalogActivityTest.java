/*
 * Robolectric test of theme 7 on the default screen. It starts the backend stub with stock data,
 * completes the first start and waits up to 30 seconds for CatalogActivity. It then reads the
 * catalog's ViewPager and its ScreenSaverAdapter and checks three things: at least one slide
 * exists, the current slide is video 401, and the pager is taller than half the window. The stub
 * is stopped in finally.
 */
package com.telmelix.android.kiosk.ui.theme.theme7.activity;

import androidx.viewpager.widget.ViewPager;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.adapter.ScreenSaverAdapter;
import com.telmelix.android.kiosk.ui.base.fragment.BaseScreenSaverFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {

    @Test
    public void theSignageThemeOpensItsSlideshowOfTheCatalogContent() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme7"));
        try {
            stub.trustForClients();
            stub.setKioskTheme(7);
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(CatalogActivity.class, 30000));
            app.settle(1000);
            ViewPager pager = app.current().findViewById(R.id.view_pager);
            // The cast throws if the pager's adapter is not a ScreenSaverAdapter, which fails the
            // test.
            ScreenSaverAdapter slides = (ScreenSaverAdapter) pager.getAdapter();
            // the example kiosk has no root banners or screensaver product, but the video
            // permission: the slideshow shows its screensaver video, filling the screen
            assertTrue(slides.getCount() >= 1);
            // The cast to DBVideoModel below fails if the current slide's model is not a video.
            BaseScreenSaverFragment first = (BaseScreenSaverFragment) slides.getCurrentFragment(pager.getCurrentItem());
            assertEquals(401, ((DBVideoModel) first.getModel()).id);
            // Integer division: for a decor view 800 pixels tall, the pager must be taller than
            // 400.
            assertTrue(pager.getHeight() > app.current().getWindow().getDecorView().getHeight() / 2);
        } finally {
            stub.stop();
        }
    }
}
