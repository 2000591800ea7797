/*
 * Signals that the user interacted with a dialog.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public interface DialogUserInteractionCallback {
    void onDialogUserInteraction();
}
