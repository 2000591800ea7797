/*
 * Lets a vendor cart screen show or remove one vendor's cart items, look up products and packages,
 * format amounts and load thumbnails. It also gets theme colors through its parent interface.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCatalogVendorModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;

import java.util.List;

public interface ManageCartVendorsCallback extends IThemeColorCallback {
    void showCart(DBCatalogVendorModel vendor, List<DBCartModel> list);

    void removeCartByCatalogVendor(DBCatalogVendorModel vendor);

    DBProductModel getProduct(int productId);

    DBPackageModel getPackage(int packageId);

    /**
     * Returns a price as a String; withSymbol chooses the variant that includes a symbol.
     */
    String getAmount(double price, boolean withSymbol);

    void setImage(ImageView ivThumb, @NonNull DBCartModel dbCartModel, int width, int height);
}
