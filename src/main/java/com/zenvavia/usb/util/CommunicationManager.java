package com.zenvavia.usb.util;

import android.content.Context;

import com.telmelix.android.kiosk.print.PrinterPort;
import com.zenvavia.usb.driver.UsbPrinterPort;

import java.util.Arrays;

/**
 * Sends commands to a USB printer port and reads its answers.
 */
public class CommunicationManager {
    private static final int READ_TIMEOUT = 1000;
    /**
     * DLE EOT 2: transmit offline status, as Sam4sPrint asks it.
     */
    private static final byte[] CMD_STATUS = {0x10, 0x04, 0x02};

    private final Context mContext;
    private final UsbPrinterPort mPort;
    private PrinterPort mPrinterPort;

    public CommunicationManager(Context context, UsbPrinterPort port) {
        mContext = context;
        mPort = port;
    }

    public boolean open() {
        close();
        mPrinterPort = PrinterPort.open(mContext, mPort.getDevice());
        return mPrinterPort != null;
    }

    public void close() {
        if (mPrinterPort != null) {
            mPrinterPort.close();
            mPrinterPort = null;
        }
    }

    public boolean isConnected() {
        return mPrinterPort != null && mPrinterPort.isOpen();
    }

    public int write(byte[] data) {
        if (!isConnected()) return -1;
        return mPrinterPort.write(data);
    }

    /**
     * Returns the bytes the printer sent back, or null when nothing arrived.
     */
    public byte[] read() {
        if (!isConnected()) return null;
        byte[] buffer = new byte[64];
        int length = mPrinterPort.read(buffer, READ_TIMEOUT);
        return length > 0 ? Arrays.copyOf(buffer, length) : null;
    }

    public String getPrinterName() {
        return mPort.getDevice().getProductName();
    }

    /**
     * Asks for the printer status; byte 0 of the answer is the status byte.
     */
    public byte[] getPrinterStatus() {
        if (write(CMD_STATUS) < 0) return null;
        return read();
    }
}
