package com.zenvavia.usb.driver;

import android.hardware.usb.UsbDevice;

/**
 * One printer port of a USB printer: the device and the number of its printer interface.
 */
public class UsbPrinterPort {
    private final UsbDevice mDevice;
    private final int mPortNumber;

    public UsbPrinterPort(UsbDevice device, int portNumber) {
        mDevice = device;
        mPortNumber = portNumber;
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    public int getPortNumber() {
        return mPortNumber;
    }
}
