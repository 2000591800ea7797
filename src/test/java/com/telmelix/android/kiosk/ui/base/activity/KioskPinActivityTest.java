/*
 * Drives a first start against the backend stub, then follows the admin path. Five taps on a
 * hidden view must open the PIN screen, a wrong PIN must leave that screen in place, the stored
 * PIN must open the settings, and the settings row at position 4 must lead to the catalog settings
 * screen. The stub is stopped in the finally block, so it stops whether or not an assertion fails.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KioskPinActivityTest {

    @Test
    public void fiveHiddenTapsAskForTheKioskPinAndOnlyTheStoredPinOpensTheSettings() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-admin"));
        try {
            stub.trustForClients();
            // Points the app's account domain at the stub before the first start, so the app's
            // requests reach the stub rather than the app's own domain.
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            // The wait names the banner base class rather than one theme's catalog screen; 30
            // seconds leaves room for the whole first start.
            assertTrue(app.waitFor(BaseKioskFlashBannerActivity.class, 30000));

            View hidden = app.current().findViewById(R.id.v_hidden_settings);
            // Each pass sends a down and an up with the same timestamp at (1,1). Five passes reach
            // the view as five quick taps, and dispatchTouchEvent routes them through the view's
            // listeners as a real touch would.
            for (int i = 0; i < 5; i++) {
                long now = SystemClock.uptimeMillis();
                hidden.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                hidden.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            }
            assertTrue(app.waitFor(KioskPinActivity.class, 3000));

            // the register reply's kiosk_pin_value is 1234
            app.type("#et_pin", "4321");
            app.tap("#submit_pin");
            // The check follows the tap with no wait, so the wrong PIN must leave the PIN screen
            // current straight away.
            assertTrue(app.current() instanceof KioskPinActivity);
            app.type("#et_pin", "1234");
            app.tap("#submit_pin");
            assertTrue(app.waitFor(SettingsActivity.class, 3000));
            // Each screenTexts entry starts with a prefix naming the view kind and id; stripping
            // it leaves the plain title of the sixth entry.
            assertEquals("Manage catalogs", app.screenTexts().get(5).replace("[text #title] ", ""));

            // a list row: the driver's tap clicks views, the list hands a row's click to its listener
            android.widget.ListView list = app.current().findViewById(R.id.setting_items);
            // With a null view and id 0, performItemClick hands position 4 to the list's
            // item-click listener. The settle then gives the started screen time to come up.
            list.performItemClick(null, 4, 0);
            app.settle(500);
            assertTrue(app.waitFor(CatalogSettingsActivity.class, 3000));
            assertTrue(app.screenTexts().contains("[text #title] Stand-in Cafe"));
        } finally {
            stub.stop();
        }
    }
}
