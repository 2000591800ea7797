/*
 * Stand-in for the Xprinter POS printer SDK (net.posprinter), which is not served on Maven
 * Central: only the members the app calls. One printer port: USB (through the app's PrinterPort: USB,
 * or the file named by the system property kiosk.printer.output), Ethernet (TCP socket) or
 * Bluetooth (RFCOMM serial port profile).
 */
package net.posprinter.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.telmelix.android.kiosk.print.PrinterPort;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

public class PosPrinterDev {

    public enum PortType {USB, Ethernet, Bluetooth}

    public enum ErrorCode {
        OpenPortSuccess, OpenPortFailed,
        ClosePortSuccess, ClosePortFailed,
        WriteDataSuccess, WriteDataFailed,
        ReadDataSuccess, ReadDataFailed
    }

    public static class ReturnMessage {
        private final ErrorCode errorCode;

        ReturnMessage(ErrorCode errorCode) {
            this.errorCode = errorCode;
        }

        public ErrorCode GetErrorCode() {
            return errorCode;
        }
    }

    public class PortInfo {
        public boolean PortIsOpen() {
            return isOpen();
        }
    }

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final PortType portType;
    private Context context;
    private String address;
    private int netPort;
    private PrinterPort usbPort;
    private Socket socket;
    private BluetoothSocket bluetoothSocket;

    public PosPrinterDev(PortType portType, Context context, String usbPathName) {
        this.portType = portType;
        this.context = context;
        this.address = usbPathName;
    }

    public PosPrinterDev(PortType portType, String ip, int port) {
        this.portType = portType;
        this.address = ip;
        this.netPort = port;
    }

    public PosPrinterDev(PortType portType, String bluetoothAddress) {
        this.portType = portType;
        this.address = bluetoothAddress;
    }

    public ReturnMessage Open() {
        try {
            switch (portType) {
                case USB: {
                    UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                    UsbDevice device = usbManager.getDeviceList().get(address);
                    if (device != null && usbManager.hasPermission(device)) {
                        usbPort = PrinterPort.open(context, device);
                    }
                    break;
                }
                case Ethernet: {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(address, netPort), 5000);
                    break;
                }
                case Bluetooth: {
                    bluetoothSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                            .createRfcommSocketToServiceRecord(SPP_UUID);
                    bluetoothSocket.connect();
                    break;
                }
            }
        } catch (Exception e) {
            Close();
            return new ReturnMessage(ErrorCode.OpenPortFailed);
        }
        return new ReturnMessage(isOpen() ? ErrorCode.OpenPortSuccess : ErrorCode.OpenPortFailed);
    }

    public ReturnMessage Close() {
        try {
            if (usbPort != null) usbPort.close();
            if (socket != null) socket.close();
            if (bluetoothSocket != null) bluetoothSocket.close();
        } catch (Exception e) {
            return new ReturnMessage(ErrorCode.ClosePortFailed);
        } finally {
            usbPort = null;
            socket = null;
            bluetoothSocket = null;
        }
        return new ReturnMessage(ErrorCode.ClosePortSuccess);
    }

    public ReturnMessage Write(byte[] data) {
        try {
            if (usbPort != null) {
                if (usbPort.write(data) == data.length) return new ReturnMessage(ErrorCode.WriteDataSuccess);
            } else if (isOpen()) {
                OutputStream out = socket != null ? socket.getOutputStream() : bluetoothSocket.getOutputStream();
                out.write(data);
                out.flush();
                return new ReturnMessage(ErrorCode.WriteDataSuccess);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ReturnMessage(ErrorCode.WriteDataFailed);
    }

    /** Success when at least one byte arrived into buffer. */
    public ReturnMessage Read(byte[] buffer) {
        try {
            int count = 0;
            if (usbPort != null) {
                count = usbPort.read(buffer, 1000);
            } else if (isOpen()) {
                InputStream in = socket != null ? socket.getInputStream() : bluetoothSocket.getInputStream();
                count = in.read(buffer);
            }
            if (count > 0) return new ReturnMessage(ErrorCode.ReadDataSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ReturnMessage(ErrorCode.ReadDataFailed);
    }

    public PortInfo GetPortInfo() {
        return new PortInfo();
    }

    private boolean isOpen() {
        return (usbPort != null && usbPort.isOpen())
                || (socket != null && socket.isConnected() && !socket.isClosed())
                || (bluetoothSocket != null && bluetoothSocket.isConnected());
    }
}
