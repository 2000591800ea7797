package com.telmelix.android.kiosk.misc.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.task.PendingTask;
import com.telmelix.android.kiosk.misc.task.ScriptLogTask;
import com.telmelix.android.kiosk.misc.task.ScriptResponseTask;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBScriptResponseModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for script responses and logs. One session string is shared by every script until
 * it is reset. Two flags keep at most one pending-submission batch of each kind running at a time.
 */
public class ScriptUtils {

    private static String session;
    private static boolean isRunningPendingScriptResponses;
    private static boolean isRunningPendingScriptLogs;

    private ScriptUtils() {

    }

    /**
     * Clears both flags even while a batch is still running, so the next request can start a new
     * one. It then drops the session, which also starts pending submissions.
     */
    public static void reset(Context context) {
        isRunningPendingScriptResponses = false;
        isRunningPendingScriptLogs = false;
        resetSession(context);
    }

    /**
     * Store a script response and submit all pending script responses.
     *
     * @param context       Context instance.
     * @param productId     Id of the product.
     * @param scriptModel   {@link DBScriptModel}
     * @param scriptMessage Script message.
     */
    public static void submitScriptResponse(Context context, int productId, DBScriptModel scriptModel, String scriptMessage) {

        // Nothing is stored or submitted for a null model or an empty message.
        if (scriptModel == null || TextUtils.isEmpty(scriptMessage)) {
            return;
        }

        // Make a script response model.
        DBScriptResponseModel scriptResponse = new DBScriptResponseModel();
        scriptResponse.catalog_id = scriptModel.catalog_id;
        scriptResponse.script_id = scriptModel.id;
        // If no session exists yet, this call creates one and starts pending submissions, ahead of
        // the insert below.
        scriptResponse.session = ScriptUtils.getSession(context, scriptModel.id);
        scriptResponse.group = "";
        scriptResponse.status = PendingTask.STATUS.RECEIVED.status;
        scriptResponse.response = prepareResponseJson(context, productId, scriptModel, scriptMessage, "", "");

        // Insert in the database.
        DatabaseClient.insertScriptResponse(context, scriptResponse);

        // Submit all pending script responses.
        submitAllPendingScriptResponse(context);
    }

