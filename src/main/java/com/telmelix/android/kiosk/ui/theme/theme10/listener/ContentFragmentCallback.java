/*
 * Defines the calls that content fragments make on their host to move between screens and open
 * dialogs. Through it they can go back, go home, pick a category, product, script, form, video or
 * resource, open map, product or facility-point dialogs, start navigation, run a search query, and
 * report when their content has finished loading. isShowBack lets a fragment ask whether back
 * navigation is shown, as WebViewFragment does before passing on a back press.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.listener;

import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;

public interface ContentFragmentCallback {
    boolean isShowBack();
    void onFragmentBackPressed();
    void launchSplashActivity();

    void showHome();
    void selectCategory(DBCategoryModel category);
    void selectProduct(DBProductModel product);
    void selectScript(DBProductModel product, DBScriptModel script);
    void selectForm(DBProductModel product, DBFormModel form);
    void selectVideo(DBProductModel product, DBVideoModel video);
    void openResource(DBProductModel product, DBResourceModel resource);

    void showMapListDialog(DBMapModel mapModel);
    void showMapPinListDialog(int mapId, int mapPointId);
    void showProductDialog(DBProductModel model);
    void showFacilityPointDialog(DBMapFacilityPointModel model);
    void showKioskPinDialog();

    /**
     * Starts navigation to the map points in mapPointIds, for the product productId or the
     * facility point facilityPointId.
     */
    void showNavigation(int productId, int facilityId, int facilityPointId, int[] mapPointIds);

    void handleQuery(String query);

    void onCompleteContentLoading();
}
