/*
 * Collects the printer-class interfaces of one UsbDevice as UsbPrinterPort objects when
 * constructed; the list is not changed after that, and getPorts hands it out as is.
 */
package com.zenvavia.usb.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Driver of one attached USB printer; each of its printer-class interfaces is one port.
 */
public class UsbPrinterDriver {
    private final UsbDevice mDevice;
    private final List<UsbPrinterPort> mPorts = new ArrayList<>();

    public UsbPrinterDriver(UsbDevice device) {
        mDevice = device;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                // The port number is the interface's index: interfaces HID, printer, printer give
                // ports 1 and 2.
                mPorts.add(new UsbPrinterPort(device, i));
            }
        }
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    public List<UsbPrinterPort> getPorts() {
        return mPorts;
    }
}
