/*
 * Shows the cart screen for this kiosk theme and drives it up to the order user-info step.
 * loadFromStorage fills cartItems and three lookup maps, either from the local database or, in
 * RFID mode, from a scan whose callback refills the same fields. updateUI then copies clones of
 * those rows into cartItemsUI, which the CartAdapter displays and the quantity and remove actions
 * edit. Before moving on, the cart is sent to APIClient.cartVerify; isStartSync and isDataSync
 * track that request, and onApiClientSuccess reloads storage, applies package codes and may
 * continue. The expected order of calls is loadFromStorage, configView, updateUI and then
 * processor, as refreshUI and onFragmentResume run them.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCatalogVendorModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.KioskOrderConfig;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.CartAdapter;
import com.telmelix.android.kiosk.ui.dialog.AlertMessageDialog;
import com.telmelix.android.kiosk.ui.dialog.AppAlertDialogs;
import com.telmelix.android.kiosk.ui.dialog.StatusProgressDialog;
import com.telmelix.android.kiosk.ui.helper.RFIDScannerHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.GifView;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;
import com.telmelix.android.kiosk.ui.view.ScaleFactorSizeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own CartAdapter.CartListener and APIClientCallBack, so the adapter's row actions and
 * the cart-verify result both come back into this class.
 */
public class CartFragment extends ContentFragment implements CartAdapter.CartListener, APIClientCallBack {

    /**
     * Bundle keys shared by newInstance, readArguments and checkMultiVendors; -1 stored under
     * either key means no product or vendor filter.
     */
    public static final String PRODUCT_ID = "product_id";
    public static final String CATALOG_VENDOR_ID = "catalog_vendor_id";
    private CartAdapter cartAdapter;
    private LayoutGifAndImage layoutBgGifAndImage;
    private DBAssetImage assetBg;
    private DBCurrencyModel currency;
    private LinearLayout llFooter;
    private TextView tvOrderBusinessNote;
    private TextView tvContinue;
    private ScaleFactorSizeLayout slCartRemoveAll;
    private TextView tvCartRemoveAll;
    private TextView tvVendor;
    private ScaleFactorSizeLayout slLastPendingOrder;
    private TextView tvLastPendingOrder;
    private RelativeLayout rlItems;
    private ListView lvCartItems;
    private TextView tvEmptyMsg;
    private LinearLayout llContentLayout;
    private TextView tvTotalLabel;
    private TextView tvAmount;
    /**
     * Both listener fields point at this instance and are handed to the adapter and the API
     * client; inside anonymous classes, plain "this" would mean the inner object instead.
     */
    private CartAdapter.CartListener cartListener = this;
    private APIClientCallBack apiClientCallBack = this;
    /**
     * isStartSync is true while a cart-verify request is in flight and blocks a second one.
     * isDataSync becomes true after a verify success and is reset by every configView. isFromBg
     * records whether the current request came from refreshPackages.
     */
    private boolean isStartSync;
    private boolean isDataSync;
    private boolean isFromBg;
    private int productId;
    private int catalogVendorId;
    private DBCatalogVendorModel catalogVendor;
    /**
     * cartItems holds the rows as loaded from storage or the scan. cartItemsUI holds clones of
     * them, and the adapter, price and order steps read only cartItemsUI.
     */
    private ArrayList<DBCartModel> cartItems = new ArrayList<>();
    private ArrayList<DBCartModel> cartItemsUI = new ArrayList<>();
    /**
     * Lookup maps keyed by product id, package id and catalog file id. They are cleared and
     * refilled together whenever cartItems is replaced.
     */
    private HashMap<Integer, DBProductModel> productsMap = new HashMap<>();
    private HashMap<Integer, DBPackageModel> packageMap = new HashMap<>();
    private HashMap<Integer, DBCatalogFileModel> mapCatalogFiles = new HashMap<>();

    //Scanner
    private RelativeLayout rlScan;
    private ProgressBar pbScan;
    private TextView tvScanMsg;
    /**
     * Scanner mode flags from the arguments. scanComplete ends the RFID mode after the first scan
     * result or error, and isScanning stops loadFromStorage from starting a second scan.
     */
    private boolean rfidScanner;
    private boolean barcodeScanner;
    private boolean isScanning;
    private boolean scanComplete;
    private String errorMsgRfidScan;


