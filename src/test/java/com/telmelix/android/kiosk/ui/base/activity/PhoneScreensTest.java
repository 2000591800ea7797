package com.telmelix.android.kiosk.ui.base.activity;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The screens within three touches of the start, on a phone held upright: each control can be used. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port-mdpi")
public class PhoneScreensTest {

    private BackendStub stub;
    private AppDriver app;

    @After
    public void stopBackend() {
        if (stub != null) stub.stop();
    }

    @Test
    public void fromTheStartEachScreenOfAVerticalThemeKeepsItsControlsOnThePhoneAndInReach() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-phone"));
        stub.trustForClients();
        stub.setKioskTheme(5);
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
        app = new AppDriver();
        app.start(SplashActivity.class);
        touch("Continue");
        touch("Agree");
        assertTrue(app.answerPermissions(true));
        assertTrue(app.waitFor(com.telmelix.android.kiosk.ui.theme.theme5.activity.CatalogActivity.class, 20000));
        app.settle(1000);
        touch("Coffee");
        touch("Espresso");

        // the admin's way in: five taps on the hidden corner, the PIN, the settings
        usable();
        assertTrue(app.tap("#v_hidden_settings", 5));
        assertTrue(app.waitFor(KioskPinActivity.class, 3000));
        assertTrue(app.type("#et_pin", "1234"));
        touch("#submit_pin");
        assertTrue(app.waitFor(SettingsActivity.class, 3000));
        usable();
    }

    /** Taps the view after checking that every control of the screen is in reach. */
    private void touch(String target) {
        usable();
        assertTrue(target + " in " + app.screenTexts(), app.tap(target));
    }

    private void usable() {
        assertEquals(app.screenTexts().get(0), Collections.emptyList(), app.unusable());
    }
}
