/*
 * Runs printer discovery for one transport at a time. startSearch records the chosen type and
 * starts the matching searcher, creating it on first use and reusing it afterwards. getResult and
 * getDevices read from the searcher that matches the last recorded type, and stopSearch stops
 * every searcher created so far. The expected order is startSearch, then getResult or getDevices,
 * then stopSearch.
 */
package com.zenvavia.printer;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.zenvavia.io.bluetooth.Sam4sBluetooth;
import com.zenvavia.io.ethernet.Sam4sEthernet;
import com.zenvavia.io.serial.sap.Sam4sSerial;

import java.util.ArrayList;

public class Sam4sFinder {

    public static final int DEVTYPE_ETHERNET = 0;
    public static final int DEVTYPE_BLUETOOTH = 1;
    public static final int DEVTYPE_SERIAL_SAP4K = 2;

    private Sam4sBluetooth mBluetooth = null;
    private Sam4sEthernet mEthernet = null;
    private Sam4sSerial mSerial = null;
    /**
     * Stays -1 until startSearch runs; while it is -1, getResult and getDevices return null.
     */
    private int mSearchType = -1;

    public void startSearch(Context context, int devType) throws Exception {
        // The type is recorded even when nothing is started. A non-system app asking for serial
        // therefore later gets null from getResult, unless an earlier call had already created
        // mSerial.
        mSearchType = devType;

        switch (devType) {
            case DEVTYPE_ETHERNET: {
                if (mEthernet == null) {
                    mEthernet = new Sam4sEthernet(context);
                }
                mEthernet.startSearching();
                break;
            }
            case DEVTYPE_BLUETOOTH: {
                if (mBluetooth == null) {
                    mBluetooth = new Sam4sBluetooth(context);
                }
                mBluetooth.startSearching();
                break;
            }
            case DEVTYPE_SERIAL_SAP4K: {
                // serial search is only available to system apps
                boolean bSystemApp = ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                if (bSystemApp)
                {
                    if (mSerial == null) {
                        mSerial = new Sam4sSerial(context);
                    }
                    mSerial.startSearching();
                }
                break;
            }
        }
    }

    public void stopSearch() throws Exception {
        if (mBluetooth != null) {
            mBluetooth.stopSearching();
        }

        if (mEthernet != null) {
            mEthernet.stopSearching();
        }

        if (mSerial != null) {
            mSerial.stopSearching();
        }
    }

    public String[] getResult() throws Exception {
        try {
            // A fixed one-second wait before reading results; an interruption only cuts the wait
            // short.
            Thread.sleep(1000);
        } catch (Exception e) {

        }

        switch (mSearchType) {
            case DEVTYPE_ETHERNET: {
                if (mEthernet != null) {
                    return mEthernet.getSearchingResult();
                }

                break;
            }
            case DEVTYPE_BLUETOOTH: {
                if (mBluetooth != null) {
                    return mBluetooth.getSearchingResult();
                }

                break;
            }
            case DEVTYPE_SERIAL_SAP4K: {
                if (mSerial != null) {
                    return mSerial.getSearchingResult();
                }

                break;
            }
        }


        return null;
    }

    /**
     * Only Ethernet and Bluetooth have a device list, so the serial type and the initial -1 both
     * fall through to null.
     */
    public ArrayList getDevices() throws Exception {
        switch (mSearchType) {
            case DEVTYPE_ETHERNET: {
                if (mEthernet != null) {
                    return mEthernet.GetDeviceList();
                }

                break;
            }
            case DEVTYPE_BLUETOOTH: {
                if (mBluetooth != null) {
                    return mBluetooth.GetDeviceList();
                }

                break;
            }
        }
        return null;
    }
}
