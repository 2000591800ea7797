package com.telmelix.android.kiosk.print;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The byte link to one USB printer, shared by the USB printer drivers. Bytes go to the printer's
 * bulk OUT endpoint and answers come from its bulk IN endpoint.
 * <p>
 * When the system property {@link #OUTPUT_PROPERTY} ("kiosk.printer.output") names a file, that
 * file is the printer: every byte sent is appended to it, so a run can read back the ESC/POS or
 * TSPL the printer got, and real-time status requests (DLE EOT n, GS r n, TSPL ESC !?) are
 * answered the way a ready printer answers them.
 */
public class PrinterPort {

    private static final String TAG = "PrinterPort";

    public static final String OUTPUT_PROPERTY = "kiosk.printer.output";

    private static final int TIMEOUT = 3000;

    /**
     * DLE EOT n answer of a ready printer: the fixed bits 1 and 4 set, no error bit.
     */
    private static final byte STATUS_READY = 0x12;

    private final UsbDevice usbDevice;
    private final File outputFile;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointOut;
    private UsbEndpoint endpointIn;
    private final ByteArrayOutputStream answers = new ByteArrayOutputStream();
    private boolean open;

    private PrinterPort(UsbDevice usbDevice, File outputFile) {
        this.usbDevice = usbDevice;
        this.outputFile = outputFile;
    }

    /**
     * The file named by {@link #OUTPUT_PROPERTY}, or null when the property is not set.
     */
    public static File getOutputFile() {
        String path = System.getProperty(OUTPUT_PROPERTY);
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    /**
     * Opens the printer interface of the device (the first interface of the printer class, else
     * the first one). Returns null when there is no device or it cannot be opened.
     */
    public static PrinterPort open(Context context, UsbDevice usbDevice) {
        if (usbDevice == null) {
            return null;
        }

        PrinterPort port = new PrinterPort(usbDevice, getOutputFile());
        if (port.outputFile != null) {
            port.open = true;
            return port;
        }

        if (context == null || usbDevice.getInterfaceCount() < 1) {
            return null;
        }

        UsbInterface usbInterface = usbDevice.getInterface(0);
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            if (usbDevice.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                usbInterface = usbDevice.getInterface(i);
                break;
            }
        }

        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                continue;
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                port.endpointOut = endpoint;
            } else {
                port.endpointIn = endpoint;
            }
        }

        if (port.endpointOut == null) {
            LogUtils.sysLog(false, TAG, "open no bulk out endpoint");
            return null;
        }

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDeviceConnection connection = usbManager == null ? null : usbManager.openDevice(usbDevice);
        if (connection == null) {
            LogUtils.sysLog(false, TAG, "open openDevice failed");
            return null;
        }

        if (!connection.claimInterface(usbInterface, true)) {
            connection.close();
            LogUtils.sysLog(false, TAG, "open claimInterface failed");
            return null;
        }

        port.connection = connection;
        port.usbInterface = usbInterface;
        port.open = true;
        return port;
    }

    public UsbDevice getDevice() {
        return usbDevice;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Returns the number of bytes sent, or -1 on failure.
     */
    public synchronized int write(byte[] data) {
        if (!open || data == null) {
            return -1;
        }

        if (outputFile != null) {
            try (FileOutputStream outputStream = new FileOutputStream(outputFile, true)) {
                outputStream.write(data);
            } catch (IOException e) {
                LogUtils.ex(TAG, "write", e);
                return -1;
            }
            answerStatusRequests(data);
            return data.length;
        }

        int sent = 0;
        while (sent < data.length) {
            int length = Math.min(data.length - sent, 16384);
            int result = connection.bulkTransfer(endpointOut, data, sent, length, TIMEOUT);
            if (result < 0) {
                return -1;
            }
            sent += result;
        }
        return sent;
    }

    /**
     * Reads what the printer sent back into buffer. Returns the number of bytes read, 0 when
     * nothing arrived within the timeout, or -1 when the port is closed.
     */
    public synchronized int read(byte[] buffer, int timeout) {
        if (!open || buffer == null) {
            return -1;
        }

        if (outputFile != null) {
            byte[] pending = answers.toByteArray();
            int length = Math.min(pending.length, buffer.length);
            System.arraycopy(pending, 0, buffer, 0, length);
            answers.reset();
            answers.write(pending, length, pending.length - length);
            return length;
        }

        if (endpointIn == null) {
            return 0;
        }
        int result = connection.bulkTransfer(endpointIn, buffer, buffer.length, timeout);
        return Math.max(result, 0);
    }

    public synchronized void close() {
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
            }
            connection.close();
        }
        connection = null;
        open = false;
    }

    /**
     * A ready printer answers DLE EOT n with 0x12, GS r n with 0 (paper present, drawer closed)
     * and the TSPL status query ESC !? with 0 (normal).
     */
    private void answerStatusRequests(byte[] data) {
        for (int i = 0; i + 2 < data.length; i++) {
            if (data[i] == 0x10 && data[i + 1] == 0x04 && data[i + 2] >= 1 && data[i + 2] <= 4) {
                answers.write(STATUS_READY);
            } else if (data[i] == 0x1D && data[i + 1] == 0x72 && (data[i + 2] == 1 || data[i + 2] == 2 || data[i + 2] == 49 || data[i + 2] == 50)) {
                answers.write(0);
            } else if (data[i] == 0x1B && data[i + 1] == 0x21 && data[i + 2] == 0x3F) {
                answers.write(0);
            }
        }
    }
}
