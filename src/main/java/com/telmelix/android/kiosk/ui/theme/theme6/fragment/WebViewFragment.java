/*
 * Shows a web page in the theme6 content area under a kiosk header, and reports RESULT_OK to its
 * caller when navigation reaches the completion URL. newInstance stores the arguments in a Bundle
 * that readArguments reads back; loadFromStorage then needs kioskHeaderMode, and findView and
 * configView need the webViewHelper that init creates. The web client callback updates the header
 * title, the back button and the print icon on each title change, and checks every started or
 * intercepted URL against urlDone. Back presses step through the web history first; pause, resume
 * and freeMemory pass through to the helper, and freeMemory then drops it.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.ui.KioskHeaderMode;
import com.telmelix.android.kiosk.model.ui.KioskHeaderModeConfig;
import com.telmelix.android.kiosk.ui.helper.KioskHeaderHelper;
import com.telmelix.android.kiosk.ui.helper.WebViewHelper;

public class WebViewFragment extends ContentFragment {

    /**
     * Bundle keys written by newInstance and read under the same names by readArguments;
     * newInstance writes "catalog_id" as a literal and does not use these constants for it.
     */
    protected static final String TITLE = "title";
    protected static final String URL = "url";
    protected static final String URL_DONE = "url_done";

    protected static final String NO_CACHE = "no_cache";

    protected static final String REQUEST_CODE = "request_code";
    protected static final String KIOSK_HEADER_MODE = "kiosk_header_mode";

    protected String title;
    protected String url;
    /**
     * Completion URL; checkUrlDone sets it to "" after the first match so the result is reported
     * only once.
     */
    protected String urlDone;

    protected int requestCode;
    protected KioskHeaderMode kioskHeaderMode;
    protected KioskHeaderHelper kioskHeaderHelper = new KioskHeaderHelper();

    protected WebViewHelper webViewHelper;

    protected boolean noCache;

    /**
     * Shorter overload that passes false for isNoCache.
     */
    public static WebViewFragment newInstance(int catalogId, String title, String url, String urlDone, int requestCode,
                                              KioskHeaderMode kioskHeaderMode) {
        return newInstance(catalogId, title, url, urlDone, false, requestCode, kioskHeaderMode);
    }

    public static WebViewFragment newInstance(int catalogId, String title, String url, String urlDone,
                                              boolean isNoCache, int requestCode,
                                              KioskHeaderMode kioskHeaderMode) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putString(TITLE, title);
        args.putString(URL, url);
        args.putString(URL_DONE, urlDone);
        args.putBoolean(NO_CACHE, isNoCache);
        args.putInt(REQUEST_CODE, requestCode);
        // kioskHeaderMode must not be null here; only its mode string is stored, and readArguments
        // maps it back with KioskHeaderMode.getByMode.
        args.putString(KIOSK_HEADER_MODE, kioskHeaderMode.getMode());

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        this.title = arguments.getString(TITLE);
        this.url = arguments.getString(URL);
        this.urlDone = arguments.getString(URL_DONE);
        // A Bundle without the key yields false, the same value the shorter newInstance passes.
        this.noCache = arguments.getBoolean(NO_CACHE, false);
        this.requestCode = arguments.getInt(REQUEST_CODE);
        String mode = arguments.getString(KIOSK_HEADER_MODE);
        kioskHeaderMode = KioskHeaderMode.getByMode(mode);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        // The header config comes from the mode set in readArguments, so that must run before
        // this.
        KioskHeaderModeConfig kioskHeaderModeConfig = KioskHeaderModeConfig.getKioskHeaderModeConfig(kioskHeaderMode);
        kioskHeaderHelper.loadFromStorage(kioskHeaderModeConfig);
    }

    @Override
    public void init() {
        webViewHelper = new WebViewHelper();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_web;
    }

    @Override
    public void findView(View root) {
        super.findView(root);
        // The header owns the back layout and icon, and this callback hands them to the inherited
        // flBack and ivBack fields so the base back-button logic acts on the header's views.
        kioskHeaderHelper.findView(root, new KioskHeaderHelper.FindViewCallback() {
            @Override
            public void onFindBackLayout(RelativeLayout rlBack, ImageView ivBack) {
                WebViewFragment.this.flBack = rlBack;
                WebViewFragment.this.ivBack = ivBack;
            }
        });

        webViewHelper.findView(root.findViewById(R.id.layout_web));
    }

    @Override
    public void configView() {
        super.configView();
        view.setBackgroundColor(getScreenColor());
        kioskHeaderHelper.configView(title, getThemeBGColor(), getThemeTextColor());
        checkBackBtnVisibility();

        // Print starts hidden; onTitleChange later sets the print icon from isPrintable, which is
        // false in this class.
        kioskHeaderHelper.setPrintVisibility(View.GONE);

        webViewHelper.configView(baseActivity, getThemeBGColor(), url, isDriveSupportedFile(), new WebViewHelper.SimpleWebViewClientCallback() {
            @Override
            public void onTitleChange(String title) {
                super.onTitleChange(title);
                kioskHeaderHelper.setTitle(title);
                // A new page can change canGoBack, so back-button visibility is recomputed on each
                // title change.
                checkBackBtnVisibility();
                kioskHeaderHelper.setPrintIconProperties(isPrintable(webViewHelper.getCurrentPageUrl()), getThemeTextColor());
            }

            @Override
            public boolean isNoCache() {
                return WebViewFragment.this.isNoCache();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Page starts are checked too, so the completion URL is caught even when no
                // override call happens; the return value is ignored here.
                checkUrlDone(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for the completion URL stops the web view from loading it.
                return checkUrlDone(url);
            }
        });
    }

    protected boolean isNoCache() {
        return noCache;
    }

    /**
     * Hooks with fixed defaults; subclasses override them to enable drive files or printing.
     */
    protected boolean isDriveSupportedFile() {
        return false;
    }

    protected boolean isPrintable(String url) {
        return false;
    }

    private void checkBackBtnVisibility() {
        // Hidden only when the host hides back and there is no web history: if isShowBack is false
        // and canGoBack is true, the button still shows.
        if (!isShowBack() && !webViewHelper.canGoBack()) {
            setBackBtnVisibility(false);
        } else {
            setBackBtnVisibility(true);
        }
    }

    @Override
    protected void handleBack() {
        // Web history is consumed before the fragment's own back handling.
        if (webViewHelper.canGoBack()) {
            webViewHelper.goBack();
        } else {
            super.handleBack();
        }
    }

    private boolean checkUrlDone(String url) {
        // The match must be exact string equality and the fragment must be visible; an empty
        // urlDone never matches, which is what the reset below depends on.
        if (isVisible() && !TextUtils.isEmpty(urlDone) && urlDone.equals(url)) {
            setResultCallback(requestCode, Activity.RESULT_OK);
            urlDone = "";
            webViewHelper.onDestroy(mContext);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the Android resume and the fragment-level resume reach the helper; the null check
        // covers the time before init and after freeMemory.
        resume();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resume();
    }

    private void resume() {
        if (webViewHelper != null) {
            webViewHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        pause();
    }

    private void pause() {
        if (webViewHelper != null) {
            webViewHelper.onPause();
        }
    }

    @Override
    protected void freeMemory() {
        super.freeMemory();
        if (webViewHelper != null) {
            webViewHelper.onDestroy(mContext);
        }
        // Clearing the field makes the null checks in resume and pause skip the helper from here
        // on.
        webViewHelper = null;
    }
}
