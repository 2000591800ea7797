/*
 * Declares the operations a content fragment asks its host to perform. It covers moving between
 * categories and products, opening a product's resources, forms, scripts and videos, starting the
 * settings or splash screens, the PIN dialog and the dialogs for maps, products, pins and facility
 * points. It also covers back handling, reporting that content has finished loading, and passing a
 * search query. Only the contract is shown here; each implementer decides the behaviour.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.listener;

import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;

public interface ContentFragmentCallback {
    void selectCategory(DBCategoryModel category);
    void selectProduct(DBProductModel product);
    void launchSettingActivity();
    void launchSplashActivity();
    void showKioskPinDialog();
    /**
     * Tells callers whether a back control should be offered.
     */
    boolean isShowBack();
    void onFragmentBackPressed();
    void onCompleteContentLoading();
    void openResource(DBProductModel productModel, DBResourceModel resourceModel);
    void selectForm(DBProductModel productModel, DBFormModel formModel);
    void selectScript(DBProductModel productModel, DBScriptModel scriptModel);
    void selectVideo(DBProductModel productModel, DBVideoModel videoModel);
    /**
     * Same signature as TakeMeThereCallback.showNavigation, so a single host method can satisfy
     * both interfaces.
     */
    void showNavigation(int productId, int facilityId, int facilityPointId, int[] mapPointIds);
    void showHome();
    void showMapListDialog(DBMapModel mapModel);
    void showProductDialog(DBProductModel productModel);
    /**
     * Takes the map id plus the id of the pin the list is opened from.
     */
    void showMapPinListDialog(int mapId, int fromPinId);
    void showFacilityPointDialog(DBMapFacilityPointModel mapFacilityPointModel);
    void handleQuery(String query);
}
