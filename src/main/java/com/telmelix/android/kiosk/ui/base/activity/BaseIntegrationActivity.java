/*
 * Extends the auto-sync catalog screen with hardware inputs. The RFID receiver, NFC reader and
 * proximity sensor are registered in onResume after the superclass, and released in the matching
 * onPause, so they are active only while the screen is in the foreground.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import com.telmelix.android.kiosk.ui.helper.NFCReaderHelper;
import com.telmelix.android.kiosk.ui.helper.RFIDScannerHelper;
import com.telmelix.android.kiosk.ui.helper.SensorProximityHelper;

public abstract class BaseIntegrationActivity extends AutoSyncCatalogActivity {

    @Override
    protected void onResume() {
        super.onResume();
        RFIDScannerHelper.registerReceiver(mContext);
        NFCReaderHelper.onResume(this);
        SensorProximityHelper.onResume(mContext, this);
    }

    @Override
    protected void onPause() {
        // Each unregistration pairs with a registration in onResume. Removing one side leaves a
        // listener active or released twice.
        super.onPause();
        RFIDScannerHelper.unRegisterReceiver(mContext);
        NFCReaderHelper.onPause();
        SensorProximityHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
