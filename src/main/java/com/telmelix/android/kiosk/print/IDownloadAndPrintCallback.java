/*
 * Adds download start, completion and failure events to print result callbacks.
 */
package com.telmelix.android.kiosk.print;

public interface IDownloadAndPrintCallback extends IPrinterResultCallback {
    void onDownloadStart();
    void onDownloadComplete();
    void onDownloadError(String errorMessage);
}
