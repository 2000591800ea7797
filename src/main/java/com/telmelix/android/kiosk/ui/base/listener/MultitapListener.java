/*
 * Called when the required number of taps has been detected.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public interface MultitapListener {
    void onMultiTap();
}
