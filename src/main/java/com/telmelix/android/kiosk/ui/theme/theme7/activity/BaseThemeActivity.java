/*
 * Theme base activity that turns off the inherited screen-saver handler and opens the catalog
 * again once an automatic catalog sync completes.
 */
package com.telmelix.android.kiosk.ui.theme.theme7.activity;

import com.telmelix.android.kiosk.ui.base.activity.BaseKioskFlashBannerActivity;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;

abstract class BaseThemeActivity extends BaseKioskFlashBannerActivity {

    @Override
    protected boolean isInitScreenSaverHandler() {return false;}

    @Override
    public void onCompleteAutoSyncCatalog() {
        IntentUtils.launchCatalog(mContext);
    }
}
