/*
 * Result channel for one print request: completion, or an error message.
 */
package com.telmelix.android.kiosk.print;

public interface IPrinterResultCallback {

    void onPrintComplete();

    void onPrintError(String error);

}
