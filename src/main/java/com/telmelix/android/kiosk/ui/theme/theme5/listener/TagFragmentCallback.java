/*
 * Lists what a tag-browsing fragment asks of its host. It registers a tag selection listener,
 * opens a category, product, maps or cart with an explicit back-stack choice, and returns home.
 * Theme colors and base state come from the extended interfaces.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.listener;

import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.base.listener.OnTagItemSelectListener;

public interface TagFragmentCallback extends IThemeColorCallback, BaseCallback {

    void setTagItemSelectListener(OnTagItemSelectListener callback);

    void selectCategory(DBCategoryModel category, boolean addToStack);
    void selectProduct(DBProductModel product, boolean addToStack);

    void showMaps();
    void showCart(boolean addToStack);
    void showCart(int productId, boolean addToStack);
    void onHomeClick();
}
