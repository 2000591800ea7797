/*
 * Host contract for tag screens: navigation to a category, a product or home, plus permission
 * checks, on top of theme color queries and the theme6 BaseCallback.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.listener;

import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;

public interface TagFragmentCallback extends IThemeColorCallback,
        com.telmelix.android.kiosk.ui.theme.theme6.listener.BaseCallback {

    void selectCategory(DBCategoryModel category);

    void onHomeClick();

    void selectProduct(DBProductModel model);

    boolean hasPermission(VirtuBoxPermission permission);
}
