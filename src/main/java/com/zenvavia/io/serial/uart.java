/*
 * Configures and opens a serial device file. config and setBinaryMode only store settings; open
 * turns them into one stty command run through a shell, waits for it, then opens the device file
 * for reading and, if asked, for writing. write and GetReceived do nothing while their stream is
 * null, so calls made before open or after close are ignored.
 */
package com.zenvavia.io.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A serial device file (e.g. /dev/ttyS1). The line settings are applied with stty when it is
 * opened.
 */
public class uart {
    private final String mDevName;
    private int mBaud = 115200;
    private int mDataBits = 8;
    private int mStopBits = 1;
    /**
     * Both start at 0, so a new uart has no flow control and no parity.
     */
    private int mFlowControl;
    private int mParity;
    private boolean mBinaryMode;
    private FileInputStream mInput;
    private FileOutputStream mOutput;

    public uart(String devName) {
        mDevName = devName;
    }

    /**
     * @param flowControl 0 none, 1 hardware (RTS/CTS), 2 software (XON/XOFF)
     * @param parity      0 none, 1 odd, 2 even
     */
    public void config(int baud, int dataBits, int stopBits, int flowControl, int parity) {
        mBaud = baud;
        mDataBits = dataBits;
        mStopBits = stopBits;
        mFlowControl = flowControl;
        mParity = parity;
    }

    public void setBinaryMode(boolean binaryMode) {
        mBinaryMode = binaryMode;
    }

    public void open(boolean readWrite) throws IOException {
        File device = new File(mDevName);
        // Example: config(9600, 7, 2, 0, 1) gives "stty -F <dev> 9600 cs7 cstopb parenb parodd
        // -crtscts -ixon -ixoff". Any stop bits but 2 mean one, any parity but 0 or 1 means even,
        // and flow values other than 1 and 2 mean none.
        String command = "stty -F " + mDevName + " " + mBaud + " cs" + mDataBits
                + (mStopBits == 2 ? " cstopb" : " -cstopb")
                + (mParity == 0 ? " -parenb" : (mParity == 1 ? " parenb parodd" : " parenb -parodd"))
                + (mFlowControl == 1 ? " crtscts" : " -crtscts")
                + (mFlowControl == 2 ? " ixon ixoff" : " -ixon -ixoff")
                + (mBinaryMode ? " raw -echo" : "");
        try {
            Runtime.getRuntime().exec(new String[]{"sh", "-c", command}).waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still opens the device, without waiting for stty to
            // finish.
            Thread.currentThread().interrupt();
        }
        mInput = new FileInputStream(device);
        if (readWrite) {
            mOutput = new FileOutputStream(device);
        }
    }

    public void close() {
        try {
            if (mInput != null) mInput.close();
            if (mOutput != null) mOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mInput = null;
        mOutput = null;
    }

    public void write(byte[] data) {
        if (mOutput == null) return;
        try {
            mOutput.write(data);
            mOutput.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the bytes that have arrived into buffer; returns their count, 0 when none.
     */
    public int GetReceived(byte[] buffer) {
        if (mInput == null) return 0;
        try {
            int available = mInput.available();
            if (available <= 0) return 0;
            // Reads at most the smaller of the available count and the buffer length, so it does
            // not block; a -1 end of stream becomes 0.
            return Math.max(mInput.read(buffer, 0, Math.min(available, buffer.length)), 0);
        } catch (IOException e) {
            return 0;
        }
    }
}
