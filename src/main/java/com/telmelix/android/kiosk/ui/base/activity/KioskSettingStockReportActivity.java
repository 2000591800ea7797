/*
 * Shows a stock report from the API in a WebView, themed by the kiosk's stored catalog. configView
 * hides the page and error frame, shows a themed spinner, and requests the report on a foreground
 * thread. The reply is handled on the UI thread: it either shows an error message or loads the
 * report HTML. The webViewHelper field is shared by the lifecycle methods and the callbacks, and
 * onDestroy nulls it, so each callback checks it before touching views.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.api.APIStockReportModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.helper.WebViewHelper;

public class KioskSettingStockReportActivity extends BaseDebugActivity {
    private static final String LOG_CLASS = "KioskSettingStockReportActivity";

    private DBCatalogModel catalog;
    private int catalogId;
    private WebViewHelper webViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webViewHelper = new WebViewHelper();

        setupActivity(LOG_CLASS, R.layout.activity_kiosk_setting_stock_report);
        // The catalog id is stored here so that loadFromStorage can look the catalog up in the
        // database.
        catalogId = SettingHelper.getKioskCatalogId(mContext);
    }

    @Override
    public void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
    }

    @Override
    public boolean isValidActivity() {
        // The screen counts as valid only when a catalog exists for the stored id, and configData
        // reads the catalog's theme without a null check.
        return catalog != null;
    }

    @Override
    public void readIntent() {}

    @Override
    public void configData() {
        mTheme = catalog.getTheme();

        mPageTitle = getResources().getString(R.string.debug_stock_report);
    }

    @Override
    public void findView() {
        View v = findViewById(R.id.layout_web);
        webViewHelper.findView(v);
    }

    @Override
    public void configView() {
        // Starts in the loading state, with only the spinner visible until the API reply arrives.
        webViewHelper.webView.setVisibility(View.GONE);
        webViewHelper.flError.setVisibility(View.GONE);
        webViewHelper.progressBar.setVisibility(View.VISIBLE);
        setColorFilterOnDrawable(webViewHelper.progressBar.getIndeterminateDrawable(), getThemeBGColor());

        APIClient.getStockReport(mContext, new APIClientCallBack() {
            @Override
            public void onApiClientSuccess(final String result, TAG tag) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy sets the helper to null, so a reply that arrives after the
                        // screen closes is dropped here.
                        if (webViewHelper == null) {
                            return;
                        }
                        String report = "";
                        String error = "";

                        webViewHelper.progressBar.setVisibility(View.GONE);

                        // An empty result or the "api_client_failed" marker is never parsed, so
                        // report stays empty and the error branch runs with the generic message.
                        if (!TextUtils.isEmpty(result) && !"api_client_failed".equals(result)) {
                            APIStockReportModel apiStockReportModel = APIStockReportModel.parse(result);
                            report = apiStockReportModel.report;
                            error = apiStockReportModel.error;
                        }

                        if (TextUtils.isEmpty(report)) {
                            webViewHelper.flError.setVisibility(View.VISIBLE);
                            // The server's own error text is shown when the parsed model has one,
                            // otherwise the localized generic error.
                            webViewHelper.tvError.setText(TextUtils.isEmpty(error) ? LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong) : error);

                        } else {
                            // The callback ignores title changes and asks the helper not to use
                            // the cache, so each visit shows a freshly fetched report.
                            webViewHelper.initWebView(mContext, getThemeBGColor(), 2, true, new WebViewHelper.Callback() {
                                @Override
                                public void onTitleChange(String title) {
                                }
                                
                                @Override
                                public boolean isNoCache() {
                                    return true;
                                }
                            });
                            final String finalReport = report;
                            // Loading is posted 10 ms later on the main looper, after initWebView
                            // returns, so the helper can be destroyed in between and is checked
                            // again.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (webViewHelper == null) {
                                        return;
                                    }
                                    // The report is a raw HTML string loaded with no base URL, so
                                    // relative links in it have no origin to resolve against.
                                    webViewHelper.webView.loadDataWithBaseURL(null, finalReport, "text/html; charset=utf-8", "UTF-8", null);
                                }
                            }, 10);
                        }
                    }
                });
            }
        }, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
    }

    @Override
    public void setListener() {}

    @Override
    public void updateUI() {}

    @Override
    protected void onResume() {
        super.onResume();
        if (webViewHelper != null) {
            webViewHelper.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webViewHelper != null) {
            webViewHelper.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webViewHelper != null) {
            webViewHelper.onDestroy(mContext);
        }
        // Clearing the field makes any pending API or delayed callback return early.
        webViewHelper = null;
    }
}
