/*
 * Opens a serial printer link through a lazily created Sam4sPrint, passing a device name and five
 * line settings. The settings start at 115200 baud, 8 data bits, 1 stop bit, XON/XOFF flow control
 * and no parity, and each setter replaces one of them and returns this, so calls can be chained
 * before openPrinter.
 */
package com.telmelix.android.kiosk.print.sam4s.connection;

import android.content.Context;

import com.zenvavia.io.serial.sap.SerialControl.BAUD;
import com.zenvavia.io.serial.sap.SerialControl.DATABITS;
import com.zenvavia.io.serial.sap.SerialControl.FLOW_CONTROL;
import com.zenvavia.io.serial.sap.SerialControl.PARITY_CHECK;
import com.zenvavia.io.serial.sap.SerialControl.STOPBITS;
import com.zenvavia.printer.Sam4sPrint;

public class SerialConnection extends PrinterConnection {
    private String deviceName;
    private BAUD deviceBaud = BAUD.B_115200;
    private DATABITS deviceDatabits = DATABITS.D_8;
    private STOPBITS deviceStopbits = STOPBITS.S_1;
    private FLOW_CONTROL deviceFlowControl = FLOW_CONTROL.XON_XOFF;
    private PARITY_CHECK deviceParity = PARITY_CHECK.NONE;

    public SerialConnection(Context context) {
        super(context, PrinterConnection.DEVICE_TYPE_SERIAL);
    }

    /**
     * Nothing checks the name here; whatever value is held when openPrinter runs is passed on,
     * null included.
     */
    public SerialConnection setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public SerialConnection setBaud(BAUD baud) {
        this.deviceBaud = baud;
        return this;
    }

    public SerialConnection setDatabits(DATABITS databits) {
        this.deviceDatabits = databits;
        return this;
    }

    public SerialConnection setStopbits(STOPBITS stopbits) {
        this.deviceStopbits = stopbits;
        return this;
    }

    public SerialConnection setFlowControl(FLOW_CONTROL flowControl) {
        this.deviceFlowControl = flowControl;
        return this;
    }

    public SerialConnection setParity(PARITY_CHECK paryty) {
        this.deviceParity = paryty;
        return this;
    }

    /**
     * The fields are read only here, so settings changed after this call take effect on the next
     * openPrinter; exceptions are printed and turned into false.
     */
    @Override
    public boolean openPrinter() {
        if (mSam4sPrinter == null) {
            mSam4sPrinter = new Sam4sPrint();
        }
        try {
            mSam4sPrinter.openPrinter(PrinterConnection.DEVICE_TYPE_SERIAL, deviceName, deviceBaud, deviceDatabits,
                    deviceStopbits, deviceFlowControl, deviceParity);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
