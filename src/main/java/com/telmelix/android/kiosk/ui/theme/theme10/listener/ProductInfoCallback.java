/*
 * Passes a chosen product from product info back to the host.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.listener;

import com.telmelix.android.kiosk.model.db.DBProductModel;

public interface ProductInfoCallback {
    void selectProduct(DBProductModel productModel);
}
