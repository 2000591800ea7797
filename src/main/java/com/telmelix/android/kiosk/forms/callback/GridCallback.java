/*
 * Listener reporting one grid toggle by position, row name and new checked state.
 */
package com.telmelix.android.kiosk.forms.callback;

public interface GridCallback {
    void onChanged(int position, String rowName, boolean isChecked);
}
