/*
 * Stand-in for the CSN printer SDK (com.csnprintersdk.csnio), which is not served on Maven
 * Central: only the members the app calls. Turns print calls into ESC/POS commands and sends
 * them through the port set with Set().
 */
package com.csnprintersdk.csnio;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class CSNPOS {
    private CSNUSBPrinting io;

    public void Set(CSNUSBPrinting io) {
        this.io = io;
    }

    public CSNUSBPrinting GetIO() {
        return io;
    }

    private boolean send(byte[] data) {
        return io != null && io.Write(data) == data.length;
    }

    /** ESC @ */
    public boolean POS_Reset() {
        return send(new byte[]{0x1b, 0x40});
    }

    /** LF */
    public boolean POS_FeedLine() {
        return send(new byte[]{0x0a});
    }

    /** ESC a n: 0 left, 1 center, 2 right. */
    public boolean POS_S_Align(int align) {
        return send(new byte[]{0x1b, 0x61, (byte) align});
    }

    /**
     * Prints text within a print area of nWidth dots, with a width and height multiple (0..7 =
     * 1x..8x), a font (0 A, 1 B) and a style (bit 3 bold, bit 7 underline). nLan 1 sends the text
     * as UTF-8, other values in ISO-8859-1.
     */
    public boolean POS_TextOut(String text, int nLan, int nWidth, int widthTimes, int heightTimes, int fontType, int fontStyle) {
        if (text == null) return false;
        int w = Math.max(0, Math.min(7, widthTimes));
        int h = Math.max(0, Math.min(7, heightTimes));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1d); out.write(0x57); out.write(nWidth & 0xff); out.write((nWidth >> 8) & 0xff);
        out.write(0x1d); out.write(0x21); out.write((w << 4) | h);
        out.write(0x1b); out.write(0x4d); out.write(fontType == 1 ? 1 : 0);
        out.write(0x1b); out.write(0x45); out.write((fontStyle & 8) != 0 ? 1 : 0);
        out.write(0x1b); out.write(0x2d); out.write((fontStyle & 0x80) != 0 ? 1 : 0);
        byte[] bytes = text.getBytes(Charset.forName(nLan == 1 ? "UTF-8" : "ISO-8859-1"));
        out.write(bytes, 0, bytes.length);
        return send(out.toByteArray());
    }

    /**
     * Prints a bitmap as a raster image (GS v 0), scaled down to at most nWidth dots, black where
     * the pixel is darker than mid grey.
     */
    public boolean POS_PrintPicture(Bitmap bitmap, int nWidth, int nBinaryAlgorithm, int nCompressMethod) {
        if (bitmap == null) return false;
        int width = Math.min(bitmap.getWidth(), nWidth);
        int height = Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth()));
        if (width < 1 || height < 1) return false;
        Bitmap scaled = width == bitmap.getWidth() ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int widthBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1d); out.write(0x76); out.write(0x30); out.write(0x00);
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
        return send(out.toByteArray());
    }

    /** GS V 66 0: feed to the cutter and cut, leaving one point uncut. */
    public boolean POS_HalfCutPaper() {
        return send(new byte[]{0x1d, 0x56, 0x42, 0x00});
    }

    /**
     * Real-time status (DLE EOT type): sends the request up to nRetry times and waits up to
     * nTimeout ms for the one-byte answer, stored in status[0].
     */
    public boolean POS_RTQueryStatus(byte[] status, int type, int nTimeout, int nRetry) {
        for (int i = 0; i < Math.max(1, nRetry); i++) {
            if (!send(new byte[]{0x10, 0x04, (byte) type})) return false;
            byte[] answer = new byte[1];
            if (io.Read(answer, nTimeout) == 1) {
                status[0] = answer[0];
                return true;
            }
        }
        return false;
    }
}
