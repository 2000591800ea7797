/*
 * Requests a tag strip sends to its host: rebuilding the content list around a category, a product
 * or a map, opening a product, or going home.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.listener;

import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;

public interface TagFragmentCallback extends IThemeColorCallback,
        com.telmelix.android.kiosk.ui.theme.theme6.listener.BaseCallback {
    void changeContentList(DBCategoryModel category);

    void changeContentList(DBProductModel product);

    void changeContentList(DBMapModel map);

    void selectProduct(DBProductModel product);

    void onHomeClick();
}
