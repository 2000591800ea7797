/*
 * Shared base for printers that stores the printer's service type and builds a lookup key in the
 * form "vendorId-productId". The key can come from the stored type, from a given type or from a
 * USB device's ids. A null or NONE type, or a null device, falls back to PRINT_HAND's ids.
 * Removing a print job only logs and returns false unless a subclass overrides it.
 */
package com.telmelix.android.kiosk.print;

import android.hardware.usb.UsbDevice;

import com.telmelix.android.kiosk.misc.util.LogUtils;

public abstract class BasePrinter implements IPrinter {

    protected PrinterServiceType printerServiceType;

    public BasePrinter(PrinterServiceType printerServiceType) {
        this.printerServiceType = printerServiceType;
    }

    @Override
    public boolean removePrintJob(String jobId) {
        LogUtils.sysLog(false, "BasePrinter.removePrintJob", "Not Implemented in " + printerServiceType.getName());
        return false;
    }

    public String getKey() {
        return getKey(printerServiceType);
    }

    /**
     * A null or NONE type is replaced by PRINT_HAND before its ids are joined, so every call
     * yields a key.
     */
    public static String getKey(PrinterServiceType printerServiceType) {
        if (printerServiceType == null || printerServiceType.equals(PrinterServiceType.NONE)) {
            printerServiceType = PrinterServiceType.PRINT_HAND;
        }

        return getKey(printerServiceType.getVendorId(), printerServiceType.getProductId());
    }

    /**
     * With a null device the lookup is skipped and PRINT_HAND's key is used; otherwise the device
     * ids are matched with PRINT_HAND passed as the third argument.
     */
    public static String getKey(UsbDevice usbDevice) {
        PrinterServiceType printerServiceType = PrinterServiceType.PRINT_HAND;
        if (usbDevice != null) {
            printerServiceType = PrinterServiceType.getByVendorIdAndProductId(usbDevice.getVendorId(), usbDevice.getProductId(), printerServiceType);
        }

        return getKey(printerServiceType);
    }

    /**
     * For example, vendor 1155 and product 22304 give "1155-22304".
     */
    private static String getKey(int vendorId, int productId) {
        return vendorId + "-" + productId;
    }

    @Override
    public PrinterServiceType getPrinterServiceType() {
        return printerServiceType;
    }
}
