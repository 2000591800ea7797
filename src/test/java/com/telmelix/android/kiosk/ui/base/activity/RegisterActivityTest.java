/*
 * Covers the register screen against the backend stub, which is started and pointed to before each
 * test and stopped after it. The first test has the stub report the kiosk as unassigned and checks
 * that the screen shows the kiosk code. It then marks the kiosk assigned and expects the start
 * button to reach the theme-1 catalog. The second test moves the account domain to the stub's
 * other address form and makes the environment reply an error. It then reruns configView and
 * checks that the error text shows while the API base URL, the kiosk code and the current domain
 * keep their earlier values.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-register"));
        stub.trustForClients();
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
    }

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void anUnassignedKioskShowsItsCodeAndStartsOnceTheServerAssignsIt() {
        stub.setKioskAssigned(false);
        AppDriver app = new AppDriver();
        app.firstStart();

        assertTrue(app.waitFor(RegisterActivity.class, 15000));
        // STUB31 is the code expected from the stub's data; the message prints every screen text
        // if it is missing.
        assertTrue(app.screenTexts().toString(), app.screenTexts().toString().contains("STUB31"));

        // The stub is switched to assigned only after the screen shows, so the start tap's request
        // is the one that sees the assignment.
        stub.setKioskAssigned(true);
        assertTrue(app.tap("#b_kiosk_start"));
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
    }

    @Test
    public void aRejectedEnvironmentOfAChangedDomainKeepsTheKiosksSettings() {
        stub.setKioskAssigned(false);
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(RegisterActivity.class, 15000));
        Context context = app.current();
        // Both values are saved before the domain change, so the later assertions can prove they
        // stayed the same.
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String kioskCode = SettingHelper.getKioskCode(context);
        assertFalse(apiBaseUrl.isEmpty());

        // the account domain now differs from the current one: the register screen initialises it
        SettingHelper.setCurrentDomain(context, stub.domainSetting());
        SettingHelper.setAccountDomain(context, stub.userInfoDomainSetting());
        stub.setReply("environment", "{\"status\":\"error\"}");
        ((RegisterActivity) app.current()).configView();
        app.settle(3000);

        assertTrue(app.screenTexts().toString(), app.screenTexts().toString().contains("Environment not initialised"));
        assertEquals(apiBaseUrl, SettingHelper.getApiBaseUrl(context));
        assertEquals(kioskCode, SettingHelper.getKioskCode(context));
        // The current domain keeps the stub's first address form, because the new domain's
        // environment was rejected.
        assertEquals(stub.domainSetting(), SettingHelper.getCurrentDomain(context));
    }
}
