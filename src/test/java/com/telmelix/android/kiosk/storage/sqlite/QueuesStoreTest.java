/*
 * Tests DatabaseClient's outgoing queues: form responses, script responses and logs, order print
 * statuses, kiosk uptime rows and received commands. Each test inserts rows, reads them back as
 * pending, sets a status and removes them, checking after each step what the next read returns.
 * setUp picks catalog 7, and the rows carry catalog_id 7 because the pending queries ask for that
 * catalog.
 */
package com.telmelix.android.kiosk.storage.sqlite;

import android.content.Context;

import com.telmelix.android.kiosk.AppDriver;
import com.telmelix.android.kiosk.model.db.DBCommandModel;
import com.telmelix.android.kiosk.model.db.DBFormResponseModel;
import com.telmelix.android.kiosk.model.db.DBKioskUptimeModel;
import com.telmelix.android.kiosk.model.db.DBOrderPrintStatusResponseModel;
import com.telmelix.android.kiosk.model.db.DBScriptLogModel;
import com.telmelix.android.kiosk.model.db.DBScriptResponseModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The queues the app keeps until the server has them: what is stored, read back, marked and removed. */
@RunWith(RobolectricTestRunner.class)
public class QueuesStoreTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        AppDriver.newProcess();
        app = RuntimeEnvironment.getApplication();
        SettingHelper.setKioskCatalogId(app, 7);
    }

    @Test
    public void formResponsesWaitInTheQueueUntilSent() {
        for (String answer : new String[]{"{\"a\":1}", "{\"a\":2}"}) {
            DBFormResponseModel response = new DBFormResponseModel();
            response.catalog_id = 7;
            response.form_id = 701;
            response.response = answer;
            // No id is set here; the ids used below come from the rows read back.
            DatabaseClient.insertFormResponse(app, response);
        }
        ArrayList<DBFormResponseModel> pending = DatabaseClient.getPendingFormResponses(app, 7);
        assertEquals(2, pending.size());

        // Removing is what a successful send does, and the row leaves the queue.
        DatabaseClient.removeFormResponse(app, pending.get(0).id);            // sent
        // A status update keeps the row pending and stores the server's text with it.
        DatabaseClient.updateStatusFormResponse(app, pending.get(1).id, "server said no");
        pending = DatabaseClient.getPendingFormResponses(app, 7);
        assertEquals(1, pending.size());
        assertEquals("{\"a\":2}", pending.get(0).response);
        assertEquals("server said no", pending.get(0).status);
    }

    @Test
    public void scriptResponsesAndLogsWaitInTheQueueUntilSent() {
        DBScriptResponseModel response = new DBScriptResponseModel();
        response.catalog_id = 7;
        response.script_id = 601;
        response.session = "s1";
        response.status = "received";
        response.response = "{\"answer\":\"Brazil\"}";
        DatabaseClient.insertScriptResponse(app, response);
        DBScriptLogModel log = new DBScriptLogModel();
        log.catalog_id = 7;
        log.script_id = 601;
        log.session = "s1";
        log.status = "received";
        log.response = "{\"log\":\"opened\"}";
        DatabaseClient.insertScriptLog(app, log);

        // The last argument lists ids to leave out; an empty list leaves out nothing.
        ArrayList<DBScriptResponseModel> responses = DatabaseClient.getPendingScriptResponses(app, 7, 10, new ArrayList<Integer>());
        ArrayList<DBScriptLogModel> logs = DatabaseClient.getPendingScriptLogs(app, 7, 10, new ArrayList<Integer>());
        assertEquals(1, responses.size());
        assertEquals("{\"answer\":\"Brazil\"}", responses.get(0).response);
        assertEquals(1, logs.size());
        assertEquals("{\"log\":\"opened\"}", logs.get(0).response);
        ArrayList<Integer> inFlight = new ArrayList<>();
        // A log id passed as in flight keeps that row out of the pending list even though it is
        // still stored; removeScriptLog below still finds it.
        inFlight.add(logs.get(0).id);
        assertEquals(0, DatabaseClient.getPendingScriptLogs(app, 7, 10, inFlight).size());

        DatabaseClient.updateStatusScriptResponse(app, responses.get(0).id, "sending");
        // The response is found again by catalog, script and session, now with the new status.
        assertEquals("sending", DatabaseClient.getScriptResponse(app, 7, 601, "s1", "").status);
        // Both removals return the number of rows deleted, 1 each.
        assertEquals(1, DatabaseClient.removeScriptResponse(app, responses.get(0).id));
        assertEquals(1, DatabaseClient.removeScriptLog(app, logs.get(0).id));
        assertEquals(0, DatabaseClient.getPendingScriptResponses(app, 7, 10, new ArrayList<Integer>()).size());
        assertEquals(0, DatabaseClient.getPendingScriptLogs(app, 7, 10, new ArrayList<Integer>()).size());
    }

    @Test
    public void orderPrintStatusesWaitInTheQueueUntilSent() {
        DBOrderPrintStatusResponseModel status = new DBOrderPrintStatusResponseModel();
        status.catalog_id = 7;
        status.order_id = 42;
        status.data = "{\"printed\":true}";
        DatabaseClient.insertOrderPrintStatusResponse(app, status);

        ArrayList<DBOrderPrintStatusResponseModel> pending = DatabaseClient.getPendingOrderPrintStatusResponses(app, 7);
        assertEquals(1, pending.size());
        assertEquals(42, pending.get(0).order_id);
        // A status such as retry leaves the row in the pending list.
        DatabaseClient.updateStatusOrderPrintStatusResponse(app, pending.get(0).id, "retry");
        assertEquals("retry", DatabaseClient.getPendingOrderPrintStatusResponses(app, 7).get(0).status);
        DatabaseClient.removeOrderPrintStatusResponse(app, pending.get(0).id);
        assertEquals(0, DatabaseClient.getPendingOrderPrintStatusResponses(app, 7).size());
    }

    @Test
    public void uptimeIsRecordedExtendedAndOnlyEndedSessionsAreSubmitted() {
        // Two rows, the older one first; the second row inserted is the running one.
        for (String start : new String[]{"2026-01-09 09:00:00", "2026-01-10 09:00:00"}) {
            DBKioskUptimeModel uptime = new DBKioskUptimeModel();
            uptime.catalog_id = 7;
            uptime.created_at = start;
            uptime.updated_at = start;
            DatabaseClient.insertKioskUptime(app, uptime);
        }
        // UptimeUtils extends the newest row while the kiosk runs
        DBKioskUptimeModel current = DatabaseClient.getKioskUptime(app);
        current.updated_at = "2026-01-10 09:05:00";
        DatabaseClient.updateKioskUptime(app, current);
        assertEquals("2026-01-10 09:05:00", DatabaseClient.getKioskUptime(app).updated_at);

        // what UptimeUtils.submitKioskUptimeToServer sends: unaccepted rows but the running one
        ArrayList<DBKioskUptimeModel> unsent = DatabaseClient.getKioskUptimeList(app, 7, true, "1, 50");
        assertEquals(1, unsent.size());
        assertEquals("2026-01-09 09:00:00", unsent.get(0).created_at);

        // The status is set on the read-back row and written with updateKioskUptimeStatus, which
        // returns the 1 row changed; an accepted row is no longer listed as unsent.
        unsent.get(0).status = "success";
        assertEquals(1, DatabaseClient.updateKioskUptimeStatus(app, unsent));
        assertEquals(0, DatabaseClient.getKioskUptimeList(app, 7, true, "1, 50").size());
        // One row is removed, and with false and "50" one row is still listed.
        assertEquals(1, DatabaseClient.removeKioskUptime(app));
        assertEquals(1, DatabaseClient.getKioskUptimeList(app, 7, false, "50").size());
    }

    @Test
    public void commandsQueueNewestFirstSkipIgnoredOnesAndClear() {
        String[] names = {"ping", "queue", "silent_sync"};
        // Ids 1 to 3 are assigned here, and every command is in RECEIVED status.
        for (int i = 0; i < names.length; i++) {
            DBCommandModel command = new DBCommandModel();
            command.id = i + 1;
            command.cmd = names[i];
            command.status = DBCommandModel.STATUS.RECEIVED.status;
            command.config = "{}";
            DatabaseClient.insertCommand(app, command);
        }
        // The highest id comes first.
        assertEquals(3, DatabaseClient.getTopCommand(app).id);
        // The names to skip are passed already in single quotes; with silent_sync (id 3) skipped,
        // queue (id 2) is next.
        assertEquals(2, DatabaseClient.getNextCommand(app, "'silent_sync'").id);

        // EXECUTED is stored as "executed".
        DatabaseClient.updateCommandStatus(app, 3, DBCommandModel.STATUS.EXECUTED.status);
        assertEquals("executed", DatabaseClient.getCommand(app, 3).status);
        // removeCommands deletes the ids given and returns the count. clearCommandsQueue then
        // deletes the other two, and an empty queue has no top command, so getTopCommand returns
        // null.
        assertEquals(1, DatabaseClient.removeCommands(app, new int[]{3}));
        assertEquals(2, DatabaseClient.getCommandsQueue(app).size());
        assertEquals(2, DatabaseClient.clearCommandsQueue(app));
        assertNull(DatabaseClient.getTopCommand(app));
    }
}
