/*
 * Runs one script in a web view as a screensaver page and closes the screensaver when the page is
 * tapped. readArgs stores the script parcelable, and findView creates a ScriptHelper and binds it
 * to the web layout. configView then logs an analytics event, gives the helper the catalog and
 * product ids along with the script, and installs a touch handler. Resume, pause and destroy are
 * passed on to the helper.
 */
package com.telmelix.android.kiosk.ui.base.fragment.advanced.screensaver;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.ui.helper.ScriptHelper;

public class ScriptFragment extends BaseProductScreensaverFragment {

    private static final String SCRIPT = "script";

    public static ScriptFragment newInstance(int catalogId, int productId, DBScriptModel script) {
        Bundle args = new Bundle();
        args.putInt("catalogId", catalogId);
        args.putInt("product_id", productId);
        args.putParcelable(SCRIPT, script);
        ScriptFragment fragment = new ScriptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private DBScriptModel script;
    /**
     * A new helper is created in findView, so each new view gets its own. The field is null before
     * findView runs and after onDestroy, which is why the lifecycle methods check it.
     */
    private ScriptHelper scriptHelper;

    @Override
    protected void readArgs(Bundle bundle) {
        super.readArgs(bundle);
        script = bundle.getParcelable(SCRIPT);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_web;
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        scriptHelper = new ScriptHelper();
        scriptHelper.findView(view.findViewById(R.id.layout_web));
    }

    @Override
    public void configView() {
        super.configView();

        // script must be non-null here. Its id is logged under script_id.
        AnalyticsUtils.logEventScreenSaver(
                mContext,
                new AnalyticsModel(AnalyticsConstants.EVENT.SCREEN_SAVER, AnalyticsConstants.TRIGGER.SYSTEM),
                "script_id",
                String.valueOf(script.id));

        // The content colour is set on the web view itself, while the theme colour is passed to
        // the helper's configView.
        scriptHelper.webView.setBackgroundColor(getContentBGColor());
        scriptHelper.configView(
                mContext,
                catalogId,
                productId,
                getThemeBGColor(),
                script);

        // Every touch is consumed, so the script page gets no input. The finger-up that ends a
        // gesture closes the screensaver once.
        scriptHelper.webView.setOnTouchListener(new View.OnTouchListener() {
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
    public void onResume() {
        super.onResume();

        // The helper is resumed and paused together with the fragment. The null check covers calls
        // made before findView has run or after onDestroy.
        if (scriptHelper != null) {
            scriptHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (scriptHelper != null) {
            scriptHelper.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scriptHelper != null) {
            scriptHelper.onDestroy(mContext);
        }
        scriptHelper = null;
    }
}
