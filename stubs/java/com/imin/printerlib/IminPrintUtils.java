/*
 * Stand-in for the iMin printer SDK (com.imin.printerlib.IminPrintUtils), which is not served on
 * Maven Central: only the members the app calls. It finds the attached iMin printer on USB
 * (vendor 1305) and sends ESC/POS through the app's PrinterPort (USB, or the file named by the
 * system property kiosk.printer.output).
 */
package com.imin.printerlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.telmelix.android.kiosk.print.PrinterPort;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class IminPrintUtils {

    public enum PrintConnectType {USB}

    private static final int IMIN_VENDOR_ID = 1305;

    /** getPrinterStatus() codes */
    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_NOT_CONNECTED = 1;
    private static final int STATUS_COVER_OPEN = 3;
    private static final int STATUS_CUTTER = 4;
    private static final int STATUS_OUT_OF_PAPER = 7;

    private static IminPrintUtils instance;

    private final Context context;
    private PrinterPort port;

    private IminPrintUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized IminPrintUtils getInstance(Context context) {
        if (instance == null) {
            instance = new IminPrintUtils(context);
        }
        return instance;
    }

    public void initPrinter(PrintConnectType type) {
        disConnectDevices();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) return;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == IMIN_VENDOR_ID && usbManager.hasPermission(device)) {
                port = PrinterPort.open(context, device);
                if (port != null) {
                    send(new byte[]{0x1b, 0x40});
                    return;
                }
            }
        }
    }

    public int getPrinterStatus() {
        return getPrinterStatus(PrintConnectType.USB);
    }

    /** 0 normal, 1 not connected, 3 cover open, 4 cutter error, 7 out of paper. */
    public int getPrinterStatus(PrintConnectType type) {
        if (port == null || !port.isOpen()) return STATUS_NOT_CONNECTED;
        int offline = query(2);
        int error = query(3);
        int paper = query(4);
        if (offline < 0 || error < 0 || paper < 0) return STATUS_NOT_CONNECTED;
        if ((offline & 0x04) != 0) return STATUS_COVER_OPEN;
        if ((error & 0x08) != 0) return STATUS_CUTTER;
        if ((paper & 0x60) != 0) return STATUS_OUT_OF_PAPER;
        return STATUS_NORMAL;
    }

    private int query(int n) {
        if (port.write(new byte[]{0x10, 0x04, (byte) n}) < 0) return -1;
        byte[] answer = new byte[1];
        return port.read(answer, 1000) == 1 ? answer[0] & 0xff : -1;
    }

    /** ESC a n: 0 left, 1 center, 2 right. */
    public void setAlignment(int alignment) {
        send(new byte[]{0x1b, 0x61, (byte) alignment});
    }

    /** ESC E n: 1 bold. */
    public void setTextStyle(int style) {
        send(new byte[]{0x1b, 0x45, (byte) (style == 1 ? 1 : 0)});
    }

    /** Text size in dots; 24 is the normal size, multiples of it scale the characters. */
    public void setTextSize(int size) {
        int times = Math.max(1, Math.min(8, size / 24));
        send(new byte[]{0x1d, 0x21, (byte) (((times - 1) << 4) | (times - 1))});
    }

    public void printText(String text) {
        if (text == null) return;
        send(text.getBytes(StandardCharsets.UTF_8));
        send(new byte[]{0x0a});
    }

    /** ESC J n */
    public void printAndFeedPaper(int dots) {
        send(new byte[]{0x1b, 0x4a, (byte) Math.max(0, Math.min(255, dots))});
    }

    /** Raster image (GS v 0), at most 576 dots wide. */
    public void printBMPBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        int width = Math.min(576, bitmap.getWidth());
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        Bitmap scaled = width == bitmap.getWidth() ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int widthBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1d); out.write(0x76); out.write(0x30); out.write(0);
        out.write(widthBytes & 0xff); out.write((widthBytes >> 8) & 0xff);
        out.write(height & 0xff); out.write((height >> 8) & 0xff);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            scaled.getPixels(row, 0, width, 0, y, width, 1);
            for (int xb = 0; xb < widthBytes; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < width) {
                        int p = row[x];
                        int lum = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                        if (Color.alpha(p) > 127 && lum < 128) b |= 0x80 >> bit;
                    }
                }
                out.write(b);
            }
        }
        send(out.toByteArray());
    }

    /** GS V 1 */
    public void partialCut() {
        send(new byte[]{0x1d, 0x56, 0x01});
    }

    public void disConnectDevices() {
        if (port != null) {
            port.close();
            port = null;
        }
    }

    private void send(byte[] data) {
        if (port != null && port.isOpen()) {
            port.write(data);
        }
    }
}
