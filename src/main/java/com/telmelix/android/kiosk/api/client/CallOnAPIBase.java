/*
 * Base for API call objects that act as their own APICallBack and pass a finished result on to
 * APIClientCallBack listeners. endCall sends a result string and tag to every registered listener
 * and records the pair. addCallback replays every recorded pair to a listener added later, so a
 * late listener still sees earlier results in order. Subclasses supply run.
 */
package com.telmelix.android.kiosk.api.client;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CallOnAPIBase extends APICallBack implements CallOnAPI, AppConstants {

    public Context mContext;
    private String LOG_CLASS;
    private List<APIClientCallBack> apiClientCallBacks = new CopyOnWriteArrayList<>();
    private List<EndCallData> listEndCalls = new CopyOnWriteArrayList<>();

    protected Bundle bundle;
    protected APICallBack apiCallBack;
    protected APIClientCallBack.TAG apiClientCallBackTag;
    protected APIThread.THREAD_TYPE thread_type;

    public CallOnAPIBase(String LOG_CLASS, Context context, APIClientCallBack apiClientCallBack, APIClientCallBack.TAG apiClientCallBackTag, Bundle bundle, APIThread.THREAD_TYPE thread_type) {
        this.LOG_CLASS = LOG_CLASS;
        this.mContext = context;
        this.apiClientCallBackTag = apiClientCallBackTag;
        this.bundle = bundle;
        this.thread_type = thread_type;

        // apiCallBack points at this object, so subclasses can pass themselves as the request
        // callback.
        apiCallBack = this;

        // Runs after the field initializers, so listEndCalls already exists; it is empty at this
        // point, so nothing is replayed.
        addCallback(apiClientCallBack);
    }

    protected void addCallback(APIClientCallBack apiClientCallBack) {
        // contains uses equals, so registering the same listener twice neither adds it again nor
        // replays results a second time.
        if (!apiClientCallBacks.contains(apiClientCallBack)) {
            apiClientCallBacks.add(apiClientCallBack);
            if (listEndCalls != null && !listEndCalls.isEmpty()) {
                for (EndCallData endCall : listEndCalls) {
                    callApiClientSuccess(endCall.result, endCall.tag, apiClientCallBack);
                }
            }
        }
    }

    public void endCall(String result) {
        endCall(result, apiClientCallBackTag);
    }

    public void endCall(String result, APIClientCallBack.TAG tag) {
        for (APIClientCallBack apiClientCallBack : apiClientCallBacks) {
            callApiClientSuccess(result, tag, apiClientCallBack);
        }
        // Recorded after notifying, so current listeners get the result once here, and only
        // listeners added later get it through the replay in addCallback.
        listEndCalls.add(new EndCallData(result, tag));
    }

    protected void callApiClientSuccess(String result, APIClientCallBack.TAG tag, APIClientCallBack apiClientCallBack) {
        apiClientCallBack.onApiClientSuccess(result, tag);
    }

    private static class EndCallData {
        APIClientCallBack.TAG tag;
        String result;

        public EndCallData(String result, APIClientCallBack.TAG tag) {
            this.result = result;
            this.tag = tag;
        }
    }

    public void toast(final String msg) {
        LogUtils.d(LOG_CLASS, "toast", msg);
        // The toast shows only when the context is an AppCompatActivity. Any other context throws
        // a ClassCastException, which the catch swallows, leaving only the log line.
        try {
            ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Throwable e) {
        }
    }
}
