/*
 * Receives the item picked from a list dialog as an Object; receivers must check its type before
 * casting it.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.listener;

public interface ListDialogCallback {
    void onDialogListItemSelect(Object model);
}
