/*
 * Tests the catalog sync against a stub backend that records each endpoint it serves. The first
 * test follows a full start: environment, session, registration, cloud file polling, a patch for a
 * product missing from the zip, and media download, ending on the theme-1 catalog screen. The
 * second makes the cloud file report failed and checks that a later APIClient.syncCatalog call
 * sends a new sync request. The third drives CallOnSyncCatalog directly with several callers for
 * catalog 7. It checks that a caller joining during the run receives the earlier status once, then
 * the failure.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.api.call.CallOnSyncCatalog;
import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONClient;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogSyncTest {

    private BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-sync"));
        stub.trustForClients();
        SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), stub.domainSetting());
    }

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void theStartSyncsAndPatchesTheCatalogDownloadsItsMediaAndOpensTheThemesCatalog() {
        stub.setCloudFilePolls(1);
        AppDriver app = new AppDriver();
        app.firstStart();

        // the app polls the cloud file status every 10 s on the main looper
        for (int i = 0; i < 3 && !(app.current() instanceof CatalogActivity); i++) {
            app.settle(2000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        assertTrue(app.waitFor(CatalogActivity.class, 20000));
        // Product 205 may only be stored after the screen opens, so time is advanced until the
        // database holds it, up to three rounds.
        for (int i = 0; i < 3 && DatabaseClient.getProduct(RuntimeEnvironment.getApplication(), 205) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            app.settle(2000);
        }
        assertTrue(app.screenTexts().toString(), app.screenTexts().toString().contains("Coffee"));

        // environment, session and registration came first
        assertFalse(stub.received("environment").isEmpty());
        assertFalse(stub.received("session").isEmpty());
        assertFalse(stub.received("register").isEmpty());
        // the cloud file was polled until ready
        assertFalse(stub.received("catalog_status").isEmpty());
        // product 205 is listed but not in the zip: the patch asked for it and stored it
        Map<String, Object> patch = stub.lastReceived("catalog_patch");
        assertNotNull(patch);
        // The patch request body must mention id 205. The body is also the failure message, so a
        // mismatch shows what was sent.
        assertTrue(String.valueOf(patch.get("body")), String.valueOf(patch.get("body")).contains("205"));
        assertNotNull(DatabaseClient.getProduct(RuntimeEnvironment.getApplication(), 205));
        // the catalog's media were fetched
        assertFalse(stub.received("file").isEmpty());
    }

    @Test
    public void aCloudFileThatFailsEndsTheSyncAndTheNextSyncAsksAgain() {
        stub.setCloudFilePolls(1);
        stub.setReply("catalog_status", "{\"status\":\"success\",\"catalog_id\":7,\"cloud_file\":{\"id\":1,\"catalog_id\":7,\"hash_id\":\"failed-7\",\"status\":\"failed\"}}");
        AppDriver app = new AppDriver();
        app.firstStart();
        for (int i = 0; i < 3 && stub.received("catalog_status").isEmpty(); i++) {
            app.settle(2000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        app.settle(2000);
        assertFalse(stub.received("catalog_status").isEmpty());
        // The failed status is kept on catalog 7's row in the local database.
        assertEquals("failed", DatabaseClient.getCatalog(RuntimeEnvironment.getApplication(), 7).catalog_status);

        // the failed sync no longer holds the shared sync, so a new one asks for the catalog again
        int syncs = stub.received("catalog_sync").size();
        int polls = stub.received("catalog_status").size();
        // The callback ignores results, since only the requests the stub receives are checked.
        APIClient.syncCatalog(RuntimeEnvironment.getApplication(), new APIClientCallBack() {
            @Override
            public void onApiClientSuccess(String result, TAG tag) {
            }
        }, APIClientCallBack.TAG.SYNC_CATALOG, 7, new Bundle());
        // Polls until a new catalog_status request arrives, with up to three rounds of 2 s
        // settling and 10 s of looper time.
        for (int i = 0; i < 3 && stub.received("catalog_status").size() == polls; i++) {
            app.settle(2000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        app.settle(2000);
        // A rising catalog_sync count shows the new call sent its own request instead of being
        // absorbed by the ended sync.
        assertTrue(stub.received("catalog_sync").size() > syncs);
    }

    @Test
    public void aCallerJoiningARunningSyncGetsEachEarlierStatusOnce() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> late = new ArrayList<>();
        // This first caller's sync object is the one run and failed below. The second call
        // registers another caller for the same catalog 7 before the run.
        CallOnSyncCatalog sync = CallOnSyncCatalog.getInstance(context, new APIClientCallBack() {
            @Override
            public void onApiClientSuccess(String result, TAG tag) {
            }
        }, APIClientCallBack.TAG.SYNC_CATALOG, 7, new Bundle(), APIThread.THREAD_TYPE.SYNC_THREAD);
        CallOnSyncCatalog.getInstance(context, new APIClientCallBack() {
            @Override
            public void onApiClientSuccess(String result, TAG tag) {
            }
        }, APIClientCallBack.TAG.SYNC_CATALOG, 7, new Bundle(), APIThread.THREAD_TYPE.SYNC_THREAD);
        // a cloud file left from an earlier request: the sync resumes it and reports "syncing" to both
        JSONClient.insertCloudFile(context, "{\"status\":\"success\",\"catalog_id\":7,\"cloud_file\":{\"id\":1,\"catalog_id\":7,\"hash_id\":\"pending-7\",\"status\":\"requested\"}}", "trigger_from_sync");
        // run is invoked directly on the test thread rather than scheduled, so the test controls
        // its order relative to the late caller below.
        sync.run();

        // This caller registers after run has reported its status. Its callback records every
        // result it is given.
        CallOnSyncCatalog.getInstance(context, new APIClientCallBack() {
            @Override
            public void onApiClientSuccess(String result, TAG tag) {
                late.add(result);
            }
        }, APIClientCallBack.TAG.SYNC_CATALOG, 7, new Bundle(), APIThread.THREAD_TYPE.SYNC_THREAD);
        // Failing with the DOWNLOAD_CATALOG tag ends the sync and reports failed to the registered
        // callers.
        sync.onApiFail(new Exception(), APIBaseCallBack.TAG.DOWNLOAD_CATALOG);

        // Exact list equality: the earlier syncing status must be replayed once on joining, then
        // failed. A duplicate syncing or a missing replay both break it.
        assertEquals(Arrays.asList("syncing", "failed"), late);
    }
}
