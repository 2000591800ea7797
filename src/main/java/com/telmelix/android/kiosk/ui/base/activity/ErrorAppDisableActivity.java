/*
 * Error screen for a disabled app, shown only when a stored catalog exists. It tries to return to
 * the splash screen as soon as it is configured if internet is available, and the Activate button
 * repeats that check.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class ErrorAppDisableActivity extends ErrorBaseActivity{

    private static final String LOG_CLASS = "ErrorAppDisableActivity";

    @Override
    public String getLogClass() {
        return LOG_CLASS;
    }

    @Override
    public boolean isValidActivity() {
        return catalog != null;
    }

    @Override
    public void configView() {
        super.configView();

        // Error Message
        tvErrorMsg.setText(LocalizeStringUtils.getString(mContext, R.string.err_app_disable));

        // Retry button
        ViewUtils.setThemeProperty(bRetry, LocalizeStringUtils.getString(mContext, R.string.txt_activate), getThemeBGColor(), getThemeTextColor(), null);

        // Launch Splash if Internet Connection is available
        activate(false);
    }

    @Override
    protected void onRetryClick(View view) {
        activate(true);
    }

    /**
     * With internet access it relaunches the splash screen; offline it does nothing on the
     * automatic call from configView, and shows a server-unreachable toast only when the user
     * pressed the button.
     */
    private void activate(boolean showErr){
        if(WifiUtils.isInternetAccess(mContext)) {
            IntentUtils.launchSplash(mContext);
        }
        else{
            if(showErr){
                toast(R.string.err_server_unreachable);
            }
        }
    }
}
