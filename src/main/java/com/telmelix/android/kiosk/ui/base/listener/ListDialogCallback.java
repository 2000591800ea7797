/*
 * Delivers the selected list-dialog item as a plain Object, which the receiver must cast.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public interface ListDialogCallback {
    void onDialogListItemSelect(Object object);
}
