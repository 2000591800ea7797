/*
 * Records when an automatic catalog sync has finished; each refresh asks the RFID reader to
 * connect, but reconfigures the activity only once per completed sync and then clears the flag
 * until the next one.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.activity;

import com.telmelix.android.kiosk.ui.base.activity.BaseCameraActivity;
import com.telmelix.android.kiosk.ui.helper.RFIDScannerHelper;

abstract class BaseThemeActivity extends BaseCameraActivity {

    protected boolean isCompleteAutoSyncCatalog = false;

    @Override
    public void onCompleteAutoSyncCatalog() {
        isCompleteAutoSyncCatalog = true;
    }

    protected void refreshCatalog() {


        RFIDScannerHelper.callRFIDReader(mContext, RFIDScannerHelper.CallType.CONNECT);

        if (!isCompleteAutoSyncCatalog) return;

        configActivity(true);

        isCompleteAutoSyncCatalog = false;
    }
}
