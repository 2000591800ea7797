/*
 * Records that a catalog auto-sync has completed; a later refreshCatalog call relaunches the
 * catalog once and clears the flag, so further calls do nothing until the next sync.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.activity;

import com.telmelix.android.kiosk.ui.base.activity.BaseKioskFlashBannerActivity;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;

abstract class BaseThemeActivity extends BaseKioskFlashBannerActivity {

    protected boolean isCompleteAutoSyncCatalog;

    @Override
    public void onCompleteAutoSyncCatalog() {
        isCompleteAutoSyncCatalog = true;
    }

    protected void refreshCatalog() {
        if (isCompleteAutoSyncCatalog) {
            IntentUtils.launchCatalog(mContext);
            isCompleteAutoSyncCatalog = false;
        }
    }
}
