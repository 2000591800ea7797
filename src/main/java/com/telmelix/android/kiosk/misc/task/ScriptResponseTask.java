/*
 * Uploads pending script response records through the shared PendingTask flow on the sync thread,
 * sending each stored response text as it is and updating or removing the record by its id.
 */
package com.telmelix.android.kiosk.misc.task;

import android.content.Context;
import android.os.Bundle;

import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.model.db.DBScriptResponseModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

import java.util.ArrayList;
import java.util.List;

public class ScriptResponseTask extends PendingTask<DBScriptResponseModel> {


    public ScriptResponseTask(Callback callback) {
        // Uses the same sync thread type as the log task, with 9 as the message what value.
        super(APIThread.THREAD_TYPE.SYNC_THREAD, 9, callback);
    }

    @Override
    void updateItemStatus(Context context, int catalogId, DBScriptResponseModel item, STATUS status) {
        DatabaseClient.updateStatusScriptResponse(context, item.id, status.status);
    }

    @Override
    int removeItem(Context context, int catalogId, DBScriptResponseModel item) {
        return DatabaseClient.removeScriptResponse(context, item.id);
    }

    @Override
    void callApi(Context context, int catalogId, DBScriptResponseModel item, APIClientCallBack callBack) {
        // The response string is not parsed or checked here before sending.
        Bundle bundle = new Bundle();
        bundle.putString("response", item.response);
        // Unlike the log task, the catalog id comes from the record itself rather than from the
        // catalogId argument used to load it.
        bundle.putInt("catalog_id", item.catalog_id);
        bundle.putInt("script_id", item.script_id);
        APIClient.submitScriptResponse(context, callBack, bundle, APIThread.THREAD_TYPE.NONE);
    }

    @Override
    List<DBScriptResponseModel> getFromDB(Context context, int catalogId, int maxLimit, ArrayList<Integer> exclude) {
        return DatabaseClient.getPendingScriptResponses(context, catalogId, maxLimit, exclude);
    }

    @Override
    int getItemId(DBScriptResponseModel item) {
        return item.id;
    }
}
