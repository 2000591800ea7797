/*
 * Error screen for an unreachable server. The base class puts up the one-second spinner on retry,
 * and the Retry button then relaunches the splash screen without checking connectivity first.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class ErrorServerUnreachableActivity extends ErrorBaseActivity{

    private static final String LOG_CLASS = "ErrorServerUnreachableActivity";

    @Override
    protected String getLogClass() {
        return LOG_CLASS;
    }

    @Override
    public void configView() {
        super.configView();

        String retryStr = LocalizeStringUtils.getString(mContext, R.string.txt_retry);

        ViewUtils.setThemeProperty(bRetry, retryStr, getThemeBGColor(), getThemeTextColor(), null);

        String msg = LocalizeStringUtils.getString(mContext, R.string.err_server_unreachable);
        tvErrorMsg.setText(msg);
    }

    @Override
    protected void onRetryClick(View view) {
        IntentUtils.launchSplash(mContext);
    }
}
