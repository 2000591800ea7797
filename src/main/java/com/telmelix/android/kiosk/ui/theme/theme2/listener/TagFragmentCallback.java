/*
 * Host contract for a tag fragment: theme colours, the theme6 BaseCallback, a home action, and
 * content-list switches to a category, map or product.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.listener;

import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;

public interface TagFragmentCallback extends IThemeColorCallback,
        com.telmelix.android.kiosk.ui.theme.theme6.listener.BaseCallback {

    void onHomeClick();

    /**
     * These overloads take no full-screen flag, unlike those in ContentListFragmentCallback.
     */
    void changeContentList(DBCategoryModel category);

    void changeContentList(DBMapModel originalModel);

    void changeContentList(DBProductModel originalModel);

}
