/*
 * Declares the calls a theme6 content fragment makes on its host: opening categories, products,
 * forms, scripts, the cart, payment, orders, navigation, video, resources and camera capture, and
 * controlling back, home, the screen saver, the content top and the floating buttons. It also
 * extends the theme colour, search, printer, fragment and phone-auth callbacks, so one host object
 * serves all of them.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.listener;

import android.os.Bundle;

import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.ui.CameraCaptureModel;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.print.IPrinterCallback;
import com.telmelix.android.kiosk.ui.base.activity.IFragmentCallback;
import com.telmelix.android.kiosk.ui.base.listener.CameraCaptureResultCallback;
import com.telmelix.android.kiosk.ui.base.listener.CameraVideoCaptureResultCallback;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.base.listener.PhoneAuthCallback;

public interface ContentFragmentCallback extends IThemeColorCallback, BaseCallback, IPrinterCallback, IFragmentCallback,
        PhoneAuthCallback {

    /**
     * WebViewFragment shows its back button when back is wanted here or when the page has web
     * history.
     */
    boolean isShowBack();

    void finishContentFragment();

    void onHomeClick();

    void setHideContentTop();

    void onFragmentBackPressed();

    void setHideScreenSaver(boolean hideScreenSaver);

    /**
     * Facility-point, category and product selection and showNavigation take AnalyticsConstants
     * PAGE and TRIGGER values alongside the selected item.
     */
    void selectFacilityPoint(DBMapFacilityPointModel mapFacilityPoint, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger);

    void onCompleteContentLoading();

    void showContentTopPaymentAlert();

    void removeAllFloatingButtonBox();

    void openVideo(int catalogId, int productId, int videoId, boolean subContent);

    void openResource(DBProductModel product, DBResourceModel resource);

    void selectCategory(DBCategoryModel item, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger);

    /**
     * The isAddFragment overloads let the caller choose whether the item is added on top of the
     * content stack. The shorter forms leave that choice to the implementation.
     */
    void selectCategory(DBCategoryModel item, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, boolean isAddFragment);

    void selectForm(DBProductModel product, DBFormModel form);

    /**
     * removeCurrent is a third choice, separate from isAddFragment, that only the form overloads
     * offer.
     */
    void selectForm(DBProductModel product, DBFormModel form, boolean removeCurrent);

    void selectScript(DBProductModel product, DBScriptModel script);

    void selectScript(DBProductModel product, DBScriptModel script, boolean isAddFragment);

    void selectProduct(DBProductModel item, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger);

    void selectProduct(DBProductModel item, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, boolean isAddFragment);

    /**
     * The cart can be opened for a product, with a Bundle of arguments, or added on top of the
     * content stack; the overloads differ only in which of these they pass.
     */
    void showCart(boolean isAddFragment);
    void showCart(int productId, boolean isAddFragment);
    void showCart(int productId);
    void showCart(Bundle args, boolean isAddFragment);
    void showCart(Bundle args);
    void showCart();

    /**
     * These methods return nothing; the capture result reaches the caller only through the passed
     * callback.
     */
    void openSelfieMode(CameraCaptureModel cameraCaptureModel, CameraCaptureResultCallback callback);

    void openVideoRecord(CameraCaptureModel cameraCaptureModel, CameraVideoCaptureResultCallback callback);

    /**
     * The checkout URL, completion URL and request code match the url, urlDone and requestCode
     * that WebViewFragment.newInstance takes, where a match on the completion URL reports
     * RESULT_OK with that request code.
     */
    void showPaymentGatewayFragment(int catalogId, String urlToPaymentCheckout, String urlComplete, int requestCode);

    void showPaymentCompleteFragment(String clientTxnId, String csvItems, String orderMsg, boolean enable, Bundle args);

    /**
     * mapPointIds lists the map points the route leads to.
     */
    void showNavigation(int productId, int facilityId, int facilityPointId, int[] mapPointIds, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger);

    /**
     * The order preview and user info screens take all their input from the Bundle passed through.
     */
    void showOrderPreview(Bundle args);

    void showOrderUserInfo(Bundle args);

    void onSelectTagItem(TagItemWrapper tagItemWrapper);

    /**
     * position comes with the chosen image, so the host gets its index as well as the model.
     */
    void openProductImages(DBProductModel product, DBImageModel image, int position);
}
