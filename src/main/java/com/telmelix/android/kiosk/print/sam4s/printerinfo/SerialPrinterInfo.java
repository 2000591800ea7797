/*
 * Describes a serial printer by device name. The title is always "Serial", and the subtitle is the
 * name, or an empty string when the name is null or empty.
 */
package com.telmelix.android.kiosk.print.sam4s.printerinfo;

import android.text.TextUtils;

import com.telmelix.android.kiosk.print.sam4s.connection.PrinterConnection;

import java.io.File;

public class SerialPrinterInfo extends PrinterInfo {
    private String mDeviceName;

    /**
     * Keeps only the file's last path segment, so /dev/ttyS1 becomes ttyS1.
     */
    SerialPrinterInfo(File devFile) {
        this(devFile.getName());
    }

    /**
     * Package-private, so only code in this package can create serial entries.
     */
    SerialPrinterInfo(String deviceName) {
        mDeviceName = deviceName;
        type = PrinterConnection.DEVICE_TYPE_SERIAL;
    }

    @Override
    public String getTitle() {
        return "Serial";
    }

    @Override
    public String getSubTitle() {
        if (TextUtils.isEmpty(mDeviceName)) {
            return "";
        }
        return mDeviceName;
    }
}
