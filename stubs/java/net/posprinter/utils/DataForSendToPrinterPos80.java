/*
 * Stand-in for the Xprinter POS printer SDK (net.posprinter), which is not served on Maven
 * Central: only the members the app calls. ESC/POS commands of an 80 mm printer.
 */
package net.posprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class DataForSendToPrinterPos80 {

    /** ESC @ */
    public static byte[] initializePrinter() {
        return new byte[]{0x1b, 0x40};
    }

    /** ESC a n: 0 left, 1 center, 2 right. */
    public static byte[] selectAlignment(int n) {
        return new byte[]{0x1b, 0x61, (byte) n};
    }

    /** ESC M n: 0 font A, 1 font B. */
    public static byte[] selectFont(int n) {
        return new byte[]{0x1b, 0x4d, (byte) n};
    }

    /** ESC E n */
    public static byte[] selectOrCancelBoldModel(int n) {
        return new byte[]{0x1b, 0x45, (byte) n};
    }

    /** GS ! n */
    public static byte[] selectCharacterSize(int n) {
        return new byte[]{0x1d, 0x21, (byte) n};
    }

    /** ESC J n: print and feed n dots. */
    public static byte[] printAndFeed(int n) {
        return new byte[]{0x1b, 0x4a, (byte) n};
    }

    /** LF */
    public static byte[] printAndFeedLine() {
        return new byte[]{0x0a};
    }

    /** GS V m n */
    public static byte[] selectCutPagerModerAndCutPager(int m, int n) {
        return new byte[]{0x1d, 0x56, (byte) m, (byte) n};
    }

    /**
     * GS v 0 m: the bitmap as a raster image of width dots, placed by align; pixels darker than
     * mid grey print black.
     */
    public static byte[] printRasterBmp(int m, Bitmap bitmap, BitmapToByteData.BmpType bmpType, BitmapToByteData.AlignType alignType, int width) {
        int bmpWidth = Math.min(bitmap.getWidth(), width);
        int height = bitmap.getHeight();
        int offset = 0;
        if (alignType == BitmapToByteData.AlignType.Center) {
            offset = (width - bmpWidth) / 2;
        } else if (alignType == BitmapToByteData.AlignType.Right) {
            offset = width - bmpWidth;
        }
        int widthBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1d); out.write(0x76); out.write(0x30); out.write(m);
        out.write(widthBytes & 0xff); out.write((widthBytes >> 8) & 0xff);
        out.write(height & 0xff); out.write((height >> 8) & 0xff);
        int[] row = new int[bmpWidth];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, bmpWidth, 0, y, bmpWidth, 1);
            byte[] line = new byte[widthBytes];
            for (int x = 0; x < bmpWidth; x++) {
                int p = row[x];
                int lum = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                if (Color.alpha(p) > 127 && lum < 128) {
                    int dot = x + offset;
                    line[dot / 8] |= (byte) (0x80 >> (dot % 8));
                }
            }
            out.write(line, 0, line.length);
        }
        return out.toByteArray();
    }
}
