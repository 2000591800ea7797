/*
 * Contract for a single-tap handler that returns a boolean result to its caller.
 */
package com.telmelix.android.kiosk.ui.view;

public interface TouchImageViewSingleTapListener  {
    boolean onSingleTap();
}
