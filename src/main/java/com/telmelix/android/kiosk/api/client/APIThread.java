/*
 * Routes REST calls onto named worker threads through a singleton that creates one worker for each
 * THREAD_TYPE that declares one. The public run*OnThread methods wrap a read, write or multipart
 * request in a Runnable and hand it to runOnThread. runOnThread looks up the worker for the type,
 * or runs the job inline when the type has none. Each job reports STARTED through the caller's
 * APIBaseCallBack, checks internet access, calls RestClient and passes the response bytes to
 * onApiSuccess. Any exception inside the try reports FAILED and goes to onApiFail. The worker map
 * is filled once in the constructor and is only read afterwards.
 */
package com.telmelix.android.kiosk.api.client;

import android.content.Context;

import com.telmelix.android.kiosk.api.restclient.RestClient;
import com.telmelix.android.kiosk.misc.exception.NoInternetException;
import com.telmelix.android.kiosk.misc.thread.NewWorkerThread;
import com.telmelix.android.kiosk.misc.util.WifiUtils;

import java.util.HashMap;
import java.util.Set;

public class APIThread {

    private static APIThread instance = null;
    /**
     * Holds one worker for each type whose hasWorkerThread is true. NONE gets no entry, and that
     * missing entry is how runOnThread tells inline work from queued work.
     */
    private HashMap<THREAD_TYPE, NewWorkerThread> mapThread;

    private APIThread() {
        mapThread = new HashMap<>();
        THREAD_TYPE[] arrayThreads = THREAD_TYPE.values();
        if (arrayThreads != null && arrayThreads.length > 0) {
            for (THREAD_TYPE thread : arrayThreads) {
                if (thread.hasWorkerThread) {
                    mapThread.put(thread, NewWorkerThread.newInstance(thread));
                }
            }
        }
    }

    /**
     * Creates the instance on the first call, so every worker is set up at that moment rather than
     * when the class loads.
     */
    public static APIThread getInstance() {
        if (instance == null) {
            instance = new APIThread();
        }
        return instance;
    }

    /**
     * Plain GET with no query parameters, no certificate and THREAD_WHAT_API.
     */
    public void runReadRequestOnThread(final Context context, final APIBaseCallBack apiCallBack, final APIBaseCallBack.TAG tag, final String apiUrl, boolean noProperties, THREAD_TYPE thread_type) {
        runReadRequestOnThread(context, apiCallBack, tag, null, null, apiUrl, "", "", noProperties, APIConstant.THREAD_WHAT_API, thread_type);
    }

    /**
     * Captures all arguments in a Runnable so the request runs on the worker for thread_type. what
     * goes to the worker with the job and is the same kind of value that quitAllDownloadingBlock
     * passes to each worker's clear.
     */
    public void runReadRequestOnThread(final Context context, final APIBaseCallBack apiCallBack, final APIBaseCallBack.TAG tag, final String[] arrayParamName, final String[] arrayParamValue, final String apiUrl, final String certificate, final String certificate_alias, boolean noProperties, int what, THREAD_TYPE thread_type) {
        runOnThread(new Runnable() {
            @Override
            public void run() {
                runReadRequest(context, apiCallBack, tag, arrayParamName, arrayParamValue, apiUrl, certificate, certificate_alias, noProperties);
            }
        }, what, thread_type);
    }

