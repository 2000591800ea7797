/*
 * Gives one interface for talking to a printer over Ethernet, Bluetooth or a serial port. An
 * openPrinter overload stores the device type in mDeviceType and opens the matching control
 * object. sendData, ReceiveData, getPrinterName, getPrinterStatus, resetPrinter and
 * setConnectListener all dispatch on that stored type, using the object opened for it. Queries
 * write fixed byte sequences and then collect the reply. Bluetooth and serial do this with a
 * single read after a 500 ms pause. Ethernet temporarily swaps in mReceiveListener, which stores
 * incoming bytes in received_data, and polls that field.
 */
package com.zenvavia.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zenvavia.io.OnConnectListener;
import com.zenvavia.io.OnReceiveListener;
import com.zenvavia.io.bluetooth.BluetoothControl;
import com.zenvavia.io.ethernet.EthernetControl;
import com.zenvavia.io.serial.sap.SerialControl;

import java.io.IOException;

public class Sam4sPrint {
    
    public static final int DEVTYPE_ETHERNET = 0;
    public static final int DEVTYPE_BLUETOOTH = 1;
    public static final int DEVTYPE_SERIAL_SAP4K = 2;
    public static final int DEVTYPE_USB = 7;

    /**
     * Ethernet until an openPrinter call stores another type.
     */
    private int mDeviceType = DEVTYPE_ETHERNET;

    private EthernetControl mEC = null;
    private BluetoothControl mBC = null;
    private SerialControl mSCs4k = null;
    
    /**
     * The query and reset helpers write these sequences unchanged, and mTurnOffASB is always sent
     * just before mGetPrinterStatus.
     */
    private final byte[] mGetPrinterName = {0x1D, 0x49, 67};
    private final byte[] mGetPrinterStatus = {0x10, 0x04, 0x02};
    private final byte[] mTurnOffASB = {0x1D, 0x61, 0x00};
    private final byte[] mResetPrinter = {0x1D, 0x28, 0x4D, 0x02, 0x00, 0x03, (byte) 0xFF};
    
    /**
     * Volatile, so a value stored by the listener from another thread is seen by the polling
     * loops.
     */
    private volatile byte[] received_data = null;
    private OnReceiveListener mReceiveListener = new OnReceiveListener() {
        @Override
        public void OnNewData(byte[] data) {
            // Keeps only the latest chunk delivered; each new one replaces the previous one.
            received_data = data;
        }
    };
    private Context mContext = null;

    public Sam4sPrint() {
        mContext = null;
    }

    public Sam4sPrint(Context context) {
        mContext = context;
    }

    /**
     * open the printer with specific device type, allow device type include:
     * 0: Ethernet default port is 6001
     * 1: Bluetooth
     *
     * @param devtype
     * @param address
     * @throws Exception
     */
    public void openPrinter(int devtype, String address) throws Exception {
        // The type is stored before the switch, even for types this overload does nothing with.
        mDeviceType = devtype;

        switch (devtype) {
            case DEVTYPE_ETHERNET: {
                // This overload reuses an existing Ethernet control and always connects on port
                // 6001, while the port overload replaces the control each time.
                if (mEC == null) {
                    mEC = new EthernetControl(mContext);
                }
                mEC.socketOpen(address, 6001);
                break;
            }
            case DEVTYPE_BLUETOOTH: {
                BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
                // Discovery is cancelled before connecting, since an active discovery slows down
                // Bluetooth connections.
                mAdapter.cancelDiscovery();
                BluetoothDevice device = mAdapter.getRemoteDevice(address);

                // The previous link is closed first; a failed close is only printed, so the new
                // open still goes ahead.
                if (mBC != null) {
                    try { mBC.BluetoothClose(); } catch (Exception e) { e.printStackTrace(); }
                }
                mBC = new BluetoothControl(mContext, device);
                mBC.BluetoothOpen();
                break;
            }
            
            case DEVTYPE_SERIAL_SAP4K: {
                // Serial needs one of the serial overloads; here the type is only recorded.
                break;
            }
        }
    }

    /**
     * open the printer with specific device type, allow device type include:
     * 0: Ethernet
     *
     * @param devtype
     * @param address
     * @param port: Ethernet port ( default port = 6001 )
     * @throws Exception
     */
    public void openPrinter(int devtype, String address, int port) throws Exception {
        mDeviceType = devtype;

        // Only Ethernet is handled; any other type is just recorded.
        switch (devtype) {
            case DEVTYPE_ETHERNET: {
                if (mEC != null) {
                    try { mEC.socketClose(); } catch (Exception e) { e.printStackTrace(); }
                }
                mEC = new EthernetControl(mContext);
                mEC.socketOpen(address, port);
                break;
            }
        }
    }

