/*
 * Shows one resource as a web page inside the screensaver and closes the screensaver when the page
 * is tapped. readArgs stores the resource parcelable, loadFromStorage creates the WebViewHelper,
 * and findView binds the helper to the web layout. configView then logs a screensaver analytics
 * event, loads the resource's dynamic URL and installs the touch handler. onDestroy releases the
 * helper.
 */
package com.telmelix.android.kiosk.ui.base.fragment.advanced.screensaver;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.ui.helper.WebViewHelper;

public class ResourceFragment extends BaseProductScreensaverFragment {

    private static final String RESOURCE = "resource";

    /**
     * Created in loadFromStorage, which must run before findView, because findView uses the helper
     * without a null check.
     */
    private WebViewHelper webViewHelper;

    public static ResourceFragment newInstance(int catalogId, int productId, DBResourceModel resource) {
        Bundle args = new Bundle();
        args.putInt("catalogId", catalogId);
        args.putInt("product_id", productId);
        args.putParcelable(RESOURCE, resource);
        ResourceFragment fragment = new ResourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private DBResourceModel resource;

    @Override
    protected int getLayout() {
        return R.layout.layout_web;
    }

    @Override
    protected void readArgs(Bundle bundle) {
        super.readArgs(bundle);
        resource = bundle.getParcelable(RESOURCE);
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();
        if (webViewHelper == null) {
            webViewHelper = new WebViewHelper();
        }
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        webViewHelper.findView(view.findViewById(R.id.layout_web));
    }

    @Override
    protected void configView() {
        super.configView();

        // resource must be non-null here. Its id is logged under resource_id.
        AnalyticsUtils.logEventScreenSaver(
                mContext,
                new AnalyticsModel(AnalyticsConstants.EVENT.SCREEN_SAVER, AnalyticsConstants.TRIGGER.SYSTEM),
                "resource_id",
                String.valueOf(resource.id));

        webViewHelper.webView.setBackgroundColor(getContentBGColor());
        // The URL comes from the kiosk config through getDynamicUrl. The same URL is passed to
        // isSupportedFiles, and the result is handed to configView.
        webViewHelper.configView(
                baseActivity,
                getThemeBGColor(),
                resource.getDynamicUrl(kioskConfig),
                webViewHelper.isSupportedFiles(resource.getDynamicUrl(kioskConfig)),
                new WebViewHelper.Callback() {
                    @Override
                    public boolean isNoCache() {
                        // Whether caching is disabled is decided per resource by
                        // DBResourceModel.isNoCache.
                        return DBResourceModel.isNoCache(resource);
                    }

                    @Override
                    public void onTitleChange(String title) {

                    }
                });

        // Every touch event is consumed, so the web page never receives input. Only the finger-up
        // of a gesture closes the screensaver, so one tap closes it once rather than once per move
        // event.
        webViewHelper.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                if (action != MotionEvent.ACTION_UP) {
                    return true;
                }
                if (screenSaverCloseListener != null) {
                    screenSaverCloseListener.closeScreenSaver();
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webViewHelper != null) {
            webViewHelper.onDestroy(mContext);
        }
        // Nulled after release so that no later call reuses the destroyed helper; loadFromStorage
        // would create a fresh one.
        webViewHelper = null;
    }
}