    /**
     * Picks the RestClient call from the inputs. When both parameter arrays are non-null it sends
     * a GET with the parameters, certificate and alias. Otherwise noProperties chooses get(url,
     * null, null) over get(url). The certificate values are used only on the first path, so the
     * short overload's empty strings are never sent. If only one array is null, both are ignored.
     */
    private void runReadRequest(final Context context, APIBaseCallBack apiCallBack, APIBaseCallBack.TAG tag, String[] arrayParamName, String[] arrayParamValue, String apiUrl, String certificate, String certificate_alias, boolean noProperties) {
        try {
            apiCallBack.apiStatusCallback(APIBaseCallBack.STATUS.STARTED, tag);
            if (WifiUtils.isInternetAccess(context)) {
                RestClient restClient = RestClient.getInstance();
                byte[] resultResponseByteArray;
                if (arrayParamName != null && arrayParamValue != null) {
                    resultResponseByteArray = restClient.readRequest(RestClient.RequestMethod.GET, arrayParamName, arrayParamValue, apiUrl, certificate, certificate_alias);
                } else {
                    if (noProperties) {
                        resultResponseByteArray = restClient.get(apiUrl, null, null);
                    } else {
                        resultResponseByteArray = restClient.get(apiUrl);
                    }
                }
                // This call is inside the try, so an exception thrown by onApiSuccess is also
                // caught, and the callback then sees FAILED and onApiFail after the success.
                apiCallBack.onApiSuccess(resultResponseByteArray, tag);
            } else {
                // Thrown rather than reported directly, so that the no-internet case takes the
                // same FAILED and onApiFail path as request errors.
                throw new NoInternetException();
            }
        } catch (Exception e) {
            apiCallBack.apiStatusCallback(APIBaseCallBack.STATUS.FAILED, tag);
            apiCallBack.onApiFail(e, tag);
        }
    }

    /**
     * There are no parameter arrays or message what here; the work is always queued with
     * THREAD_WHAT_API.
     */
    public void runWriteMultipartRequestOnThread(final Context context, final APIBaseCallBack apiCallBack, final APIBaseCallBack.TAG tag, final String apiUrl, final byte[] multiPartobject, final String boundary, THREAD_TYPE thread_type) {
        runOnThread(new Runnable() {
            @Override
            public void run() {
                try {
                    apiCallBack.apiStatusCallback(APIBaseCallBack.STATUS.STARTED, tag);
                    RestClient restClient = RestClient.getInstance();
                    if (WifiUtils.isInternetAccess(context)) {
                        byte[] resultResponseByteArray;
                        // Sends the prebuilt multipart body with the given boundary; nothing here
                        // builds or checks that body.
                        resultResponseByteArray = restClient.postMultipart(apiUrl, multiPartobject, boundary);
                        apiCallBack.onApiSuccess(resultResponseByteArray, tag);
                    } else {
                        throw new NoInternetException();
                    }
                } catch (Exception e) {
                    apiCallBack.apiStatusCallback(APIBaseCallBack.STATUS.FAILED, tag);
                    apiCallBack.onApiFail(e, tag);
                }
            }
        }, APIConstant.THREAD_WHAT_API, thread_type);
    }

    /**
     * Same as the full overload, with no parameter arrays and THREAD_WHAT_API.
     */
    public void runWriteRequestOnThread(final Context context, final RestClient.RequestMethod requestMethod, APIBaseCallBack apiCallBack, APIBaseCallBack.TAG tag, String apiUrl, String jsonObject, THREAD_TYPE thread_type) {
        runWriteRequestOnThread(context, requestMethod, apiCallBack, tag, null, null, apiUrl, jsonObject, APIConstant.THREAD_WHAT_API, thread_type);
    }

    public void runWriteRequestOnThread(final Context context, final RestClient.RequestMethod requestMethod, final APIBaseCallBack apiCallBack, final APIBaseCallBack.TAG tag, final String[] arrayParamName, final String[] arrayParamValue, final String apiUrl, final String jsonObject, int what, THREAD_TYPE thread_type) {
        runOnThread(new Runnable() {
            @Override
            public void run() {
                runWriteRequest(context, requestMethod, apiCallBack, tag, arrayParamName, arrayParamValue, apiUrl, jsonObject);
            }
        }, what, thread_type);
    }

