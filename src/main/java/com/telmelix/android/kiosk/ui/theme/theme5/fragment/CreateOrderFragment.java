/*
 * Places an order for a list of package items passed in the fragment arguments, then runs a
 * follow-up navigation action. readArguments unpacks the order bundle (items, user info JSON,
 * request id and action ids) and builds the action bundle. loadFromStorage resolves the action
 * product, script and category, and turns each non-null item into a cart model priced from its
 * package. configView draws the background and calls createOrder, which builds the request bundle
 * and starts the API call. The reply arrives in onApiClientSuccess, and every path that does not
 * open the payment-complete screen goes through completeAction, which stores the payment status
 * and then calls performAction.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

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

    /* Constant */
    private static final String ORDER_BUNDLE = "api_order_bundle";

    /* Field */
    private final ArrayList<DBCartModel> cartItems = new ArrayList<>();
    /**
     * Keyed by product id and refilled from the catalog database on every loadFromStorage call.
     */
    private final HashMap<Integer, DBProductModel> productsMap = new HashMap<>();
    /**
     * Keyed by package id; loadFromStorage reads it to copy each package price onto its cart
     * model.
     */
    private final HashMap<Integer, DBPackageModel> packageMap = new HashMap<>();
    /**
     * Stays null when the order bundle is absent, and createOrder then reports an empty cart.
     */
    private ArrayList<JSIAndroid.PackageItem> items;
    private String user_info;
    /**
     * The three action ids stay 0 when absent; loadFromStorage looks up only ids greater than 0.
     */
    private int action_product_id;
    private int action_script_id;
    private int action_category_id;
    private String request_id;
    /**
     * Set once the create-order request has been sent; while true, createOrder returns without
     * sending another request.
     */
    private boolean isPlacingOrder;

    /* ---------- Action ----------*/
    private Bundle action;
    /**
     * Resolved from the action ids; performAction gives the product precedence over the category.
     */
    private DBProductModel actionProduct;
    private DBCategoryModel actionCategory;
    private DBScriptModel actionScript;

    /* ---------- UI Related Field ---------- */
    private DBAssetImage assetBg;
    // content view
    private LayoutGifAndImage layoutBgGifAndImage;

    /**
     * The order bundle is nested whole, so readArguments expects its keys items, user_info,
     * request_id and the three action_*_id entries.
     */
    public static CreateOrderFragment newInstance(int catalog_id, Bundle order) {
        CreateOrderFragment fragment = new CreateOrderFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("catalog_id", catalog_id);
        arguments.putBundle(ORDER_BUNDLE, order);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void init() {
        // do nothing
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        super.readArguments(savedInstanceState);

        // Without the nested order bundle every order field keeps its default, and no action
        // bundle is built.
        Bundle bundle = savedInstanceState.getBundle(ORDER_BUNDLE);
        if (bundle != null) {
            this.items = bundle.getParcelableArrayList("items");
            this.user_info = bundle.getString("user_info");
            this.request_id = bundle.getString("request_id");
            this.action_product_id = bundle.getInt("action_product_id");
            this.action_script_id = bundle.getInt("action_script_id");
            this.action_category_id = bundle.getInt("action_category_id");

            // Handed to showPaymentCompleteFragment on success, carrying the request id, the
            // action ids and add_print_task set to false.
            this.action = new Bundle();
            this.action.putString("request_id", this.request_id);
            this.action.putInt("product_id", this.action_product_id);
            this.action.putInt("script_id", this.action_script_id);
            this.action.putInt("category_id", this.action_category_id);
            this.action.putBoolean("add_print_task", false);
        }
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Kiosk Image
        assetBg = DatabaseClient.getKioskCartBG(mContext, catalogId);

        // Action Related
        if (action_product_id > 0) {
            // A product id that is not found in the database leaves actionProduct unresolved, so
            // performAction falls through to the category.
            actionProduct = DatabaseClient.getProduct(mContext, action_product_id);
        }

        if (action_script_id > 0) {
            actionScript = DatabaseClient.getScript(mContext, action_script_id);
        }

        if (action_category_id > 0) {
            actionCategory = DatabaseClient.getCategory(mContext, action_category_id);
        }


        // package and product map
        productsMap.clear();
        packageMap.clear();

        if (items != null && items.isEmpty() == false) {
            ArrayList<Integer> packageIds = new ArrayList<>();
            ArrayList<Integer> productIds = new ArrayList<>();

            // collect productIds and packageIds
            for (JSIAndroid.PackageItem item : items) {
                if (item == null) {
                    continue;
                }

                // Ids are collected as given, so repeated ids are passed to the lookups more than
                // once.
                packageIds.add(item.package_id);
                productIds.add(item.product_id);
            }

            // load packageMap and productsMap
            HashMap<Integer, DBPackageModel> packagesMap = DatabaseClient.getPackagesMap(mContext, catalogId, packageIds);
            // A null or empty lookup result leaves the map empty rather than failing.
            if (packagesMap != null && packagesMap.isEmpty() == false) {
                packageMap.putAll(packagesMap);
            }

            HashMap<Integer, DBProductModel> productsMap = DatabaseClient.getProductsMap(mContext, catalogId, productIds);
            if (productsMap != null && productsMap.isEmpty() == false) {
                this.productsMap.putAll(productsMap);
            }

            // create cartModel
            for (JSIAndroid.PackageItem item : items) {
                if (item == null) {
                    continue;
                }

                // One cart model per non-null item, in item order; these are the items sent to the
                // server, not the raw package items.
                DBCartModel cartModel = new DBCartModel();
                cartModel.catalog_id = catalogId;
                cartModel.product_id = item.product_id;
                cartModel.package_id = item.package_id;
                cartModel.quantity = item.quantity;

                // When the package is not in this catalog, price keeps the cart model's default
                // value.
                DBPackageModel DBPackageModel = packageMap.get(item.package_id);
                if (DBPackageModel != null) {
                    cartModel.price = DBPackageModel.price;
                }

                cartItems.add(cartModel);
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

        // content view
        layoutBgGifAndImage = new LayoutGifAndImage(view.findViewById(R.id.layout_bg_img_gif));

        // space
        int space_2 = Math.round(mContext.getResources().getDimension(R.dimen.space_2));
        int space_4 = Math.round(mContext.getResources().getDimension(R.dimen.space_4));
        int space_8 = Math.round(mContext.getResources().getDimension(R.dimen.space_8));
        int card_view_corner_height = Math.round(getResources().getDimension(R.dimen.card_view_corner_height));
    }

    @Override
    public void configView() {
        super.configView();

        // Set screen color
        {
            getThemeBGColor();
            getThemeTextColor();
            getScreenColor();
        }

        // Set kiosk image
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

        // Runs each time configView runs; the isPlacingOrder check stops a repeat call from
        // sending a second request.
        createOrder();
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.ORDER;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.UNKNOWN);
    }

    /**
     * Checks run in order: offline first, then empty cart, then an order already in progress. The
     * first two go through completeAction so the payment status is saved and the follow-up action
     * still runs; the third returns silently.
     */
    private void createOrder() {
        // check internet connection
        if (!WifiUtils.isInternetAccess(mContext)) {
            completeAction("Offline", LocalizeStringUtils.getString(mContext, R.string.err_no_internet), 0, "", "");
            return;
        }

        // check for empty cart
        if (items == null || items.isEmpty()) {
            baseActivity.toast(R.string.err_empty_cart);
            completeAction("error", LocalizeStringUtils.getString(mContext, R.string.err_empty_cart), 0, "", "");
            return;
        }

        // check if already order is placing
        if (isPlacingOrder) {
            return;
        }

        // The dialog is hidden in onApiClientSuccess when the reply arrives.
        StatusProgressDialog.show(baseActivity.dialogContextWrapper, R.string.txt_placing_order);

        Bundle orderBundle = new Bundle();
        orderBundle.putParcelableArrayList("items", cartItems);

        // When user_info yields no JSON object, the order is sent with items only, without
        // customer fields or custom data.
        JSONObject jUserInfo = JSONReader.getJSONObject(this.user_info);
        if (jUserInfo != null) {
            orderBundle.putString("name", JSONReader.getString(jUserInfo, "name"));
            orderBundle.putString("phone", JSONReader.getString(jUserInfo, "phone"));
            orderBundle.putString("email", JSONReader.getString(jUserInfo, "email"));
            orderBundle.putString("address", JSONReader.getString(jUserInfo, "address"));

            JSONObject jCustomData = JSONReader.getJSONObject(jUserInfo, "custom");
            if (jCustomData != null) {
                Bundle customBundle = new Bundle();
                Iterator<String> keys = jCustomData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    // Add custom data
                    try {
                        // custom: { "Title" : "My Value"}
                        // custom: { "Title" : ['value1', 'value2']}
                        Object value = jCustomData.get(key);
                        // A string value such as {"Note":"Gift"} becomes a CustomDataText with
                        // value Gift. An array {"Size":["L"]} also becomes a CustomDataText with
                        // value L, while {"Extras":["a","b"]} becomes a CustomDataOptions with
                        // values a and b. Empty arrays and values of any other JSON type add
                        // nothing.
                        if (value instanceof String) {
                            String myValue = (String) value;
                            KioskOrderConfig.CustomDataText customDataText = new KioskOrderConfig.CustomDataText(null, key);
                            customDataText.value = myValue;

                            customBundle.putParcelable(key, customDataText);
                        } else if (value instanceof JSONArray) {

                            ArrayList<String> valueArray = JSONReader.getStringArray((JSONArray) value);
                            if (!valueArray.isEmpty()) {

                                if (valueArray.size() == 1) {
                                    // available value size - one
                                    KioskOrderConfig.CustomDataText customDataText = new KioskOrderConfig.CustomDataText(null, key);
                                    customDataText.value = valueArray.get(0);

                                    customBundle.putParcelable(key, customDataText);
                                } else {
                                    // available value size - more than one
                                    KioskOrderConfig.CustomDataOptions customDataOption = new KioskOrderConfig.CustomDataOptions(null, key);
                                    customDataOption.values.addAll(valueArray);

                                    customBundle.putParcelable(key, customDataOption);
                                }
                            }
                        }
                    } catch (JSONException ignore) {
                    }

                }

                // Added even when no key produced an entry, giving an empty custom bundle.
                orderBundle.putBundle("custom", customBundle);
            }
        }

        // call api to create order
        APIClient.createOrder(mContext, this, orderBundle, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
        // Set after the call is dispatched; onApiClientSuccess updates it from the result.
        isPlacingOrder = true;
    }

    @Override
    public void onApiClientSuccess(final String result, APIClientCallBack.TAG tag) {
        // Replies with other tags are ignored, so the progress dialog stays up unless an ORDER
        // reply arrives.
        if (tag == APIClientCallBack.TAG.ORDER) {
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The literal api_client_failed marks a failed call. It clears isPlacingOrder
                    // so createOrder can send again; any other result leaves the flag true.
                    boolean isApiClientSuccess = !"api_client_failed".equalsIgnoreCase(result);
                    boolean isOrderCompleted = false;

                    isPlacingOrder = isApiClientSuccess;
                    // Default error message
                    String message = LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong);

                    StatusProgressDialog.hide(baseActivity.dialogContextWrapper);

                    //  Defaults values
                    int order_id = 0;
                    String txn_id = "";
                    String order_amount = "";

                    // The result is not processed for a web kiosk catalog
                    boolean isWebKiosk = !TextUtils.isEmpty(catalog.web);
                    if (isWebKiosk == false && isApiClientSuccess) {
                        APIOrdersModel resultOrder = JSONClient.createOrder(result);

                        // A success status with no order object keeps the generic message and
                        // still ends as an error.
                        if ("success".equals(resultOrder.status)) {
                            // order completed
                            if (resultOrder.order != null) {
                                // Get order detail
                                order_id = resultOrder.order.id;

                                PaymentCustomInfo customInfo = resultOrder.custom_info;

                                // Performs action
                                if (order_id > 0 && customInfo != null) {
                                    // With no callback the order is neither saved locally nor
                                    // shown, yet it still counts as completed, so no error status
                                    // is written.
                                    if (callback != null) {
                                        // Save order to local db
                                        OrderUtils.saveOrder(resultOrder);

                                        // Show complete fragment
                                        callback.showPaymentCompleteFragment(result, OrderUtils.getCsvPackageIds(cartItems), "", false, action);
                                    }
                                    // Marks completion so that completeAction and performAction
                                    // are skipped.
                                    isOrderCompleted = true;
                                } else {
                                    message = resultOrder.message;
                                }
                            }
                        } else {
                            message = resultOrder.message;
                        }
                    }

                    // Perform action only when the order was not completed
                    if (!isOrderCompleted) {
                        // Update payment status
                        completeAction("error", message, order_id, txn_id, order_amount);
                    }
                }
            });
        }
    }

    /**
     * Always posts to the UI thread, so it can be called from the API callback or from
     * createOrder. The status is saved under request_id and action_script_id before performAction
     * navigates away.
     */
    private void completeAction(final String status, final String status_message, final int order_id, final String txn_id, final String order_amount) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Save status
                OrderUtils.savePaymentStatus(mContext, request_id, action_script_id, status, status_message, order_id, txn_id, order_amount);

                // Perform action with order status
                performAction();
            }
        });
    }

    /**
     * A product with a script opens the script, a product alone opens the product, and a category
     * is used only when no product was resolved. With none of them set, nothing happens after the
     * status is saved.
     */
    private void performAction() {
        // Perform Action - on complete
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

}
