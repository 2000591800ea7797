/*
 * Runs a first start against BackendStub, which serves the JSON under stubs/backend/data, and
 * checks the screensaver. The app's account domain is pointed at the stub before
 * AppDriver.firstStart, so the start's requests reach it. The test then advances the main looper's
 * clock past the idle time, finds the screensaver's box frames and touches the screen to return to
 * the banner activity. The stub is stopped in finally, so a failed assertion still shuts it down.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvancedScreenSaverActivityTest {

    @Test
    public void afterTheKiosksIdleTimeTheScreensaverShowsItsBoxesAndATouchEndsIt() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-admin-ss"));
        try {
            stub.trustForClients();
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(BaseKioskFlashBannerActivity.class, 30000));

            // the kiosk sleeps after sleep_time_min 5 plus the config's sleep_time_sec 120
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6 * 60 + 50));
            app.settle(500);
            assertFalse(app.current() instanceof AdvancedScreenSaverActivity);
            // 15 s more brings the idle time to 425 s, past 420.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertTrue(app.waitFor(AdvancedScreenSaverActivity.class, 3000));

            // screensaver 901's two boxes, each in a frame with the box's id; product 201's images
            // (stored with their checksums) in the first
            assertNotNull(app.current().findViewById(911).findViewById(R.id.image_view));
            assertNotNull(app.current().findViewById(912));
            // full screen, without the app's action bar
            assertNull(((AdvancedScreenSaverActivity) app.current()).getSupportActionBar());

            long now = SystemClock.uptimeMillis();
            // A single ACTION_DOWN at (5, 5), with down time and event time both set to now, is
            // enough to end the screensaver.
            app.current().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            assertTrue(app.waitFor(BaseKioskFlashBannerActivity.class, 3000));
        } finally {
            stub.stop();
        }
    }
}