    /**
     * open the printer with specific device type, allow device type include:
     * 2: Serial gen 2
     *
     * @param devtype   2: for serial gen 2
     * @param serialNo  port
     * @param baud      baudrate
     * @param databits  databits
     * @param stopbits  stopbits
     * @param flowcontrol flow control
     * @param parity    party check
     * @throws Exception
     */
    public void openPrinter(int devtype, SerialControl.SERIAL_NO serialNo, SerialControl.BAUD baud, SerialControl.DATABITS databits, SerialControl.STOPBITS stopbits, SerialControl.FLOW_CONTROL flowcontrol, SerialControl.PARITY_CHECK parity) throws Exception {
        mDeviceType = devtype;

        switch (devtype) {
            case DEVTYPE_SERIAL_SAP4K: {
                // Any existing serial control is closed and replaced, never reused; a failed close
                // does not stop the new open.
                if (mSCs4k != null) {
                    try { mSCs4k.Close(); } catch (Exception e) { e.printStackTrace(); }
                }
                mSCs4k = new SerialControl();
                mSCs4k.Open(serialNo, baud, databits, stopbits, flowcontrol, parity);
                break;
            }
        }
    }

    /**
     * open the printer with specific device type, allow device type include:
     * 2: Serial gen 2
     *
     * @param devtype 2: for serial gen 2
     * @param comName serial port device name
     * @param baud baudrate
     * @param databits databits
     * @param stopbits stopbits
     * @param flowcontrol flow control
     * @param parity party check
     * @throws Exception
     */
    public void openPrinter(int devtype, String comName, SerialControl.BAUD baud, SerialControl.DATABITS databits, SerialControl.STOPBITS stopbits, SerialControl.FLOW_CONTROL flowcontrol, SerialControl.PARITY_CHECK parity) throws Exception {
        mDeviceType = devtype;

        switch (devtype) {
            case DEVTYPE_SERIAL_SAP4K: {
                // Same replacement as the overload above, but the port is given as a device path.
                if (mSCs4k != null) {
                    try { mSCs4k.Close(); } catch (Exception e) { e.printStackTrace(); }
                }
                mSCs4k = new SerialControl();
                mSCs4k.Open(comName, baud, databits, stopbits, flowcontrol, parity);
                break;
            }
        }
    }

    /**
     * Closes every transport ever opened, not only the current one. A reference is cleared only
     * when its own close throws, and the other closes still run.
     */
    public void closePrinter() {

        try {
            if(mEC != null)
            {
                mEC.socketClose();
            }
        } catch (Exception e) {
            mEC = null;
            e.printStackTrace();
        }

        try {
            if(mBC != null)
            {
                mBC.BluetoothClose();
            }
        } catch (Exception e) {
            mBC = null;
            e.printStackTrace();
        }

        try {
            if(mSCs4k != null)
            {
                mSCs4k.Close();
            }
            
        } catch (Exception e) {

            mSCs4k = null;

            e.printStackTrace();
        }
        
    }

    /**
     * check the device is connected or not
     *
     * @param nType: 0 for Ethernet , 1 for Bluetooth
     * @return true if connected else other return false
     */
    public boolean IsConnected(int nType) {
        // The serial type has no case, so it always reports false.
        switch (nType) {
            case DEVTYPE_ETHERNET: {
                if (mEC != null) {
                    return mEC.IsConnected();
                }
                break;
            }
            case DEVTYPE_BLUETOOTH: {
                if (mBC != null) {
                    return mBC.IsConnected();
                }
                break;
            }
        }
        return false;
    }

    /**
     * Writes the builder's accumulated bytes and returns the transport's write result; for serial
     * that is always 1.
     */
    public int sendData(Sam4sBuilder sb) throws Exception {
        switch (mDeviceType) {
            case DEVTYPE_ETHERNET: {
                return mEC.socketWrite(sb.mCommandData.toByteArray());
            }
            case DEVTYPE_BLUETOOTH: {
                return mBC.BluetoothWrite(sb.mCommandData.toByteArray());
            }
            case DEVTYPE_SERIAL_SAP4K: {
                return mSCs4k.SerialWrite(sb.mCommandData.toByteArray());
            }
        }


        return 0;
    }

