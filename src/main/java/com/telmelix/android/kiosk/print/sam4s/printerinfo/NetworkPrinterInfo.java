/*
 * Wraps socket details as an Ethernet printer entry. The constructor sets the connection type, the
 * title is the socket address and the subtitle shows the port, with placeholders when no socket
 * info was given.
 */
package com.telmelix.android.kiosk.print.sam4s.printerinfo;

import com.telmelix.android.kiosk.print.sam4s.connection.PrinterConnection;

import com.zenvavia.io.ethernet.SocketInfo;

public class NetworkPrinterInfo extends PrinterInfo {
    private SocketInfo mSocketInfo;

    public NetworkPrinterInfo(SocketInfo info) {
        mSocketInfo = info;
        type = PrinterConnection.DEVICE_TYPE_ETHERNET;
    }

    public SocketInfo getDevice() {
        return mSocketInfo;
    }

    @Override
    public String getTitle() {
        if (null != mSocketInfo) {
            return mSocketInfo.getAddress();
        }
        return "unknown";
    }

    @Override
    public String getSubTitle() {
        if (null != mSocketInfo) {
            // The text keeps a trailing space, so port 9100 gives "PORT: 9100 ".
            return String.format("PORT: %d ", mSocketInfo.getPort());
        }
        return "";
    }
}
