package com.telmelix.android.kiosk.print.sam4s.printerinfo;

/**
 * A printer found by a search. type tells the link: network 0, Bluetooth 1, serial 2, USB 4.
 */
public abstract class PrinterInfo {
    protected int type;

    public abstract String getTitle();

    public abstract String getSubTitle();
}