    /**
     * Submit script response interim
     *
     * @param context      Context instance.
     * @param productId    Id of the product.
     * @param scriptModel  Instance of {@link DBScriptModel}
     * @param interimGroup interim group.
     * @param interimKey   interim key name.
     * @param interimValue value of the key.
     */
    public static void submitScriptResponseInterim(Context context, int productId, DBScriptModel scriptModel, String interimGroup, String interimKey, String interimValue) {

        // No need to push interim if key & value are not provided.
        if (scriptModel == null || TextUtils.isEmpty(interimGroup) || TextUtils.isEmpty(interimKey) || TextUtils.isEmpty(interimValue)) {
            return;
        }

        int catalogId = SettingHelper.getKioskCatalogId(context);
        int scriptId = scriptModel.id;
        String scriptSession = ScriptUtils.getSession(context, scriptId);

        // Get last updated response.
        DBScriptResponseModel scriptResponseNotYetSend = DatabaseClient.getScriptResponse(context, catalogId, scriptId, scriptSession, interimGroup);

        if (scriptResponseNotYetSend == null) {
            // If last created script response is not available then insert it.

            scriptResponseNotYetSend = new DBScriptResponseModel();
            scriptResponseNotYetSend.catalog_id = scriptModel.catalog_id;
            scriptResponseNotYetSend.script_id = scriptId;
            scriptResponseNotYetSend.session = ScriptUtils.getSession(context, scriptId);
            scriptResponseNotYetSend.group = interimGroup;
            scriptResponseNotYetSend.status = PendingTask.STATUS.RECEIVED.status;

            // On a JSONException nothing is inserted, but pending submissions still start at the
            // end.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(interimKey, interimValue);
                scriptResponseNotYetSend.response = prepareResponseJson(context, productId, scriptModel, jsonObject.toString(), "", interimGroup);
                DatabaseClient.insertScriptResponse(context, scriptResponseNotYetSend);
            } catch (JSONException ignored) {
            }

        } else {
            try {
                // Make a json object of the received interim key & value
                JSONObject scriptResponseJson = new JSONObject();
                scriptResponseJson.put(interimKey, interimValue);

                // Get the existing script response json object.
                JSONObject existingScriptJsonWrapObject = JSONReader.getJSONObject(scriptResponseNotYetSend.response);
                // The stored response is the wrapper built by prepareResponseJson. Its "response"
                // field holds the key/value object as a string, so it is parsed a second time.
                JSONObject existingScriptJsonObject = JSONReader.getJSONObject(JSONReader.getString(existingScriptJsonWrapObject, "response"));

                // Check for existing keys & update the complete json.
                if (existingScriptJsonObject != null) {
                    Iterator<String> keys = existingScriptJsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();

                        // The incoming value wins for its key and all other existing keys are
                        // carried over. For example, existing {"a":"1","b":"2"} plus b=3 gives b=3
                        // and a=1.
                        if (!scriptResponseJson.has(key)) {
                            scriptResponseJson.put(key, existingScriptJsonObject.get(key));
                        }
                    }
                }

                scriptResponseNotYetSend.status = PendingTask.STATUS.UPDATED.status;
                // Reusing the stored created_at keeps the first creation time across updates,
                // while submitted_at is always refreshed.
                scriptResponseNotYetSend.response = prepareResponseJson(context, productId, scriptModel, scriptResponseJson.toString(), JSONReader.getString(existingScriptJsonWrapObject, "created_at"), interimGroup);

                DatabaseClient.updateScriptResponse(context, scriptResponseNotYetSend);

            } catch (JSONException ignored) {
            }
        }

        submitAllPendingScriptResponse(context);
    }

    /**
     * Submit response script live.
     *
     * @param context       Context instance.
     * @param productId     Id of the product.
     * @param scriptModel   Instance of {@link DBScriptModel}
     * @param scriptMessage script message to submit.
     * @param callBack      Instance of {@link APIClientCallBack}
     */
    public static void submitScriptResponseLive(Context context, int productId, DBScriptModel scriptModel, String scriptMessage, APIClientCallBack callBack) {

        // A live response is sent directly and never written to the database, so it is not part of
        // the pending batches.
        if (scriptModel == null || TextUtils.isEmpty(scriptMessage)) {
            return;
        }

        // Make final response json string.
        String response = prepareResponseJson(context, productId, scriptModel, scriptMessage, "", "");

        // Create bundle.
        Bundle bundle = new Bundle();
        bundle.putString("response", response);
        bundle.putInt("catalog_id", scriptModel.catalog_id);
        bundle.putInt("script_id", scriptModel.id);

        // Submit response live to the server.
        APIClient.submitScriptResponse(context, callBack, bundle, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
    }

    /**
     * Prepare complete response json string.
     *
     * @param context           Context instance.
     * @param productId         Id of the product.
     * @param scriptModel       Instance of {@link DBScriptModel}
     * @param scriptMessage     Current script message string.
     * @param createdAtDateTime Created at date time if available otherwise blank.
     * @param scriptResponseGroup Script response group.
     * @return Formatted response message.
     */
    private static String prepareResponseJson(Context context, int productId, DBScriptModel scriptModel, String scriptMessage, String createdAtDateTime, String scriptResponseGroup) {

        // This empty string is what gets returned when building the JSON fails.
        String resouseJsonString = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("created_at", TextUtils.isEmpty(createdAtDateTime) ? TimeUtils.getDeviceTimeInGMT() : createdAtDateTime);
            jsonObject.accumulate("submitted_at", TimeUtils.getDeviceTimeInGMT());
            // Uses the shared session; scriptModel.id only matters when no session exists yet.
            jsonObject.accumulate("session", ScriptUtils.getSession(context, scriptModel.id));
            jsonObject.accumulate("group_tag", TextUtils.isEmpty(scriptResponseGroup) ? "" : scriptResponseGroup);

            // product_id is left out entirely for zero or negative ids.
            if (productId > 0) {
                jsonObject.accumulate("product_id", productId);
            }

            // The message is stored as a string value, so a JSON message ends up as escaped text,
            // not a nested object.
            jsonObject.accumulate("response", scriptMessage);
            resouseJsonString = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resouseJsonString;
    }

    /**
     * The flag is cleared only from onComplete. Until then, or until reset, every further request
     * is dropped rather than queued.
     */
    public static void submitAllPendingScriptResponse(Context context) {

        // Check is instance already running if yes then reject request.
        if (isRunningPendingScriptResponses) {
            return;
        }

        // Mark it running.
        isRunningPendingScriptResponses = true;

        new ScriptResponseTask(new PendingTask.Callback() {
            @Override
            public void onComplete() {

                // Mark it not running, as task completed.
                isRunningPendingScriptResponses = false;
            }
        }).submitAllPendingTask(context);
    }

    public static void submitAllPendingScriptLogs(Context context) {

        // Check is instance already running if yes then reject request.
        if (isRunningPendingScriptLogs) {
            return;
        }

        // Mark it running.
        isRunningPendingScriptLogs = true;

        new ScriptLogTask(new PendingTask.Callback() {
            @Override
            public void onComplete() {

                // Mark it not running, as task completed.
                isRunningPendingScriptLogs = false;
            }
        }).submitAllPendingTask(context);
    }

    /**
     * This method generate unique session string.
     *
     * @param context  Context instance.
     * @param scriptId Id of the script.
     * @return Current session string.
     */
    public static String getSession(Context context, int scriptId) {
        // The session is created lazily and shared by all scripts, and the script id in it is
        // whichever script asked first. For catalog 12, kiosk 34 and script 56 it ends in
        // "_c12_k34_s56".
        if (TextUtils.isEmpty(session)) {
            int catalogId = SettingHelper.getKioskCatalogId(context);
            int kioskId = SettingHelper.getKioskId(context);

            String timestamp = TimeUtils.getMillisAsGmtText(System.currentTimeMillis(), TimeUtils.Pattern.PATTERN_9);
            session = timestamp + "_rid_" + StringUtils.randomUUID() + "_c" + catalogId + "_k" + kioskId + "_s" + scriptId;
            // A new session triggers submission of whatever is still pending.
            submitAllPendingTask(context);
        }

        return session;
    }

    /**
     * Null before the first getSession call and after a reset.
     */
    public static String getCurrentSession() {
        return session;
    }

    /**
     * This method will reset the session & submit all pending task.
     *
     * @param context Context instance.
     */
    public static void resetSession(Context context) {
        // The next getSession call builds a fresh session string.
        session = null;
        submitAllPendingTask(context);
    }

    /**
     * This method will submit all pending task.
     *
     * @param context Context instance.
     */
    private static void submitAllPendingTask(Context context) {
        submitAllPendingScriptResponse(context);
        submitAllPendingScriptLogs(context);
    }
}
