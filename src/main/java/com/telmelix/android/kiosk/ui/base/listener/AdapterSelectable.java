/*
 * Lets an adapter report the index of its selected item.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public interface AdapterSelectable {
    int getSelectedIndex();
}
