package com.telmelix.android.kiosk.misc.cmd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.VirtuKiosk;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.IOUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.misc.util.ProcessUtils;
import com.telmelix.android.kiosk.misc.util.ScreenShotUtil;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCommandModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.ShowTextActivity;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;
import com.telmelix.android.kiosk.ui.utils.ToastUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * Runs the remote commands the server queued for this kiosk (table _commands_queue), newest
 * first and one at a time, and reports each one to /command/response. A command is removed from
 * the queue once its response is accepted; when the response cannot be sent the command stays
 * queued and the queue is tried again on the next init.
 */
public class CommandUtil {

    private static final String LOG_CLASS = "CommandUtil";

    /**
     * An activity that must not be interrupted by some commands (e.g. while a demo catalog is
     * being downloaded) lists them here; they stay queued while it is the current activity.
     */
    public interface IgnoreCommandsOnActivity {
        ArrayList<CommandType> getIgnoredCommandList();
    }

    private static boolean isRunning;

    private CommandUtil() {
    }

    /**
     * Starts working through the queue unless a run is already going on.
     */
    public static synchronized void init(Context context) {
        if (isRunning) {
            return;
        }
        isRunning = true;
        executeNext(context.getApplicationContext());
    }

    private static void executeNext(Context context) {
        DBCommandModel command = getNextCommand(context);
        if (command == null) {
            isRunning = false;
            return;
        }

        LogUtils.d(LOG_CLASS, "executeNext", command.toString());
        DatabaseClient.updateCommandStatus(context, command.id, DBCommandModel.STATUS.EXECUTED.status);
        execute(context, command);
    }

    private static DBCommandModel getNextCommand(Context context) {
        ArrayList<CommandType> ignored = null;
        if (context instanceof VirtuKiosk) {
            Activity activity = ((VirtuKiosk) context).getCurrentActivity();
            if (activity instanceof IgnoreCommandsOnActivity) {
                ignored = ((IgnoreCommandsOnActivity) activity).getIgnoredCommandList();
            }
        }

        if (ignored == null || ignored.isEmpty()) {
            return DatabaseClient.getTopCommand(context);
        }

        // The names are fixed enum strings, quoted for the NOT IN clause.
        StringBuilder inClause = new StringBuilder();
        for (CommandType type : ignored) {
            if (inClause.length() > 0) {
                inClause.append(",");
            }
            inClause.append("'").append(type.cmd).append("'");
        }
        return DatabaseClient.getNextCommand(context, inClause.toString());
    }

