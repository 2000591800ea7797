/*
 * Lists what a theme 5 content fragment may ask of its host. This covers the back-button choice
 * and finishing or completing content. It also covers the top bar, floating buttons and screen
 * saver, and navigation to categories, products, forms, scripts, media, cart, order, payment and
 * map screens. It combines the theme color, base state, printer, fragment and phone-auth callbacks
 * into one type, so a fragment reaches all of them through a single reference.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.listener;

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

public interface ContentFragmentCallback extends IThemeColorCallback, BaseCallback, IPrinterCallback, IFragmentCallback, PhoneAuthCallback {

    boolean isShowBack();
    void finishContentFragment();
    void onCompleteContentLoading();

    void removeAllFloatingButtonBox();

    void setHideContentTop();
    void showContentTopPaymentAlert();

    /**
     * The three-argument forms leave the back-stack choice to the implementation; the forms with
     * addToStack let the caller decide whether the new screen is pushed.
     */
    void selectCategory(DBCategoryModel category, AnalyticsConstants.PAGE triggerPage, AnalyticsConstants.TRIGGER trigger);
    void selectCategory(DBCategoryModel category, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, boolean addToStack);
    void selectProduct(DBProductModel product, AnalyticsConstants.PAGE triggerPage, AnalyticsConstants.TRIGGER trigger);
    void selectProduct(DBProductModel product, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, boolean addToStack);
    void selectForm(DBProductModel product, DBFormModel form);
    /**
     * isRemoveCurrentFragment lets the caller say whether the current fragment is removed when the
     * form opens.
     */
    void selectForm(DBProductModel product, DBFormModel form, boolean isRemoveCurrentFragment);
    void selectScript(DBProductModel product, DBScriptModel script);
    void selectScript(DBProductModel product, DBScriptModel scriptModel, boolean addToStack);
    void selectFacilityPoint(DBMapFacilityPointModel facilityPoint, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger);
    void openProductImages(DBProductModel product, DBImageModel image, int position);
    void openVideo(int catalogId, int productId, int videoId, boolean subContent);
    void openResource(DBProductModel product, DBResourceModel resource);
    /**
     * Capture results come back through the callback passed in, not through this interface.
     */
    void openVideoRecord(CameraCaptureModel model, CameraVideoCaptureResultCallback callback);
    void openSelfieMode(CameraCaptureModel model, CameraCaptureResultCallback callback);
    void showCart();
    /**
     * Overloads with a productId open the cart for that product.
     */
    void showCart(int productId);
    void showCart(boolean addToStack);
    void showCart(int productId, boolean addToStack);
    /**
     * The Bundle overloads pass ready-made arguments in place of a product id.
     */
    void showCart(Bundle args);
    void showCart(Bundle args, boolean addToStack);
    void showOrderUserInfo(Bundle args);
    void showOrderPreview(Bundle args);
    /**
     * Takes the same url, urlDone and requestCode values that WebViewFragment's newInstance uses
     * to report a result once navigation reaches urlDone.
     */
    void showPaymentGatewayFragment(int catalogId, String url, String urlDone, int requestCode);
    void showPaymentCompleteFragment(String orderId, String orderItems, String message, boolean isInBox, Bundle args);
    /**
     * Several map point ids may be passed at once, along with the product, facility and analytics
     * origin.
     */
    void showNavigation(int productId, int facilityId, int facilityPointId, int[] mapPointIds, AnalyticsConstants.PAGE triggerPage, AnalyticsConstants.TRIGGER trigger);
    void setHideScreenSaver(boolean hideScreenSaver);

    void onSelectTagItem(TagItemWrapper itemWrapper);
    void onHomeClick();
    void onFragmentBackPressed();
}
