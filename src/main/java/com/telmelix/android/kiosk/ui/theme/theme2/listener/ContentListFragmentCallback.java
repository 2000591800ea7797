/*
 * Host contract for a content list fragment. It extends theme colours and the theme6 BaseCallback,
 * and it can switch the list to a category, map or product, each with a full-screen flag.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.listener;

import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.theme.theme2.fragment.ContentListFragment;

public interface ContentListFragmentCallback extends IThemeColorCallback,
        com.telmelix.android.kiosk.ui.theme.theme6.listener.BaseCallback {
    
    void changeContentList(DBCategoryModel categoryModel, boolean isFullScreen);

    void changeContentList(DBMapModel mapModel, boolean isFullScreen);

    void changeContentList(DBProductModel productModel, boolean isFullScreen);
    
    /**
     * Passes the selected grid item together with ContentListFragment's ContentType, which tells
     * what kind of content it is.
     */
    void changeContent(ExpandableGridModel content, ContentListFragment.ContentType contentType);
}
