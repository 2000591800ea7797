/*
 * Stand-in for the Xprinter POS printer SDK (net.posprinter), which is not served on Maven
 * Central: only the members the app calls. Options of the bitmap conversion.
 */
package net.posprinter.utils;

public class BitmapToByteData {

    /** Threshold: black where the pixel is darker than mid grey. */
    public enum BmpType {Threshold}

    public enum AlignType {Left, Center, Right}
}
