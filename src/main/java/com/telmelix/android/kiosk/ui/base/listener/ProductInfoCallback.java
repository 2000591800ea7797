/*
 * Receives the product that the user selected.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import com.telmelix.android.kiosk.model.db.DBProductModel;

public interface ProductInfoCallback {
    void selectProduct(DBProductModel product);
}