    private static void execute(final Context context, final DBCommandModel command) {
        final JSONObject config = JSONReader.getJSONObject(command.config);
        final CommandType type = CommandType.getCommandType(command.cmd);

        switch (type) {
            case PING:
                notifyEvent(context, VirtuKiosk.EventListenerType.PING, config);
                success(context, command, "kiosk", kioskInfo(context), null, null);
                break;

            case QUEUE: {
                JSONObject queue = new JSONObject();
                for (DBCommandModel queued : DatabaseClient.getCommandsQueue(context)) {
                    put(queue, String.valueOf(queued.id), queued.cmd);
                }
                success(context, command, "queue", queue, null, null);
                break;
            }

            case CLEAR_QUEUE: {
                // The queue goes, this command with it; its response is still sent.
                int count = DatabaseClient.clearCommandsQueue(context);
                JSONObject result = new JSONObject();
                put(result, "removed", String.valueOf(count));
                success(context, command, "queue", result, null, null);
                break;
            }

            case SILENT_SYNC:
            case SYNC:
            case FULL_SYNC:
                sync(context, command, type);
                break;

            case REGISTER:
                APIClient.registerKiosk(context, new APIClientCallBack() {
                    @Override
                    public void onApiClientSuccess(String data, TAG tag) {
                        if (tag != TAG.REGISTER_KIOSK) return;
                        if ("api_client_success".equalsIgnoreCase(data)) {
                            success(context, command, "kiosk", kioskInfo(context), null, null);
                        } else {
                            fail(context, command, "register: " + data);
                        }
                    }
                });
                break;

            case HOME:
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IntentUtils.launchCatalog(context);
                    }
                });
                success(context, command, "kiosk", kioskInfo(context), null, null);
                break;

            case SCREENSHOT:
                screenshot(context, command);
                break;

            case SCREEN_RECORD:
                screenRecord(context, command, config);
                break;

            case CLEAR_DATA:
                // The same media wipe as the catalog settings' clear data; the catalog stays.
                FileUtils.clearMediaFiles(context, SettingHelper.getKioskCatalogId(context));
                success(context, command, "kiosk", kioskInfo(context), null, null);
                break;

            case RESTART_APP:
                success(context, command, "kiosk", kioskInfo(context), null, new Runnable() {
                    @Override
                    public void run() {
                        if (context instanceof VirtuKiosk) {
                            ((VirtuKiosk) context).launchIntent();
                        }
                    }
                });
                break;

            case REBOOT_DEVICE:
                // Needs a rooted device; without su the reboot fails after the response is sent.
                success(context, command, "kiosk", kioskInfo(context), null, new Runnable() {
                    @Override
                    public void run() {
                        new ProcessUtils.Builder(true)
                                .setOutputStreamCommand("reboot\n")
                                .build()
                                .execute();
                    }
                });
                break;

            case SHOW_KIOSK_ID:
                // the text screen shows the kiosk id for a moment, as the toast variant toasts it
                context.startActivity(new Intent(context, ShowTextActivity.class)
                        .putExtra("text", context.getString(R.string.txt_kiosk_id) + ": " + SettingHelper.getKioskCode(context))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                notifyEvent(context, VirtuKiosk.EventListenerType.SHOW_KIOSK_ID, kioskInfo(context));
                success(context, command, "kiosk", kioskInfo(context), null, null);
                break;

            case TOAST_KIOSK_ID:
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(context, context.getString(R.string.txt_kiosk_id) + ": " + SettingHelper.getKioskCode(context));
                    }
                });
                notifyEvent(context, VirtuKiosk.EventListenerType.TOAST_KIOSK_ID, kioskInfo(context));
                success(context, command, "kiosk", kioskInfo(context), null, null);
                break;

            case SCRIPT_EVENT:
                notifyEvent(context, VirtuKiosk.EventListenerType.SCRIPT_EVENT, config);
                success(context, command, "kiosk", kioskInfo(context), null, null);
                break;

            case NA:
            default:
                fail(context, command, "Unknown command: " + command.cmd);
                break;
        }
    }

    private static void sync(final Context context, final DBCommandModel command, final CommandType type) {
        final int catalogId = SettingHelper.getKioskCatalogId(context);
        DBCatalogModel catalog = DatabaseClient.getCatalog(context, catalogId);

        Bundle bundle = new Bundle();
        bundle.putString("title", catalog != null ? catalog.title : "");
        // A full sync asks for the whole catalog, as if none were stored.
        bundle.putString("updated_at", catalog != null && type != CommandType.FULL_SYNC ? catalog.updated_at : "");

        APIClient.syncCatalog(context, new APIClientCallBack() {
            @Override
            public void onApiClientSuccess(String data, TAG tag) {
                if (tag != TAG.SYNC_CATALOG) return;
                if ("ready".equalsIgnoreCase(data)) {
                    JSONObject result = new JSONObject();
                    put(result, "catalog_id", String.valueOf(catalogId));
                    put(result, "status", data);
                    // Only the silent sync leaves the screen as it is; the others reload it.
                    success(context, command, "sync", result, null, type == CommandType.SILENT_SYNC ? null : new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    IntentUtils.launchSplash(context);
                                }
                            });
                        }
                    });
                } else if ("failed".equalsIgnoreCase(data)) {
                    fail(context, command, "sync: " + data);
                }
            }
        }, APIClientCallBack.TAG.SYNC_CATALOG, catalogId, bundle);
    }

    private static void screenshot(final Context context, final DBCommandModel command) {
        final Activity activity = context instanceof VirtuKiosk ? ((VirtuKiosk) context).getCurrentActivity() : null;
        if (activity == null) {
            fail(context, command, "No screen to capture");
            return;
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = activity.getWindow().getDecorView().getRootView();
                    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    bitmap.recycle();

                    final File file = new File(ScreenShotUtil.getImagePath(context, command.id));
                    if (!IOUtils.writeIntoFile(file, bytes.toByteArray())) {
                        fail(context, command, "Screenshot not saved");
                        return;
                    }
                    ViewUtils.runOnBgThread(new Runnable() {
                        @Override
                        public void run() {
                            success(context, command, "kiosk", kioskInfo(context), file, null);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.ex(LOG_CLASS, "screenshot", e);
                    fail(context, command, "Screenshot failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Records the screen with the platform's screenrecord tool through su (rooted devices only),
     * for config "time_limit" seconds (10 when not given).
     */
    private static void screenRecord(final Context context, final DBCommandModel command, JSONObject config) {
        final File file = new File(ScreenShotUtil.getVideoPath(context, command.id));
        int timeLimit = JSONReader.getInt(config, "time_limit", 10);

        new ProcessUtils.Builder(true)
                .setOutputStreamCommand("screenrecord --time-limit " + timeLimit + " " + file.getAbsolutePath() + "\nexit\n")
                .setCallback(new ProcessUtils.OnCommandComplete() {
                    @Override
                    public void onComplete(Process process) {
                        if (file.exists() && file.length() > 0) {
                            success(context, command, "kiosk", kioskInfo(context), file, null);
                        } else {
                            fail(context, command, "Screen record failed, exit " + process.exitValue());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        fail(context, command, "Screen record failed: " + error);
                    }
                })
                .build()
                .execute();
    }

    private static void notifyEvent(Context context, VirtuKiosk.EventListenerType type, JSONObject data) {
        if (context instanceof VirtuKiosk) {
            ((VirtuKiosk) context).notifyEventListener(type, data != null ? data : new JSONObject(), "");
        }
    }

    private static JSONObject kioskInfo(Context context) {
        JSONObject kiosk = new JSONObject();
        put(kiosk, "kiosk_code", SettingHelper.getKioskCode(context));
        put(kiosk, "catalog_id", String.valueOf(SettingHelper.getKioskCatalogId(context)));
        return kiosk;
    }

    private static void put(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // a non-null key never fails
        }
    }

    private static void success(Context context, DBCommandModel command, String key, JSONObject result, File file, Runnable afterResponse) {
        JSONObject response = new JSONObject();
        try {
            // The response is sent two levels deep: data[response][key][name] = value.
            response.put(key, result);
        } catch (JSONException e) {
            // a non-null key never fails
        }
        respond(context, command, DBCommandModel.STATUS.SUCCESS, "", response, file, afterResponse);
    }

    private static void fail(Context context, DBCommandModel command, String message) {
        LogUtils.e(LOG_CLASS, "fail", command.cmd + " " + message);
        respond(context, command, DBCommandModel.STATUS.FAILED, message, new JSONObject(), null, null);
    }

    /**
     * Sends the outcome, then runs afterResponse (restart, reboot, reload) or the next command.
     */
    private static void respond(final Context context, final DBCommandModel command, DBCommandModel.STATUS status, String message,
                                JSONObject response, File file, final Runnable afterResponse) {
        DatabaseClient.updateCommandStatus(context, command.id, status.status);

        Bundle bundle = new Bundle();
        bundle.putString("executed_at", TimeUtils.getDeviceTimeInGMT());
        bundle.putString("status", status.status);
        bundle.putString("status_message", TextUtils.isEmpty(message) ? "" : message);
        bundle.putString("response", response.toString());
        bundle.putIntArray("commands", new int[]{command.id});
        if (file != null) {
            bundle.putString("file", file.getAbsolutePath());
        }

        APIClient.submitCommandResponse(context, new APIClientCallBack() {
            @Override
            public void onApiClientSuccess(String data, TAG tag) {
                if (tag != TAG.COMMAND_RESPONSE) return;
                if ("api_client_success".equalsIgnoreCase(data)) {
                    DatabaseClient.removeCommands(context, new int[]{command.id});
                    if (afterResponse != null) {
                        isRunning = false;
                        afterResponse.run();
                    } else {
                        executeNext(context);
                    }
                } else {
                    // Kept in the queue for the next init.
                    isRunning = false;
                }
            }
        }, bundle);
    }
}
