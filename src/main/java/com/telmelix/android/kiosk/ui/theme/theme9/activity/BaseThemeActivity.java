/*
 * Marks a finished automatic catalog sync with a flag that refreshCatalog consumes once: it calls
 * IntentUtils.launchCatalog only while the flag is set, then clears it.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.activity;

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
