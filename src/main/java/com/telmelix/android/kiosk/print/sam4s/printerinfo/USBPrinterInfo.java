/*
 * Wraps a USB printer port found by a search as a PrinterInfo whose title is the device name and
 * whose subtitle is the product name.
 */
package com.telmelix.android.kiosk.print.sam4s.printerinfo;

import com.telmelix.android.kiosk.print.sam4s.connection.PrinterConnection;

import com.zenvavia.usb.driver.UsbPrinterPort;

public class USBPrinterInfo extends PrinterInfo {
    private UsbPrinterPort mPort;

    public USBPrinterInfo(UsbPrinterPort port) {
        mPort = port;
        // Type code 4 marks a USB printer, as PrinterConnection.DEVICE_TYPE_USB.
        type = PrinterConnection.DEVICE_TYPE_USB;
    }

    public UsbPrinterPort getPort() {
        return mPort;
    }

    @Override
    public String getTitle() {
        // Without a port, the title falls back to "unknown", and getPort still returns the null.
        if (null != mPort) {
            return mPort.getDevice().getDeviceName();
        }
        return "unknown";
    }

    @Override
    public String getSubTitle() {
        // A missing port or a null product name gives an empty subtitle instead of null.
        if (null != mPort && mPort.getDevice().getProductName() != null) {
            return mPort.getDevice().getProductName();
        }
        return "";
    }
}
