/*
 * Checks that a catalog with a blank published_at leads to the empty-catalog screen. The stub's
 * data folder is copied to a separate location, the copied catalog file is edited, and the stub is
 * then served from that copy. The test waits up to 20 s for the empty-catalog screen.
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
public class ErrorEmptyCatalogActivityTest {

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
    public void anUnpublishedCatalogShowsTheEmptyCatalogScreen() throws Exception {
        // Working on a copy under target leaves the shared stub data folder unchanged for other
        // tests.
        File data = new File("target/backend-data-unpublished");
        copy(new File("stubs/backend/data"), data);
        File catalog = new File(data, "catalog.json");
        String json = new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8);
        // the catalog's own published_at is the first one in the file
        Files.write(catalog.toPath(), json.replaceFirst("\"published_at\": \"[^\"]*\"", "\"published_at\": \"\"").getBytes(StandardCharsets.UTF_8));
        AppDriver app = start(data);
        passPermissions(app);
        assertTrue(app.waitFor(ErrorEmptyCatalogActivity.class, 20000));
    }

    /**
     * Recursive copy of files and subfolders. from must be an existing directory, because
     * listFiles returns null otherwise. REPLACE_EXISTING lets a repeated run overwrite an earlier
     * copy.
     */
    private static void copy(File from, File to) throws Exception {
        to.mkdirs();
        for (File f : from.listFiles()) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) {
                copy(f, target);
            } else {
                Files.copy(f.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
