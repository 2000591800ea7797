package com.telmelix.android.kiosk.ui.theme.theme6.listener;

import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.base.listener.OnTagItemSelectListener;

/**
 * Host actions for the tag fragment. isAddFragment asks the host to add the selected category
 * or product on top of the content stack.
 */
public interface TagFragmentCallback extends IThemeColorCallback, BaseCallback {
    void selectCategory(DBCategoryModel item, boolean isAddFragment);

    void selectProduct(DBProductModel item, boolean isAddFragment);

    void onHomeClick();
    void showCart(int productId, boolean isAddFragment);
    void showCart(boolean isAddFragment);
    void showMaps();

    void setTagItemSelectListener(OnTagItemSelectListener onTagItemSelectListener);
}
