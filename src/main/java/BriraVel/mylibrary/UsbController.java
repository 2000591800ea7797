package BriraVel.mylibrary;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.telmelix.android.kiosk.print.PrinterPort;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends bytes to and reads answers from USB printers, one open port per device.
 */
public class UsbController {
    private static final int READ_TIMEOUT = 500;

    private final Context m_Context;
    private final Map<String, PrinterPort> ports = new HashMap<>();

    public UsbController(Context context) {
        m_Context = context;
    }

    private synchronized PrinterPort getPort(UsbDevice device) {
        PrinterPort port = ports.get(device.getDeviceName());
        if (port == null || !port.isOpen()) {
            port = PrinterPort.open(m_Context, device);
            if (port != null) {
                ports.put(device.getDeviceName(), port);
            }
        }
        return port;
    }

    /**
     * Returns the number of bytes sent, or -1 when the device cannot be reached.
     */
    public int sendByte(byte[] data, UsbDevice device) {
        PrinterPort port = device == null ? null : getPort(device);
        return port == null ? -1 : port.write(data);
    }

    /**
     * Returns up to length bytes the printer sent back; empty when nothing arrived.
     */
    public byte[] receiveResponse(UsbDevice device, int length) {
        PrinterPort port = device == null ? null : getPort(device);
        if (port == null) {
            return new byte[0];
        }
        byte[] buffer = new byte[length];
        int count = port.read(buffer, READ_TIMEOUT);
        return Arrays.copyOf(buffer, Math.max(count, 0));
    }

    public synchronized void close() {
        for (PrinterPort port : ports.values()) {
            port.close();
        }
        ports.clear();
    }
}
