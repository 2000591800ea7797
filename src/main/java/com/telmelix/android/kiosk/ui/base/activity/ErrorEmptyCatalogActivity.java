/*
 * Error screen for a catalog with no content, valid only when a stored catalog exists; its Reload
 * button relaunches the splash screen so the app can load the catalog again.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class ErrorEmptyCatalogActivity extends ErrorBaseActivity{

    private static final String LOG_CLASS = "ErrorEmptyCatalogActivity";

    @Override
    protected String getLogClass() {
        return LOG_CLASS;
    }

    @Override
    public boolean isValidActivity() {
        // Keeps the base check and also requires the catalog loaded in loadFromStorage.
        return super.isValidActivity() && catalog != null;
    }

    @Override
    public void configView() {
        super.configView();

        ViewUtils.setThemeProperty(bRetry, LocalizeStringUtils.getString(mContext, R.string.txt_reload), getThemeBGColor(), getThemeTextColor(), null);

        String msg = LocalizeStringUtils.getString(mContext, R.string.err_empty_catalog);
        tvErrorMsg.setText(msg);
    }

    @Override
    protected void onRetryClick(View view) {
        IntentUtils.launchSplash(mContext);
    }
}
