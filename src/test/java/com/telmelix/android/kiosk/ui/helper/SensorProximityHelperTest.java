/*
 * Checks that the proximity companion's reading that nobody is in front of the kiosk opens the
 * advanced screensaver. The app starts at default qualifiers, and the kiosk config is rewritten
 * with the sensor on. Five taps on the hidden settings view then open the PIN screen, and Back
 * returns to the catalog so that its resume starts listening. A success broadcast with sensor 0
 * then has to bring up AdvancedScreenSaverActivity.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.AdvancedScreenSaverActivity;
import com.telmelix.android.kiosk.ui.base.activity.BaseKioskFlashBannerActivity;
import com.telmelix.android.kiosk.ui.base.activity.KioskPinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SensorProximityHelperTest {

    @Test
    public void theProximityAppsNobodyThereOpensTheScreensaver() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-admin-sensor"));
        try {
            stub.trustForClients();
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            // Waits on the flash-banner base activity with 30 seconds, since this test uses no
            // theme-specific catalog.
            assertTrue(app.waitFor(BaseKioskFlashBannerActivity.class, 30000));

            // the kiosk's config turns the proximity sensor on; the catalog listens from its next
            // resume (here: back from the PIN screen)
            SettingHelper.setKioskConfig(app.current(), "{\"integrations\": {\"sensor_proximity\": {\"enable\": true}}}");
            // The hidden settings view is the view the five taps below go to.
            View hidden = app.current().findViewById(R.id.v_hidden_settings);
            for (int i = 0; i < 5; i++) {
                // Each down and up pair shares one timestamp, five pairs in all.
                long now = SystemClock.uptimeMillis();
                hidden.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                hidden.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            }
            // Reaching the PIN screen confirms the taps registered before the screen is left
            // again.
            assertTrue(app.waitFor(KioskPinActivity.class, 3000));
            // Back resumes the catalog, the point where the new sensor config is taken up.
            app.back();
            assertTrue(app.waitFor(BaseKioskFlashBannerActivity.class, 3000));

            // the companion app's broadcast: sensor 0, nobody in front of the kiosk
            app.current().sendBroadcast(new Intent(SensorProximityHelper.ACTION_SENSOR_PROXIMITY_GET)
                    .putExtra("response", "{\"status\": \"success\", \"data\": {\"sensor\": \"0\"}}"));
            // The screensaver must appear within 3 seconds of the single broadcast.
            assertTrue(app.waitFor(AdvancedScreenSaverActivity.class, 3000));
        } finally {
            stub.stop();
        }
    }
}
