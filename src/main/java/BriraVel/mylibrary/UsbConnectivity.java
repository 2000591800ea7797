package BriraVel.mylibrary;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Finds an attached USB printer, connects to it and hands out a BriraVel_2 printer for it.
 */
public class UsbConnectivity {
    private final Scrybe scrybe;
    private final Activity activity;
    private UsbController usbController;
    private UsbDevice usbDevice;
    private BriraVel_2 usbPrinter;

    public UsbConnectivity(Scrybe scrybe, Activity activity) {
        this.scrybe = scrybe;
        this.activity = activity;
    }

    /**
     * Connects to the attached device with these vendor and product ids.
     */
    public boolean connectToPrinter(int vendorId, int productId) {
        return connect(vendorId, productId);
    }

    /**
     * Connects to the first attached device with a printer-class interface.
     */
    public boolean connectToPrinter() {
        return connect(-1, -1);
    }

    private boolean connect(int vendorId, int productId) {
        UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return false;
        }

        ArrayList<String> found = new ArrayList<>();
        UsbDevice match = null;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            boolean wanted = vendorId == -1
                    ? isPrinter(device)
                    : device.getVendorId() == vendorId && device.getProductId() == productId;
            if (wanted) {
                found.add(device.getDeviceName());
                if (match == null) {
                    match = device;
                }
            }
        }
        scrybe.onDiscoveryComplete(found);

        if (match == null || !usbManager.hasPermission(match)) {
            return false;
        }

        if (usbController == null) {
            usbController = new UsbController(activity);
        }
        // An empty write opens the port, so a device that cannot be opened is not reported.
        if (usbController.sendByte(new byte[0], match) < 0) {
            return false;
        }

        if (usbPrinter == null || usbDevice == null || !usbDevice.getDeviceName().equals(match.getDeviceName())) {
            usbPrinter = new BriraVel_2(usbController, match);
        }
        usbDevice = match;
        scrybe.onUsbConnected();
        return true;
    }

    private static boolean isPrinter(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return true;
            }
        }
        return false;
    }

    /**
     * The printer of the connected device, or null before a connection.
     */
    public BriraVel_2 getUsbPrinter() {
        return usbPrinter;
    }

    public void disConnectPrinter() throws IOException {
        if (usbController != null) {
            usbController.close();
        }
        usbController = null;
        usbDevice = null;
        usbPrinter = null;
    }
}
