/*
 * Base for theme5 activities that defers rebuilding after a background catalog auto-sync.
 * Completing the sync only sets a flag. refreshCatalog asks the RFID reader to connect on every
 * call, but reconfigures the activity only once per completed sync.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.activity;

import com.telmelix.android.kiosk.ui.base.activity.BaseCameraActivity;
import com.telmelix.android.kiosk.ui.helper.RFIDScannerHelper;

abstract class BaseThemeActivity extends BaseCameraActivity {
    protected boolean isCompleteAutoSyncCatalog;

    @Override
    public void onCompleteAutoSyncCatalog() {
        isCompleteAutoSyncCatalog = true;
    }

    protected void refreshCatalog() {
        RFIDScannerHelper.callRFIDReader(mContext, RFIDScannerHelper.CallType.CONNECT);
        if (isCompleteAutoSyncCatalog) {
            configActivity(true);
            isCompleteAutoSyncCatalog = false;
        }
    }
}
