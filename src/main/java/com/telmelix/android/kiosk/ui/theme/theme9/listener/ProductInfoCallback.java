package com.telmelix.android.kiosk.ui.theme.theme9.listener;

import com.telmelix.android.kiosk.model.db.DBProductModel;

/**
 * One hook for passing a chosen product back to whatever registered it.
 */
public interface ProductInfoCallback {
    void selectProduct(DBProductModel productModel);
}
