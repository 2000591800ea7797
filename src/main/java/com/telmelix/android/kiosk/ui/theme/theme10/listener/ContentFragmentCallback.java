package com.telmelix.android.kiosk.ui.theme.theme10.listener;

import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;

/**
 * Host actions that theme10 content fragments call to move between content, open dialogs, start
 * map navigation and report loading.
 */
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
    void showMapPinListDialog(int catalogId, int mapId);
    void showProductDialog(DBProductModel model);
    void showFacilityPointDialog(DBMapFacilityPointModel model);
    void showKioskPinDialog();

    /**
     * Starts navigation on map mapId of catalog catalogId from fromPointId to the points in
     * pointIds.
     */
    void showNavigation(int catalogId, int mapId, int fromPointId, int[] pointIds);

    void handleQuery(String query);

    void onCompleteContentLoading();
}
