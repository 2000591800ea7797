/*
 * Builds a UsbPrinterDriver for each device the UsbManager lists and keeps those with at least one
 * printer port; getDefaultProber creates one shared instance on first use.
 */
package com.zenvavia.usb.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the attached USB devices that have a printer-class interface.
 */
public class UsbPrinterProber {
    private static UsbPrinterProber sDefaultProber;

    public static UsbPrinterProber getDefaultProber() {
        if (sDefaultProber == null) {
            sDefaultProber = new UsbPrinterProber();
        }
        return sDefaultProber;
    }

    public List<UsbPrinterDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbPrinterDriver> drivers = new ArrayList<>();
        // Each call makes new drivers; with no devices attached the returned list is empty.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbPrinterDriver driver = new UsbPrinterDriver(device);
            if (!driver.getPorts().isEmpty()) {
                drivers.add(driver);
            }
        }
        return drivers;
    }
}
