/*
 * Checks that a kiosk started at its offline boot limit, whose registration is refused while the
 * network is gone, ends on the disabled screen with its message. A first start against the stub
 * backend registers the kiosk. The test then sets the boot count to the reported maximum and makes
 * registration replies refused and 3 s slow. It starts again from the splash screen and removes
 * the network while that reply is still pending.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.Context;
import android.net.ConnectivityManager;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ErrorAppDisableActivityTest {

    private BackendStub stub;
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void aFailedRegistrationAtTheOfflineBootLimitDisablesTheKiosk() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-disable"));
        stub.trustForClients();
        SettingHelper.setAccountDomain(context, stub.domainSetting());
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));

        // booted to the offline limit; the next start's registration is refused, slowly, and the
        // kiosk loses its network meanwhile (online, the disabled screen retries through the splash)
        SettingHelper.setBootCount(context, SettingHelper.getMaxBootCount(context));
        stub.setReply("register", "refused");
        stub.setReplyDelay(3000);
        app = new AppDriver();
        app.start(SplashActivity.class);
        // The catalog screen must appear within 2 s, before the 3 s delayed registration reply, so
        // the refusal arrives while the catalog screen is open.
        assertTrue(app.waitFor(CatalogActivity.class, 2000));
        // A null active network makes the app see no connection when it handles the refusal.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertTrue(app.waitFor(ErrorAppDisableActivity.class, 10000));
        // After a further settle, the disabled screen must still be current, not replaced by
        // another screen.
        app.settle(1000);
        assertTrue(app.current() instanceof ErrorAppDisableActivity);
        assertTrue(app.screenTexts().toString(), app.screenTexts().contains("[text #error_msg] This app is disabled."));
    }
}
