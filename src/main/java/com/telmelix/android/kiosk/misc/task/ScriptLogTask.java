/*
 * Uploads pending script log records through the shared PendingTask flow on the sync thread,
 * reading them from and updating them in the local database by id. Each log's stored response text
 * is parsed and wrapped under a "log" key before sending.
 */
package com.telmelix.android.kiosk.misc.task;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIConstant;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBScriptLogModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScriptLogTask extends PendingTask<DBScriptLogModel> {


    public ScriptLogTask(Callback callback) {
        super(APIThread.THREAD_TYPE.SYNC_THREAD, APIConstant.THREAD_WHAT_SUBMIT_SCRIPT_LOG, callback);
    }

    @Override
    List<DBScriptLogModel> getFromDB(Context context, int catalogId, int maxLimit, ArrayList<Integer> exclude) {
        return DatabaseClient.getPendingScriptLogs(context, catalogId, maxLimit, exclude);
    }

    @Override
    int getItemId(DBScriptLogModel item) {
        return item.id;
    }

    @Override
    void callApi(Context context, int catalogId, DBScriptLogModel item, APIClientCallBack callBack) {
        JSONObject log = null, jsonObject = null;

        try {
            log = new JSONObject();
            // For a stored response of {"a":1}, the data sent becomes {"log":{"a":1}}; if
            // JSONReader returns null, jsonObject stays null and nothing is sent.
            jsonObject = JSONReader.getJSONObject(item.response);
            log.accumulate("log", jsonObject);
        } catch (JSONException ignored) {
            log = null;
            jsonObject = null;
        }

        // When nothing is sent, the callback never runs and the item's status is left unchanged;
        // its id is already excluded, so it is not retried within the same run.
        if (log != null && jsonObject != null) {
            Bundle bundle = new Bundle();
            bundle.putString("data", log.toString());
            // The catalog id comes from the task argument, not from the record.
            bundle.putInt("catalog_id", catalogId);
            bundle.putInt("script_id", item.script_id);
            APIClient.submitScriptLog(context, callBack, bundle, APIThread.THREAD_TYPE.NONE);
        }
    }

    @Override
    void updateItemStatus(Context context, int catalogId, DBScriptLogModel item, STATUS status) {
        DatabaseClient.updateStatusScriptLog(context, item.id, status.status);
    }

    @Override
    int removeItem(Context context, int catalogId, DBScriptLogModel item) {
        return DatabaseClient.removeScriptLog(context, item.id);
    }
}
