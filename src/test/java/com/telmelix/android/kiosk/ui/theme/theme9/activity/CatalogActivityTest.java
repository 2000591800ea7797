package com.telmelix.android.kiosk.ui.theme.theme9.activity;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {

    @Test
    public void withoutMapPermissionTheHomeShowsTheContentErrorAndReloadSyncsAgain() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-theme9"));
        try {
            stub.trustForClients();
            stub.setKioskTheme(9);
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
            AppDriver app = new AppDriver();
            app.start(SplashActivity.class);
            assertTrue(app.tap("Continue"));
            assertTrue(app.tap("Agree"));
            assertTrue(app.answerPermissions(true));

            assertTrue(app.waitFor(CatalogActivity.class, 20000));
            app.settle(1000);
            // the example kiosk's permissions hold no "map"
            assertTrue(app.screenTexts().contains("[text #error_msg] Map permission missing"));
            int registered = stub.received("register").size();
            int synced = stub.received("catalog_sync").size();

            assertTrue(app.tap("Reload"));
            app.settle(3000);
            assertTrue(stub.received("register").size() > registered);
            assertTrue(stub.received("catalog_sync").size() > synced);
            assertTrue(app.waitFor(CatalogActivity.class, 10000));
        } finally {
            stub.stop();
        }
    }
}
