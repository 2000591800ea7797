/*
 * Walks the hidden domain screen reached from the register screen. With the stub reporting the
 * kiosk as unassigned, five taps on the hidden view open UpdateDomainActivity, the stub's other
 * address form is typed and submitted, and the confirm dialog is accepted. The test then checks
 * both stored domains and the number of environment requests the stub received, and checks that
 * the app restarts through the permission screen back to registration. The update button acts only
 * when its click animation ends, so two helpers step every view animation in the tree between
 * looper advances.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateDomainActivityTest {

    private BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-domain"));
        stub.trustForClients();
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
    }

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void fiveTapsOnTheRegisterScreenOpenTheDomainScreenWhichChecksAndKeepsANewDomain() {
        stub.setKioskAssigned(false);
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(RegisterActivity.class, 15000));

        View hidden = app.current().findViewById(R.id.v_hidden_settings);
        for (int i = 0; i < 5; i++) {
            long now = SystemClock.uptimeMillis();
            // A down and an up 20 ms apart at (5,5), five times in a row, reach the view as five
            // quick taps.
            hidden.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            hidden.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        assertTrue(app.waitFor(UpdateDomainActivity.class, 3000));

        // the same stand-in under the other form of its address
        String domain = stub.userInfoDomainSetting();
        assertTrue(app.type("#et_domain", domain));
        assertTrue(app.tap("#b_update"));
        // The tap only starts the button's animation; stepping it here lets the update request go
        // out before the settle waits for the reply.
        stepClickAnimation(app);
        app.settle(2000);
        // the environment of the new domain came back: the screen asks to confirm the change
        assertTrue(app.screenTexts().toString(), app.tap("Ok"));
        app.settle(2000);

        assertEquals(domain, SettingHelper.getAccountDomain(app.current()));
        assertEquals(domain, SettingHelper.getCurrentDomain(app.current()));
        // the new domain's environment was asked for before it was kept
        assertEquals(2, stub.received("environment").size());
        // the settings were cleared, so the app starts again from its splash with the permissions
        assertTrue(app.waitFor(PermissionActivity.class, 5000));
        // These answers are not asserted; the wait for the register screen below fails if they did
        // not go through.
        app.tap("Continue");
        app.tap("Agree");
        app.answerPermissions(true);
        assertTrue(app.waitFor(RegisterActivity.class, 20000));
    }

    /** Steps the click animation the way Android's drawing does: the click runs when it ends. */
    private static void stepClickAnimation(AppDriver app) {
        // Five rounds of 100 ms give 500 ms of looper time, with a full tree walk after each
        // round. The current activity is read again each round in case the screen has changed.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            step(app.current().getWindow().getDecorView());
        }
    }

    /**
     * Works the same way as the walk in the language test: getTransformation at the current
     * animation time moves each running animation on and ends it once its time is up.
     */
    private static void step(View view) {
        Animation animation = view.getAnimation();
        if (animation != null) {
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                step(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
