/*
 * Loads a script record into the WebView held by WebViewHelper, either as a remote page or as
 * inline HTML taken from the script's code. configView needs webView to be set first, for example
 * by the deprecated constructor; otherwise it only logs and returns. Both paths install a callback
 * that asks for no caching and ignores title changes.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.base.listener.JSIAndroid;

public class ScriptHelper extends WebViewHelper {
    private static final String TAG = "ScriptHelper";

    public ScriptHelper() {
    }

    /**
     * @param webView webview to config
     */
    @Deprecated
    public ScriptHelper(WebView webView) {
        this.webView = webView;
        // initWebView also shows the progress bar and error views placed beside the WebView
        findView((android.view.View) webView.getParent());
    }

    /**
     * @param mContext   context
     * @param idActivity activity id
     * @param idObj      script object id
     * @param idWebview  webview id
     */
    public void configView(final Context mContext, int idActivity, int idObj, int idWebview, final DBScriptModel script) {
        if (webView == null) {
            LogUtils.sysLog(false, TAG, "webView = " + webView);
            return;
        }
        // Built with the object id and the script, and handed to the superclass only on the online
        // path; the inline path calls initWebView without it.
        this.jsiHandleCallback = new JSIAndroid.ScriptHandleCallback(idObj, script);

        callback = new Callback() {
            @Override
            public boolean isNoCache() {
                return true;
            }

            @Override
            public void onTitleChange(String title) {

            }
        };

        if (script.is_online) {
            // The page address is the shortlink base plus "/s/" plus the hash key, so a base B and
            // hash_key abc load B/s/abc.
            configView(mContext, idWebview, SettingHelper.getShortlinkBaseUrl(mContext) + "/s/" + script.hash_key, 2, false, callback, jsiHandleCallback);
        } else {
            initWebView(mContext, idWebview, 2, false, callback);
            // Posting to the main looper with a 10 ms delay makes the load run on the main thread
            // after initWebView has returned.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    String baseUrl = SettingHelper.getWebBaseUrl(mContext);
                    // An empty setting becomes null, so loadDataWithBaseURL falls back to its
                    // default base instead of an empty string.
                    baseUrl = TextUtils.isEmpty(baseUrl) ? null : baseUrl;
                    webView.loadDataWithBaseURL(baseUrl, script.code, "text/html; charset=utf-8", "UTF-8", null);
                }
            }, 10L);
        }


    }

}
