/*
 * Passes the item picked in a list dialog back to its caller, untyped.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.listener;

public interface ListDialogCallback {
    void onDialogListItemSelect(Object object);
}