    /**
     * Rejects GET and null before the try, so this exception is not reported through apiCallBack
     * and no STARTED status is sent. It propagates out of the Runnable to whatever runs it: the
     * worker, or for NONE the caller of runOnThread.
     */
    private void runWriteRequest(final Context context, final RestClient.RequestMethod requestMethod, APIBaseCallBack apiCallBack, APIBaseCallBack.TAG tag, String[] arrayParamName, String[] arrayParamValue, String apiUrl, String jsonObject) {
        if (requestMethod == null || requestMethod == RestClient.RequestMethod.GET) {
            throw new IllegalArgumentException("wrong request method.");
        }
        try {
            apiCallBack.apiStatusCallback(APIBaseCallBack.STATUS.STARTED, tag);
            RestClient restClient = RestClient.getInstance();
            if (WifiUtils.isInternetAccess(context)) {
                byte[] resultResponseByteArray = null;
                // With both parameter arrays non-null the request goes through writeRequest with
                // the method and body; otherwise the switch calls the per-method RestClient
                // helper. A method not named in the switch leaves the result null, and
                // onApiSuccess then receives null.
                if (arrayParamName != null && arrayParamValue != null) {
                    resultResponseByteArray = restClient.writeRequest(requestMethod, arrayParamName, arrayParamValue, apiUrl, jsonObject);
                } else {
                    switch (requestMethod) {
                        case POST:
                            resultResponseByteArray = restClient.post(apiUrl, jsonObject);
                            break;
                        case PUT:
                            resultResponseByteArray = restClient.put(apiUrl, jsonObject);
                            break;
                        case DELETE:
                            resultResponseByteArray = restClient.delete(apiUrl, jsonObject);
                            break;
                        case PATCH:
                            resultResponseByteArray = restClient.patch(apiUrl, jsonObject);
                            break;
                    }
                }
                apiCallBack.onApiSuccess(resultResponseByteArray, tag);
            } else {
                throw new NoInternetException();
            }
        } catch (Exception e) {
            apiCallBack.apiStatusCallback(APIBaseCallBack.STATUS.FAILED, tag);
            apiCallBack.onApiFail(e, tag);
        }
    }

    /**
     * Types without a worker, such as NONE, run the runnable synchronously on the caller's thread,
     * and what is ignored.
     */
    public void runOnThread(Runnable runnable, int what, THREAD_TYPE thread_type) {
        NewWorkerThread newWorkerThread = mapThread.get(thread_type);
        if (newWorkerThread == null) {
            runnable.run();
        } else {
            newWorkerThread.run(runnable, what);
        }
    }

    /**
     * Clears every worker, not only download ones, passing the same message what to each.
     */
    public void quitAllDownloadingBlock(int what) {
        Set<THREAD_TYPE> keys = mapThread.keySet();
        for (THREAD_TYPE key : keys) {
            clearThread(mapThread.get(key), what);
        }
    }

    private void clearThread(NewWorkerThread workerThread, int what) {
        if (workerThread != null) {
            workerThread.clear(what);
        }
    }

    /**
     * Each constant carries a thread name, a priority, whether it gets a worker, and a work order.
     * The one-argument constructor gives a worker at NORM_PRIORITY. Every constant ends up with
     * FIFO, because none calls the four-argument constructor directly.
     */
    public enum THREAD_TYPE {
        BACKGROUND_THREAD("background_thread"),
        /**
         * FOREGROUND_THREAD runs at MAX_PRIORITY and COMMAND_THREAD at MIN_PRIORITY; every other
         * type that has a worker uses NORM_PRIORITY.
         */
        FOREGROUND_THREAD("foreground_thread", true, Thread.MAX_PRIORITY),
        SYNC_THREAD("sync_thread"),
        DATA_SET_THREAD("data_set_thread"),

        COPY_THREAD("copy_thread"),
        PRINT_THREAD("print_thread"),
        MEDIA_DOWNLOAD("media_download_thread"),
        COMMAND_THREAD("command_thread", true, Thread.MIN_PRIORITY),
        KIOSK_UPTIME_THREAD("kiosk_uptime_thread"),
        /**
         * NONE sets hasWorkerThread to false, so the APIThread constructor skips it; its name and
         * priority are stored but not used in this class.
         */
        NONE("none", false, Thread.MIN_PRIORITY);

        public NewWorkerThread.WORK_ORDER work_order;
        public String threadName;
        public boolean hasWorkerThread;
        public int threadPriority;

        THREAD_TYPE(String threadName) {
            this(threadName, true, Thread.NORM_PRIORITY);
        }

        THREAD_TYPE(String threadName, boolean hasWorkerThread, int threadPriority) {
            this(NewWorkerThread.WORK_ORDER.FIFO, threadName, hasWorkerThread, threadPriority);
        }

        THREAD_TYPE(NewWorkerThread.WORK_ORDER work_order, String threadName, boolean hasWorkerThread, int threadPriority) {
            this.work_order = work_order;
            this.threadName = threadName;
            this.hasWorkerThread = hasWorkerThread;
            this.threadPriority = threadPriority;
        }
    }
}