    /**
     * Returns the transport's raw read; for serial this is null when nothing is waiting.
     */
    public String ReceiveData() throws Exception {
        switch (mDeviceType) {
            case DEVTYPE_ETHERNET: {
                return mEC.SocketRead();
            }
            case DEVTYPE_BLUETOOTH: {
                return mBC.BluetoothRead();
            }
            case DEVTYPE_SERIAL_SAP4K: {
                return mSCs4k.SerialRead();
            }
        }

        return null;
    }

    public String getPrinterName() throws Exception {
        String name = null;
        switch (mDeviceType) {
            case DEVTYPE_ETHERNET: {
                name = getPrnNameEthernet();
                break;
            }
            case DEVTYPE_BLUETOOTH: {
                name = getPrnNameBluetooth();
                break;
            }
            case DEVTYPE_SERIAL_SAP4K: {
                name = getPrnNameSerialSap4k();
                break;
            }
        }

        return name;
    }

    private String getPrnNameEthernet() throws Exception {
        String readStr = null;
        // If this first read yields null, the query gives up with null before sending anything.
        readStr = mEC.SocketRead();
        if (readStr == null) {
            return null;
        }

        // Cleared so that a reply left over from an earlier query is not taken as this one.
        received_data=null;

        // The name query runs in text mode, while the status query switches to binary mode.
        mEC.setBinaryMode(false);
        // The current listener is saved so it can be restored afterwards, including on a failed
        // write before the exception is rethrown.
        OnReceiveListener defaultOnReceiveListener = mEC.GetOnReceiveListener();
        mEC.SetOnReceiveListener(mReceiveListener);
        try {
            mEC.socketWrite(mGetPrinterName);
        } catch (Exception e) {
            mEC.SetOnReceiveListener(defaultOnReceiveListener);
            throw e;
        }

        // Both branches wait the same way; they differ only in what they restore afterwards: null,
        // or the saved listener.
        if (defaultOnReceiveListener == null) {
            mEC.SetOnReceiveListener(mReceiveListener);

            int count = 0;
            // count++ <= 100 allows up to 101 sleeps of 50 ms, about 5 s, and the loop ends early
            // once a reply lands.
            while (received_data == null && count++ <= 100) {
                Thread.sleep(50);
            }
            mEC.SetOnReceiveListener(null);

            
        } else {
            mEC.SetOnReceiveListener(mReceiveListener);
            int count = 0;
            //delay to wait until got reponse
            while (received_data == null && count++ <= 100) {
                Thread.sleep(50);
            }

            mEC.SetOnReceiveListener(defaultOnReceiveListener);
        }

        // A timeout yields null rather than an exception.
        if (received_data == null) {
            return null;
        }

        // Only the last chunk delivered is decoded, using the default charset.
        return new String(received_data);
    }

    private String getPrnNameBluetooth() throws Exception {
        String readStr = null;

        readStr = mBC.BluetoothRead();

        // The first read's result is overwritten, so only the read after the pause is returned.
        mBC.BluetoothWrite(mGetPrinterName);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        readStr = mBC.BluetoothRead();

        // Bluetooth and serial throw on silence, whereas the Ethernet path returns null.
        if (readStr == null) {
            throw new Exception("No response");
        }

        return readStr;
    }

    private String getPrnNameSerialSap4k() throws Exception {
        String readStr = null;

        // Flushing first leaves the read after the pause seeing only this query's reply.
        mSCs4k.Flush();

        mSCs4k.SerialWrite(mGetPrinterName);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        // A single read, so anything arriving after the 500 ms pause is not seen.
        readStr = mSCs4k.SerialRead();
        if (readStr == null) {
            throw new Exception("No response");
        }

        return readStr;
    }

    public String getPrinterStatus() throws Exception {
        String status = null;
        switch (mDeviceType) {
            case DEVTYPE_ETHERNET: {
                status = getPrnStatusEthernet();
                break;
            }
            case DEVTYPE_BLUETOOTH: {
                status = getPrnStatusBluetooth();
                break;
            }
            case DEVTYPE_SERIAL_SAP4K: {
                status = getPrnStatusSerialSap4k();
                break;
            }
        }

        if (status == null) {
            return null;
        } else {
            if (status.isEmpty() == false) {
                // The status is classified by its first byte in the default charset. For example,
                // a reply starting with 114 becomes "No Paper". A first byte of 118 or 86 becomes
                // "Cover Open", and 18 becomes "Printer Ready". Any other reply, and an empty
                // string, are returned unchanged.
                switch (status.getBytes()[0]) {
                    case 118:
                    case 86:
                        status = "Cover Open";
                        break;
                    case 114:
                        status = "No Paper";
                        break;
                    case 18:
                        status = "Printer Ready";
                    default:
                        break;
                }
            }
        }

        return status;
    }

