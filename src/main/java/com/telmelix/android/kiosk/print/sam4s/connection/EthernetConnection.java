/*
 * Opens a network printer link through a lazily created Sam4sPrint using a host string and a port.
 * The port starts at 6001 and changes only through setPort or setSocketInfo, while the host is
 * whatever setName, setAddress or setSocketInfo wrote last.
 */
package com.telmelix.android.kiosk.print.sam4s.connection;

import android.content.Context;

import com.zenvavia.io.ethernet.SocketInfo;
import com.zenvavia.printer.Sam4sPrint;

public class EthernetConnection extends PrinterConnection{
    private String deviceName;
    private int devicePort = 6001;
    private SocketInfo mSocketInfo;

    public EthernetConnection(Context context) {
        super(context, PrinterConnection.DEVICE_TYPE_ETHERNET);
    }

    /**
     * Copies address and port out of info; a null info throws here.
     */
    public EthernetConnection setSocketInfo(SocketInfo info) {
        this.mSocketInfo = info;
        this.deviceName = mSocketInfo.getAddress();
        this.devicePort = mSocketInfo.getPort();
        return this;
    }

    public EthernetConnection setName(String name) {
        this.deviceName = name;
        return this;
    }

    public EthernetConnection setAddress(String address) {
        this.deviceName = address;
        return this;
    }

    public EthernetConnection setPort(int port) {
        this.devicePort = port;
        return this;
    }

    /**
     * Failures surface as false after the stack trace is printed, never as an exception to the
     * caller.
     */
    @Override
    public boolean openPrinter() {
        if (mSam4sPrinter == null) {
            mSam4sPrinter = new Sam4sPrint();
        }
        try {
            mSam4sPrinter.openPrinter(PrinterConnection.DEVICE_TYPE_ETHERNET, deviceName,  devicePort);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
