/*
 * Stand-in for the CSN printer SDK (com.csnprintersdk.csnio), which is not served on Maven
 * Central: only the members the app calls. The USB port of a CSN printer; its bytes go through
 * the app's PrinterPort (USB, or the file named by the system property kiosk.printer.output).
 */
package com.csnprintersdk.csnio;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.csnprintersdk.csnio.csnbase.CSNIOCallBack;
import com.telmelix.android.kiosk.print.PrinterPort;

public class CSNUSBPrinting {
    private CSNIOCallBack callBack;
    private PrinterPort port;

    public void SetCallBack(CSNIOCallBack callBack) {
        this.callBack = callBack;
    }

    public boolean Open(UsbManager usbManager, UsbDevice usbDevice, Context context) {
        Close();
        if (usbManager != null && usbDevice != null && usbManager.hasPermission(usbDevice)) {
            port = PrinterPort.open(context, usbDevice);
        }
        if (callBack != null) {
            if (port != null) callBack.OnOpen();
            else callBack.OnOpenFailed();
        }
        return port != null;
    }

    public void Close() {
        if (port != null) {
            port.close();
            port = null;
            if (callBack != null) callBack.OnClose();
        }
    }

    public boolean IsOpened() {
        return port != null && port.isOpen();
    }

    int Write(byte[] data) {
        return IsOpened() ? port.write(data) : -1;
    }

    int Read(byte[] buffer, int timeout) {
        return IsOpened() ? port.read(buffer, timeout) : -1;
    }
}
