/*
 * Runs the app once against a backend stub and checks that the catalog's PDF file is turned into
 * numbered JPEG page images whose status marker reads success. Setup starts the stub, makes the
 * app accept it, and points the account domain at it before the app first starts. Teardown stops
 * the stub, so each test gets a fresh server.
 */
package com.telmelix.android.kiosk.misc.cache;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CatalogCachePdfTest {

    private BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-pdf"));
        stub.trustForClients();
        // This is set before firstStart so that the app's first start talks to the stub.
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
    }

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void theFlipbookPdfIsTurnedIntoPageImagesAfterTheMediaDownload() {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));

        // catalog file 501 is a one-page PDF of 300x200 points: a blank page before and after it
        File pages = new File(FileUtils.getPdfDir(context, SettingHelper.getKioskCatalogId(context)), "501");
        // Polls up to 20 times, one second apart, because rendering only follows the media
        // download. The loop ends early once the status reads success, and the assertion below
        // fails if it never does.
        for (int i = 0; i < 20 && !"success".equals(CatalogCache.PdfImageFileInfo.parse(pages).status); i++) {
            app.settle(1000);
        }
        assertEquals("success", CatalogCache.PdfImageFileInfo.parse(pages).status);
        assertTrue(new File(pages, "0.jpg").exists());
        assertTrue(new File(pages, "2.jpg").exists());
        // Index 1 is the rendered PDF page, between the two blank ones. Only its size is checked,
        // since that is what ties the image to the page's point size.
        Bitmap page = BitmapFactory.decodeFile(new File(pages, "1.jpg").getPath());
        assertNotNull(page);
        // points times densityDpi / 72 (160 / 72 = 2)
        assertEquals(600, page.getWidth());
        assertEquals(400, page.getHeight());
    }
}
