/*
 * Drives a USB printer through a CommunicationManager instead of Sam4sPrint, overriding each of
 * the base's I/O methods to use that manager. openPrinter needs a context and a port set through
 * setUsbPort and builds a new manager on each call, while the other methods return -1, false or
 * null when no manager exists.
 */
package com.telmelix.android.kiosk.print.sam4s.connection;

import android.content.Context;

import com.zenvavia.printer.Sam4sBuilder;
import com.zenvavia.usb.driver.UsbPrinterPort;
import com.zenvavia.usb.util.CommunicationManager;

public class USBConnection extends PrinterConnection {
    private CommunicationManager mManager;
    private UsbPrinterPort mUsbPort;

    public USBConnection(Context context) {
        super(context, PrinterConnection.DEVICE_TYPE_USB);
    }

    public PrinterConnection setUsbPort(UsbPrinterPort mUsbPort) {
        this.mUsbPort = mUsbPort;
        return this;
    }

    /**
     * Returns false without touching the port when either context or port is missing; otherwise
     * the result of the manager's open.
     */
    @Override
    public boolean openPrinter() {
        if (mContext == null)
            return false;
        else if (mUsbPort == null)
            return false;

        mManager = new CommunicationManager(mContext, mUsbPort);
        return mManager.open();
    }

    @Override
    public void closePrinter() {
        if (mManager != null) {
            mManager.close();
            mManager = null;
        }
    }

    @Override
    public boolean isConnected() {
        if(mManager == null)return false;
        else
            return mManager.isConnected();
    }

    @Override
    public int sendData(Sam4sBuilder builder) {
        try {
            if (mManager != null) {
                // The builder's buffered output is turned into one byte array and written in a
                // single call.
                return mManager.write(builder.getDataOutputStreamEx().toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public String receiveData() {
        if (mManager != null) {
            byte[] status = mManager.read();
            // Bytes are decoded with the platform default charset.
            if(status != null)return new String(status);
        }
        return null;
    }

    @Override
    public String getPrinterName() {
        try{
            if (mManager != null) {
                return mManager.getPrinterName();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Only the first status byte is checked: 0x12 gives "Printer Ready", 0x76 and 0x56 both give
     * "Cover Open", 0x72 gives "No Paper", and any other byte, a null read or a caught exception,
     * such as from an empty array, leaves null.
     */
    @Override
    public String getPrinterStatus() {
        String status = null;
        try{
            if (mManager != null) {
                byte[] readData = mManager.getPrinterStatus();
                if(readData != null){
                    switch(readData[0]){
                        case 0x12:
                            status = "Printer Ready";
                            break;
                        case 0x76:
                            status = "Cover Open";
                            break;
                        case 0x56:
                            status = "Cover Open";
                            break;
                        case 0x72:
                            status = "No Paper";
                            break;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return status;
    }
}
