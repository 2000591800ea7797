/*
 * Runs the show-kiosk-id command from start to finish. After a first start against the backend
 * stub, it stores a received command in the database, starts command handling and waits for the
 * app to ask for ShowTextActivity. Robolectric records started activities without creating them,
 * so the test builds the screen from the recorded intent and checks its text. It then advances the
 * main looper past one second and expects the screen to be finishing. Last, it polls the stub
 * until the stub records a command response that contains success.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.cmd.CommandType;
import com.telmelix.android.kiosk.misc.cmd.CommandUtil;
import com.telmelix.android.kiosk.model.db.DBCommandModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.theme.theme1.activity.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowTextActivityTest {

    @Test
    public void theShowKioskIdCommandShowsTheKioskIdForASecond() throws Exception {
        BackendStub stub = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub-show-text"));
        try {
            Application context = RuntimeEnvironment.getApplication();
            stub.trustForClients();
            SettingHelper.setAccountDomain(context, stub.domainSetting());
            AppDriver app = new AppDriver();
            app.firstStart();
            assertTrue(app.waitFor(CatalogActivity.class, 20000));

            // the command as the push queues it, then run as when the kiosk comes online
            DatabaseClient.insertCommand(context, new DBCommandModel(21, CommandType.SHOW_KIOSK_ID.cmd, DBCommandModel.STATUS.RECEIVED.status, "{}"));
            CommandUtil.init(context);
            Intent shown = null;
            // Runs up to 50 rounds of idling the main looper and sleeping 100 ms, about 5 s, so
            // work on other threads can finish. getNextStartedActivity removes each intent it
            // returns, so the loop keeps the first one it gets.
            for (int i = 0; i < 50 && shown == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
                shown = shadowOf(context).getNextStartedActivity();
            }
            assertNotNull(shown);
            assertEquals(ShowTextActivity.class.getName(), shown.getComponent().getClassName());

            // Android starts the screen the app asked for
            ShowTextActivity screen = Robolectric.buildActivity(ShowTextActivity.class, shown).setup().get();
            assertEquals("Kiosk ID: STUB31", ((TextView) screen.findViewById(R.id.text)).getText().toString());
            // 1100 ms is just past the one second the screen should stay up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertTrue(screen.isFinishing());
            // Polls up to 25 times, 200 ms apart, about 5 s, because the response may reach the
            // stub after the screen closes.
            for (int i = 0; i < 25 && stub.received("command_response").isEmpty(); i++) {
                Thread.sleep(200);
            }
            assertTrue(String.valueOf(stub.lastReceived("command_response")), String.valueOf(stub.lastReceived("command_response")).contains("success"));
        } finally {
            stub.stop();
        }
    }
}
