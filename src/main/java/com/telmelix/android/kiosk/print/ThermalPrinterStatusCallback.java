/*
 * Receives the status text a thermal printer reports on request.
 */
package com.telmelix.android.kiosk.print;

public interface ThermalPrinterStatusCallback {
    void onPrinterStatus(String status);
}
