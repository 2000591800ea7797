/*
 * The large host contract that floating buttons and page scripts use to drive the kiosk. It covers
 * cart reading, changing and showing per group, search, maps, language, the screensaver, and
 * opening products, categories and print status, either as full pages or inside a box.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import android.os.Bundle;

import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBKioskFloatingButton;

import java.util.List;

public interface KioskFloatingButtonCallback extends KioskFlashBannerCallback {

    void showCart(int groupId);

    void clearCart();

    List<DBCartModel> readCart(int groupId);

    /**
     * Takes items as JSIAndroid.PackageItem and returns the resulting cart list for the group.
     */
    List<DBCartModel> manageCart(int groupId, List<JSIAndroid.PackageItem> list);

    void openSearch();

    void onFragmentBackPressed();

    void openScreensaver();

    void openMap(int groupId);

    void openProductInBox(DBKioskFloatingButton floatingButton);

    /**
     * This redeclares the inherited openProduct(int), so one implementation serves both
     * interfaces; the same applies to openCategory(int).
     */
    void openProduct(int selectedId);

    void openProduct(int selectedId, boolean isTakeMeThere);

    void openPrintingStatusInBox(DBKioskFloatingButton floatingButton);

    void openCategory(int selectedId);

    void openCategory(int selectedId, boolean isIncludeProducts);

    void openCategoryInBox(DBKioskFloatingButton floatingButton);

    void onClickKioskLanguage(DBKioskFloatingButton floatingButton);

    void onClickLogo(FloatingButtonCallback floatingButtonCallback);

    void openProductMiniInfo(int selectedId);

    void openProductTakeMeThere(int selectedId);

    void openMapFacility(int selectedId, int mapId);

    /**
     * The Bundle overloads carry request data. isAddLastRequestData is a flag passed on to the
     * implementation.
     */
    void showCart(Bundle requestData, boolean isAddLastRequestData);

    void openCart(Bundle requestData);

    void openCart(Bundle requestData, boolean isAddLastRequestData);

    void openCart();

    void setDescendantFocusability(int focusability);

    void openHome();
}
