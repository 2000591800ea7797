/*
 * Error screen asking for an app update; its Update button opens the store page for this app's own
 * package name instead of retrying anything locally.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.Intent;
import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class ErrorAppUpdateActivity extends ErrorBaseActivity{

    private static final String LOG_CLASS = "ErrorAppUpdateActivity";

    @Override
    public String getLogClass() {
        return LOG_CLASS;
    }

    @Override
    public void configView() {
        super.configView();

        tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.err_app_update));

        // Retry button
        ViewUtils.setThemeProperty(bRetry, LocalizeStringUtils.getString(mContext, R.string.txt_update), getThemeBGColor(), getThemeTextColor(), null);
    }

    @Override
    protected void onRetryClick(View view) {
        // The store page is looked up by the running package name, so it follows whatever
        // application ID this build uses.
        Intent intent = IntentUtils.getPlayStoreIntent(mContext.getPackageName());
        startActivity(intent);
    }
}
