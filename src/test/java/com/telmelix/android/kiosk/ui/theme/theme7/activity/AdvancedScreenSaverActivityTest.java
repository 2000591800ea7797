package com.telmelix.android.kiosk.ui.theme.theme7.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.KioskPinActivity;
import com.telmelix.android.kiosk.ui.helper.SensorProximityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdvancedScreenSaverActivityTest {

    @Test
    public void nobodyInFrontOfTheSignageKioskOpensItsThemesScreensaverWithItsBoxes() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme7-ss"));
        try {
            stub.trustForClients();
            stub.setKioskTheme(7);
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(CatalogActivity.class, 30000));

            // the proximity sensor turned on in the kiosk's config; the catalog listens from its
            // next start (back from the PIN screen behind the hidden square)
            SettingHelper.setKioskConfig(app.current(), "{\"integrations\": {\"sensor_proximity\": {\"enable\": true}}}");
            View hidden = app.current().findViewById(R.id.v_hidden_settings);
            for (int i = 0; i < 5; i++) {
                long now = SystemClock.uptimeMillis();
                hidden.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                hidden.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            }
            assertTrue(app.waitFor(KioskPinActivity.class, 3000));
            app.back();
            assertTrue(app.waitFor(CatalogActivity.class, 3000));

            // the companion app's broadcast: sensor 0, nobody there
            app.current().sendBroadcast(new Intent(SensorProximityHelper.ACTION_SENSOR_PROXIMITY_GET)
                    .putExtra("response", "{\"status\": \"success\", \"data\": {\"sensor\": \"0\"}}"));
            assertTrue(app.waitFor(AdvancedScreenSaverActivity.class, 3000));
            app.settle(1000);
            // screensaver 901's boxes, each in a frame with the box's id where its config puts it:
            // product 201's images on the upper 60 %, product 203's logo below
            View images = app.current().findViewById(911);
            View logo = app.current().findViewById(912);
            assertNotNull(images);
            assertNotNull(logo);
            assertEquals(images.getHeight(), logo.getTop());
            assertTrue(logo.getHeight() > 0);
            // each of product 201's images fills its box
            assertEquals(images.getHeight(), images.findViewById(R.id.image_view).getHeight());
        } finally {
            stub.stop();
        }
    }
}
