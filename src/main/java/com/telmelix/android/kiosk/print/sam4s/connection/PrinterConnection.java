/*
 * Base for the printer links: it holds the context, the device type and an optional Sam4sPrint
 * that subclasses create in openPrinter. Every query and send goes through that printer object
 * and, while it is null, returns false, -1 or null instead of failing, so calls before openPrinter
 * or after closePrinter get those neutral values.
 */
package com.telmelix.android.kiosk.print.sam4s.connection;

import android.content.Context;

import com.zenvavia.printer.Sam4sBuilder;
import com.zenvavia.printer.Sam4sPrint;

public class PrinterConnection {
    public static final int DEVICE_TYPE_ETHERNET = 0;
    public static final int DEVICE_TYPE_BLUETOOTH = 1;
    public static final int DEVICE_TYPE_SERIAL = 2;
    public static final int DEVICE_TYPE_USB = 4;

    protected Context mContext;
    protected Sam4sPrint mSam4sPrinter;
    protected int deviceType;

    public PrinterConnection(Context context, int deviceType) {
        this.mContext = context;
        this.deviceType = deviceType;
    }

    public PrinterConnection setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    /**
     * The base opens nothing and reports success; the shown subclasses override it.
     */
    public boolean openPrinter() {
        return true;
    }

    /**
     * Clearing the field makes isConnected return false and lets a later openPrinter build a fresh
     * Sam4sPrint.
     */
    public void closePrinter() {
        if (mSam4sPrinter != null) {
            mSam4sPrinter.closePrinter();
            mSam4sPrinter = null;
        }
    }

    public boolean isConnected() {
        if(this.mSam4sPrinter == null) return false;
        else
            return this.mSam4sPrinter.IsConnected(this.deviceType);
    }

    /**
     * Returns -1 when no printer is open or the send throws; otherwise whatever
     * Sam4sPrint.sendData returns.
     */
    public int sendData(Sam4sBuilder builder) {
        try {
            if (mSam4sPrinter != null) {
                return mSam4sPrinter.sendData(builder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * null means no printer is open or the read threw.
     */
    public String receiveData() {
        if (mSam4sPrinter != null) {
            try {
                return mSam4sPrinter.ReceiveData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getPrinterName() {
        try {
            if (mSam4sPrinter != null) {
                return mSam4sPrinter.getPrinterName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPrinterStatus(){
        try {
            if (mSam4sPrinter != null) {
                return mSam4sPrinter.getPrinterStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
