/*
 * Wraps a Bluetooth device as a printer entry. The constructor tags it with the Bluetooth
 * connection type, and the title and subtitle show the device's address and name, with
 * placeholders when the device is null.
 */
package com.telmelix.android.kiosk.print.sam4s.printerinfo;

import android.bluetooth.BluetoothDevice;

import com.telmelix.android.kiosk.print.sam4s.connection.PrinterConnection;

public class BluetoothPrinterInfo extends PrinterInfo {
    private BluetoothDevice mBluetoothDevice;

    public BluetoothPrinterInfo(BluetoothDevice device) {
        mBluetoothDevice = device;
        type = PrinterConnection.DEVICE_TYPE_BLUETOOTH;
    }

    public BluetoothDevice getDevice() {
        return mBluetoothDevice;
    }

    @Override
    public String getTitle() {
        if (null != mBluetoothDevice) {
            return mBluetoothDevice.getAddress();
        }
        return "unknown";
    }

    @Override
    public String getSubTitle() {
        if (null != mBluetoothDevice) {
            // getName can return null, so the subtitle may be null even when a device is present.
            return mBluetoothDevice.getName();
        }
        return "";
    }
}
