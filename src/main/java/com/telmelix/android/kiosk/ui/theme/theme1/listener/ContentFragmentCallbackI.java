/*
 * Host contract for content fragments. It takes header updates through setLogoTitle, as
 * VideoFragment and WebViewFragment send them, a signal that content has finished loading, and
 * permission checks. It also handles navigation requests to categories, products, forms, scripts,
 * videos, resources and product image galleries. It combines theme color queries with the theme6
 * BaseCallback, and category and product selection carry the analytics page and trigger of the
 * action.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.listener;

import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;

public interface ContentFragmentCallbackI extends IThemeColorCallback,
        com.telmelix.android.kiosk.ui.theme.theme6.listener.BaseCallback {
    void setLogoTitle(DBImageModel logo, String title, int themeBgColor, int themeTextColor);

    void onCompleteContentLoading();

    boolean hasPermission(VirtuBoxPermission permission);

    void selectCategory(DBCategoryModel category, AnalyticsConstants.PAGE pageName, AnalyticsConstants.TRIGGER trigger);

    /**
     * This variant also passes the product's category id.
     */
    void selectProduct(DBProductModel product, int categoryId, AnalyticsConstants.PAGE pageName, AnalyticsConstants.TRIGGER trigger);

    /**
     * Same request as the overload above, without a category id.
     */
    void selectProduct(DBProductModel product, AnalyticsConstants.PAGE pageName, AnalyticsConstants.TRIGGER trigger);

    void selectForm(DBProductModel product, DBFormModel form);

    void selectScript(DBProductModel product, DBScriptModel script);

    void selectVideo(DBProductModel product, DBVideoModel videoModel);

    /**
     * Videos can be opened from a product or from a category, the two sources VideoFragment can
     * play from.
     */
    void selectVideo(DBCategoryModel category, DBVideoModel videoModel);

    void openResource(DBProductModel product, DBResourceModel resource);

    void openProductImages(DBProductModel product, DBImageModel image, int position);
}
