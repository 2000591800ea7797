/*
 * Stand-in for the Citizen-style ESC/POS printer SDK (com.norvazo.sdk.ESCPOSPrinter), which is
 * not served on Maven Central: only the members the app calls. Print calls become ESC/POS bytes;
 * inside a transaction they are buffered and sent on flush. The bytes go through the app's
 * PrinterPort (USB, or the file named by the system property kiosk.printer.output).
 */
package com.norvazo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;

import com.telmelix.android.kiosk.print.PrinterPort;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class ESCPOSPrinter {
    public static final int SUCCESS = 0;
    public static final int ERR_CONNECT = 1001;
    public static final int ERR_NOT_CONNECTED = 1002;
    public static final int ERR_WRITE = 1003;
    public static final int ERR_PARAM = 1004;

    /** connect(): interface type 3 is USB. */
    private static final int INTERFACE_USB = 3;
    /** transactionPrint(): 11 starts buffering, 12 sends the buffer. */
    private static final int TRANSACTION_START = 11;
    private static final int TRANSACTION_END = 12;

    /** status() bits */
    private static final int STATUS_PRESENTER = 1;
    private static final int STATUS_DRAWER = 2;
    private static final int STATUS_NEAR_END = 4;
    private static final int STATUS_COVER_OPEN = 16;
    private static final int STATUS_PAPER_EMPTY = 32;
    private static final int STATUS_OFF = 128;

    private Context context;
    private PrinterPort port;
    private boolean transaction;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private String encoding = "UTF-8";
    private int mapMode;

    public void setContext(Context context) {
        this.context = context;
    }

    public int connect(int interfaceType, UsbDevice usbDevice) {
        disconnect();
        if (interfaceType != INTERFACE_USB || usbDevice == null) return ERR_PARAM;
        port = PrinterPort.open(context, usbDevice);
        return port != null ? SUCCESS : ERR_CONNECT;
    }

    public int disconnect() {
        if (port != null) {
            port.close();
            port = null;
        }
        return SUCCESS;
    }

    /** SUCCESS while the printer link is open. */
    public int printerCheck() {
        return port != null && port.isOpen() ? SUCCESS : ERR_NOT_CONNECTED;
    }

    /**
     * Printer state as bits: 1 paper on presenter, 2 drawer, 4 paper near end, 16 cover open,
     * 32 paper empty, 128 printer off; 0 is ready.
     */
    public int status() {
        if (printerCheck() != SUCCESS) return STATUS_OFF;
        int offline = query(2);
        int paper = query(4);
        int printer = query(1);
        if (offline < 0 || paper < 0 || printer < 0) return STATUS_OFF;
        int status = 0;
        if ((offline & 0x04) != 0) status |= STATUS_COVER_OPEN;
        if ((paper & 0x60) != 0) status |= STATUS_PAPER_EMPTY;
        if ((paper & 0x0C) != 0) status |= STATUS_NEAR_END;
        if ((printer & 0x04) != 0) status |= STATUS_DRAWER;
        if ((offline & 0x20) != 0 && (status & STATUS_PAPER_EMPTY) == 0) status |= STATUS_PRESENTER;
        return status;
    }

    /** DLE EOT n; the answer byte, or -1. */
    private int query(int n) {
        if (port.write(new byte[]{0x10, 0x04, (byte) n}) < 0) return -1;
        byte[] answer = new byte[1];
        return port.read(answer, 1000) == 1 ? answer[0] & 0xff : -1;
    }

    public int transactionPrint(int control) {
        if (control == TRANSACTION_START) {
            buffer.reset();
            transaction = true;
            return SUCCESS;
        }
        if (control == TRANSACTION_END) {
            transaction = false;
            byte[] data = buffer.toByteArray();
            buffer.reset();
            if (printerCheck() != SUCCESS) return ERR_NOT_CONNECTED;
            return port.write(data) == data.length ? SUCCESS : ERR_WRITE;
        }
        return ERR_PARAM;
    }

    /** Drops what is buffered and not sent yet. */
    public void clearOutput() {
        buffer.reset();
    }

    public int setEncoding(String charsetName) {
        encoding = charsetName;
        return SUCCESS;
    }

    /** Unit of feed amounts: 1 = dots. */
    public int setMapMode(int mapMode) {
        this.mapMode = mapMode;
        return SUCCESS;
    }

    /** ESC J n: feeds n dots (whole steps of 255). */
    public int unitFeed(int units) {
        int left = Math.max(0, units);
        while (left > 0) {
            int step = Math.min(255, left);
            out(new byte[]{0x1b, 0x4a, (byte) step});
            left -= step;
        }
        return SUCCESS;
    }

    /**
     * attribute bits: 1 font B, 2 font C, 4 underline, 8 bold, 256 reverse; size is the GS ! value
     * (width multiple - 1) * 16 | (height multiple - 1).
     */
    public int printText(String text, int alignment, int attribute, int textSize) {
        if (text == null) return ERR_PARAM;
        byte[] bytes;
        try {
            bytes = text.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            return ERR_PARAM;
        }
        int font = (attribute & 2) != 0 ? 2 : ((attribute & 1) != 0 ? 1 : 0);
        out(new byte[]{0x1b, 0x61, (byte) alignment,
                0x1b, 0x4d, (byte) font,
                0x1b, 0x2d, (byte) ((attribute & 4) != 0 ? 1 : 0),
                0x1b, 0x45, (byte) ((attribute & 8) != 0 ? 1 : 0),
                0x1d, 0x42, (byte) ((attribute & 256) != 0 ? 1 : 0),
                0x1d, 0x21, (byte) textSize});
        out(bytes);
        return SUCCESS;
    }

    /** Raster image (GS v 0) scaled to width dots, aligned with ESC a. */
    public int printBitmap(Bitmap bitmap, int width, int alignment) {
        if (bitmap == null || width < 1) return ERR_PARAM;
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int widthBytes = (width + 7) / 8;
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        image.write(0x1b); image.write(0x61); image.write(alignment);
        image.write(0x1d); image.write(0x76); image.write(0x30); image.write(0);
        image.write(widthBytes & 0xff); image.write((widthBytes >> 8) & 0xff);
        image.write(height & 0xff); image.write((height >> 8) & 0xff);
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
                image.write(b);
            }
        }
        out(image.toByteArray());
        return SUCCESS;
    }

    /**
     * Cuts the paper. A negative value feeds to the cutter first; its size picks the cut: -1 .. -3
     * full, -4 and below partial (one point left uncut).
     */
    public int cutPaper(int type) {
        boolean partial = type <= -4 || type == 1;
        if (type < 0) {
            out(new byte[]{0x1d, 0x56, (byte) (partial ? 66 : 65), 0});
        } else {
            out(new byte[]{0x1d, 0x56, (byte) (partial ? 1 : 0)});
        }
        return SUCCESS;
    }

    private void out(byte[] data) {
        if (transaction) {
            buffer.write(data, 0, data.length);
        } else if (printerCheck() == SUCCESS) {
            port.write(data);
        }
    }
}
