/*
 * Adds status text constants and an abstract status query to the base printer; subclasses answer
 * the query through a callback. PS_PAPER_EMPTY is the same string as PS_NO_PAPER, so comparing
 * against either constant matches the same status.
 */
package com.telmelix.android.kiosk.print;

import com.telmelix.android.kiosk.model.ui.KioskConfig;

public abstract class BaseThermalPrinter extends BasePrinter {

    public static final String PS_READY = "Printer Ready";
    public static final String PS_NOT_CONNECTED = "Not Connected";
    public static final String PS_UNKNOWN = "Unknown";
    public static final String PS_MSR_READ = "MSR read";
    public static final String PS_NO_PAPER = "No Paper";
    public static final String PS_PAPER_EMPTY = PS_NO_PAPER;
    public static final String PS_PAPER_NEAR_EMPTY = "Paper near empty";
    public static final String PS_COVER_OPEN = "Cover Open";
    public static final String PS_BATTERY_LOW = "Battery low";
    public static final String PS_DRAWER_LEVEL_H = "Drawer level h";
    public static final String PS_PAPER_ON_PRESENTER = "Paper on presenter";
    public static final String PS_PRINTER_OFF = "Printer off";
    /**
     * Reported when the kiosk printer config disables printing, before any connection is checked.
     */
    public static final String PS_DISABLE_PRINTER_CONFIG = "Disable Printer Config";

    public BaseThermalPrinter(PrinterServiceType printerServiceType) {
        super(printerServiceType);
    }

    /**
     * The status is delivered to the callback instead of being returned, so an implementation can
     * answer after the call returns.
     */
    public abstract void getPrinterStatus(KioskConfig.PrinterConfig config, ThermalPrinterStatusCallback callback);
}
