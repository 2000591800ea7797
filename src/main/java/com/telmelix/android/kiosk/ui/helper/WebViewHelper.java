/*
 * Drives a single WebView screen. It binds the layout's views, configures WebView settings and
 * clients, and loads the start URL, opening document links through an embedded viewer prefix. It
 * also serves resources for the app's custom URL scheme and for cached catalog assets from the
 * local database and files, swaps the page for an error panel on failure, routes printing, and
 * forwards lifecycle calls. findView must run before configView or initWebView, because those
 * dereference the view fields without null checks. The url and callback fields set by configView
 * are later read by the error and permission handlers.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.misc.util.ScriptUtils;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBWebAssetModel;
import com.telmelix.android.kiosk.print.IDownloadAndPrintCallback;
import com.telmelix.android.kiosk.print.IPrinterCallback;
import com.telmelix.android.kiosk.print.config.PrintConfig;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.JSIAndroid;
import com.telmelix.android.kiosk.ui.utils.ColorToastUtils;
import com.telmelix.android.kiosk.ui.utils.ToastUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class WebViewHelper {

    /**
     * Null until findView runs; onDestroy sets webView back to null, and the public helpers below
     * check for null before using it.
     */
    public WebView webView;
    public ProgressBar progressBar;
    public FrameLayout flError;
    public TextView tvError;

    private static final String TAG = "WebViewHelper";

    protected static final boolean DEBUG = false;

    /**
     * loadUrlWithFileSupport prepends this prefix to document URLs. shouldOverrideUrlLoading
     * checks for it so a link is not wrapped twice, and print strips it with substring to recover
     * the original file URL.
     */
    protected static final String GOOGLE_DRIVE_FILE_BASE_URL = "https://drive.google.com/viewerng/viewer?embedded=true&url=";

    protected static final String[] SUPPORTED_FILES = new String[]{".pdf", ".ppt", ".pptx", ".doc", ".docx", ".xls", ".xlsx", ".txt"};

    /**
     * Passed to JSIAndroid in initWebView and released in onDestroy; initWebView reads this field
     * rather than a parameter.
     */
    protected JSIAndroid.HandleCallback jsiHandleCallback;
    /**
     * The start URL given to configView. loadErrorPage(Context, String) compares failing URLs
     * against it, and onPermissionRequest uses it as one of the two allowed origins.
     */
    protected String url;
    protected Callback callback;

    /**
     * Looks up the four views by resource id; any id missing from the given layout leaves its
     * field null.
     */
    public void findView(View view) {
        webView = view.findViewById(R.id.web_view);
        progressBar = view.findViewById(R.id.progress_bar);
        flError = view.findViewById(R.id.layout_error);
        tvError = view.findViewById(R.id.error_msg);
    }

    /**
     * Chains to the fuller overloads with checkForSupportedFiles false and a new
     * JSIAndroid.WebHandleCallback as the script callback.
     */
    public void configView(Context context, @ColorInt int progressBarColor, String url, Callback callback) {
        configView(context, progressBarColor, url, false, callback);
    }

    public void configView(Context context, @ColorInt int progressBarColor, String url, boolean checkForSupportedFiles, Callback callback) {
        configView(context, progressBarColor, url, checkForSupportedFiles, callback, new JSIAndroid.WebHandleCallback());
    }

    /**
     * LOAD_CACHE_ELSE_NETWORK serves cached copies even when they are stale. LOAD_NO_CACHE is
     * chosen when either the global setting or the caller's isNoCache() asks for it.
     */
    public void configView(Context context, @ColorInt int progressBarColor, String url, boolean checkForSupportedFiles, Callback callback, JSIAndroid.HandleCallback jsiHandleCallback) {
        int cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
        if (SettingHelper.isEnabledWebResourceNoCache(context) || (callback != null && callback.isNoCache())) {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        configView(context, progressBarColor, url, cacheMode, checkForSupportedFiles, callback, jsiHandleCallback);
    }

    public void configView(Context context, @ColorInt int progressBarColor, String url, int cacheMode, boolean checkForSupportedFiles, Callback callback, JSIAndroid.HandleCallback jsiHandleCallback) {
        // The fields are set before initWebView because initWebView hands this.jsiHandleCallback
        // to JSIAndroid, and the error and permission handlers read url and callback. The load
        // comes last so the clients are already attached when it starts.
        this.url = url;
        this.callback = callback;
        this.jsiHandleCallback = jsiHandleCallback;
        initWebView(context, progressBarColor, cacheMode, true, callback);
        loadUrlWithFileSupport(webView, url, checkForSupportedFiles);
    }

    /**
     * Prepares the WebView: shows the progress bar, calls ScriptUtils.resetSession, enables
     * JavaScript, DOM storage and zoom gestures, and installs the page client, the chrome client
     * and the script bridge. It finally hides the error panel so a reused helper shows the page
     * again.
     */
    public void initWebView(Context mContext, @ColorInt int progressBarColor, int cacheMode, boolean wideViewPort, Callback callback) {
        ViewUtils.setColorFilterOnDrawable(progressBar.getIndeterminateDrawable(), progressBarColor);
        progressBar.setVisibility(View.VISIBLE);
        ScriptUtils.resetSession(mContext);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // With wideViewPort, pages honour their viewport meta tag and start zoomed out to fit the
        // screen width.
        if (wideViewPort) {
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
        }
        // With multiple windows supported, window.open and target=_blank reach onCreateWindow
        // below, which loads the link into this same view.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setCacheMode(cacheMode);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setGeolocationEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Only a SimpleWebViewClientCallback receives the page-start and URL-override hooks; a
        // plain Callback gets title changes only.
        SimpleWebViewClientCallback simpleWebViewClientCallback = callback instanceof SimpleWebViewClientCallback ? (SimpleWebViewClientCallback) callback : null;
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                if (simpleWebViewClientCallback != null) {
                    simpleWebViewClientCallback.onPageStarted(view, url, favicon);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            // Fires for sub-resources too; loadErrorPage(Context, String) ignores every URL except
            // the configured start URL, so a missing image does not replace the page.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                loadErrorPage(mContext, request.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                loadErrorPage(mContext, request.getUrl().toString());
            }

            // Routing order: a script link on the custom scheme is rendered from the database;
            // otherwise the subclass hook may claim the URL; then document links are rewrapped in
            // the viewer; then any non-http(s) URL shows the error panel; only plain web URLs
            // return false and load normally.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.sysLog(DEBUG, TAG, "shouldOverrideUrlLoading url = " + url);
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();

                if ("virtubox".equalsIgnoreCase(scheme)) {
                    String type = uri.getHost();

                    LogUtils.sysLog(DEBUG, TAG, "scheme = " + scheme);
                    LogUtils.sysLog(DEBUG, TAG, "host = " + type);

                    // The id parameter is tried first and slug is the fallback. For example,
                    // "?id=abc&slug=home" fails to parse the id and then looks up the script by
                    // "home".
                    String idStr = uri.getQueryParameter("id");
                    String slug = uri.getQueryParameter("slug");

                    LogUtils.sysLog(DEBUG, TAG, "id = " + idStr + ", slug = " + slug);

                    UriType uriType = UriType.getByType(type);
                    switch (uriType) {

                        case SCRIPT: {
                            DBScriptModel script = null;
                            // A parse failure is swallowed so that script stays null and the slug
                            // lookup below still runs; ids of zero or less are never queried.
                            try {
                                int id = -1;
                                if (!TextUtils.isEmpty(idStr)) {
                                    id = Integer.parseInt(idStr);
                                    LogUtils.sysLog(DEBUG, TAG, "scriptId = " + id);
                                    if (id > 0) {
                                        script = DatabaseClient.getScript(mContext, id);
                                    }
                                }
                            } catch (Exception e) {

                            }

                            if (script == null && !TextUtils.isEmpty(slug)) {
                                script = DatabaseClient.getScript(mContext, slug);
                            }

                            LogUtils.sysLog(DEBUG, TAG, "script = " + script);
                            if (script != null) {
                                String code = script.code;
                                // Returns true once the HTML load has been posted; with empty code
                                // loadHtml returns false and the WebView handles the custom URL
                                // itself.
                                return loadHtml(mContext, WebViewHelper.this.webView, code);
                            }
                        }
                        break;

                        // File links, unknown hosts and scripts that were not found all fall
                        // through to the checks below. A custom-scheme URL is not a network URL,
                        // so unless the subclass hook or the document check claims it, it ends on
                        // the error panel.
                        case FILE:
                        default: {

                        }
                        break;
                    }
                }

                if (simpleWebViewClientCallback != null) {
                    if (simpleWebViewClientCallback.shouldOverrideUrlLoading(view, url)) {
                        return true;
                    }
                }

                if (!TextUtils.isEmpty(url) && !url.trim().startsWith(GOOGLE_DRIVE_FILE_BASE_URL) && isSupportedFiles(url)) {
                    loadUrlWithFileSupport(view, url, true);
                    return true;
                } else if (!URLUtil.isNetworkUrl(url)) {
                    loadErrorPage(mContext);
                    return true;
                }

                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Builds a readable message from the error constant's name, the certificate's text
                // and the page host, then shows it in the error panel.
                String err = "SSL Error: "
                        + getSSLErrorName(error.getPrimaryError())
                        + "\n\n"
                        + error.getCertificate().toString()
                        + "\nHost: "
                        + Uri.parse(error.getUrl()).getHost();
                loadErrorPage("SSL Error", err);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // A null result from the static interceptor means no local copy exists, so the
                // default network load proceeds.
                WebResourceResponse response = WebViewHelper.shouldInterceptRequest(mContext, view, request);
                return response == null ? super.shouldInterceptRequest(view, request) : response;
            }
        };

        // Exposes JSIAndroid's methods to page scripts under the "VirtuBox" name; onDestroy
        // removes the same name.
        JSIAndroid jsi = new JSIAndroid(mContext, webView, jsiHandleCallback);
        webView.addJavascriptInterface(jsi, "VirtuBox");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                // The hit-test extra is the URL of the element the user tapped. When it is empty
                // no window is created and false is returned.
                WebView.HitTestResult hr = view.getHitTestResult();
                String url = hr.getExtra();
                if (!TextUtils.isEmpty(url)) {
                    loadUrlWithFileSupport(WebViewHelper.this.webView, url, isSupportedFiles(url));
                    return true;
                }

                return false;
            }

            @Override
            public void onReceivedTitle(WebView webview, String title) {
                // Error pages report their title through the same onTitleChange, so the host sees
                // both page titles and error titles.
                if (callback != null) {
                    callback.onTitleChange(title);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Grants every requested resource only when the origin matches the start URL or
                // the configured web base URL by scheme, host and port; every other origin is
                // denied.
                if (isSameOrigin(request.getOrigin(), WebViewHelper.this.url) || isSameOrigin(request.getOrigin(), SettingHelper.getWebBaseUrl(mContext))) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });

        flError.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true as soon as the load is scheduled, not when it finishes. The load runs on the
     * main looper after 10 ms, so calling this from shouldOverrideUrlLoading does not start the
     * load before that callback returns. Relative links in the HTML resolve against the web base
     * URL from settings, and null is passed when that setting is empty.
     */
    public static boolean loadHtml(Context context, WebView webView, String html) {
        if (webView == null || TextUtils.isEmpty(html)) {
            return false;
        }

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            String baseUrl = null;
            String baseUrlStr = SettingHelper.getWebBaseUrl(context);
            if (!TextUtils.isEmpty(baseUrlStr)) {
                baseUrl = baseUrlStr;
            }
            webView.loadDataWithBaseURL(baseUrl, html, "text/html; charset=utf-8", "UTF-8", null);
        }, 10);
        return true;
    }

    private static boolean isSameOrigin(Uri origin, String url) {
        if (origin == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(uri.getScheme())
                && origin.getHost() != null && origin.getHost().equalsIgnoreCase(uri.getHost())
                && origin.getPort() == uri.getPort();
    }

    @SuppressWarnings("unused")
    public String getSSLErrorName(int error) {
        switch (error) {
            case SslError.SSL_DATE_INVALID:
                return "SSL DATE INVALID";
            case SslError.SSL_EXPIRED:
                return "SSL EXPIRED";
            case SslError.SSL_IDMISMATCH:
                return "SSL ID MISMATCH";
            case SslError.SSL_NOTYETVALID:
                return "SSL NOT YET VALID";
            case SslError.SSL_UNTRUSTED:
                return "SSL UNTRUSTED";
            case SslError.SSL_INVALID:
                return "SSL INVALID";
        }
        return "SSL ERROR UNKNOWN";
    }

    /**
     * True when MimeTypeHelper resolves a type starting with "image", such as "image/png"; an
     * empty result gives false.
     */
    public boolean isImage(Context context, String url) {
        String mimeType = MimeTypeHelper.getInstance(context).getMimeType(url);
        return !TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().trim().startsWith("image");
    }

    public boolean isSupportedFiles() {
        return webView != null && isSupportedFiles(webView.getUrl());
    }

    public boolean isSupportedFiles(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        url = url.trim().toLowerCase();

        for (String string : SUPPORTED_FILES) {
            if (url.endsWith(string)) {
                return true;
            }
        }

        return false;
    }

    //Google Doc Viewer
    public void loadUrlWithFileSupport(WebView webView, String url, boolean checkForSupportedFiles) {
        if (checkForSupportedFiles && !url.trim().startsWith(GOOGLE_DRIVE_FILE_BASE_URL)) {
            url = Uri.parse(GOOGLE_DRIVE_FILE_BASE_URL + url).toString();
        } else {
            url = Uri.parse(url).toString();
        }
        webView.loadUrl(url);
    }

    /**
     * Shows the panel only when the failing URL equals the start URL exactly; all other failures
     * are ignored.
     */
    private void loadErrorPage(Context context, String url) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(this.url) && this.url.equals(url)) {
            loadErrorPage(context);
        }
    }

    /**
     * The offline message replaces the generic one when WifiUtils reports no internet access.
     */
    private void loadErrorPage(Context context) {
        String title = LocalizeStringUtils.getString(context, R.string.txt_error);
        String error = LocalizeStringUtils.getString(context, R.string.msg_content_feature_not_available);
        if (!WifiUtils.isInternetAccess(context)) {
            error = LocalizeStringUtils.getString(context, R.string.err_offline);
        }
        loadErrorPage(title, error);
    }

    /**
     * Hides the WebView instead of loading an error page into it, so the view keeps its history.
     */
    private void loadErrorPage(String title, String message) {
        webView.setVisibility(View.GONE);
        flError.setVisibility(View.VISIBLE);
        tvError.setText(message);
        if (callback != null) {
            callback.onTitleChange(title);
        }
    }

    /**
     * Loading about:blank releases the current page's content while the view itself stays usable.
     */
    public void clearWebView() {
        if (webView == null) {
            return;
        }
        webView.loadUrl("about:blank");
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * Each missing precondition is reported by a toast. After the printer is confirmed ready, one
     * of three routes is taken: a viewer-wrapped document has its prefix stripped and the original
     * file is downloaded, an image URL is downloaded directly, and any other page is rendered from
     * the WebView to a PDF.
     */
    public void print(Context context, IPrinterCallback iPrinterCallback) {
        if (iPrinterCallback == null) {
            ToastUtils.toast(context, "Empty Callback");
            return;
        }

        if (webView == null) {
            ToastUtils.toast(context, "webView = " + webView);
            return;
        }

        String url = webView.getUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.toast(context, "Empty Url");
            return;
        }

        // Download and print failures surface as toasts; the start and download-complete events do
        // nothing.
        IDownloadAndPrintCallback iDownloadAndPrintCallback  = new IDownloadAndPrintCallback() {
            @Override
            public void onDownloadStart() {

            }

            @Override
            public void onDownloadComplete() {

            }

            @Override
            public void onDownloadError(String errorMessage) {
                ToastUtils.toast(context, "Download Error: [" + errorMessage + "]");
            }

            @Override
            public void onPrintError(String errorMessage) {
                ToastUtils.toast(context, "Print Error: [" + errorMessage + "]");
            }

            @Override
            public void onPrintComplete() {
                LogUtils.sysLog(DEBUG, TAG, "onPrintComplete");
            }
        };

        if (!iPrinterCallback.isPrinterReadyToPrint(AppConstants.PRINTER_MODE, iDownloadAndPrintCallback)) {
            return;
        }

        String title = webView.getTitle();

        if (isSupportedFiles(url) && url.startsWith(GOOGLE_DRIVE_FILE_BASE_URL)) {
            url = url.substring(GOOGLE_DRIVE_FILE_BASE_URL.length());

            iPrinterCallback.downloadUrlAndPrint(title, url, false, PrintConfig.getDefaultConfig(AppConstants.PRINTER_MODE), iDownloadAndPrintCallback);
        } else if (isImage(context, url)) {
            iPrinterCallback.downloadUrlAndPrint(title, url, false, PrintConfig.getDefaultConfig(AppConstants.PRINTER_MODE), iDownloadAndPrintCallback);
        } else {
            iPrinterCallback.convertWebViewToPDFAndPrint(webView, title, url, PrintConfig.getDefaultConfig(AppConstants.PRINTER_MODE), iDownloadAndPrintCallback);
        }
    }

    public String getCurrentPageUrl() {
        if (webView == null) {
            return null;
        }

        return webView.getUrl();
    }


    /**
     * resumeTimers and pauseTimers act on JavaScript timers for every WebView in the process, not
     * only this one.
     */
    public void onResume() {
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.pauseTimers();
            webView.onPause();
        }
    }

    /**
     * The order matters: the script callback is released first, then the clients are detached so
     * no callback reaches this helper mid-teardown. Next the bridge is removed, the page is
     * blanked, and the view is taken out of its parent before destroy(). Nulling webView turns the
     * null-checked helpers into no-ops. Finally, SmartScaleConnectHelper unregisters the receiver
     * for the given action.
     */
    public void onDestroy(Context context) {
        if (jsiHandleCallback != null) {
            jsiHandleCallback.onDestroy(context);
        }

        jsiHandleCallback = null;

        if (webView != null) {
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.removeJavascriptInterface("VirtuBox");
            clearWebView();
            ViewParent viewParent = webView.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(webView);
            }
            webView.destroy();
        }
        webView = null;

        SmartScaleConnectHelper.unRegisterReceiver(context, "com.android.virtukiosk.ACTION_GET_SCALE_DATA");
    }

    /**
     * Returns a locally built response for custom-scheme URLs and for enabled offline catalog
     * assets. It returns null, meaning the default network load, when nothing local is found or
     * any exception occurs. WebView calls this off the main thread.
     */
    public static WebResourceResponse shouldInterceptRequest(Context context, WebView view, WebResourceRequest request) {
        try {
            int catalogId = SettingHelper.getKioskCatalogId(context);
            String url = request.getUrl().toString();

            LogUtils.sysLog(DEBUG, TAG, "url = " + url);
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();

            WebResourceResponse response = null;

            if ("virtubox".equalsIgnoreCase(scheme)) {
                String type = uri.getHost();

                LogUtils.sysLog(DEBUG, TAG, "scheme = " + scheme + ", host = " + type);

                String idStr = uri.getQueryParameter("id");
                String slug = uri.getQueryParameter("slug");
                // An explicit mimetype query parameter overrides any type derived below.
                String mimeType = uri.getQueryParameter("mimetype");

                LogUtils.sysLog(DEBUG, TAG, "id = " + idStr + ", slug = " + slug + ", mimetype = " + mimeType);

                InputStream inputStream = null;

                UriType uriType = UriType.getByType(type);
                switch (uriType) {

                    case SCRIPT: {
                        DBScriptModel script = null;
                        try {
                            int id = -1;
                            if (!TextUtils.isEmpty(idStr)) {
                                id = Integer.parseInt(idStr);
                                LogUtils.sysLog(DEBUG, TAG, "scriptId = " + id);
                                if (id > 0) {
                                    script = DatabaseClient.getScript(context, id);
                                }
                            }
                        } catch (Exception e) {

                        }

                        if (script == null && !TextUtils.isEmpty(slug)) {
                            script = DatabaseClient.getScript(context, slug);
                        }

                        LogUtils.sysLog(DEBUG, TAG, "script = " + script);

                        if (script != null) {
                            String code = script.code;

                            // The script text becomes the response body; when no mimetype
                            // parameter is given it is served as HTML.
                            inputStream = new ByteArrayInputStream(code.getBytes());

                            if (TextUtils.isEmpty(mimeType)) {
                                mimeType = "text/html";
                            }
                        }
                    }
                    break;

                    case FILE: {
                        DBCatalogFileModel catalogFile = null;
                        try {
                            int id = -1;
                            if (!TextUtils.isEmpty(idStr)) {
                                id = Integer.parseInt(idStr);
                                LogUtils.sysLog(DEBUG, TAG, "fileId = " + id);
                                if (id > 0) {
                                    catalogFile = DatabaseClient.getCatalogFile(context, id);
                                }
                            }
                        } catch (Exception e) {

                        }

                        if (catalogFile == null && !TextUtils.isEmpty(slug)) {
                            catalogFile = DatabaseClient.getCatalogFile(context, slug);
                        }

                        LogUtils.sysLog(DEBUG, TAG, "catalogFile = " + catalogFile);

                        if (catalogFile != null) {
                            // A file is served only when the catalog entry reports itself offline
                            // and the file exists with non-zero length; otherwise inputStream
                            // stays null.
                            boolean offline = catalogFile.isOffline(context);

                            LogUtils.sysLog(DEBUG, TAG, "offline = " + offline);

                            if (offline) {
                                File file = catalogFile.getFile(context);
                                if (file != null && file.exists() && file.length() > 0) {
                                    inputStream = new FileInputStream(file);
                                    if (TextUtils.isEmpty(mimeType)) {
                                        mimeType = catalogFile.getProperties().mimetype;
                                    }
                                }
                            }
                        }
                    }
                    break;

                    default:
                        break;
                }

                if (inputStream != null) {
                    if (TextUtils.isEmpty(mimeType)) {
                        mimeType = "*/*";
                    }

                    LogUtils.sysLog(DEBUG, TAG, "Custom Resource-START");
                    LogUtils.sysLog(DEBUG, TAG, "mimetype = " + mimeType);

                    response = new WebResourceResponse(mimeType, "UTF-8", inputStream);
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Access-Control-Allow-Origin", "*");
                    response.setResponseHeaders(headers);

                    LogUtils.sysLog(DEBUG, TAG, "Custom Resource-END");

                    // The indicator toasts show the URL: the yellow one when a custom-scheme
                    // resource is served locally, and the red one when no local copy was found.
                    if (SettingHelper.isEnabledToastOfflineIndicator(context)) {
                        ColorToastUtils.showColorToast(context, ContextCompat.getColor(context, R.color.vp_yellow_with_alpha), Color.BLACK, url, Toast.LENGTH_SHORT);
                    }
                } else {
                    if (SettingHelper.isEnabledToastOnlineIndicator(context)) {
                        ColorToastUtils.showColorToast(context, ContextCompat.getColor(context, R.color.vp_red_with_alpha), Color.WHITE, url, Toast.LENGTH_SHORT);
                    }
                }
            } else {
                InputStream inputStream = null;

                // Looks up an asset by the current catalog id and the exact request URL; a URL
                // that differs in any character, such as its query, finds nothing.
                DBWebAssetModel webAsset = DatabaseClient.getCatalogWebAsset(context, catalogId, url);
                LogUtils.sysLog(DEBUG, TAG, "catalogWebAsset = " + webAsset);

                if (!(webAsset == null || webAsset.isEmpty())) {
                    File file = webAsset.getFile(context);
                    // Serves the stored file only when the asset has a non-empty enabled_at and
                    // reports the file as offline; otherwise the request goes to the network.
                    if (!TextUtils.isEmpty(webAsset.enabled_at) && file != null && webAsset.isOffline(file)) {
                        LogUtils.sysLog(DEBUG, TAG, "Custom Resource-START");
                        inputStream = new FileInputStream(file);

                        // Falls back to */* when the mime type can't be resolved
                        String mimeType = MimeTypeHelper.getInstance(context).getMimeType(url, "*/*");

                        response = new WebResourceResponse(mimeType, "UTF-8", inputStream);
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Access-Control-Allow-Origin", "*");
                        response.setResponseHeaders(headers);

                        LogUtils.sysLog(DEBUG, TAG, "Custom Resource-END");

                        if (SettingHelper.isEnabledToastOfflineIndicator(context)) {
                            ColorToastUtils.showColorToast(context, ContextCompat.getColor(context, R.color.vp_blue_with_alpha), Color.WHITE, url, Toast.LENGTH_SHORT);
                        }
                    } else {
                        LogUtils.sysLog(DEBUG, TAG, "NOT OFFLINE - catalogWebAsset = " + webAsset);
                    }
                }
                // The red online indicator appears only for http(s) URLs, so data: or about: loads
                // never trigger it.
                if (response == null) {
                    LogUtils.sysLog(DEBUG, TAG, "Original Resource");
                    if (URLUtil.isNetworkUrl(url) && SettingHelper.isEnabledToastOnlineIndicator(context)) {
                        ColorToastUtils.showColorToast(context, ContextCompat.getColor(context, R.color.vp_red_with_alpha), Color.WHITE, url, Toast.LENGTH_SHORT);
                    }
                }
            }


            return response;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            LogUtils.sysLog(DEBUG, TAG, ignored.getMessage());
        }

        return null;
    }

    /**
     * Implemented by the host screen. isNoCache is read once, when configView chooses the cache
     * mode; onTitleChange receives both page titles and error titles.
     */
    public interface Callback {

        boolean isNoCache();

        void onTitleChange(String title);
    }

    /**
     * Maps the custom URL's host to a case-insensitive branch, so a host of "Script" selects
     * SCRIPT. An empty or unknown host gives NA, which matches neither switch case above.
     */
    enum UriType {
        SCRIPT("script"), FILE("file"), NA("na");

        private final String type;

        UriType(String type) {
            this.type = type;
        }

        static UriType getByType(String type) {
            return getByType(type, NA);
        }

        static UriType getByType(String type, UriType defValue) {
            if (!TextUtils.isEmpty(type)) {
                for (UriType uriType : UriType.values()) {
                    if (type.equalsIgnoreCase(uriType.type)) {
                        return uriType;
                    }
                }
            }

            return defValue;
        }
    }

    /**
     * No-op defaults for Callback. Passing a subclass enables the extra page-start and
     * URL-override hooks, because initWebView checks for this class.
     */
    public static class SimpleWebViewClientCallback implements Callback {

        @Override
        public boolean isNoCache() {
            return false;
        }

        @Override
        public void onTitleChange(String title) {

        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        /**
         * Returning true consumes the URL before the document-viewer and non-network checks run.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }


}
