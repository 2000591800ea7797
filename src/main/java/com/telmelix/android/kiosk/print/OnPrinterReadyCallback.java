/*
 * Outcome of a readiness check: continue printing, or skip with a reason.
 */
package com.telmelix.android.kiosk.print;

public interface OnPrinterReadyCallback {
    void onContinue();
    void onSkip(String message);
}
