/*
 * Shows a web page inside a themed kiosk screen with a header bar, and reports a result when
 * navigation reaches a configured finish URL. newInstance packs the options into arguments and
 * readArguments restores them. loadFromStorage configures the header from the restored mode. init,
 * findView and configView must run in that order, because the later two use the web helper that
 * init creates. Web callbacks refresh the header title, back button and print icon on each title
 * change and catch the finish URL; lifecycle hooks forward resume, pause and destroy to the web
 * helper.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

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
     * Argument keys shared by newInstance and readArguments; changing a key on only one side makes
     * that value read back as null, false or 0.
     */
    protected static final String TITLE = "title";
    protected static final String URL = "url";
    protected static final String URL_DONE = "url_done";
    protected static final String NO_CACHE = "no_cache";
    protected static final String REQUEST_CODE = "request_code";
    protected static final String KIOSK_HEADER_MODE = "kiosk_header_mode";

    protected String title;
    protected String url;
    protected String urlDone;
    protected boolean noCache;
    protected int requestCode;
    protected KioskHeaderMode kioskHeaderMode;

    protected KioskHeaderHelper kioskHeaderHelper;
    protected WebViewHelper webViewHelper;

    /**
     * Keeps caching on by passing noCache as false.
     */
    public static WebViewFragment newInstance(int catalogId, String title, String url, String urlDone, int requestCode, KioskHeaderMode kioskHeaderMode) {
        return newInstance(catalogId, title, url, urlDone, false, requestCode, kioskHeaderMode);
    }

    public static WebViewFragment newInstance(int catalogId, String title, String url, String urlDone, boolean noCache, int requestCode, KioskHeaderMode kioskHeaderMode) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putString(TITLE, title);
        args.putString(URL, url);
        args.putString(URL_DONE, urlDone);
        args.putBoolean(NO_CACHE, noCache);
        args.putInt(REQUEST_CODE, requestCode);
        // The header mode travels as its string form and is rebuilt in readArguments through
        // getByMode; a null kioskHeaderMode throws a NullPointerException here.
        args.putString(KIOSK_HEADER_MODE, kioskHeaderMode.getMode());

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The header helper exists from construction, so loadFromStorage can use it before init
     * creates the web helper.
     */
    public WebViewFragment() {
        this.kioskHeaderHelper = new KioskHeaderHelper();
    }

    public void readArguments(Bundle args) {
        super.readArguments(args);

        this.title = args.getString(TITLE);
        this.url = args.getString(URL);
        this.urlDone = args.getString(URL_DONE);
        this.noCache = args.getBoolean(NO_CACHE, false);
        this.requestCode = args.getInt(REQUEST_CODE);
        this.kioskHeaderMode = KioskHeaderMode.getByMode(args.getString(KIOSK_HEADER_MODE));
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Reads kioskHeaderMode, so readArguments must have run first.
        kioskHeaderHelper.loadFromStorage(KioskHeaderModeConfig.getKioskHeaderModeConfig(this.kioskHeaderMode));
    }

    @Override
    public void init() {
        this.webViewHelper = new WebViewHelper();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme5_web;
    }

    @Override
    public void findView(View view) {
        super.findView(view);

        // The header helper hands back its back-button views, which are stored in the inherited
        // back-button fields.
        kioskHeaderHelper.findView(view, new KioskHeaderHelper.FindViewCallback() {
            @Override
            public void onFindBackLayout(RelativeLayout flBack, ImageView ivBack) {
                WebViewFragment.this.flBack = flBack;
                WebViewFragment.this.ivBack = ivBack;
            }
        });

        webViewHelper.findView(view.findViewById(R.id.layout_web));
    }

    @Override
    public void configView() {
        super.configView();

        view.setBackgroundColor(getScreenColor());

        kioskHeaderHelper.configView(title, getThemeBGColor(), getThemeTextColor());
        checkBackBtnVisibility();
        // The print icon starts hidden; onTitleChange later sets it from isPrintable, which always
        // returns false in this class.
        kioskHeaderHelper.setPrintVisibility(View.GONE);

        webViewHelper.configView(
                baseActivity,
                getThemeBGColor(),
                url,
                isDriveSupportedFile(),
                new WebViewHelper.SimpleWebViewClientCallback() {
                    @Override
                    public void onTitleChange(String title) {
                        super.onTitleChange(title);

                        kioskHeaderHelper.setTitle(title);

                        // Re-checked on every title change because each loaded page can add web
                        // history, and that history alone is enough to show the back button.
                        checkBackBtnVisibility();

                        kioskHeaderHelper.setPrintIconProperties(isPrintable(webViewHelper.getCurrentPageUrl()), getThemeTextColor());
                    }

                    @Override
                    public boolean isNoCache() {
                        // Delegates so that a subclass overriding isNoCache changes the cache
                        // setting the helper receives.
                        return WebViewFragment.this.isNoCache();
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                        // Also checked on page start; urlDone is cleared after a match, so a URL
                        // already caught in shouldOverrideUrlLoading is not reported twice.
                        checkUrlDone(url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true for the finish URL keeps the WebView from loading it.
                        return checkUrlDone(url);
                    }
                });
    }

    protected boolean isNoCache() {
        return noCache;
    }

    private void checkBackBtnVisibility() {
        // The back button shows when the host asks for it or the page has web history; otherwise
        // it is hidden.
        if (isShowBack() || webViewHelper.canGoBack()) {
            setBackBtnVisibility(true);
        } else {
            setBackBtnVisibility(false);
        }
    }

    @Override
    protected void handleBack() {
        // Web history is used up first, so back steps through pages before leaving the fragment.
        if (webViewHelper.canGoBack()) {
            webViewHelper.goBack();
        } else {
            super.handleBack();
        }
    }

    /**
     * Both hooks return false here; a subclass can override them to change the helper setup and
     * the print icon.
     */
    protected boolean isDriveSupportedFile() {
        return false;
    }

    protected boolean isPrintable(String url) {
        return false;
    }

    /**
     * Example: the fragment is visible and urlDone holds the finish address. A navigation to
     * exactly that string reports RESULT_OK under requestCode and sets urlDone to "", so later
     * calls stop at the isEmpty check. It then calls the helper's onDestroy and returns true. Any
     * other URL, an empty urlDone or a hidden fragment returns false.
     */
    private boolean checkUrlDone(String url) {
        if (isVisible() && !TextUtils.isEmpty(urlDone)) {
            if (urlDone.equals(url)) {
                setResultCallback(requestCode, Activity.RESULT_OK);
                urlDone = "";
                webViewHelper.onDestroy(mContext);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        resume();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        resume();
    }

    /**
     * Null-checked because the helper is null before init and after freeMemory; the Android resume
     * and the host's fragment resume both route here.
     */
    private void resume() {
        if (this.webViewHelper != null) {
            this.webViewHelper.onResume();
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

    /**
     * Same null guard as resume, shared by the Android pause and the host's fragment pause.
     */
    private void pause() {
        if (this.webViewHelper != null) {
            this.webViewHelper.onPause();
        }
    }

    @Override
    protected void freeMemory() {
        super.freeMemory();

        if (this.webViewHelper != null) {
            this.webViewHelper.onDestroy(mContext);
        }
        // With the helper nulled, later resume and pause calls do nothing.
        this.webViewHelper = null;
    }
}
