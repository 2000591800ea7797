/*
 * Navigation contract that a content fragment calls on its host. It combines theme colours with
 * the theme6 package's BaseCallback, not the one in this package. It adds calls to remove an added
 * fragment, open categories, products, forms, scripts, product images and resources, replace the
 * content list, and select a map facility point.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.listener;

import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;

public interface ContentFragmentCallbackI extends IThemeColorCallback,
        com.telmelix.android.kiosk.ui.theme.theme6.listener.BaseCallback {

    /**
     * WebViewFragment calls this when its back button is enabled and the web view has no history
     * left.
     */
    void removeAddedFragment();

    void selectCategory(DBCategoryModel category, boolean isFullScreen);

    void selectProduct(DBProductModel product, boolean isFullScreen);

    void selectForm(DBProductModel product, DBFormModel form, boolean isFullScreen);

    void selectScript(DBProductModel product, DBScriptModel script, boolean isFullScreen);

    void openProductImages(DBProductModel product, int imageIndex, boolean isFullScreen);

    void changeContentList(DBCategoryModel category);

    void changeContentList(DBProductModel product);

    void openResource(DBProductModel product, DBResourceModel resource, boolean isFullScreen);

    /**
     * Unlike the other select methods, this takes analytics page and trigger enums instead of a
     * full-screen flag.
     */
    void selectFacilityPoint(DBMapFacilityPointModel facilityPoint, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger);
}
