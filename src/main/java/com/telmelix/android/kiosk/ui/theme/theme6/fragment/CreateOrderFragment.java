/*
 * Shows a progress dialog and submits the kiosk cart to the order API as soon as the view is
 * configured, then sends the user on to a follow-up product, script or category. The order items,
 * the user info JSON and the follow-up ids come in through the argument bundle in readArguments.
 * loadFromStorage turns them into cart rows priced from the catalog's packages. configView calls
 * createOrder, which builds the request bundle and starts the API call. onApiClientSuccess either
 * opens the payment-complete screen or records an error status through completeAction, which then
 * runs performAction.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONClient;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.model.api.APIOrdersModel;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.server.PaymentCustomInfo;
import com.telmelix.android.kiosk.model.ui.KioskOrderConfig;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.JSIAndroid;
import com.telmelix.android.kiosk.ui.dialog.StatusProgressDialog;
import com.telmelix.android.kiosk.ui.utils.OrderUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.GifView;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderFragment extends ContentFragment implements APIClientCallBack {

    /**
     * Key under which newInstance nests the caller's order bundle inside the fragment arguments.
     */
    private static final String ORDER_BUNDLE = "api_order_bundle";

    /**
     * Raw line items from the order bundle, kept in their original order. Null means no order
     * bundle was given, and createOrder then reports an empty cart.
     */
    private ArrayList<JSIAndroid.PackageItem> items;
    /**
     * Raw JSON text of the customer details; createOrder parses it each time it runs.
     */
    private String user_info, request_id;
    /**
     * Follow-up target ids read with getInt, so a missing key gives 0, and loadFromStorage skips
     * the lookup for any id that is not positive.
     */
    private int action_product_id, action_script_id, action_category_id;

    /**
     * Cart rows rebuilt from items on every loadFromStorage call; these rows, not items, are sent
     * to the API and reduced to package ids for the payment screen.
     */
    private ArrayList<DBCartModel> cartItems = new ArrayList<>();
    private HashMap<Integer, DBProductModel> productsMap = new HashMap<>();
    private HashMap<Integer, DBPackageModel> packageMap = new HashMap<>();

    private LayoutGifAndImage layoutBgGifAndImage;

    /**
     * Snapshot of the request and follow-up ids that is handed unchanged to the payment-complete
     * screen; it stays null when no order bundle was supplied.
     */
    private Bundle action;
    private DBProductModel actionProduct;
    private DBScriptModel actionScript;
    private DBCategoryModel actionCategory;

    /**
     * Stops a second submission while a request is in flight; it is set after the API call starts
     * and cleared only when the reply is the failure marker.
     */
    private boolean isPlacingOrder;

    private DBAssetImage assetBg;

    /**
     * Packs the catalog id and the caller's order bundle into the fragment arguments, so
     * readArguments can rebuild the state when the fragment is recreated.
     */
    public static CreateOrderFragment newInstance(int catalog_id, Bundle orderBundle) {
        CreateOrderFragment f = new CreateOrderFragment();

        Bundle args = new Bundle();
        args.putInt("catalog_id", catalog_id);
        args.putBundle(ORDER_BUNDLE, orderBundle);
        f.setArguments(args);

        return f;
    }

    @Override
    public void init() {
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        Bundle orderBundle = args.getBundle(ORDER_BUNDLE);
        if (orderBundle != null) {
            items = orderBundle.getParcelableArrayList("items");
            user_info = orderBundle.getString("user_info");
            request_id = orderBundle.getString("request_id");

            action_product_id = orderBundle.getInt("action_product_id");
            action_script_id = orderBundle.getInt("action_script_id");
            action_category_id = orderBundle.getInt("action_category_id");

            // The print-task flag is always false here, and the request id travels with the ids so
            // the next screen can link its result to the same request.
            action = new Bundle();
            action.putString("request_id", request_id);
            action.putInt("product_id", action_product_id);
            action.putInt("script_id", action_script_id);
            action.putInt("category_id", action_category_id);
            action.putBoolean("add_print_task", false);
        }
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Loads the cart background asset and the follow-up models, then rebuilds the maps and
        // cart rows from scratch. It relies on readArguments having filled items and the action
        // ids first.
        assetBg = DatabaseClient.getKioskCartBG(mContext, catalogId);

        if (action_product_id > 0) {
            actionProduct = DatabaseClient.getProduct(mContext, action_product_id);
        }
        if (action_script_id > 0) {
            actionScript = DatabaseClient.getScript(mContext, action_script_id);
        }
        if (action_category_id > 0) {
            actionCategory = DatabaseClient.getCategory(mContext, action_category_id);
        }

        // Clearing first keeps a repeated call from adding duplicate cart rows or stale map
        // entries.
        productsMap.clear();
        packageMap.clear();
        cartItems.clear();
        if (items != null && !items.isEmpty()) {
            // Ids are gathered before any lookup so each map comes from one database call.
            // Repeated ids are passed as they are, and null items are skipped.
            ArrayList<Integer> packageIds = new ArrayList<>();
            ArrayList<Integer> productIds = new ArrayList<>();
            for (JSIAndroid.PackageItem item : items) {
                if (item == null) {
                    continue;
                }
                packageIds.add(item.package_id);
                productIds.add(item.product_id);
            }
            HashMap<Integer, DBPackageModel> pkgHash = DatabaseClient.getPackagesMap(mContext, catalogId, packageIds);
            if (pkgHash != null && !pkgHash.isEmpty()) {
                packageMap.putAll(pkgHash);
            }

            HashMap<Integer, DBProductModel> prodHash = DatabaseClient.getProductsMap(mContext, catalogId, productIds);
            if (prodHash != null && !prodHash.isEmpty()) {
                productsMap.putAll(prodHash);
            }

            // Each non-null item becomes its own row, even when two items name the same package.
            // The price is copied only when the package was found, so an unknown package id leaves
            // the row's default price.
            for (JSIAndroid.PackageItem item : items) {
                if (item == null) {
                    continue;
                }
                DBCartModel cart = new DBCartModel();
                cart.catalog_id = catalogId;
                cart.product_id = item.product_id;
                cart.package_id = item.package_id;
                cart.quantity = item.quantity;
                DBPackageModel packageModel = packageMap.get(item.package_id);
                if (packageModel != null) {
                    cart.price = packageModel.price;
                }
                cartItems.add(cart);
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_create_order;
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        layoutBgGifAndImage = new LayoutGifAndImage(view.findViewById(R.id.layout_bg_img_gif));
        Math.round(mContext.getResources().getDimension(R.dimen.space_2));
        Math.round(mContext.getResources().getDimension(R.dimen.space_4));
        Math.round(mContext.getResources().getDimension(R.dimen.space_8));
        Math.round(getResources().getDimension(R.dimen.card_view_corner_height));
    }

    @Override
    public void configView() {
        super.configView();

        getThemeBGColor();
        getThemeTextColor();
        getScreenColor();
        // The background view is shown only when the asset has an image; otherwise it is removed
        // from layout with GONE rather than left empty.
        if (assetBg != null && assetBg.hasImage()) {
            layoutBgGifAndImage.setVisibility(View.VISIBLE);
            layoutBgGifAndImage.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageUtils.setGifAndImage(mContext, assetBg.getImage(), VirtuboxImageSize.ORIGINAL, new ImageUtils.SimpleGifViewCallback() {
                @Override
                public ImageView getImageView() {
                    return layoutBgGifAndImage.imageView;
                }

                @Override
                public GifView getGifView() {
                    return layoutBgGifAndImage.gifView;
                }
            });
        } else {
            layoutBgGifAndImage.setVisibility(View.GONE);
        }

        // Submission starts here, so every configView pass attempts an order, subject to the
        // checks inside createOrder.
        createOrder();
    }

    /**
     * Checks run in this order: no internet access, then an empty or missing item list, then an
     * order already in flight. The first two record a status and run the follow-up action right
     * away; the in-flight case returns silently.
     */
    private void createOrder() {
        if (!WifiUtils.isInternetAccess(mContext)) {
            completeAction("Offline", LocalizeStringUtils.getString(mContext, R.string.err_no_internet), 0, "", "");
            return;
        }
        if (items == null || items.isEmpty()) {
            baseActivity.toast(R.string.err_empty_cart);
            completeAction("error", LocalizeStringUtils.getString(mContext, R.string.err_empty_cart), 0, "", "");
            return;
        }
        if (isPlacingOrder) {
            return;
        }
        StatusProgressDialog.show(baseActivity.dialogContextWrapper, R.string.txt_placing_order);

        Bundle orderBundle = new Bundle();
        orderBundle.putParcelableArrayList("items", cartItems);
        // User info is optional; when it does not parse as an object, only the cart rows are sent.
        JSONObject userInfo = JSONReader.getJSONObject(user_info);
        if (userInfo != null) {
            orderBundle.putString("name", JSONReader.getString(userInfo, "name"));
            orderBundle.putString("phone", JSONReader.getString(userInfo, "phone"));
            orderBundle.putString("email", JSONReader.getString(userInfo, "email"));
            orderBundle.putString("address", JSONReader.getString(userInfo, "address"));

            // Converts each custom field into a parcelable under its own key: a string becomes a
            // text entry; an array of one string also becomes text, for example ["L"] gives "L"; a
            // longer array such as ["a","b"] becomes an options entry; an empty array is skipped.
            // Values of other JSON types are dropped, and a key that fails to read is skipped
            // without stopping the loop.
            JSONObject custom = JSONReader.getJSONObject(userInfo, "custom");
            if (custom != null) {
                Iterator<String> keyItr = custom.keys();
                Bundle bundle = new Bundle();
                while (keyItr.hasNext()) {
                    String key = keyItr.next();
                    try {
                        Object objectValue = custom.get(key);
                        if (objectValue instanceof String) {
                            String value = (String) objectValue;
                            KioskOrderConfig.CustomDataText text = new KioskOrderConfig.CustomDataText(null, key);
                            text.value = value;
                            bundle.putParcelable(key, text);
                        } else if (objectValue instanceof JSONArray) {
                            ArrayList<String> optins = JSONReader.getStringArray((JSONArray) objectValue);
                            if (!optins.isEmpty()) {
                                if (optins.size() == 1) {
                                    KioskOrderConfig.CustomDataText text = new KioskOrderConfig.CustomDataText(null, key);
                                    text.value = optins.get(0);
                                    bundle.putParcelable(key, text);
                                } else {
                                    KioskOrderConfig.CustomDataOptions options = new KioskOrderConfig.CustomDataOptions(null, key);
                                    options.values.addAll(optins);
                                    bundle.putParcelable(key, options);
                                }
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                }
                orderBundle.putBundle("custom", bundle);
            }
        }
        // The flag is raised only after the call is issued; the reply arrives through
        // onApiClientSuccess with the ORDER tag.
        APIClient.createOrder(mContext, this, orderBundle, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
        isPlacingOrder = true;
    }

    /**
     * Saves the outcome under the request id and script id on the UI thread, then runs the
     * follow-up navigation. The save comes first so the next screen can read the stored status.
     */
    private void completeAction(final String status, final String msg, final int id,
                                final String order_info, final String paid_amount) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OrderUtils.savePaymentStatus(mContext, request_id, action_script_id,
                        status, msg, id, order_info, paid_amount);
                performAction();
            }
        });
    }

    /**
     * A product with a script opens that script, and a product alone opens the product page. A
     * category is used only when no product was loaded. With none of them, nothing happens.
     */
    private void performAction() {
        if (actionProduct != null) {
            if (actionScript == null) {
                callback.selectProduct(actionProduct, AnalyticsConstants.PAGE.ORDER_COMPLETE, AnalyticsConstants.TRIGGER.SYSTEM, false);
            } else {
                callback.selectScript(actionProduct, actionScript, false);
            }
        } else if (actionCategory != null) {
            callback.selectCategory(actionCategory, AnalyticsConstants.PAGE.ORDER_CREATE, AnalyticsConstants.TRIGGER.SYSTEM, false);
        }
    }

    @Override
    public void onApiClientSuccess(final String result, APIClientCallBack.TAG tag) {
        // Replies with other tags are ignored. The work is posted to the UI thread because it
        // hides the dialog and navigates.
        if (tag == APIClientCallBack.TAG.ORDER) {
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The failure marker string means the request itself failed. The flag is
                    // cleared in that case so a later configView can retry; any other reply keeps
                    // the flag set and blocks resubmission.
                    boolean failed = "api_client_failed".equalsIgnoreCase(result);
                    isPlacingOrder = !failed;
                    String errMsg = LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong);

                    StatusProgressDialog.hide(baseActivity.dialogContextWrapper);

                    boolean isBooked = false;
                    int id = 0;
                    // The reply is parsed only when the catalog has a web value and the call did
                    // not fail. Otherwise the outcome is recorded as an error with the generic
                    // message.
                    if (!TextUtils.isEmpty(catalog.web) && !failed) {
                        APIOrdersModel apiOrdersModel = JSONClient.createOrder(result);
                        if ("success".equals(apiOrdersModel.status)) {
                            if (apiOrdersModel.order != null) {
                                id = apiOrdersModel.order.id;
                                PaymentCustomInfo info = apiOrdersModel.custom_info;
                                // Booking needs both a positive order id and custom payment info.
                                // Without them the server message replaces the generic one, while
                                // a "success" reply with no order object keeps the generic message
                                // and id 0.
                                if (id > 0 && info != null) {
                                    // With no callback, the order is neither saved nor shown, but
                                    // it still counts as booked, so no error status is recorded.
                                    if (callback != null) {
                                        OrderUtils.saveOrder(apiOrdersModel);
                                        callback.showPaymentCompleteFragment(result,
                                                OrderUtils.getCsvPackageIds(cartItems), "",
                                                false, action);
                                    }
                                    isBooked = true;
                                } else {
                                    errMsg = apiOrdersModel.message;
                                }
                            }
                        } else {
                            errMsg = apiOrdersModel.message;
                        }
                    }
                    // Every path that did not book, including a failed call, ends in an error
                    // status followed by the follow-up navigation.
                    if (!isBooked) {
                        completeAction("error", errMsg, id, "", "");
                    }
                }
            });
        }
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.ORDER;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.UNKNOWN);
    }
}
