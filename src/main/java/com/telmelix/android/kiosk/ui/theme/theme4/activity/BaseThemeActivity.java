/*
 * Records that a background catalog sync has finished. The next refreshCatalog call then
 * reconfigures the activity once and clears the flag, so later calls do nothing until another sync
 * completes.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.activity;

import com.telmelix.android.kiosk.ui.base.activity.BaseKioskFlashBannerActivity;

abstract class BaseThemeActivity extends BaseKioskFlashBannerActivity {

    protected boolean isCompleteAutoSyncCatalog;

    @Override
    public void onCompleteAutoSyncCatalog() {
        isCompleteAutoSyncCatalog = true;
    }

    protected void refreshCatalog() {
        if (isCompleteAutoSyncCatalog) {
            configActivity(true);
            isCompleteAutoSyncCatalog = false;
        }
    }
}