    private String getPrnStatusEthernet() throws Exception {
        String readStr = null;
        readStr = mEC.SocketRead();
        if (readStr == null) {
            return null;
        }

        // Status replies are read in binary mode.
        mEC.setBinaryMode(true);

        OnReceiveListener defaultOnReceiveListener = mEC.GetOnReceiveListener();
        // Cleared only after the old listener has been saved, so the poll below waits for a fresh
        // reply.
        received_data=null;
        mEC.SetOnReceiveListener(mReceiveListener);
        try {
            // Both writes sit inside the try, so if either fails the saved listener is put back.
            mEC.socketWrite( mTurnOffASB);
            mEC.socketWrite(mGetPrinterStatus);
        } catch (Exception e) {
            mEC.SetOnReceiveListener(defaultOnReceiveListener);
            throw e;
        }

        if (defaultOnReceiveListener == null) {
            mEC.SetOnReceiveListener(mReceiveListener);

            int count = 0;
            while (received_data == null && count++ <= 100) {
                Thread.sleep(50);
            }
            mEC.SetOnReceiveListener(null);

            
        } else {
            mEC.SetOnReceiveListener(mReceiveListener);

            int count = 0;
            //delay to wait until got reponse
            while (received_data == null && count++ <= 100) {
                Thread.sleep(50);
            }

            mEC.SetOnReceiveListener(defaultOnReceiveListener);
        }

        if (received_data == null) {
            return null;
        }

        return new String(received_data);
    }

    private String getPrnStatusBluetooth() throws Exception {
        String readStr = null;

        // Only the Bluetooth status path checks the connection first, failing with an IOException.
        if (!mBC.IsConnected()) {
            throw new IOException("Bluetooth's not Connected");
        }

        readStr = mBC.BluetoothRead();

        mBC.BluetoothWrite(mTurnOffASB);
        mBC.BluetoothWrite(mGetPrinterStatus);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        readStr = mBC.BluetoothRead();

        // May be null, which getPrinterStatus passes through as null instead of throwing.
        return readStr;
    }

    private String getPrnStatusSerialSap4k() throws Exception {
        String readStr = null;

        // Pending input is discarded so the later read holds only the status reply.
        mSCs4k.Flush();

        mSCs4k.SerialWrite(mTurnOffASB);
        mSCs4k.SerialWrite(mGetPrinterStatus);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        readStr = mSCs4k.SerialRead();

        // Null when nothing arrived; unlike the name query, this does not throw.
        return readStr;
    }

    public void resetPrinter() throws Exception {
        // An unrecognised type does nothing.
        switch (mDeviceType) {
            case DEVTYPE_ETHERNET: {
                resetPrinterEthernet();
                break;
            }
            case DEVTYPE_BLUETOOTH: {
                resetPrinterBluetooth();
                break;
            }
            case DEVTYPE_SERIAL_SAP4K: {
                resetPrinterSerialSap4k();
                break;
            }
        }

    }

    private void resetPrinterEthernet() throws Exception {
        // Unlike the Bluetooth and serial resets, nothing is read or flushed before writing.
        mEC.socketWrite(mResetPrinter);

        try {
            // Returns only after a fixed 500 ms pause; an interruption just ends the pause early.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

    }

    private void resetPrinterBluetooth() throws Exception {
        // The read result is discarded before the reset sequence is written.
        mBC.BluetoothRead();

        mBC.BluetoothWrite(mResetPrinter);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

    }

    private void resetPrinterSerialSap4k() throws Exception {
        // Flushes pending input before writing the reset sequence, as the serial queries do.
        mSCs4k.Flush();

        mSCs4k.SerialWrite(mResetPrinter);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
    }

    public void setConnectListener(OnConnectListener listener) {
        // The listener goes to the control object for the current type, so this should follow
        // openPrinter; the serial type ignores it.
        switch (mDeviceType) {
            case DEVTYPE_ETHERNET: {
                if(mEC==null)
                {
                    System.out.println("mEc is null");
                }
                mEC.SetSocketEventListener(listener);
                break;
            }
            case DEVTYPE_BLUETOOTH: {
                mBC.SetOnConnectListener(listener);
                break;
            }
            case DEVTYPE_SERIAL_SAP4K: {
                break;
            }
        }
    }
}
