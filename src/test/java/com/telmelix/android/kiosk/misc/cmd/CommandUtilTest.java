/*
 * Tests the app's command queue end to end against a backend stub. Commands come in either stored
 * in the database or pushed, run newest first, and each result is posted back as a
 * command_response before the row leaves the queue. A second test shows a screen that holds back
 * one command type while another still runs. A third runs a shell command through ProcessUtils
 * that writes to both stdout and stderr. Setup and teardown start and stop a fresh stub around
 * each test.
 */
package com.telmelix.android.kiosk.misc.cmd;

import android.content.Context;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.misc.util.ProcessUtils;
import com.telmelix.android.kiosk.model.db.DBCommandModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.DemoDetailsActivity;
import com.telmelix.android.kiosk.ui.base.activity.RegisterActivity;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommandUtilTest {

    private BackendStub stub;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-commands"));
        stub.trustForClients();
        SettingHelper.setAccountDomain(context, stub.domainSetting());
    }

    @After
    public void stopBackend() {
        stub.stop();
    }

    @Test
    public void queuedCommandsRunNewestFirstAndEachResponseGoesBackToTheServer() throws Exception {
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));

        // one left queued from before (its response could not be sent then), one pushed now
        DatabaseClient.insertCommand(context, new DBCommandModel(11, CommandType.PING.cmd, DBCommandModel.STATUS.RECEIVED.status, "{}"));
        app.push(Map.of("id", "12", "cmd", "no.such.command", "config", "{}"));
        // Waits up to 25 × 200 ms, about 5 s, and stops as soon as both responses have arrived.
        for (int i = 0; i < 25 && stub.received("command_response").size() < 2; i++) {
            app.settle(200);
        }

        List<Map<String, Object>> responses = stub.received("command_response");
        assertEquals(2, responses.size());
        String unknown = String.valueOf(responses.get(0).get("fields"));
        String ping = String.valueOf(responses.get(1).get("fields"));
        // The fields text is passed as the failure message, so a failed check prints the whole
        // response.
        assertTrue(unknown, unknown.contains("12") && unknown.contains("fail") && unknown.contains("no.such.command"));
        assertTrue(ping, ping.contains("11") && ping.contains("success") && ping.contains("STUB31"));
        // both answered commands left the queue
        assertNull(DatabaseClient.getTopCommand(context));
    }

    @Test
    public void aPushedCommandTheScreenHoldsBackStaysQueued() throws Exception {
        // With no kiosk assigned, the app opens the register screen, and its demo button leads to
        // DemoDetailsActivity, the screen under test.
        stub.setKioskAssigned(false);
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(RegisterActivity.class, 15000));
        assertTrue(app.tap("#b_kiosk_start_demo"));
        assertTrue(app.waitFor(DemoDetailsActivity.class, 5000));

        app.push(Map.of("id", "21", "cmd", CommandType.SYNC.cmd));
        app.push(Map.of("id", "22", "cmd", CommandType.PING.cmd));
        // This waits a fixed time instead of polling because the test checks that something does
        // not happen. Two seconds is enough for both commands to be handled if they were going to
        // be.
        app.settle(2000);

        List<Map<String, Object>> responses = stub.received("command_response");
        // Only command 22, the PING, is answered; the SYNC with id 21 gets no response.
        assertEquals(1, responses.size());
        assertTrue(String.valueOf(responses.get(0).get("fields")).contains("22"));
        // not even started: still as it came in
        assertEquals(DBCommandModel.STATUS.RECEIVED.status, DatabaseClient.getCommand(context, 21).status);
    }

    @Test
    public void aCommandWritingMoreThanAPipeHoldsCompletesWithItsWholeOutput() throws Exception {
        final AtomicReference<String> output = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // Each seq writes about 169 KB: 9 one-digit lines of 2 bytes, up through 20,001 five-digit
        // lines of 6 bytes. That is more than a pipe buffer holds, so the child can only finish if
        // its output is read while it runs.
        new ProcessUtils.Builder()
                .setCommandArr(new String[]{"sh", "-c", "seq 30000; seq 30000 >&2"})
                .setCallback(new ProcessUtils.SimpleOnCommandComplete() {
                    @Override
                    public void onComplete(String response) {
                        output.set(response);
                        done.countDown();
                    }
                })
                .build()
                .execute();

        // Waits at most 30 s. The AtomicReference carries the response from the callback's thread
        // to the test thread.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        String[] lines = output.get().split("\n");
        // Exactly 30000 lines ending in "30000" show the response is stdout alone, whole and in
        // order; with stderr merged in, the count would double to 60000.
        assertEquals(30000, lines.length);
        assertEquals("30000", lines[lines.length - 1]);
    }
}
