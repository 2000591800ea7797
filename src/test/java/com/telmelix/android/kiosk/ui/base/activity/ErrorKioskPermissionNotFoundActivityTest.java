/*
 * Checks that a registration reply with an empty permissions list sends the app to the
 * kiosk-permission-not-found screen. The test builds the reply from the stub's register template,
 * filling its placeholders and emptying the permissions array. It installs that reply, then runs
 * the first start.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.app.Activity;
import android.content.Context;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ErrorKioskPermissionNotFoundActivityTest {

    private BackendStub stub;
    private final Context context = RuntimeEnvironment.getApplication();

    private AppDriver start(File data) throws Exception {
        stub = BackendStub.start(0, data, new File("target/backend-stub-errors"));
        stub.trustForClients();
        SettingHelper.setAccountDomain(context, stub.domainSetting());
        return new AppDriver();
    }

    private static void passPermissions(AppDriver app) {
        app.firstStart();
    }

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void aKioskWithoutTheKioskPermissionIsRefused() throws Exception {
        AppDriver app = start(new File("stubs/backend/data"));
        // Each {{...}} placeholder in the template is filled with a value, and the base URL comes
        // from the running stub, so the stub must be started first. The final regex replaces the
        // permissions array, matched up to its first closing bracket, with an empty one.
        String register = new String(Files.readAllBytes(new File("stubs/backend/data/register.json").toPath()), StandardCharsets.UTF_8)
                .replace("{{catalog_id}}", "7").replace("{{api_token}}", BackendStub.MAIN_TOKEN).replace("{{theme}}", "1")
                .replace("{{root_category_id}}", "100").replace("{{screensaver_id}}", "901").replace("{{is_demo}}", "false")
                .replace("{{demo_api_token}}", "").replace("{{kiosk_udid}}", "udid").replace("{{base}}", stub.baseUrl())
                .replaceAll("\"permissions\": \\[[^\\]]*\\]", "\"permissions\": []");
        stub.setReply("register", register);
        passPermissions(app);
        assertTrue(app.waitFor(ErrorKioskPermissionNotFoundActivity.class, 20000));
    }
}
