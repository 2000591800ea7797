/*
 * Readiness callback that also supplies alert visibility, button labels and button click handlers.
 */
package com.telmelix.android.kiosk.print;

public interface OnPrinterReadyCallbackWithAlertDialog extends OnPrinterReadyCallback {
    String getPositiveBtnText();

    String getNegativeBtnText();

    void onPositiveBtnClick();

    void onNegativeBtnClick();

    boolean showAlert();
}
