/*
 * Shows a read-only summary of a cart before submission and, when the pay button is pressed, sends
 * the order to the server. newInstance nests the caller's order bundle in the arguments, and
 * readArguments unpacks the cart lines and customer fields from it. loadFromStorage fills the
 * background, currency and the package, product and catalog-file maps that configView hands to
 * CartAdapter, so it must run before configView. The button runs connectivity, cart and
 * thermal-printer checks before calling APIClient.createOrder with the unchanged bundle.
 * onApiClientSuccess then moves to the payment-complete screen, passing either the raw response or
 * an error message, and isPlacingOrder blocks a second submission while a request is pending.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONClient;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.model.api.APIOrdersModel;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBOrderModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.KioskOrderConfig;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.print.OnPrinterReadyCallbackWithAlertDialog;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.CartAdapter;
import com.telmelix.android.kiosk.ui.dialog.AlertMessageDialog;
import com.telmelix.android.kiosk.ui.dialog.StatusProgressDialog;
import com.telmelix.android.kiosk.ui.dialog.ThemeDialog;
import com.telmelix.android.kiosk.ui.utils.OrderUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.GifView;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderPreviewFragment extends ContentFragment implements APIClientCallBack {
    /**
     * Key of the nested order bundle in the fragment arguments; that same bundle is later sent to
     * the order API unchanged.
     */
    private static final String API_ORDER_BUNDLE = "api_order_bundle";

    /**
     * Cart lines from the order bundle: shown in the list, summed by updatePrice and compared with
     * stored cart ids by isChangeInCarts.
     */
    private ArrayList<DBCartModel> cartItems;
    /**
     * Read from "auto_click"; when true, setListener presses the pay button as soon as the
     * listener is set.
     */
    private boolean autoClick;

    private String name;
    private String phone;
    private String email;
    private String address;
    /**
     * Extra order fields whose values are read as KioskOrderConfig.CustomData parcelables in
     * getUserInfoValue.
     */
    private Bundle custom;
    private String business_note;

    private TextView tvContinue;
    private ListView lvCartItems;
    private TextView tvAmount;
    private TextView tvTotalLabel;

    private DBCurrencyModel currency;
    private DBAssetImage assetBg;

    /**
     * Order payload passed as-is to APIClient.createOrder; cartItems and the customer fields are
     * read out of it.
     */
    private Bundle bundle;

    /**
     * Footer appended below the cart rows, holding the customer details and the business note.
     */
    private View vUserInfoLayout;

    private LinearLayout llUserInfo;
    private TextView tvUserInfo;
    private TextView tvUserInfoValues;
    private LinearLayout llOrderBusinessNote;
    private TextView tvOrderBusinessNote;

    /**
     * These map objects are handed to CartAdapter, so loadFromStorage clears and refills them in
     * place rather than replacing them.
     */
    private HashMap<Integer, DBProductModel> productsMap = new HashMap<>();
    private HashMap<Integer, DBPackageModel> packageMap = new HashMap<>();
    private HashMap<Integer, DBCatalogFileModel> mapCatalogFiles = new HashMap<>();

    private LayoutGifAndImage layoutBgGifAndImage;
    /**
     * True from the API call until a response arrives; while set, createOrder returns at once and
     * repeated taps send nothing.
     */
    private boolean isPlacingOrder;
    /**
     * Order parsed from the latest response that passed the success checks in onApiClientSuccess.
     */
    private DBOrderModel order;

    /**
     * The caller's bundle is nested under its own key rather than merged, so its keys cannot clash
     * with "catalog_id".
     */
    public static OrderPreviewFragment newInstance(int catalogId, Bundle bundle) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putBundle(API_ORDER_BUNDLE, bundle);

        OrderPreviewFragment fragment = new OrderPreviewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // The nested bundle must be present. "auto_click" defaults to false, and the other keys
        // give null when absent.
        this.bundle = bundle.getBundle(API_ORDER_BUNDLE);
        cartItems = this.bundle.getParcelableArrayList("items");
        name = this.bundle.getString("name");
        phone = this.bundle.getString("phone");
        email = this.bundle.getString("email");
        address = this.bundle.getString("address");
        custom = this.bundle.getBundle("custom");
        business_note = this.bundle.getString("business_note");

        autoClick = this.bundle.getBoolean("auto_click", false);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Background asset and currency are both read per catalog; either may be null, and
        // configView and the adapter receive that as it is.
        assetBg = DatabaseClient.getKioskCartBG(mContext, catalogId);
        currency = DatabaseClient.getCurrency(mContext, catalogId);

        // Clearing first stops a reload from keeping packages or products of a previous cart.
        packageMap.clear();
        productsMap.clear();
        mapCatalogFiles.clear();
        if (cartItems != null && !cartItems.isEmpty()) {
            ArrayList<Integer> packageIds = new ArrayList<>();
            ArrayList<Integer> productIds = new ArrayList<>();
            for (DBCartModel item : cartItems) {
                // Null cart entries are skipped. Repeated ids are kept, because each line adds its
                // own package and product id.
                if (item == null) continue;

                packageIds.add(item.package_id);
                productIds.add(item.product_id);
            }

            // The local map shadows the field; a null or empty result leaves the field empty
            // rather than failing.
            HashMap<Integer, DBPackageModel> packageMap = DatabaseClient.getPackagesMap(mContext, catalogId, packageIds);
            if (packageMap != null && !packageMap.isEmpty()) {
                this.packageMap.putAll(packageMap);
            }

            HashMap<Integer, DBProductModel> productsMap = DatabaseClient.getProductsMap(mContext, catalogId, productIds);
            if (productsMap != null && !productsMap.isEmpty()) {
                this.productsMap.putAll(productsMap);
            }

            // Catalog files are fetched by the cart's package ids, and later looked up by a
            // package's logo_catalog_file_id in the adapter's setImage.
            HashMap<Integer, DBCatalogFileModel> mapCatalogFiles = DatabaseClient.getCatalogFilesMapByPackageIds(mContext, catalogId, packageIds);
            if (mapCatalogFiles != null && !mapCatalogFiles.isEmpty()) {
                this.mapCatalogFiles.putAll(mapCatalogFiles);
            }
        }
    }

    @Override
    public void init() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_order_preview;
    }

    @Override
    public void findView(View view) {
        super.findView(view);

        // Wraps the background container, which holds both an ImageView and a GifView so either
        // kind of asset can be shown.
        layoutBgGifAndImage = new LayoutGifAndImage(view.findViewById(R.id.layout_bg_img_gif));
        LinearLayout lvLayout = view.findViewById(R.id.list_view_layout);
        lvCartItems = view.findViewById(R.id.list_view);
        LinearLayout totalLayout = view.findViewById(R.id.total_label_layout);
        tvTotalLabel = view.findViewById(R.id.total_label);
        tvAmount = view.findViewById(R.id.tv_amount);

        // This is inflated once and reused when the view is recreated, so the same instance can be
        // removed and re-added as the footer; one still attached to an earlier list is inflated anew.
        if (vUserInfoLayout == null || vUserInfoLayout.getParent() != null) {
            vUserInfoLayout = LayoutInflater.from(mContext).inflate(R.layout.theme6_layout_user_display_info, null, false);
        }
        llUserInfo = vUserInfoLayout.findViewById(R.id.layout_user_info);
        tvUserInfo = llUserInfo.findViewById(R.id.label_user_info);
        tvUserInfoValues = llUserInfo.findViewById(R.id.tv_user_info_values);
        llOrderBusinessNote = vUserInfoLayout.findViewById(R.id.layout_order_business_note);
        tvOrderBusinessNote = llOrderBusinessNote.findViewById(R.id.order_business_note);

        tvContinue = view.findViewById(R.id.order_continue);

        // Dimensions come back as float pixels and are rounded to whole pixels; for example 4.5
        // becomes 5 and 4.4 becomes 4.
        int space_2 = Math.round(mContext.getResources().getDimension(R.dimen.space_2));
        int space_4 = Math.round(mContext.getResources().getDimension(R.dimen.space_4));
        int space_8 = Math.round(mContext.getResources().getDimension(R.dimen.space_8));

        int cardViewCornerHeight = Math.round(getResources().getDimension(R.dimen.card_view_corner_height));

        ViewUtils.applyPadding(view, new BoxSpace(space_4));

        ViewUtils.applyMargin(lvLayout, new BoxSpace(space_4));

        ViewUtils.applyMarginAndPadding(llUserInfo, new BoxSpace(space_4), new BoxSpace(space_4));
        ViewUtils.applyMargin(tvUserInfo, new BoxSpace(space_4));
        ViewUtils.applyMargin(tvUserInfoValues, new BoxSpace(space_4));

        ViewUtils.applyMarginAndPadding(tvOrderBusinessNote, new BoxSpace(space_4), new BoxSpace(space_4));

        // Padding the bottom area by the card corner height keeps its content clear of the rounded
        // corners.
        ViewUtils.applyPadding(view.findViewById(R.id.bottom_layout), new BoxSpace(cardViewCornerHeight));

        // The total row uses the smaller space_2 on one side of its margin and space_4 everywhere
        // else.
        ViewUtils.applyMarginAndPadding(totalLayout, new BoxSpace(space_4, space_4, space_4, space_2), new BoxSpace(space_4));

        ViewUtils.applyMargin(view.findViewById(R.id.order_continue_layout), new BoxSpace(space_4));
        ViewUtils.applyPadding(tvContinue, new BoxSpace(space_8, space_4));
    }

    @Override
    public void configView() {
        super.configView();

        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();
        getScreenColor();

        // The background is shown only when the asset has an image, and it is cropped to fill the
        // screen; the callback supplies both views so the helper can use the GIF view or the plain
        // image view.
        if (assetBg != null && assetBg.hasImage()) {
            //configure bg image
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

        //remove if already added
        lvCartItems.removeFooterView(vUserInfoLayout);
        // Removing before adding keeps exactly one footer when configView runs again on the same
        // list.
        lvCartItems.addFooterView(vUserInfoLayout);//add user info as footer view

        // Customer details appear only if the catalog has an order profile and at least one
        // standard field or custom entry exists; both branches fill the same text from
        // getUserInfoValue.
        if (!CatalogConfig.isEmptyOrderProfile(catalogConfig)) {
            if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(phone) || !TextUtils.isEmpty(email) || !TextUtils.isEmpty(address)) {
                llUserInfo.setVisibility(View.VISIBLE);

                tvUserInfo.setText(LocalizeStringUtils.getString(mContext, R.string.txt_user_info));
                tvUserInfoValues.setText(getUserInfoValue());
            } else if (custom != null && !custom.isEmpty()) {
                llUserInfo.setVisibility(View.VISIBLE);

                tvUserInfo.setText(LocalizeStringUtils.getString(mContext, R.string.txt_user_info));

                tvUserInfoValues.setText(getUserInfoValue());
            } else {
                llUserInfo.setVisibility(View.GONE);
            }
        } else {
            llUserInfo.setVisibility(View.GONE);
        }

        tvTotalLabel.setText(LocalizeStringUtils.getString(mContext, R.string.txt_total));

        // The business note row is hidden when the note is null or empty and otherwise shows the
        // text as given.
        if (TextUtils.isEmpty(business_note)) {
            llOrderBusinessNote.setVisibility(View.GONE);
        } else {
            llOrderBusinessNote.setVisibility(View.VISIBLE);
            tvOrderBusinessNote.setText(business_note);
        }

        // The adapter is built once; later calls only refresh its maps, currency and colours,
        // while the cartItems list passed at creation is kept.
        if (lvCartItems.getAdapter() == null) {
            // isAllowEdit returns false and the edit, remove and open callbacks are empty, so
            // nothing here changes the cart.
            CartAdapter adapter = new CartAdapter(mContext, catalog, cartItems, currency, productsMap, packageMap, new CartAdapter.CartListener() {
                @Override
                public KioskOrderConfig getOrderConfig() {
                    // A missing catalog config yields a null order config, not an exception.
                    if (catalogConfig == null) return null;
                    return catalogConfig.order;
                }

                @Override
                public void updateCart(DBCartModel cartModel) {

                }

                @Override
                public void setImage(ImageView imageView, DBProductModel product, DBPackageModel packageModel, int width, int height) {
                    // Rows without a package get the default drawable; otherwise the package's
                    // logo file, which may be absent from the map and therefore null, is passed to
                    // ImageUtils with the product.
                    if (packageModel == null) {
                        imageView.setImageResource(R.drawable.vp_default);
                    } else {
                        DBCatalogFileModel file = mapCatalogFiles.get(packageModel.logo_catalog_file_id);
                        ImageUtils.setImage(mContext, imageView, catalog, product, file, width, height);
                    }
                }

                @Override
                public void removeFromCart(DBCartModel cartModel) {

                }

                @Override
                public void editQuantity(DBCartModel cartModel, int quantity) {

                }

                @Override
                public void openProduct(DBProductModel productModel) {

                }

                @Override
                public boolean isAllowEdit() {
                    return false;
                }

                @Override
                public boolean showPackageCodeError() {
                    return false;
                }
            });
            adapter.setThemeColor(bgColor, textColor);

            lvCartItems.setAdapter(adapter);
        } else {
            CartAdapter adapter = (CartAdapter) lvCartItems.getAdapter();
            adapter.setPackageMap(packageMap);
            adapter.setProductsMap(productsMap);
            adapter.setCurrency(currency);

            adapter.setThemeColor(bgColor, textColor);
        }

        // The total is recomputed on every configView from the unchanged cart lines.
        updatePrice();

        // Pay button label and colours come from the current theme.
        ViewUtils.setThemeProperty(tvContinue, LocalizeStringUtils.getString(mContext, R.string.txt_pay_now), getThemeBGColor(), getThemeTextColor(), null);
    }

    /**
     * Builds newline-separated text: name, phone, email and address in that order, then "title:
     * value" for each custom entry in the order the bundle's key set yields. For example, name
     * "Ann" plus a custom entry "Size" with options S and M gives "Ann\nSize: S, M".
     */
    private String getUserInfoValue() {
        String userInfoVal = "";
        if (!TextUtils.isEmpty(name)) {
            userInfoVal = name;
        }

        if (!TextUtils.isEmpty(phone)) {
            userInfoVal += getNewLine(userInfoVal) + phone;
        }

        if (!TextUtils.isEmpty(email)) {
            userInfoVal += getNewLine(userInfoVal) + email;
        }

        if (!TextUtils.isEmpty(address)) {
            userInfoVal += getNewLine(userInfoVal) + address;
        }

        if (custom != null && !custom.isEmpty()) {
            for (String key : custom.keySet()) {
                // Custom entries are dropped when the key is empty, the parcelable is null or the
                // title is empty.
                if (TextUtils.isEmpty(key)) continue;

                KioskOrderConfig.CustomData customData = custom.getParcelable(key);
                if (customData == null) continue;
                if (TextUtils.isEmpty(customData.title)) continue;

                String value = "";
                // When an entry has no direct value, a CustomDataOptions entry joins its selected
                // values with ", ". An options entry with no values is skipped, and any other kind
                // stays empty and is skipped by the check below.
                if (TextUtils.isEmpty(customData.value)) {
                    if (customData instanceof KioskOrderConfig.CustomDataOptions) {
                        KioskOrderConfig.CustomDataOptions options = (KioskOrderConfig.CustomDataOptions) customData;
                        if(options.values != null && !options.values.isEmpty()) {
                            for (String optVal : options.values) {
                                if(TextUtils.isEmpty(value)){
                                    value = optVal;
                                }else{
                                    value += ", " + optVal;
                                }
                            }
                        }else{
                            continue;
                        }
                    }
                } else {
                    value = customData.value;
                }

                if(TextUtils.isEmpty(value)){
                    continue;
                }

                String item = customData.title + ": " + value;
                userInfoVal += getNewLine(userInfoVal) + item;
            }
        }

        return userInfoVal;
    }

    /**
     * Returns a separator only when text already exists, so the result never starts with a
     * newline.
     */
    private String getNewLine(String userInfoVal) {
        if(TextUtils.isEmpty(userInfoVal)) return "";
        return "\n";
    }

    /**
     * Total is the sum of quantity times unit price for each line; for example 2 × 3.50 + 1 × 1.25
     * gives 8.25, which is then formatted with the catalog currency.
     */
    private void updatePrice() {
        double total = 0;
        for (DBCartModel item : cartItems) {
            total += (item.quantity * item.price);
        }

        String amount = StringUtils.getAmount(currency, total);
        tvAmount.setText(amount);
    }

    @Override
    public void setListener() {
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, internet access, then cart changes, then printer state,
                // and each failure stops the submission.
                if (!WifiUtils.isInternetAccess(mContext)) {
                    AlertMessageDialog.showNoInternet(baseActivity.dialogContextWrapper);
                    return;
                }

                // When the stored cart no longer matches, the dialog offers a way back to the cart
                // or to home instead of submitting.
                if (isChangeInCarts()) {
                    ThemeDialog.show(baseActivity.dialogContextWrapper, R.string.txt_error, R.string.err_cart_modified, R.string.txt_cart, callback.getThemeBGColor(), callback.getThemeTextColor(), R.string.txt_home, callback.getThemeTextColor(), callback.getThemeBGColor(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.showCart();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onHomeClick();
                        }
                    }, true);
                    return;
                }

                // Checks the thermal printer first. On the alert, "home" abandons the order and
                // "continue" goes through onContinue, which logs the submit event and places the
                // order.
                callback.checkPrinterStatusReady(PrintData.PrinterMode.THERMAL, new OnPrinterReadyCallbackWithAlertDialog() {
                    @Override
                    public boolean showAlert() {
                        return true;
                    }

                    @Override
                    public String getPositiveBtnText() {
                        return LocalizeStringUtils.getString(mContext, R.string.txt_home);
                    }

                    @Override
                    public void onPositiveBtnClick() {
                        callback.onHomeClick();
                    }

                    @Override
                    public String getNegativeBtnText() {
                        return LocalizeStringUtils.getString(mContext, R.string.txt_continue);
                    }

                    @Override
                    public void onNegativeBtnClick() {
                        onContinue();
                    }

                    @Override
                    public void onContinue() {
                        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART_SUBMIT, AnalyticsConstants.PAGE.ORDER_PREVIEW, AnalyticsConstants.TRIGGER.BUTTON));
                        createOrder();
                    }

                    @Override
                    public void onSkip(String printStatus) {

                    }
                });
            }
        });

        // Uses the same click path, so an automatic submission still passes the internet, cart and
        // printer checks.
        if (autoClick) {
            //click continue call api and create order
            tvContinue.callOnClick();
        }
    }

    /**
     * True when no cart ids are stored or any shown line's id is missing from them; extra stored
     * ids are ignored. With shown ids {5,7}, stored {5,9} gives true, while stored {5,7,9} gives
     * false.
     */
    private boolean isChangeInCarts() {
        ArrayList<Integer> cartIds = DatabaseClient.getCartIds(mContext, catalogId);
        if (cartIds == null || cartIds.isEmpty()) return true;

        for (DBCartModel cart : cartItems) {
            if (cart == null) continue;

            if (!cartIds.contains(cart.id)) return true;
        }

        return false;
    }

    /**
     * API Client
     */
    private void createOrder() {
        // An empty or null cart shows a toast instead of calling the API.
        if (cartItems == null || cartItems.isEmpty()) {
            baseActivity.toast(R.string.err_empty_cart);
            return;
        }

        if (isPlacingOrder) return;

        // The progress dialog stays up until onApiClientSuccess hides it on the UI thread.
        StatusProgressDialog.show(baseActivity.dialogContextWrapper, R.string.txt_placing_order);

        // Passes this fragment as the callback, so the response comes back through
        // onApiClientSuccess with the ORDER tag.
        APIClient.createOrder(mContext, this, bundle, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
        isPlacingOrder = true;
    }

    @Override
    public void onApiClientSuccess(final String result, TAG tag) {
        // Only ORDER responses are handled, and on the UI thread because they update dialogs and
        // navigation.
        if (tag == TAG.ORDER) {
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isFailed = "api_client_failed".equalsIgnoreCase(result);
                    // isPlacingOrder is cleared here when the result is the "api_client_failed"
                    // marker, and below whenever the order was not placed, so a rejected order
                    // can be retried.
                    isPlacingOrder = !isFailed;

                    String err = LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong);

                    StatusProgressDialog.hide(baseActivity.dialogContextWrapper);

                    boolean orderPlaced = false;
                    // The response is parsed only for a catalog with a web value and a result
                    // other than the failure marker. It counts as placed only with status
                    // "success", a non-null order, an id above zero and non-null custom_info; a
                    // success with a null order keeps the generic error text.
                    if (!TextUtils.isEmpty(catalog.web) && !isFailed) {
                        APIOrdersModel ordersModel = JSONClient.createOrder(result);
                        if ("success".equals(ordersModel.status)) {
                            if (ordersModel.order != null) {
                                order = ordersModel.order;
                                if (order.id > 0 && ordersModel.custom_info != null) {
                                    orderPlaced = true;

                                    if (callback != null) {
                                        // A placed order is saved, its time is stored under
                                        // "last_pending_order_time" and the raw response is
                                        // forwarded with the cart's package ids in CSV form; all
                                        // of this is skipped when there is no callback.
                                        OrderUtils.saveOrder(ordersModel);
                                        SettingHelper.putLong(mContext, "last_pending_order_time", System.currentTimeMillis());
                                        callback.showPaymentCompleteFragment(result, OrderUtils.getCsvPackageIds(cartItems), "", false, null);
                                    }

                                } else {
                                    err = ordersModel.message;
                                }
                            }
                        } else {
                            err = ordersModel.message;
                        }
                    }
                    isPlacingOrder = orderPlaced;
                    if (!orderPlaced && callback != null) {
                        // A failed order still opens the payment-complete screen, with a null
                        // result and the error text.
                        callback.showPaymentCompleteFragment(null, OrderUtils.getCsvPackageIds(cartItems), err, false, null);
                    }
                }
            });
        }
    }

    /**
     * The floating button and the tag item both treat this screen as the cart page.
     */
    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.CART;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.CART);
    }
}
