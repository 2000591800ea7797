package com.telmelix.android.kiosk.ui.theme.theme6.listener;

import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.base.listener.OnTagItemSelectListener;

/**
 * Host actions for the tag fragment. needToRefreshItem asks the host to reload the selected
 * category or product.
 */
public interface TagFragmentCallback extends IThemeColorCallback, BaseCallback {
    void selectCategory(DBCategoryModel item, boolean needToRefreshItem);

    void selectProduct(DBProductModel item, boolean needToRefreshItem);

    void onHomeClick();
    void showCart(int stage, boolean forceRefresh);
    void showCart(boolean forceRefresh);
    void showMaps();

    void setTagItemSelectListener(OnTagItemSelectListener onTagItemSelectListener);
}
