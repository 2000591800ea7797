/*
 * Receives insert, update and remove events for a cart, each identified by its cart id.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public interface ICartChangeListener {
    void onCartTableInsert(int cartId);

    void onCartTableUpdate(int cartId);

    void onCartTableRemove(int cartId);
}
