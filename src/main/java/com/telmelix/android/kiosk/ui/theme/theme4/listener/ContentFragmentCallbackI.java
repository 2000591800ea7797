/*
 * Requests a theme4 content fragment sends to its host: closing itself, opening other content or a
 * facility point, starting navigation, and reporting that its content has finished loading. It
 * also brings in the theme-color and theme6 base callbacks.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.listener;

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
    void removeAddedFragment();

    void selectCategory(DBCategoryModel category);

    void selectProduct(DBProductModel product);

    void openProductImages(DBProductModel product, int start);

    void selectForm(DBProductModel product, DBFormModel form);

    void selectScript(DBProductModel product, DBScriptModel script);

    void openResource(DBProductModel product, DBResourceModel resource);

    /**
     * fromPage and fromTrigger are analytics constants that record where the selection was made
     * and what triggered it.
     */
    void selectFacilityPoint(DBMapFacilityPointModel pointModel, AnalyticsConstants.PAGE fromPage, AnalyticsConstants.TRIGGER fromTrigger);

    void showNavigation(int catalogId, int productId, int facilityId, int facilityPointId, int[] endPointIds);

    void onCompleteContentLoading();
}
