package com.telmelix.android.kiosk.ui.base.activity;

import com.telmelix.android.kiosk.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutABackendTheStartAsksForPermissionsThenShowsServerUnreachable() {
        AppDriver app = new AppDriver();
        app.start(SplashActivity.class);
        assertTrue(app.current() instanceof PermissionActivity);

        assertTrue(app.tap("Continue"));
        assertTrue(app.tap("Agree"));
        assertTrue(app.answerPermissions(true));

        // the account domain is the app's own, which nothing on this machine answers
        assertTrue(app.waitFor(ErrorServerUnreachableActivity.class, 10000));
    }
}
