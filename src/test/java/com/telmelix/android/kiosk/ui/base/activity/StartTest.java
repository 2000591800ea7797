/*
 * Starts the app from its splash with no backend stub, so once the permission screen is passed the
 * run ends on the server-unreachable screen. The first test grants every permission at once. The
 * second answers the first request by hand, granting the camera and denying the microphone, and
 * checks that the next Continue makes a new request rather than leaving the permission screen.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.Manifest;
import android.content.pm.PackageManager;

import com.telmelix.android.kiosk.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutABackendTheStartAsksForPermissionsThenShowsServerUnreachable() {
        AppDriver app = new AppDriver();
        app.start(SplashActivity.class);
        // No wait is used here, so the permission screen must already be current when start
        // returns.
        assertTrue(app.current() instanceof PermissionActivity);

        assertTrue(app.tap("Continue"));
        assertTrue(app.tap("Agree"));
        assertTrue(app.answerPermissions(true));

        // the account domain is the app's own, which nothing on this machine answers
        assertTrue(app.waitFor(ErrorServerUnreachableActivity.class, 10000));
    }

    @Test
    public void aPermissionDeniedInTheFirstRoundIsAskedForAgainOnTheNextContinue() {
        AppDriver app = new AppDriver();
        app.start(SplashActivity.class);
        assertTrue(app.tap("Continue"));
        assertTrue(app.tap("Agree"));

        // the camera is allowed, the microphone denied once
        ShadowActivity.PermissionsRequest first = shadowOf(app.current()).getLastRequestedPermission();
        // Granting the camera on the application shadow makes later checks see it as held. The
        // rationale flag for the microphone marks it as refused once, but not for good.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // Answers each permission in the order it was requested: the camera is granted and every
        // other permission in the request is denied.
        int[] results = new int[first.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = Manifest.permission.CAMERA.equals(first.requestedPermissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The results go straight to the activity with the request's own code, as they would after
        // the system's dialog.
        app.current().onRequestPermissionsResult(first.requestCode, first.requestedPermissions, results);
        app.settle(800);
        assertTrue(app.current() instanceof PermissionActivity);

        // the next Continue asks again instead of sending the user to the app's settings
        assertTrue(app.tap("Continue"));
        // A different request object shows that a new permission request was made.
        assertNotSame(first, shadowOf(app.current()).getLastRequestedPermission());
        assertTrue(app.answerPermissions(true));
        assertTrue(app.waitFor(ErrorServerUnreachableActivity.class, 10000));
    }
}
