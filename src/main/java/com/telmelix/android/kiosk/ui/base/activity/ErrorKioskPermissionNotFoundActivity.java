/*
 * Error screen for a kiosk that lacks its permission, valid only when a stored catalog exists. It
 * shows the missing-permission message, and its Retry button relaunches the splash screen.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class ErrorKioskPermissionNotFoundActivity extends ErrorBaseActivity {

    private static final String LOG_CLASS = "ErrorKioskPermissionNotFoundActivity";

    @Override
    public String getLogClass() {
        return LOG_CLASS;
    }

    @Override
    public boolean isValidActivity() {
        // Replaces the base check instead of calling it, and needs the stored catalog to have
        // loaded.
        return catalog != null;
    }

    @Override
    public void configView() {
        super.configView();

        // Error Message
        tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.err_kiosk_permission_missing));

        // Retry button
        ViewUtils.setThemeProperty(bRetry, LocalizeStringUtils.getString(mContext, R.string.txt_retry), getThemeBGColor(), getThemeTextColor(), null);
    }

    @Override
    protected void onRetryClick(View view) {
        IntentUtils.launchSplash(mContext);
    }
}
