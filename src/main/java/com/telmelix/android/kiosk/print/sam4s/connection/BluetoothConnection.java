/*
 * Opens a Bluetooth printer link through a lazily created Sam4sPrint, addressed by a device string
 * that the setters fill in. Each setter overwrites that string, so the last one called before
 * openPrinter decides the target.
 */
package com.telmelix.android.kiosk.print.sam4s.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zenvavia.printer.Sam4sPrint;

public class BluetoothConnection extends PrinterConnection {
    private String deviceName;
    private BluetoothDevice mBluetoothDevice;

    public BluetoothConnection(Context context) {
        super(context, PrinterConnection.DEVICE_TYPE_BLUETOOTH);
    }

    public PrinterConnection setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    /**
     * Uses the device's address as the target; a null device throws here.
     */
    public PrinterConnection setDevice(BluetoothDevice device) {
        this.mBluetoothDevice = device;
        this.deviceName = device.getAddress();
        return this;
    }

    public PrinterConnection setAddress(String address) {
        this.deviceName = address;
        return this;
    }

    /**
     * Reuses an existing Sam4sPrint if there is one; any exception from the open call is printed
     * and reported as false.
     */
    @Override
    public boolean openPrinter() {
        if (mSam4sPrinter == null) {
            mSam4sPrinter = new Sam4sPrint();
        }
        try {
            mSam4sPrinter.openPrinter(PrinterConnection.DEVICE_TYPE_BLUETOOTH, deviceName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }
}
