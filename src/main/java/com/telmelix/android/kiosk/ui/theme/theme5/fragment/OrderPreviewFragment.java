/*
 * Shows a read-only summary of a pending kiosk order and submits it when the pay button is
 * pressed; the summary covers the cart lines, the total, the customer's contact and custom
 * details, and an optional business note. The caller's bundle is unpacked into fields by
 * readArguments, and loadFromStorage then loads the matching packages, products, catalog files,
 * background and currency. configView needs that loaded data to fill the list and its footer.
 * Pressing pay checks internet access, compares the lines with the stored cart and checks the
 * thermal printer. createOrder then sends the same bundle to the API, and onApiClientSuccess
 * parses the reply and opens the payment complete screen with either the raw result or an error
 * message.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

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
import java.util.Set;

public class OrderPreviewFragment extends ContentFragment implements APIClientCallBack {
    /**
     * Key under which newInstance nests the caller's order bundle inside the fragment arguments,
     * and from which readArguments reads it back.
     */
    private static final String API_ORDER_BUNDLE = "api_order_bundle";

    /**
     * Kept whole because createOrder sends this exact bundle to APIClient.createOrder, so the
     * request carries every key the caller supplied, not just the ones unpacked below.
     */
    private Bundle bundle;

    /**
     * Cart lines as passed in by the caller; they are not reloaded from the database, which is why
     * isChangeInCarts compares their ids against the stored cart before paying.
     */
    private ArrayList<DBCartModel> cartItems;

    private String name;
    private String phone;
    private String email;
    private String address;
    private Bundle custom;
    private boolean autoClick;
    private String business_note;

    /**
     * Set by createOrder once a request is sent and reset only when the reply is
     * "api_client_failed", so after any other reply further presses of pay do nothing.
     */
    private boolean isPlacingOrder;

    /**
     * Holds the order from the last successful reply; it is assigned in onApiClientSuccess and not
     * read anywhere in this class.
     */
    private DBOrderModel order;
    private DBCurrencyModel currency;
    private DBAssetImage assetBg;

    private LayoutGifAndImage layoutBgGifAndImage;
    private ListView lvCartItems;
    private TextView tvTotalLabel;
    private TextView tvAmount;
    private TextView tvContinue;

    /**
     * Lookups keyed by id, cleared and refilled by loadFromStorage; the product and package maps
     * are handed to CartAdapter, and the catalog file map is read by the adapter's setImage
     * callback.
     */
    private HashMap<Integer, DBProductModel> productsMap = new HashMap<>();
    private HashMap<Integer, DBPackageModel> packageMap = new HashMap<>();
    private HashMap<Integer, DBCatalogFileModel> mapCatalogFiles = new HashMap<>();

    private View vUserInfoLayout;
    private LinearLayout llUserInfo;
    private TextView tvUserInfo;
    private TextView tvUserInfoValues;

    private LinearLayout llOrderBusinessNote;
    private TextView tvOrderBusinessNote;

    /**
     * The order bundle must hold at least the "items" list; readArguments reads from the nested
     * bundle without checking it for null.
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
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);

        this.bundle = arguments.getBundle(API_ORDER_BUNDLE);
        cartItems = bundle.getParcelableArrayList("items");

        name = bundle.getString("name");
        phone = bundle.getString("phone");
        email = bundle.getString("email");
        address = bundle.getString("address");
        custom = bundle.getBundle("custom");
        business_note = bundle.getString("business_note");
        // Defaults to false when the key is absent; when true, setListener presses the pay button
        // itself.
        autoClick = bundle.getBoolean("auto_click", false);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        assetBg = DatabaseClient.getKioskCartBG(mContext, catalogId);
        currency = DatabaseClient.getCurrency(mContext, catalogId);

        packageMap.clear();
        productsMap.clear();
        mapCatalogFiles.clear();

        // With no cart lines the three maps stay empty after the clears above, and the adapter
        // then finds no product or package for any line.
        if (cartItems != null && !cartItems.isEmpty()) {
            ArrayList<Integer> pkgIds = new ArrayList<>();
            ArrayList<Integer> productIds = new ArrayList<>();
            for (DBCartModel item : cartItems) {
                // Null lines are skipped here, so no id is collected for them; the ids of the
                // remaining lines are added in order, duplicates included.
                if (item == null) {
                    continue;
                }

                pkgIds.add(item.package_id);
                productIds.add(item.product_id);
            }

            // Package
            final HashMap<Integer, DBPackageModel> packageHMap = DatabaseClient.getPackagesMap(mContext, catalogId, pkgIds);
            // A null or empty result leaves the map empty rather than null, so the adapter and
            // setImage can always call get on it.
            if (packageHMap != null && !packageHMap.isEmpty()) {
                packageMap.putAll(packageHMap);
            }

            // Products
            final HashMap<Integer, DBProductModel> productHMap = DatabaseClient.getProductsMap(mContext, catalogId, productIds);
            if (productHMap != null && !productHMap.isEmpty()) {
                productsMap.putAll(productHMap);
            }

            // Catalog Files
            final HashMap<Integer, DBCatalogFileModel> catalogFileHMap = DatabaseClient.getCatalogFilesMapByPackageIds(mContext, catalogId, pkgIds);
            if (catalogFileHMap != null && !catalogFileHMap.isEmpty()) {
                mapCatalogFiles.putAll(catalogFileHMap);
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme5_order_preview;
    }

    @Override
    public void findView(View view) {
        super.findView(view);

        layoutBgGifAndImage = new LayoutGifAndImage(view.findViewById(R.id.layout_bg_img_gif));

        LinearLayout llListViewLayout = view.findViewById(R.id.list_view_layout);
        lvCartItems = view.findViewById(R.id.list_view);

        LinearLayout llTotalLabelLayout = view.findViewById(R.id.total_label_layout);
        tvTotalLabel = view.findViewById(R.id.total_label);
        tvAmount = view.findViewById(R.id.tv_amount);

        // The footer is inflated once and reused until it is still attached to an earlier list,
        // in which case a new one is inflated. Its child views are looked up again on every
        // findView, so they always point into the current instance.
        if (vUserInfoLayout == null || vUserInfoLayout.getParent() != null) {
            vUserInfoLayout = LayoutInflater.from(mContext).inflate(R.layout.theme5_layout_user_display_info, null, false);
        }

        llUserInfo = vUserInfoLayout.findViewById(R.id.layout_user_info);
        tvUserInfo = llUserInfo.findViewById(R.id.label_user_info);
        tvUserInfoValues = llUserInfo.findViewById(R.id.tv_user_info_values);

        llOrderBusinessNote = vUserInfoLayout.findViewById(R.id.layout_order_business_note);
        tvOrderBusinessNote = llOrderBusinessNote.findViewById(R.id.order_business_note);

        tvContinue = view.findViewById(R.id.order_continue);

        // Dimension values are rounded to whole pixels; midSpace is the general gap, halfSpace is
        // used only as the last side of the total label's margin, and space is the first value of
        // the pay button's padding.
        int halfSpace = Math.round(mContext.getResources().getDimension(R.dimen.space_2));
        int midSpace = Math.round(mContext.getResources().getDimension(R.dimen.space_4));
        int space = Math.round(mContext.getResources().getDimension(R.dimen.space_8));
        int bottomSpace = Math.round(getResources().getDimension(R.dimen.card_view_corner_height));

        ViewUtils.applyPadding(view, new BoxSpace(midSpace));
        ViewUtils.applyMargin(llListViewLayout, new BoxSpace(midSpace));
        ViewUtils.applyMarginAndPadding(llUserInfo, new BoxSpace(midSpace), new BoxSpace(midSpace));
        ViewUtils.applyMargin(tvUserInfo, new BoxSpace(midSpace));
        ViewUtils.applyMargin(tvUserInfoValues, new BoxSpace(midSpace));
        ViewUtils.applyMarginAndPadding(tvOrderBusinessNote, new BoxSpace(midSpace), new BoxSpace(midSpace));
        ViewUtils.applyPadding(view.findViewById(R.id.bottom_layout), new BoxSpace(bottomSpace));
        ViewUtils.applyMarginAndPadding(llTotalLabelLayout, new BoxSpace(midSpace, midSpace, midSpace, halfSpace), new BoxSpace(midSpace));
        ViewUtils.applyMargin(view.findViewById(R.id.order_continue_layout), new BoxSpace(midSpace));
        ViewUtils.applyPadding(tvContinue, new BoxSpace(space, midSpace));
    }

    @Override
    public void configView() {
        super.configView();

        final int themeBgColor = getThemeBGColor();
        final int themeTextColor = getThemeTextColor();
        // The value returned here is not used by this method.
        getScreenColor();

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

        // Removing before adding keeps the footer attached only once, even when configView runs
        // again on the same list.
        lvCartItems.removeFooterView(vUserInfoLayout);
        lvCartItems.addFooterView(vUserInfoLayout);

        // The customer block is hidden whenever the catalog's order profile counts as empty,
        // whatever values were passed in.
        if (CatalogConfig.isEmptyOrderProfile(catalogConfig)) {
            llUserInfo.setVisibility(View.GONE);
        } else {
            // With no contact field set, the block is shown only when custom entries exist; if
            // none of those entries has both a title and a value, the block is shown with empty
            // text.
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phone)
                    && TextUtils.isEmpty(email) && TextUtils.isEmpty(address)) {
                if (custom != null && !custom.isEmpty()) {
                    llUserInfo.setVisibility(View.VISIBLE);

                    tvUserInfo.setText(LocalizeStringUtils.getString(mContext, R.string.txt_user_info));
                    tvUserInfoValues.setText(getUserInfoValue());
                } else {
                    llUserInfo.setVisibility(View.GONE);
                }
            } else {
                llUserInfo.setVisibility(View.VISIBLE);

                tvUserInfo.setText(LocalizeStringUtils.getString(mContext, R.string.txt_user_info));
                tvUserInfoValues.setText(getUserInfoValue());
            }
        }

        tvTotalLabel.setText(LocalizeStringUtils.getString(mContext, R.string.txt_total));

        if (TextUtils.isEmpty(business_note)) {
            llOrderBusinessNote.setVisibility(View.GONE);
        } else {
            llOrderBusinessNote.setVisibility(View.VISIBLE);

            tvOrderBusinessNote.setText(business_note);
        }

        // The adapter is created only the first time; on later calls it is kept, and the reloaded
        // maps, currency and colours are pushed into it instead.
        if (lvCartItems.getAdapter() == null) {
            CartAdapter adapter = new CartAdapter(mContext, catalog, cartItems, currency, productsMap, packageMap, new CartAdapter.CartListener() {
                @Override
                public KioskOrderConfig getOrderConfig() {
                    if (catalogConfig == null) {
                        return null;
                    }
                    return catalogConfig.order;
                }

                @Override
                public void editQuantity(DBCartModel cartModel, int position) {

                }

                @Override
                public void updateCart(DBCartModel cartModel) {

                }

                @Override
                public void removeFromCart(DBCartModel cartModel) {

                }

                // Returning false, together with the empty edit, update and remove callbacks,
                // makes the list display-only on this screen.
                @Override
                public boolean isAllowEdit() {
                    return false;
                }

                @Override
                public void openProduct(DBProductModel productModel) {

                }

                @Override
                public boolean showPackageCodeError() {
                    return false;
                }

                @Override
                public void setImage(ImageView ivProduct, DBProductModel model, DBPackageModel pkgModel, int fixWidth, int fixHeight) {
                    // Lines whose package was not found get the default drawable; otherwise the
                    // package's logo file is looked up by logo_catalog_file_id, and that lookup
                    // can be null if the file was not loaded.
                    if (pkgModel == null) {
                        ivProduct.setImageResource(R.drawable.vp_default);
                        return;
                    }

                    DBCatalogFileModel logoCatalogFile = mapCatalogFiles.get(pkgModel.logo_catalog_file_id);
                    ImageUtils.setImage(mContext, ivProduct, catalog, model, logoCatalogFile, fixWidth, fixHeight);
                }
            });
            adapter.setThemeColor(themeBgColor, themeTextColor);
            lvCartItems.setAdapter(adapter);
        } else {
            CartAdapter adapter = (CartAdapter) lvCartItems.getAdapter();
            adapter.setPackageMap(packageMap);
            adapter.setProductsMap(productsMap);
            adapter.setCurrency(currency);
            adapter.setThemeColor(themeBgColor, themeTextColor);
        }

        updatePrice();

        ViewUtils.setThemeProperty(tvContinue, LocalizeStringUtils.getString(mContext, R.string.txt_pay_now), themeBgColor, themeTextColor, null);
    }

    /**
     * Builds one line per non-empty field, joined by newlines that getNewLine adds only after text
     * already exists. For example, with name "Ann", no phone, email "a@x" and a custom entry
     * titled "Size" with options S and M, the result is "Ann\na@x\nSize: S, M".
     */
    private String getUserInfoValue() {
        String values = "";

        if (!TextUtils.isEmpty(name)) {
            values += name;
        }

        if (!TextUtils.isEmpty(phone)) {
            values += getNewLine(values) + phone;
        }

        if (!TextUtils.isEmpty(email)) {
            values += getNewLine(values) + email;
        }

        if (!TextUtils.isEmpty(address)) {
            values += getNewLine(values) + address;
        }

        if (custom != null && !custom.isEmpty()) {
            // Entries follow the Bundle's key order; entries with an empty key, no parcelable
            // value, no title, or neither a value nor any options are left out.
            Set<String> keys = custom.keySet();
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                KioskOrderConfig.CustomData value = custom.getParcelable(key);
                if (value == null) {
                    continue;
                }

                String info = "";

                if (TextUtils.isEmpty(value.title)) {
                    continue;
                }

                // A plain value wins over options. Options are joined with ", ", so the values "S"
                // and "M" become "S, M".
                if (!TextUtils.isEmpty(value.value)) {
                    info = value.value;
                } else if (value instanceof KioskOrderConfig.CustomDataOptions) {
                    KioskOrderConfig.CustomDataOptions options = (KioskOrderConfig.CustomDataOptions) value;

                    if (options.values != null && !options.values.isEmpty()) {
                        for (String opt : options.values) {
                            if (TextUtils.isEmpty(info)) {
                                info = opt;
                            } else {
                                info += ", " + opt;
                            }
                        }
                    }
                }

                if (TextUtils.isEmpty(info)) {
                    continue;
                }

                info = value.title + ": " + info;

                values += getNewLine(values) + info;
            }
        }

        return values;
    }

    private String getNewLine(String values) {
        if (TextUtils.isEmpty(values)) {
            return "";
        }
        return "\n";
    }

    /**
     * Sums quantity times price over every line, for example 2 × 3.50 + 1 × 1.25 = 8.25, and then
     * formats the total with the catalog currency. Unlike loadFromStorage, this loop does not skip
     * null lines.
     */
    private void updatePrice() {
        double amount = 0.0;

        for (DBCartModel cartModel : cartItems) {
            amount += (cartModel.quantity * cartModel.price);
        }

        final String strAmount = StringUtils.getAmount(currency, amount);
        tvAmount.setText(strAmount);
    }

    @Override
    public void setListener() {
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in this order: internet, cart consistency, then printer. Each failure
                // shows its own dialog and stops before any order is created.
                if (!WifiUtils.isInternetAccess(mContext)) {
                    AlertMessageDialog.showNoInternet(baseActivity.dialogContextWrapper);
                    return;
                }

                if (isChangeInCarts()) {
                    // The cart-modified dialog offers to go to the cart or go home; neither choice
                    // creates an order.
                    ThemeDialog.show(baseActivity.dialogContextWrapper,
                            R.string.txt_error, R.string.err_cart_modified,
                            R.string.txt_cart, callback.getThemeBGColor(), callback.getThemeTextColor(),
                            R.string.txt_home, callback.getThemeTextColor(), callback.getThemeBGColor(),
                            v1 -> callback.showCart(),
                            v1 -> callback.onHomeClick(), true);
                    return;
                }

                // The printer check runs in thermal mode. onContinue logs the submit event and
                // creates the order. In the alert, the Home button leaves the screen, and the
                // Continue button calls onContinue, so the order is placed even though the printer
                // reported a problem.
                callback.checkPrinterStatusReady(
                        PrintData.PrinterMode.THERMAL,
                        new OnPrinterReadyCallbackWithAlertDialog() {
                            @Override
                            public void onContinue() {
                                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(
                                        AnalyticsConstants.EVENT.CART_SUBMIT,
                                        AnalyticsConstants.PAGE.ORDER_PREVIEW,
                                        AnalyticsConstants.TRIGGER.BUTTON));
                                createOrder();
                            }

                            @Override
                            public boolean showAlert() {
                                return true;
                            }

                            @Override
                            public void onSkip(String message) {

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
                        });
            }
        });

        // Trigger the pay action right away when requested by the arguments
        if (autoClick) {
            tvContinue.callOnClick();
        }
    }

    /**
     * Returns true when the stored cart for this catalog is null or empty, or when any non-null
     * line shown here has an id no longer in it. Stored lines that are missing from this preview
     * do not count as a change.
     */
    private boolean isChangeInCarts() {
        final ArrayList<Integer> cartItemIds = DatabaseClient.getCartIds(mContext, catalogId);
        if (cartItemIds == null || cartItemIds.isEmpty()) {
            return true;
        }

        for (DBCartModel cartModel : cartItems) {
            if (cartModel == null) {
                continue;
            }

            if (!cartItemIds.contains(cartModel.id)) {
                return true;
            }
        }

        return false;
    }

    private void createOrder() {
        // An empty or null cart shows a toast and sends nothing.
        if (cartItems == null || cartItems.isEmpty()) {
            baseActivity.toast(R.string.err_empty_cart);
            return;
        }

        // Stops a second request while one is outstanding or after a reply other than
        // "api_client_failed".
        if (isPlacingOrder) {
            return;
        }

        // The progress dialog opened here is closed in onApiClientSuccess when the reply arrives.
        StatusProgressDialog.show(baseActivity.dialogContextWrapper, R.string.txt_placing_order);
        APIClient.createOrder(mContext, this, bundle, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
        isPlacingOrder = true;
    }

    @Override
    public void onApiClientSuccess(final String result, TAG tag) {
        // Only replies tagged ORDER are handled; the work is moved to the UI thread because it
        // touches dialogs and navigation.
        if (tag == TAG.ORDER) {
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isSuccess = false;
                    // The literal "api_client_failed" marks a failed call, compared without regard
                    // to case; resetting isPlacingOrder only in that case lets the user press pay
                    // again.
                    boolean isError = "api_client_failed".equalsIgnoreCase(result);
                    isPlacingOrder = !isError;

                    // Default message; it is replaced only by the server's message when the status
                    // is not "success", or when the order has no positive id or no custom_info.
                    String errMessage = LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong);

                    StatusProgressDialog.hide(baseActivity.dialogContextWrapper);

                    // The reply is parsed only when the catalog has a web value and the call did
                    // not fail; otherwise the flow goes straight to the error screen with the
                    // default message.
                    if (!TextUtils.isEmpty(catalog.web) && !isError) {
                        APIOrdersModel model = JSONClient.createOrder(result);

                        if ("success".equals(model.status)) {
                            if (model.order != null) {
                                order = model.order;

                                // Success needs status "success", a non-null order with an id
                                // above zero, and non-null custom_info. Only then is the order
                                // saved, the pending-order time recorded, and the raw result
                                // passed on.
                                if (model.order.id > 0 && model.custom_info != null) {
                                    isSuccess = true;

                                    // If callback is null here, isSuccess is still true, so
                                    // neither this screen nor the error screen below is opened.
                                    if (callback != null) {
                                        OrderUtils.saveOrder(model);
                                        SettingHelper.putLong(mContext, "last_pending_order_time", System.currentTimeMillis());
                                        callback.showPaymentCompleteFragment(result, OrderUtils.getCsvPackageIds(cartItems), "", false, null);
                                    }
                                } else {
                                    errMessage = model.message;
                                }
                            }
                        } else {
                            errMessage = model.message;
                        }
                    }

                    // Fall back to the payment complete screen with the error message
                    if (!isSuccess) {
                        if (callback != null) {
                            callback.showPaymentCompleteFragment(null, OrderUtils.getCsvPackageIds(cartItems), errMessage, false, null);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void init() {

    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        // The floating button and tag item both identify this screen as part of the cart flow.
        return FloatingButtonPageType.CART;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.CART);
    }

}
