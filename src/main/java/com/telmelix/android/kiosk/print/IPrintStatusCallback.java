/*
 * Adds plain-text status message updates to the download-and-print callback.
 */
package com.telmelix.android.kiosk.print;

public interface IPrintStatusCallback extends IDownloadAndPrintCallback {
    void updateStatus(String message);
}
