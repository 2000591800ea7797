package com.telmelix.android.kiosk.misc.cmd;

import android.content.Context;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.model.db.DBCommandModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.stub.BackendStub;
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
    public void queuedCommandsRunNewestFirstAndEachResponseGoesBackToTheServer() {
        AppDriver app = new AppDriver();
        app.firstStart();
        assertTrue(app.waitFor(CatalogActivity.class, 20000));

        DatabaseClient.insertCommand(context, new DBCommandModel(11, CommandType.PING.cmd, DBCommandModel.STATUS.RECEIVED.status, "{}"));
        DatabaseClient.insertCommand(context, new DBCommandModel(12, "no.such.command", DBCommandModel.STATUS.RECEIVED.status, "{}"));
        // as when the kiosk comes online
        CommandUtil.init(context);
        for (int i = 0; i < 25 && stub.received("command_response").size() < 2; i++) {
            app.settle(200);
        }

        List<Map<String, Object>> responses = stub.received("command_response");
        assertEquals(2, responses.size());
        String unknown = String.valueOf(responses.get(0).get("fields"));
        String ping = String.valueOf(responses.get(1).get("fields"));
        assertTrue(unknown, unknown.contains("12") && unknown.contains("fail") && unknown.contains("no.such.command"));
        assertTrue(ping, ping.contains("11") && ping.contains("success") && ping.contains("STUB31"));
        // both answered commands left the queue
        assertNull(DatabaseClient.getTopCommand(context));
    }
}
