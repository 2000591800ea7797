/*
 * Walks the demo catalog flow on a landscape tablet configuration against a stub backend that
 * reports the kiosk as unassigned, so the first start stops on the registration screen. The test
 * opens the demo list, picks a demo and a theme, and waits for the theme-1 catalog screen. It then
 * removes the demo through the dialog opened from the demo button and expects a return to
 * registration. The stub's recorded demo_add and demo_remove requests confirm that the backend was
 * called for both steps.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DemoDetailsActivityTest {

    private BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-demo"));
        stub.trustForClients();
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
    }

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void aDemoCatalogIsListedAddedDownloadedAndRemoved() {
        stub.setKioskAssigned(false);
        AppDriver app = new AppDriver();
        app.firstStart();
        // Without an assigned kiosk the start ends at registration, where the demo button is
        // offered.
        assertTrue(app.waitFor(RegisterActivity.class, 15000));

        // list
        assertTrue(app.tap("#b_kiosk_start_demo"));
        assertTrue(app.waitFor(DemoDetailsActivity.class, 5000));
        // Settling lets the demo list arrive from the stub before its texts are read.
        app.settle(2000);
        assertTrue(app.screenTexts().toString(), app.screenTexts().toString().contains("Demo Bookshop"));

        // add: the kiosk becomes the demo kiosk and downloads the demo catalog
        assertTrue(app.tap("Demo Bookshop"));
        assertTrue(app.tap("Base Theme Horizontal"));
        assertTrue(app.tap("#b_kiosk_start"));
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        app.settle(1000);
        assertNotNull(stub.lastReceived("demo_add"));
        assertTrue(app.screenTexts().toString(), app.screenTexts().toString().contains("Novels"));

        // remove, from the demo button's dialog
        View demoButton = (View) app.current().findViewById(R.id.demo).getParent();
        long now = SystemClock.uptimeMillis();
        // A down then an up at the same point, 50 ms apart, form a tap delivered as raw touch
        // events. The point 5,5 lies near the view's top-left corner.
        demoButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        demoButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Gives the dialog time to appear before its remove button is tapped.
        app.settle(500);
        assertTrue(app.tap("#kiosk_demo_remove"));
        assertTrue(app.waitFor(RegisterActivity.class, 20000));
        assertNotNull(stub.lastReceived("demo_remove"));
    }
}