    /**
     * Builds the arguments from the caller's bundle, which must be non-null. Missing ids default
     * to -1 and missing scanner flags read as false.
     */
    public static CartFragment newInstance(int catalogId, Bundle bundle) {

        Bundle arg = new Bundle();
        arg.putInt("catalog_id", catalogId);
        arg.putInt(PRODUCT_ID, bundle.getInt(PRODUCT_ID, -1));
        arg.putInt(CATALOG_VENDOR_ID, bundle.getInt(CATALOG_VENDOR_ID, -1));

        arg.putBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name, bundle.getBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name));
        arg.putBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name, bundle.getBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name));

        CartFragment fragment = new CartFragment();
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme5_cart;
    }

    @Override
    public boolean isAllowEdit() {
        return true;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // A missing id reads as -1, which later code treats as no filter.
        productId = bundle.getInt(PRODUCT_ID, -1);
        catalogVendorId = bundle.getInt(CATALOG_VENDOR_ID, -1);

        rfidScanner = bundle.getBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name);
        barcodeScanner = bundle.getBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        // Background asset, currency and vendor are looked up for the current catalog;
        // catalogVendor can come back null when no vendor id was passed.
        assetBg = DatabaseClient.getKioskCartBG(mContext, catalogId);
        currency = DatabaseClient.getCurrency(mContext, catalogId);
        catalogVendor = DatabaseClient.getCatalogVendor(mContext, catalogId, catalogVendorId);

        // In RFID mode the cart is not read here. The scan starts at most once, guarded by
        // isScanning, and its callback later fills cartItems asynchronously.
        if (isRfidScanning()) {
            if (!isScanning) {
                scanItems();
                isScanning = true;
            }
        } else {
            // Picks the row source. With no vendor and a positive productId, only that product's
            // rows are used if any exist. For example, productId 12 with no stored rows falls back
            // to the whole catalog cart. A vendor id loads only that vendor's rows.
            if (catalogVendorId == -1) {
                if(productId > 0 && !DatabaseClient.isEmptyCart(mContext, catalogId, productId)) {
                    cartItems = DatabaseClient.getCarts(mContext, catalogId, productId);
                } else {
                    cartItems = DatabaseClient.getCarts(mContext, catalogId);
                }
            } else {
                cartItems = DatabaseClient.getCartsByCatalogVendorId(mContext, catalogId, catalogVendorId);
            }
        }

        // May leave this screen when the loaded rows span several vendors, but the loading below
        // still runs.
        checkMultiVendors();

        // The maps are cleared before the empty check, so an empty cart leaves no lookups from an
        // earlier load.
        packageMap.clear();
        productsMap.clear();
        mapCatalogFiles.clear();

        if (cartItems == null || cartItems.isEmpty()) {
            return;
        }

        // Ids are collected per row, so duplicates are passed to the queries as they are; null
        // rows are skipped.
        ArrayList<Integer> packageIds = new ArrayList<>();
        ArrayList<Integer> productIds = new ArrayList<>();

        for (DBCartModel cartModel : cartItems) {
            if (cartModel == null) {
                continue;
            }

            packageIds.add(cartModel.package_id);
            productIds.add(cartModel.product_id);
        }

        HashMap<Integer, DBPackageModel> map = DatabaseClient.getPackagesMap(mContext, catalogId, packageIds);
        if (map != null && !map.isEmpty()) {
            packageMap.putAll(map);
        }

        // This local variable shadows the field, which is why the field is addressed as
        // this.productsMap.
        HashMap<Integer, DBProductModel> productsMap = DatabaseClient.getProductsMap(mContext, catalogId, productIds);
        if (productsMap != null && !productsMap.isEmpty()) {
            this.productsMap.putAll(productsMap);
        }

        // Catalog files are fetched by package ids; setImage later finds each one through the
        // package's logo_catalog_file_id.
        HashMap<Integer, DBCatalogFileModel> mapCatalogFiles = DatabaseClient.getCatalogFilesMapByPackageIds(mContext, catalogId, packageIds);
        if (mapCatalogFiles != null && !mapCatalogFiles.isEmpty()) {
            this.mapCatalogFiles.putAll(mapCatalogFiles);
        }
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        // Wraps the background container so it can show either a GIF or a still image.
        layoutBgGifAndImage = new LayoutGifAndImage(view.findViewById(R.id.layout_bg_img_gif));
        slCartRemoveAll = view.findViewById(R.id.tv_cart_remove_all_layout);
        tvCartRemoveAll = view.findViewById(R.id.tv_cart_remove_all);
        tvVendor = view.findViewById(R.id.tv_vendor);

        slLastPendingOrder = view.findViewById(R.id.tv_pending_order_layout);
        tvLastPendingOrder = view.findViewById(R.id.tv_pending_order);

        rlItems = view.findViewById(R.id.item_layout);
        lvCartItems = view.findViewById(R.id.list_view);
        tvEmptyMsg = view.findViewById(R.id.empty_msg);
        llContentLayout = view.findViewById(R.id.content_layout);

        View totalPriceLayout = view.findViewById(R.id.bottom_layout);
        View layoutPrice = view.findViewById(R.id.total_price_layout);
        tvTotalLabel = view.findViewById(R.id.total_label);
        tvAmount = view.findViewById(R.id.tv_amount);
        tvContinue = view.findViewById(R.id.order_continue);
        // The footer is inflated once and only when the catalog has an order business note, so
        // catalog must already be set when findView runs.
        if (llFooter == null && !TextUtils.isEmpty(catalog.order_business_note)) {
            llFooter = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_order_business_note, null, false);
            tvOrderBusinessNote = llFooter.findViewById(R.id.order_business_note);
        }

        //Scanner
        rlScan = view.findViewById(R.id.item_scan_layout);
        pbScan = view.findViewById(R.id.scan_pb);
        tvScanMsg = view.findViewById(R.id.scan_msg);

        // Each dimension resource is converted to a rounded pixel count, and these counts feed
        // every margin and padding applied below.
        Resources resources = view.getResources();
        int space2xPx = Math.round(resources.getDimension(R.dimen.space_2));
        int space4xPx = Math.round(resources.getDimension(R.dimen.space_4));
        int space8xPx = Math.round(resources.getDimension(R.dimen.space_8));
        int space16xPx = Math.round(resources.getDimension(R.dimen.space_16));
        int spaceInt = Math.round(resources.getDimension(R.dimen.card_view_corner_height));

        ViewUtils.applyMargin(slCartRemoveAll, new BoxSpace(space8xPx, 0));
        ViewUtils.applyPadding(tvCartRemoveAll, new BoxSpace(space8xPx, space4xPx));
        ViewUtils.applyPadding(tvVendor, new BoxSpace(space16xPx, space4xPx));

        ViewUtils.applyMargin(slLastPendingOrder, new BoxSpace(space4xPx));
        ViewUtils.applyPadding(tvLastPendingOrder, new BoxSpace(space8xPx, space4xPx));

        ViewUtils.applyPadding(llContentLayout, new BoxSpace(space4xPx));

        ViewUtils.applyMargin(lvCartItems, new BoxSpace(space4xPx));

        ViewUtils.applyPadding(totalPriceLayout, new BoxSpace(spaceInt));
        ViewUtils.applyMarginAndPadding(layoutPrice, new BoxSpace(space4xPx, space4xPx, space4xPx, space2xPx), new BoxSpace(space4xPx));

        ViewUtils.applyMarginAndPadding(tvEmptyMsg, new BoxSpace(space4xPx), new BoxSpace(space8xPx, space4xPx));

        ViewUtils.applyMargin(view.findViewById(R.id.order_continue_layout), new BoxSpace(space4xPx));
        ViewUtils.applyPadding(tvContinue, new BoxSpace(space8xPx, space4xPx));

        ViewUtils.applyMargin(pbScan, new BoxSpace(space4xPx));
        ViewUtils.applyMarginAndPadding(tvScanMsg, new BoxSpace(space4xPx), new BoxSpace(space4xPx));
    }

    @Override
    public void configView() {
        super.configView();

        // Theme colors are read once per call and reused for the adapter, the buttons and the
        // vendor title.
        final int bgColor = getThemeBGColor();
        final int textColor = getThemeTextColor();
        getScreenColor();

        // The background is shown only when the asset has an image; otherwise the container is
        // hidden.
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

        // While the RFID scan is pending, only the scanning views are set up. The list is
        // configured once refreshUI has set scanComplete.
        if (isRfidScanning()) {
            configViewScanning();
            return;
        }

        rlScan.setVisibility(View.GONE);
        rlItems.setVisibility(View.VISIBLE);

        // The footer is removed before being added so that repeated configView calls keep a single
        // footer in the list.
        if (llFooter != null) {
            lvCartItems.removeFooterView(llFooter);
            lvCartItems.addFooterView(llFooter);
            tvOrderBusinessNote.setText(catalog.order_business_note);
        }

        tvTotalLabel.setText(LocalizeStringUtils.getString(mContext, R.string.txt_total));
        tvEmptyMsg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.vp_white));
        // A scan error replaces the empty-cart text only once; clearing it means the next
        // configView shows the default message again.
        if (TextUtils.isEmpty(errorMsgRfidScan)) {
            tvEmptyMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_no_item_in_cart));
        } else {
            tvEmptyMsg.setText(errorMsgRfidScan);
            errorMsgRfidScan = null;
        }

        // Every configView marks the data unverified, so Continue must run a new verification
        // after the screen is redrawn.
        isDataSync = false;

        // The adapter is created once over the cartItemsUI list itself. Later clear and add calls
        // on that list are what it displays, and the observer switches between the empty message
        // and the list on each notifyDataSetChanged.
        if (cartAdapter == null) {
            cartAdapter = new CartAdapter(mContext, catalog, cartItemsUI, currency, productsMap, packageMap, cartListener);
            lvCartItems.setAdapter(cartAdapter);

            cartAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (cartAdapter.getCount() > 0) {
                        tvEmptyMsg.setVisibility(View.GONE);
                        slCartRemoveAll.setVisibility(View.VISIBLE);
                        llContentLayout.setVisibility(View.VISIBLE);
                        // The total is recomputed only when rows remain; an empty cart just hides
                        // the content layout that holds the total.
                        updatePrice();
                    } else {
                        tvEmptyMsg.setVisibility(View.VISIBLE);
                        slCartRemoveAll.setVisibility(View.GONE);
                        llContentLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        cartAdapter.setThemeColor(bgColor, textColor);
        ViewUtils.setThemeProperty(tvContinue, LocalizeStringUtils.getString(mContext, R.string.txt_continue), bgColor, textColor, null);
        ViewUtils.setThemeProperty(tvCartRemoveAll, LocalizeStringUtils.getString(mContext, R.string.txt_remove_all), bgColor, textColor, null);

        tvCartRemoveAll.setAllCaps(false);

        // Without a vendor the catalog title is shown; the label is hidden when the chosen title
        // is empty.
        String vendorTitle = catalogVendor == null ? catalog.title : catalogVendor.title;
        if (TextUtils.isEmpty(vendorTitle)) {
            tvVendor.setVisibility(View.GONE);
        } else {
            tvVendor.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvVendor, vendorTitle, 24, textColor, bgColor, null);
        }

        // The pending-order button is always hidden on this screen.
        slLastPendingOrder.setVisibility(View.GONE);
    }

    /**
     * Returns early when scanning has ended or when findView has not yet bound the scanning views,
     * so it can be called at any time.
     */
    public void configViewScanning() {
        if (!isRfidScanning()
                || rlItems == null
                || tvCartRemoveAll == null
                || tvLastPendingOrder == null
                || rlScan == null
                || pbScan == null
                || tvScanMsg == null) {
            return;
        }

        final int bgColor = getThemeBGColor();

        rlItems.setVisibility(View.GONE);
        rlScan.setVisibility(View.VISIBLE);

        tvCartRemoveAll.setVisibility(View.GONE);
        tvLastPendingOrder.setVisibility(View.GONE);

        ViewUtils.setColorFilterOnDrawable(pbScan.getIndeterminateDrawable(), bgColor);
        ScaleFactorUtils.setTextSize(mContext, tvScanMsg, 20);
        tvScanMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_scanning));
    }

    private boolean isRfidScanning() {
        // True only until the first scan result or error sets scanComplete.
        return (rfidScanner && !scanComplete);
    }

    public void setRfidScanner(boolean rfidScanner) {
        this.rfidScanner = rfidScanner;
    }

    public boolean isBarcodeScanner() {
        // Like the RFID check, the barcode mode also counts as ended once scanComplete is set.
        return (barcodeScanner && !scanComplete);
    }

    public void setBarcodeScanner(boolean barcodeScanner) {
        this.barcodeScanner = barcodeScanner;
    }

    public void setScanning(boolean scanning) {
        isScanning = scanning;
    }

    public void setScanComplete(boolean scanComplete) {
        this.scanComplete = scanComplete;
    }

    /**
     * Clears this catalog's stored cart on a background thread and then starts a continuous RFID
     * read on the UI thread. The success and error callbacks both replace cartItems and the maps
     * and then call refreshUI.
     */
    public void scanItems() {
        ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                DatabaseClient.clearCart(mContext, catalogId);
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RFIDScannerHelper.callRFIDReader(mContext
                                , RFIDScannerHelper.CallType.SCAN_TAG_CONTINUOUS
                                , new RFIDScannerHelper.TagScanCallback(mContext, catalogId) {
                                    @Override
                                    public void onComplete(ArrayList<DBCartModel> modelArrayList, HashMap<Integer, DBPackageModel> map, HashMap<Integer, DBProductModel> hashMap, HashMap<Integer, DBCatalogFileModel> mapCatalogFiles) {
                                        // The scanned rows replace the list in place rather than
                                        // being merged with earlier rows.
                                        cartItems.clear();
                                        if (modelArrayList != null && !modelArrayList.isEmpty()) {
                                            cartItems.addAll(modelArrayList);
                                        }

                                        checkMultiVendors();

                                        packageMap.clear();
                                        if (map != null && !map.isEmpty()) {
                                            packageMap.putAll(map);
                                        }

                                        productsMap.clear();
                                        if (hashMap != null && !hashMap.isEmpty()) {
                                            productsMap.putAll(hashMap);
                                        }

                                        CartFragment.this.mapCatalogFiles.clear();
                                        if (mapCatalogFiles != null && !mapCatalogFiles.isEmpty()) {
                                            CartFragment.this.mapCatalogFiles.putAll(mapCatalogFiles);
                                        }


                                        refreshUI();
                                    }

                                    @Override
                                    public void onError(String errorMsg) {
                                        // The error text is kept for configView to show in place
                                        // of the empty-cart message; all lists are emptied so the
                                        // screen shows no rows.
                                        errorMsgRfidScan = errorMsg;
                                        cartItems.clear();
                                        packageMap.clear();
                                        productsMap.clear();
                                        mapCatalogFiles.clear();

                                        refreshUI();
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * Leaves the screen as soon as a second distinct catalog_vendor_id appears among the rows, and
     * only when a callback exists. For example, vendor ids 3, 3, 5 trigger at the third row. If
     * this screen had no vendor filter, the cart is reopened through the callback with the same
     * product and scanner flags.
     */
    private void checkMultiVendors() {
        if (cartItems == null || cartItems.isEmpty()) {
            return;
        }

        HashMap<Integer, Integer> catalogVendorIdMap = new HashMap<>();
        for (DBCartModel model : cartItems) {
            // The map is used as a set of vendor ids, so its size is the number of distinct
            // vendors seen so far.
            catalogVendorIdMap.put(model.catalog_vendor_id, model.catalog_vendor_id);
            if (callback != null && catalogVendorIdMap.size() > 1) {
                handleBack();
                if (catalogVendorId == -1 && callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("catalog_id", catalogId);
                    bundle.putInt(PRODUCT_ID, productId);
                    bundle.putBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name, rfidScanner);
                    bundle.putBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name, barcodeScanner);
                    callback.showCart(bundle, isShowBack());
                }
                return;
            }
        }
    }

    /**
     * Posts the full redraw to the UI thread, because scan callbacks call it. It first empties the
     * stored "last_pending_order_csv_items" setting and sets scanComplete, so configView and
     * updateUI now take the normal cart path.
     */
    private void refreshUI() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SettingHelper.putString(mContext, "last_pending_order_csv_items", "");
                scanComplete = true;
                configView();
                updateUI();
                processor();
            }
        });
    }

    @Override
    public void setListener() {
        super.setListener();
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue needs network access, because both verification and ordering call the
                // server.
                if (!WifiUtils.isInternetAccess(mContext)) {
                    AlertMessageDialog.showNoInternet(baseActivity.dialogContextWrapper);
                    return;
                }

                // When the cart has not been verified, or the verified data no longer matches it,
                // a foreground verification starts instead of moving on. In the second case
                // isUpdatedPackages(true) has already shown the cart-modified toast.
                if (!isDataSync || !isUpdatedPackages(true)) {
                    continueToPlaceOrder(false);
                    return;
                }

                onClickContinue();
            }
        });

        tvCartRemoveAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAllCart();
            }
        });
    }

    /**
     * Passes the displayed rows, with their edited quantities, and the optional business note to
     * the order user-info step.
     */
    private void onClickContinue() {
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("items", cartItemsUI);
            if (!TextUtils.isEmpty(catalog.order_business_note)) {
                bundle.putString("business_note", catalog.order_business_note);
            }
            callback.showOrderUserInfo(bundle);
        }
    }

    /**
     * Sums quantity times price over the displayed rows. For example, 2 × 3.50 plus 1 × 4.00 gives
     * 11.00, which is then formatted with the catalog currency.
     */
    private void updatePrice() {
        double amount = 0;
        for (DBCartModel cartModel : cartItemsUI) {
            amount += (cartModel.quantity * cartModel.price);
        }

        String amountStr = StringUtils.getAmount(currency, amount);
        tvAmount.setText(amountStr);
    }

    /**
     * An empty cart only shows a toast. A user-started call shows the progress dialog, which
     * onApiClientSuccess hides. When a request is already in flight, no new one is sent and the
     * pending response ends the dialog.
     */
    private void continueToPlaceOrder(boolean isFromBg) {
        if (cartItemsUI == null || cartItemsUI.isEmpty()) {
            baseActivity.toast(R.string.err_empty_cart);
            return;
        }

        this.isFromBg = isFromBg;
        if (!isFromBg) {
            StatusProgressDialog.show(baseActivity.dialogContextWrapper, R.string.msg_processing);
        }

        if(!isStartSync) {
            isStartSync = true;
            APIClient.cartVerify(mContext, apiClientCallBack, cartItemsUI, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // While the RFID scan is pending, the list is left untouched until the scan result
        // arrives.
        if (!isRfidScanning()) {
            populateCarts();
        }
    }

    /**
     * Rebuilds the displayed list from clones of cartItems, so edits made on screen do not change
     * cartItems. The adapter must already exist, which holds because configView runs before
     * updateUI on every path here.
     */
    private void populateCarts() {
        cartItemsUI.clear();
        if (cartItems != null && !cartItems.isEmpty()) {
            for (DBCartModel model : cartItems) {
                if (model != null) {
                    cartItemsUI.add(model.clone());
                }
            }
        }

        cartAdapter.setPackageMap(packageMap);
        cartAdapter.setProductsMap(productsMap);
        cartAdapter.setCurrency(currency);
        cartAdapter.notifyDataSetChanged();
    }

    @Override
    public void processor() {
        super.processor();
        // Starts a background verification only outside scanner modes and only when package codes
        // are not required.
        if (!isRfidScanning() && !isBarcodeScanner() && !catalogConfig.order.packageCode) {
            refreshPackages();
        }
    }

    private void refreshPackages() {
        // Skipped when there is nothing to verify, when the cart is already verified, or when a
        // request is in flight.
        if(cartItemsUI.isEmpty() || isDataSync || isStartSync) {
            return;
        }

        continueToPlaceOrder(true);
    }

    @Override
    public KioskOrderConfig getOrderConfig() {
        if (catalogConfig == null) {
            return null;
        }
        return catalogConfig.order;
    }

    @Override
    public boolean showPackageCodeError() {
        // A package-code error is reported only after a verification has finished and only when
        // package codes are enabled.
        return catalogConfig != null && catalogConfig.order.packageCode && isDataSync;
    }

    @Override
    public void setImage(ImageView imageView, DBProductModel product, DBPackageModel packageModel, int width, int height) {
        // Rows without a package show the default drawable; a package whose logo file was not
        // loaded passes a null file model to ImageUtils.
        if (packageModel == null) {
            imageView.setImageResource(R.drawable.vp_default);
        } else {
            DBCatalogFileModel fileModel = mapCatalogFiles.get(packageModel.logo_catalog_file_id);
            ImageUtils.setImage(mContext, imageView, catalog, product, fileModel, width, height);
        }
    }

    /**
     * add is the change in quantity, checked against the package's derived limits. For example,
     * with min 1, max 5 and quantity 5, an add of +1 gives 6 and shows the maximum alert. An add
     * of 0 does nothing, and rows whose package is not in packageMap are ignored.
     */
    @Override
    public void editQuantity(DBCartModel model, int add) {
        DBPackageModel packageModel = packageMap.get(model.package_id);
        if (packageModel == null) {
            return;
        }
        int min = packageModel.derived_min_quantity;
        int max = packageModel.derived_max_quantity;
        int newQty = model.quantity + add;

        if (newQty == model.quantity) {
            return;
        }
        if (newQty < min) {
            LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
            paramData.add(LocalizeStringUtils.StringParam.PACKAGE_QUANTITY_MIN, String.valueOf(min));
            String str = LocalizeStringUtils.getString(mContext, R.string.msg_cart_quantity_min, paramData);
            AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper, "", str, LocalizeStringUtils.getString(mContext, R.string.txt_ok), "", null, null);
        } else if (newQty > max) {
            LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
            paramData.add(LocalizeStringUtils.StringParam.PACKAGE_QUANTITY_MAX, String.valueOf(max));
            String str = LocalizeStringUtils.getString(mContext, R.string.msg_cart_quantity_max, paramData);
            AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper, "", str, LocalizeStringUtils.getString(mContext, R.string.txt_ok), "", null, null);
        } else {
            // A valid change logs the analytics event, updates the displayed row and total, and
            // then writes the row to the database on the calling thread.
            DBPackageModel packageData = DatabaseClient.getPackage(mContext, model.package_id);
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART_UPDATE, AnalyticsConstants.PAGE.CART, AnalyticsConstants.TRIGGER.LIST), packageData);

            model.quantity = newQty;
            cartAdapter.notifyDataSetChanged();
            updatePrice();

            DatabaseClient.updateCart(mContext, model);
        }
    }

    @Override
    public void updateCart(final DBCartModel cart) {
        // The database write runs on a new thread behind a progress dialog; the list refresh,
        // total and dialog hiding are posted back to the UI thread afterwards.
        StatusProgressDialog.show(baseActivity.dialogContextWrapper, R.string.msg_updating);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseClient.updateCart(mContext, cart);
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cartAdapter.notifyDataSetChanged();
                        updatePrice();
                        StatusProgressDialog.hide(baseActivity.dialogContextWrapper);
                    }
                });
            }
        }).start();
    }

    @Override
    public void removeFromCart(final DBCartModel cart) {
        // After confirmation, the row is removed from the displayed list by list equality, and the
        // stored cart is removed by package id for the row's catalog.
        AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper, getAlertDialogWidth(), getAlertDialogHeight(), LocalizeStringUtils.getString(mContext, R.string.txt_remove), LocalizeStringUtils.getString(mContext, R.string.msg_remove_from_cart), LocalizeStringUtils.getString(mContext, R.string.txt_cancel), LocalizeStringUtils.getString(mContext, R.string.txt_yes), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DBPackageModel packageData = DatabaseClient.getPackage(mContext, cart.package_id);
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART_REMOVE, AnalyticsConstants.PAGE.CART, AnalyticsConstants.TRIGGER.LIST), packageData);

                cartItemsUI.remove(cart);
                cartAdapter.notifyDataSetChanged();
                updatePrice();
                DatabaseClient.removeCart(mContext, cart.catalog_id, cart.package_id, DatabaseClient.RemoveCartIdType.PACKAGE);
            }
        });
    }

    private void removeAllCart() {
        // After confirmation with a vendor filter, only that vendor's stored rows are removed and
        // the screen goes back. Without a filter, the whole catalog cart is cleared and the
        // adapter observer then shows the empty message.
        AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper, getAlertDialogWidth(), getAlertDialogHeight(), LocalizeStringUtils.getString(mContext, R.string.txt_remove_all), LocalizeStringUtils.getString(mContext, R.string.msg_clear_cart), LocalizeStringUtils.getString(mContext, R.string.txt_cancel), LocalizeStringUtils.getString(mContext, R.string.txt_yes), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART_REMOVE_ALL, AnalyticsConstants.PAGE.CART, AnalyticsConstants.TRIGGER.LIST));

                if (catalogVendorId != -1) {
                    DatabaseClient.removeCart(mContext, catalogId, catalogVendorId, DatabaseClient.RemoveCartIdType.CATALOG_VENDOR_ID);
                    handleBack();
                } else {
                    cartItemsUI.clear();
                    cartAdapter.notifyDataSetChanged();
                    DatabaseClient.removeCart(mContext, catalogId, -1, DatabaseClient.RemoveCartIdType.ALL);
                }
            }
        });
    }

    @Override
    public void openProduct(DBProductModel product) {
        // A null product shows a generic error toast instead of navigating.
        if (product == null) {
            baseActivity.toast(R.string.err_something_went_wrong);
            return;
        }

        if (callback != null) {
            callback.selectProduct(product, AnalyticsConstants.PAGE.CART, AnalyticsConstants.TRIGGER.LIST);
        }
    }

    @Override
    public void init() {
    }

    /**
     * Reloads storage on every resume but redraws only while isValidFragment allows it.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        loadFromStorage();
        if (isValidFragment()) {
            configView();
            updateUI();
        }
    }

    /**
     * Only the CART_VERIFY result is handled. Storage is reloaded so that isUpdatedPackages
     * compares the cart with the latest packages, and package codes are written onto cartItems
     * before updateUI clones them. The inner post runs the redraw after that work.
     */
    @Override
    public void onApiClientSuccess(final String result, APIClientCallBack.TAG tag) {
        if (tag == APIClientCallBack.TAG.CART_VERIFY) {
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    isStartSync = false;
                    isDataSync = true;

                    loadFromStorage();
                    updatePackageCode(result);

                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUI();
                            // A background request, or a cart that no longer matches, only hides
                            // the dialog. A user-started request with valid data goes on to the
                            // order user-info step.
                            if (isFromBg || !isUpdatedPackages(false)) {
                                StatusProgressDialog.hide(baseActivity.dialogContextWrapper);
                                return;
                            }
                            StatusProgressDialog.hide(baseActivity.dialogContextWrapper);
                            onClickContinue();
                        }
                    });
                }
            });
        }
    }

    /**
     * The literal "api_client_failed" result is returned when the client failed, and it is ignored
     * here. Codes are applied only when the order config requires package codes.
     */
    private void updatePackageCode(String result) {
        if ("api_client_failed".equals(result)) {
            return;
        }

        if (cartItems == null || catalogConfig == null || !catalogConfig.order.packageCode) {
            return;
        }

        JSONObject rootObj = JSONReader.getJSONObject(result);
        JSONArray jsonArray = JSONReader.getJSONArray(rootObj, "cart");
        if (jsonArray == null) {
            return;
        }

        int len = jsonArray.length();
        if (len < 1) {
            return;
        }

        // Each entry in the response's "cart" array is keyed by its "id" as a package id. Ids
        // below 1 are skipped, and a later entry with the same id overwrites an earlier one.
        HashMap<Integer, KioskOrderConfig.PackageCodeData> map = new HashMap<>(len);

        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
            int packageId = JSONReader.getInt(jsonObject, "id");
            if (packageId < 1) {
                continue;
            }

            map.put(packageId, KioskOrderConfig.PackageCodeData.parse(jsonObject));
        }

        for (DBCartModel cartItem : cartItems) {
            if (cartItem == null) {
                continue;
            }

            KioskOrderConfig.PackageCodeData data = map.get(cartItem.package_id);
            if (data == null) {
                continue;
            }

            // The parsed note becomes the row's code and the parsed code flag becomes validCode;
            // rows with no matching entry keep their previous values.
            cartItem.code = data.note;
            cartItem.validCode = data.code;
        }
    }

    /**
     * Returns true for an empty cart. It returns false at the first row whose product or package
     * is missing, whose package is disabled, whose price differs exactly from the package price,
     * whose quantity is outside the derived limits, or whose quantity exceeds a non-negative
     * stock. For example, stock 3 with quantity 4 fails, while stock -1 is not checked.
     */
    public boolean isUpdatedPackages(boolean showAlertError) {
        if (cartItemsUI == null || cartItemsUI.isEmpty()) {
            return true;
        }

        for (DBCartModel cartItem : cartItemsUI) {
            if (cartItem == null) {
                continue;
            }

            DBProductModel product = productsMap.get(cartItem.product_id);
            if (product == null) {
                if(showAlertError) {
                    baseActivity.toast(R.string.err_cart_modified);
                }
                return false;
            }

            DBPackageModel packageModel = packageMap.get(cartItem.package_id);

            if (packageModel == null || !packageModel.getConfig().enable) {
                if(showAlertError) {
                    baseActivity.toast(R.string.err_cart_modified);
                }
                return false;
            }

            if (cartItem.price != packageModel.price || cartItem.quantity < packageModel.derived_min_quantity || cartItem.quantity > packageModel.derived_max_quantity) {
                if(showAlertError) {
                    baseActivity.toast(R.string.err_cart_modified);
                }
                return false;
            }

            if (packageModel.derived_stock_quantity >= 0 && cartItem.quantity > packageModel.derived_stock_quantity) {
                if(showAlertError) {
                    baseActivity.toast(R.string.err_cart_modified);
                }
                return false;
            }

            // This check reads catalogConfig.order without a null guard, unlike getOrderConfig.
            if (catalogConfig.order.packageCode && !cartItem.validCode) {
                if(showAlertError) {
                    baseActivity.toast(R.string.err_cart_modified);
                }
                return false;
            }
        }

        return true;
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        // Identifies this screen as the cart for the floating button and tag item lookups.
        return FloatingButtonPageType.CART;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.CART);
    }
}
