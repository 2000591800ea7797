/*
 * Shows the kiosk cart for one catalog and takes it through a cart-verify call to the order
 * user-info step. The cart can be narrowed to one product or to one catalog vendor. Arguments are
 * read first. loadFromStorage then fills cartItems and three lookup maps, either from the database
 * or, in RFID mode, later from a scan. updateUI clones cartItems into cartItemsUI, the list the
 * CartAdapter shows and edits. Continue sends cartItemsUI for verification; on success storage is
 * reloaded, package codes are applied and isUpdatedPackages decides whether to go on. isStartSync
 * and isDataSync track a verify that is running or has finished, and scanComplete ends scanner
 * mode.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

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
 * Serves as CartAdapter.CartListener for row actions (image, quantity, edit, remove, open product)
 * and as APIClientCallBack for the cart-verify reply.
 */
public class CartFragment extends ContentFragment implements CartAdapter.CartListener,
        APIClientCallBack {
    /**
     * Argument keys; a value of -1 under either key means no product or vendor filter.
     */
    public static final String PRODUCT_ID = "product_id";
    public static final String CATALOG_VENDOR_ID = "catalog_vendor_id";

    /**
     * Both hold this fragment so the adapter constructor and APIClient can be handed it from
     * inside anonymous classes.
     */
    private CartAdapter.CartListener cartListener = this;
    private APIClientCallBack apiClientCallBack = this;

    private LayoutGifAndImage layoutBgGifAndImage;

    private TextView tvCartRemoveAll;
    private TextView tvLastPendingOrder;
    private ScaleFactorSizeLayout slCartRemoveAll;
    private ScaleFactorSizeLayout slLastPendingOrder;

    private ListView lvCartItems;
    private TextView tvEmptyMsg;
    private LinearLayout llContentLayout;
    private TextView tvTotalLabel;
    private TextView tvAmount;
    private RelativeLayout rlItems;

    private TextView tvContinue;
    private TextView tvVendor;
    private TextView tvOrderBusinessNote;
    private LinearLayout llFooter;
    private DBAssetImage assetBg;
    private boolean barcodeScanner;
    private DBCurrencyModel currency;
    private DBCatalogVendorModel catalogVendor;
    /**
     * cartItems holds rows as loaded from storage or a scan; cartItemsUI holds clones made by
     * populateCarts and is the list the adapter shows, edits and sends for verification.
     */
    private ArrayList<DBCartModel> cartItems = new ArrayList<>();
    private ArrayList<DBCartModel> cartItemsUI = new ArrayList<>();
    /**
     * Keyed by product id, package id and catalog file id; they are cleared and refilled in place
     * rather than replaced, so the adapter keeps seeing the same instances.
     */
    private HashMap<Integer, DBProductModel> productsMap = new HashMap<>();
    private HashMap<Integer, DBPackageModel> packageMap = new HashMap<>();
    private HashMap<Integer, DBCatalogFileModel> mapCatalogFiles = new HashMap<>();
    private CartAdapter cartAdapter;
    /**
     * isDataSync turns true when a cart-verify succeeds and false on each configView; isStartSync
     * is true from sending a verify until its success reply, so a second request returns early;
     * isFromBg records whether the latest verify came from processor rather than Continue.
     */
    private boolean isDataSync;
    private boolean isStartSync;
    private boolean isFromBg;
    private boolean rfidScanner;
    private ProgressBar pbScan;
    private TextView tvScanMsg;
    private RelativeLayout rlScan;
    /**
     * isScanning stops loadFromStorage from starting a second RFID scan; scanComplete, set by
     * refreshUI after a scan ends, turns off both scanner modes.
     */
    private boolean isScanning;
    private boolean scanComplete;
    /**
     * Error from a failed scan; configView shows it once in place of the empty-cart text and then
     * clears it.
     */
    private String errorMsgRfidScan;
    /**
     * -1 when the creator passed no filter.
     */
    private int productId;
    private int catalogVendorId;

    /**
     * Copies only the product id, vendor id and the two scanner flags from data, which must not be
     * null. Missing ids become -1 and missing flags false; for example, data without
     * CATALOG_VENDOR_ID gives catalog_vendor_id -1, so the cart is not limited to a vendor.
     */
    public static CartFragment newInstance(int catalogId, Bundle data) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(PRODUCT_ID, data.getInt(PRODUCT_ID, -1));
        args.putInt(CATALOG_VENDOR_ID, data.getInt(CATALOG_VENDOR_ID, -1));

        args.putBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name, data.getBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name));
        args.putBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name, data.getBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name));
        CartFragment fragment = new CartFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_cart;
    }

    @Override
    public void readArguments(Bundle data) {
        super.readArguments(data);
        // Same defaults as newInstance, so a bundle built without these keys still yields an
        // unfiltered, non-scanning cart.
        productId = data.getInt(PRODUCT_ID, -1);
        catalogVendorId = data.getInt(CATALOG_VENDOR_ID, -1);

        rfidScanner = data.getBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name);
        barcodeScanner = data.getBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        // Background, currency and vendor are read on every load; with no vendor filter the vendor
        // lookup is asked for id -1.
        assetBg = DatabaseClient.getKioskCartBG(mContext, catalogId);
        currency = DatabaseClient.getCurrency(mContext, catalogId);
        catalogVendor = DatabaseClient.getCatalogVendor(mContext, catalogId, catalogVendorId);

        // Three sources. In RFID mode a scan fills the lists later in its callback. With no vendor
        // filter, rows come for one product or for the whole cart. Otherwise they are the rows of
        // one vendor.
        if (isRfidScanning()) {
            if (!isScanning) {
                // scanItems returns at once and the read happens asynchronously; isScanning then
                // keeps a resume during the scan from starting another.
                scanItems();
                isScanning = true;
            }
        } else if (catalogVendorId == -1) {
            // The product filter applies only when productId is positive and that product has
            // rows; for example, productId 12 with no stored rows for 12 falls back to the full
            // cart.
            if (productId > 0 && !DatabaseClient.isEmptyCart(mContext, catalogId, productId)) {
                cartItems = DatabaseClient.getCarts(mContext, catalogId, productId);
            } else {
                cartItems = DatabaseClient.getCarts(mContext, catalogId);
            }
        } else {
            cartItems = DatabaseClient.getCartsByCatalogVendorId(mContext, catalogId, catalogVendorId);
        }

        // Runs before the maps are built; with more than one vendor in the rows it leaves this
        // screen and may ask the host for a new cart screen.
        checkMultiVendors();

        // The maps are cleared even for an empty cart so nothing from an earlier load remains; in
        // RFID mode cartItems still holds its earlier content here until the scan replaces it.
        packageMap.clear();
        productsMap.clear();
        mapCatalogFiles.clear();
        if (cartItems != null && !cartItems.isEmpty()) {
            // One package id and one product id per non-null row, with repeats kept; null rows are
            // skipped.
            ArrayList<Integer> ids = new ArrayList<>();
            ArrayList<Integer> productIds = new ArrayList<>();
            for (DBCartModel cart : cartItems) {
                if (cart == null) {
                    continue;
                }
                ids.add(cart.package_id);
                productIds.add(cart.product_id);
            }

            HashMap<Integer, DBPackageModel> map = DatabaseClient.getPackagesMap(mContext, catalogId, ids);
            if (map != null && !map.isEmpty()) {
                packageMap.putAll(map);
            }

            HashMap<Integer, DBProductModel> productMap = DatabaseClient.getProductsMap(mContext, catalogId, productIds);
            if (productMap != null && !productMap.isEmpty()) {
                productsMap.putAll(productMap);
            }

            // Looked up by package id, while setImage reads this map with
            // pkg.logo_catalog_file_id.
            HashMap<Integer, DBCatalogFileModel> tmpMapCatalogFiles = DatabaseClient.getCatalogFilesMapByPackageIds(mContext, catalogId, ids);
            if (tmpMapCatalogFiles != null && !tmpMapCatalogFiles.isEmpty()) {
                mapCatalogFiles.putAll(tmpMapCatalogFiles);
            }
        }
    }

    @Override
    public void findView(View view) {
        super.findView(view);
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
        View bottomLayout = view.findViewById(R.id.bottom_layout);
        View totalPriceLayout = view.findViewById(R.id.total_price_layout);
        tvTotalLabel = view.findViewById(R.id.total_label);
        tvAmount = view.findViewById(R.id.tv_amount);
        tvContinue = view.findViewById(R.id.order_continue);

        // The footer is inflated once, and only when the catalog has a business note; the llFooter
        // check keeps repeated findView calls from inflating it again, and configView attaches it.
        if (llFooter == null && !TextUtils.isEmpty(catalog.order_business_note)) {
            llFooter = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_order_business_note, null, false);
            tvOrderBusinessNote = llFooter.findViewById(R.id.order_business_note);
        }

        rlScan = view.findViewById(R.id.item_scan_layout);
        pbScan = view.findViewById(R.id.scan_pb);
        tvScanMsg = view.findViewById(R.id.scan_msg);

        // Dimensions are rounded to whole pixels before being placed in BoxSpace values.
        int space2 = Math.round(view.getResources().getDimension(R.dimen.space_2));
        int space4 = Math.round(view.getResources().getDimension(R.dimen.space_4));
        int space8 = Math.round(view.getResources().getDimension(R.dimen.space_8));
        int space16 = Math.round(view.getResources().getDimension(R.dimen.space_16));

        int cornerHeight = Math.round(view.getResources().getDimension(R.dimen.card_view_corner_height));

        ViewUtils.applyMargin(slCartRemoveAll, new BoxSpace(space8, 0));
        ViewUtils.applyPadding(tvCartRemoveAll, new BoxSpace(space8, space4));
        ViewUtils.applyPadding(tvVendor, new BoxSpace(space16, space4));

        ViewUtils.applyMargin(slLastPendingOrder, new BoxSpace(space4));
        ViewUtils.applyPadding(tvLastPendingOrder, new BoxSpace(space8, space4));

        ViewUtils.applyPadding(llContentLayout, new BoxSpace(space4));
        ViewUtils.applyMargin(lvCartItems, new BoxSpace(space4));
        // The bottom layout is padded by the card corner height rather than a spacing step.
        ViewUtils.applyPadding(bottomLayout, new BoxSpace(cornerHeight));

        ViewUtils.applyMarginAndPadding(totalPriceLayout, new BoxSpace(space4, space4, space4, space2), new BoxSpace(space4));

        ViewUtils.applyMarginAndPadding(tvEmptyMsg, new BoxSpace(space4), new BoxSpace(space8, space4));

        ViewUtils.applyMargin(view.findViewById(R.id.order_continue_layout), new BoxSpace(space4));
        ViewUtils.applyPadding(tvContinue, new BoxSpace(space8, space4));

        ViewUtils.applyMargin(pbScan, new BoxSpace(space4));
        ViewUtils.applyMarginAndPadding(tvScanMsg, new BoxSpace(space4), new BoxSpace(space4));
    }

    @Override
    public void configView() {
        super.configView();

        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();
        getScreenColor();

        // The background image or GIF is shown only when the stored asset has an image; otherwise
        // the layout is hidden.
        if (assetBg != null &&
                assetBg.hasImage()) {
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

        // In scan mode everything below is skipped, including adapter creation, so cartAdapter
        // stays null until refreshUI runs configView again with scanComplete set.
        if (isRfidScanning()) {
            configViewScanning();
            return;
        } else {
            rlScan.setVisibility(View.GONE);
            rlItems.setVisibility(View.VISIBLE);
        }

        // Removed before being added so repeated configView calls leave exactly one footer in the
        // list.
        if (llFooter != null) {
            lvCartItems.removeFooterView(llFooter);
            lvCartItems.addFooterView(llFooter);

            tvOrderBusinessNote.setText(catalog.order_business_note);
        }

        tvTotalLabel.setText(LocalizeStringUtils.getString(mContext, R.string.txt_total));
        tvEmptyMsg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.vp_white));
        // A scan error replaces the empty-cart text for one display only.
        if (TextUtils.isEmpty(errorMsgRfidScan)) {
            tvEmptyMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_no_item_in_cart));
        } else {
            tvEmptyMsg.setText(errorMsgRfidScan);
            errorMsgRfidScan = null;
        }

        isDataSync = false;

        // Created once and bound to cartItemsUI and the two maps by reference, which is why those
        // collections are refilled in place.
        if (cartAdapter == null) {
            cartAdapter = new CartAdapter(mContext, catalog, cartItemsUI, currency, productsMap, packageMap, cartListener);
            lvCartItems.setAdapter(cartAdapter);

            // Runs on each notifyDataSetChanged. A non-empty list shows the rows, the remove-all
            // button and a recalculated total. An empty list shows only the empty message.
            cartAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (cartAdapter.getCount() > 0) {
                        tvEmptyMsg.setVisibility(View.GONE);
                        slCartRemoveAll.setVisibility(View.VISIBLE);
                        llContentLayout.setVisibility(View.VISIBLE);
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

        ViewUtils.setThemeProperty(tvContinue, LocalizeStringUtils.getString(mContext, R.string.txt_continue),
                bgColor, textColor, null);

        ViewUtils.setThemeProperty(tvCartRemoveAll, LocalizeStringUtils.getString(mContext, R.string.txt_remove_all),
                bgColor, textColor, null);

        tvCartRemoveAll.setAllCaps(false);

        // The vendor title when a vendor was found for the filter, otherwise the catalog title; an
        // empty name hides the header.
        String vendorName = catalogVendor == null ? catalog.title : catalogVendor.title;

        if (TextUtils.isEmpty(vendorName)) {
            tvVendor.setVisibility(View.GONE);
        } else {
            tvVendor.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvVendor, vendorName, 24.0F,
                    textColor, bgColor, null);
        }

        // The pending-order button is hidden every time the view is configured.
        slLastPendingOrder.setVisibility(View.GONE);
    }

    /**
     * Swaps the item area for the scan spinner and message. It returns without change when not in
     * scan mode or when findView has not bound these views yet.
     */
    public void configViewScanning() {
        if (!isRfidScanning()) {
            return;
        }

        if (rlItems == null || tvCartRemoveAll == null || tvLastPendingOrder == null) {
            return;
        }

        if (rlScan == null || pbScan == null || tvScanMsg == null) {
            return;
        }

        int bgColor = getThemeBGColor();

        rlItems.setVisibility(View.GONE);
        rlScan.setVisibility(View.VISIBLE);
        tvCartRemoveAll.setVisibility(View.GONE);
        tvLastPendingOrder.setVisibility(View.GONE);

        // The spinner is tinted with the theme background colour.
        ViewUtils.setColorFilterOnDrawable(pbScan.getIndeterminateDrawable(), bgColor);
        ScaleFactorUtils.setTextSize(mContext, tvScanMsg, 20.0F);
        tvScanMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_scanning));
    }

    /**
     * Scan mode lasts from a true rfidScanner flag until scanComplete is set.
     */
    private boolean isRfidScanning() {
        return rfidScanner && !scanComplete;
    }

    public void setRfidScanner(boolean rfidScanner) {
        this.rfidScanner = rfidScanner;
    }

    /**
     * Returns false once any scan has finished, since both modes share scanComplete.
     */
    public boolean isBarcodeScanner() {
        return barcodeScanner && !scanComplete;
    }

    public void setBarcodeScanner(boolean barcodeScanner) {
        this.barcodeScanner = barcodeScanner;
    }

    public void setScanning(boolean scanning) {
        this.isScanning = scanning;
    }

    public void setScanComplete(boolean scanComplete) {
        this.scanComplete = scanComplete;
    }

    /**
     * Clears the stored cart on a background thread, then starts a continuous RFID read on the UI
     * thread. Both callbacks replace cartItems and the three maps, with the scan result or with
     * nothing on error, and call refreshUI to leave scan mode. Because storage is cleared first,
     * only scanned rows make up the cart afterwards.
     */
    public void scanItems() {
        ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                DatabaseClient.clearCart(mContext, catalogId);

                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RFIDScannerHelper.callRFIDReader(mContext, RFIDScannerHelper.CallType.SCAN_TAG_CONTINUOUS,
                                new RFIDScannerHelper.TagScanCallback(mContext, catalogId) {
                                    @Override
                                    public void onComplete(ArrayList<DBCartModel> carts, HashMap<Integer, DBPackageModel> packages, HashMap<Integer, DBProductModel> products, HashMap<Integer, DBCatalogFileModel> catalogFiles) {
                                        cartItems.clear();

                                        if (carts != null && !carts.isEmpty()) {
                                            cartItems.addAll(carts);
                                        }

                                        // Checked before the maps are filled, the same order as in
                                        // loadFromStorage.
                                        checkMultiVendors();

                                        packageMap.clear();
                                        if (packages != null && !packages.isEmpty()) {
                                            packageMap.putAll(packages);
                                        }

                                        productsMap.clear();
                                        if (products != null && !products.isEmpty()) {
                                            productsMap.putAll(products);
                                        }

                                        mapCatalogFiles.clear();
                                        if (catalogFiles != null && !catalogFiles.isEmpty()) {
                                            mapCatalogFiles.putAll(catalogFiles);
                                        }

                                        refreshUI();
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        // Kept for configView, which shows it in place of the
                                        // empty-cart message.
                                        errorMsgRfidScan = msg;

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
     * Stops at the first row whose vendor id differs from an earlier one. With a host callback it
     * calls handleBack. When no vendor filter is set, it also asks the host for a new cart screen
     * with the same catalog, product and scanner flags and no vendor id. Example: vendor ids 3, 3,
     * 5 trigger on the third row; with catalogVendorId 3 only handleBack runs.
     */
    private void checkMultiVendors() {
        if (cartItems == null || cartItems.isEmpty()) {
            return;
        }

        // Used as a set; key and value are the same vendor id.
        HashMap<Integer, Integer> vendorIdsMap = new HashMap<Integer, Integer>();
        for (DBCartModel tmp : cartItems) {
            vendorIdsMap.put(tmp.catalog_vendor_id, tmp.catalog_vendor_id);

            if (callback != null && vendorIdsMap.size() > 1) {
                handleBack();

                if (catalogVendorId == -1 && callback != null) {
                    Bundle extras = new Bundle();
                    extras.putInt("catalog_id", catalogId);
                    extras.putInt(PRODUCT_ID, productId);
                    extras.putBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name, rfidScanner);
                    extras.putBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name, barcodeScanner);

                    callback.showCart(extras, isShowBack());
                }
                break;
            }
        }
    }

    /**
     * Order matters. scanComplete must be true before configView so the list mode and the adapter
     * are built. It must also be set before updateUI, which needs the adapter, and before
     * processor, which does nothing while scanning.
     */
    private void refreshUI() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The stored pending-order items are emptied each time a scan ends.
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

                // Without internet neither the verify call nor the next step is attempted.
                if (!WifiUtils.isInternetAccess(mContext)) {
                    AlertMessageDialog.showNoInternet(baseActivity.dialogContextWrapper);
                    return;
                }

                // After a successful verify, if no row differs from the loaded packages, the order
                // goes on without another request. Otherwise a fresh verify is sent and its reply
                // decides. Passing true makes isUpdatedPackages toast on the first mismatch.
                if (isDataSync && isUpdatedPackages(true)) {
                    onClickContinue();
                } else {
                    continueToPlaceOrder(false);
                }
            }
        });

        tvCartRemoveAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAllCart();
            }
        });
    }

    /**
     * Passes the shown rows (cartItemsUI, not cartItems) to the user-info step, plus the business
     * note when the catalog has one.
     */
    private void onClickContinue() {
        if (callback == null) {
            return;
        }

        Bundle extra = new Bundle();
        extra.putParcelableArrayList("items", cartItemsUI);

        if (!TextUtils.isEmpty(catalog.order_business_note)) {
            extra.putString("business_note", catalog.order_business_note);
        }
        callback.showOrderUserInfo(extra);
    }

    /**
     * Sums quantity times unit price over the shown rows and formats the total in the catalog
     * currency; for example, 2 × 3.50 plus 1 × 4.00 gives 11.00 before formatting.
     */
    private void updatePrice() {
        double price = 0;
        for (DBCartModel item : cartItemsUI) {
            price += item.quantity * item.price;
        }

        String amount = StringUtils.getAmount(currency, price);

        tvAmount.setText(amount);
    }

    /**
     * An empty cart toasts and stops. A foreground call shows the progress dialog even while a
     * verify is running and then returns at isStartSync. isFromBg is overwritten first, so the
     * reply follows the most recent caller.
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

        if (isStartSync) {
            return;
        }

        isStartSync = true;
        // Sends the shown rows on a foreground API thread; the success reply arrives through
        // onApiClientSuccess.
        APIClient.cartVerify(mContext, apiClientCallBack, cartItemsUI, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // Skipped while scanning because the adapter has not been created yet.
        if (isRfidScanning()) {
            return;
        }

        populateCarts();
    }

    /**
     * Rows are cloned, so adapter edits change cartItemsUI and storage but not cartItems. Null
     * rows are dropped. configView must have created cartAdapter first.
     */
    private void populateCarts() {
        cartItemsUI.clear();
        if (cartItems != null && !cartItems.isEmpty()) {
            for (DBCartModel cart : cartItems) {
                if (cart != null) {
                    cartItemsUI.add(cart.clone());
                }
            }
        }

        cartAdapter.setPackageMap(this.packageMap);
        cartAdapter.setProductsMap(this.productsMap);
        cartAdapter.setCurrency(this.currency);
        cartAdapter.notifyDataSetChanged();
    }

    @Override
    public void processor() {
        super.processor();

        // A silent verify runs when the screen opens, except while a scan is pending, in barcode
        // mode, or with package codes on; those cases wait for Continue.
        if (isRfidScanning() ||
                isBarcodeScanner() ||
                catalogConfig.order.packageCode) {
            return;
        }

        refreshPackages();
    }

    /**
     * Nothing is sent for an empty list, or when a verify has already finished or is running.
     */
    private void refreshPackages() {
        if (cartItemsUI.isEmpty()) {
            return;
        }

        if (isDataSync || isStartSync) {
            return;
        }

        continueToPlaceOrder(true);
    }

    /**
     * Null when the catalog config is not loaded.
     */
    @Override
    public KioskOrderConfig getOrderConfig() {
        if (catalogConfig == null) {
            return null;
        }
        return catalogConfig.order;
    }

    /**
     * Code errors show only after a successful verify has set isDataSync, which updatePackageCode
     * follows with the codes.
     */
    @Override
    public boolean showPackageCodeError() {
        return catalogConfig != null
                && catalogConfig.order.packageCode
                && isDataSync;
    }

    /**
     * Without a package a default drawable is used; otherwise the logo file comes from the map
     * built in loadFromStorage or by the scan, and may be null if that map has no entry.
     */
    @Override
    public void setImage(ImageView imageView, DBProductModel product, DBPackageModel pkg, int width, int height) {
        if (pkg == null) {
            imageView.setImageResource(R.drawable.vp_default);
            return;
        }

        DBCatalogFileModel catalogFile = mapCatalogFiles.get(pkg.logo_catalog_file_id);

        ImageUtils.setImage(mContext, imageView, catalog, product, catalogFile, width, height);
    }

    /**
     * quantity is a change added to the current count; for example, -1 on 3 gives 2. The result
     * must stay within the package's derived minimum and maximum, or an alert names the limit and
     * nothing changes. A zero change does nothing, and rows whose package is not in packageMap are
     * ignored.
     */
    @Override
    public void editQuantity(final DBCartModel cart, final int quantity) {
        DBPackageModel pkg = packageMap.get(cart.package_id);

        if (pkg != null) {
            int derivedMinQuantity = pkg.derived_min_quantity;
            int derivedMaxQuantity = pkg.derived_max_quantity;

            int newQuantity = cart.quantity + quantity;

            if (newQuantity == cart.quantity) {
                return;
            }

            if (newQuantity < derivedMinQuantity) {
                LocalizeStringUtils.StringParamData stringParamData = new LocalizeStringUtils.StringParamData();
                stringParamData.add(LocalizeStringUtils.StringParam.PACKAGE_QUANTITY_MIN, String.valueOf(derivedMinQuantity));

                String errorMsg = LocalizeStringUtils.getString(mContext, R.string.msg_cart_quantity_min, stringParamData);
                AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper,
                        "", errorMsg,
                        LocalizeStringUtils.getString(mContext, R.string.txt_ok),
                        "", null, null);
                return;
            } else if (newQuantity > derivedMaxQuantity) {
                LocalizeStringUtils.StringParamData stringParamData = new LocalizeStringUtils.StringParamData();
                stringParamData.add(LocalizeStringUtils.StringParam.PACKAGE_QUANTITY_MAX, String.valueOf(derivedMaxQuantity));

                String errorMsg = LocalizeStringUtils.getString(mContext, R.string.msg_cart_quantity_max, stringParamData);
                AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper,
                        "", errorMsg,
                        LocalizeStringUtils.getString(mContext, R.string.txt_ok),
                        "", null, null);
                return;
            }

            // For the analytics event the package is read from storage again rather than taken
            // from packageMap.
            DBPackageModel packageModel = DatabaseClient.getPackage(mContext, cart.package_id);
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART_UPDATE,
                    AnalyticsConstants.PAGE.CART,
                    AnalyticsConstants.TRIGGER.LIST), packageModel);

            // The shown row changes first so the list and total update at once; the row is then
            // written to storage.
            cart.quantity = newQuantity;
            cartAdapter.notifyDataSetChanged();

            updatePrice();
            DatabaseClient.updateCart(mContext, cart);
        }
    }

    /**
     * Writes the row on a new thread behind a progress dialog, then refreshes the list and total
     * and hides the dialog on the UI thread.
     */
    @Override
    public void updateCart(DBCartModel cart) {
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

    /**
     * Acts only when the confirm button is pressed. The row leaves the shown list, and the stored
     * removal uses the row's catalog and package id rather than the row object.
     */
    @Override
    public void removeFromCart(final DBCartModel cart) {
        AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper, getAlertDialogWidth(), getAlertDialogHeight(),
                LocalizeStringUtils.getString(mContext, R.string.txt_remove),
                LocalizeStringUtils.getString(mContext, R.string.msg_remove_from_cart),
                LocalizeStringUtils.getString(mContext, R.string.txt_cancel),
                LocalizeStringUtils.getString(mContext, R.string.txt_yes), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DBPackageModel pkg = DatabaseClient.getPackage(mContext, cart.package_id);
                        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART_REMOVE,
                                AnalyticsConstants.PAGE.CART,
                                AnalyticsConstants.TRIGGER.LIST), pkg);

                        cartItemsUI.remove(cart);
                        cartAdapter.notifyDataSetChanged();
                        updatePrice();
                        DatabaseClient.removeCart(mContext, cart.catalog_id, cart.package_id, DatabaseClient.RemoveCartIdType.PACKAGE);
                    }
                });
    }

    /**
     * On confirm, with a vendor filter only that vendor's stored rows are removed and the screen
     * closes. Without one the shown list is emptied and the stored cart is removed with type ALL.
     * The screen stays and shows the empty message through the data-set observer.
     */
    private void removeAllCart() {
        AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper, getAlertDialogWidth(), getAlertDialogHeight(),
                LocalizeStringUtils.getString(mContext, R.string.txt_remove_all),
                LocalizeStringUtils.getString(mContext, R.string.msg_clear_cart),
                LocalizeStringUtils.getString(mContext, R.string.txt_cancel),
                LocalizeStringUtils.getString(mContext, R.string.txt_yes), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART_REMOVE_ALL,
                                AnalyticsConstants.PAGE.CART,
                                AnalyticsConstants.TRIGGER.LIST));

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
        // A null product gets an error toast instead of opening.
        if (product == null) {
            baseActivity.toast(R.string.err_something_went_wrong);
            return;
        }

        if (callback != null) {
            callback.selectProduct(product, AnalyticsConstants.PAGE.CART, AnalyticsConstants.TRIGGER.LIST);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Every resume reloads storage and rebuilds the view, which resets isDataSync, so a verify
        // done before leaving is not reused.
        loadFromStorage();

        if (isValidFragment()) {
            configView();
            updateUI();
        }
    }

    @Override
    public void init() {

    }

    /**
     * The flags are reset before reloading, so a later Continue or processor() call sees a
     * finished verify. Storage is reloaded before package codes are applied, so the codes land on
     * the fresh cartItems list, and updateUI then clones them into the shown list. The work is
     * posted to the UI thread, where the adapter reads the same lists and maps.
     */
    @Override
    public void onApiClientSuccess(final String result, APIClientCallBack.TAG tag) {
        // Only the cart-verify reply is handled; other tags are ignored.
        if (tag == TAG.CART_VERIFY) {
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

                            // If the user pressed Continue and every row still matches, the order
                            // moves on. A background verify only refreshes the list, and a
                            // mismatch keeps the user on the cart. Passing false means no toast
                            // here.
                            if (!isFromBg && isUpdatedPackages(false)) {
                                StatusProgressDialog.hide(baseActivity.dialogContextWrapper);
                                onClickContinue();
                                return;
                            }

                            StatusProgressDialog.hide(baseActivity.dialogContextWrapper);
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns early for the failure marker, a catalog without package codes, or a reply with no
     * cart entries. Each entry with id 1 or more is parsed into the map; a repeated id keeps the
     * last one. Each loaded row whose package id has an entry gets note as code and code as
     * validCode; other rows keep their values.
     */
    private void updatePackageCode(String result) {
        if ("api_client_failed".equals(result)) {
            return;
        }

        if (cartItems == null || catalogConfig == null || !catalogConfig.order.packageCode) {
            return;
        }

        JSONObject reader = JSONReader.getJSONObject(result);
        JSONArray cartData = JSONReader.getJSONArray(reader, "cart");
        if (cartData == null) {
            return;
        }
        int l = cartData.length();
        if (l <= 0) {
            return;
        }
        // Sized to the entry count, since each entry adds at most one key.
        HashMap<Integer, KioskOrderConfig.PackageCodeData> pkgCodeMap = new HashMap<>(l);
        for (int i = 0; i < l; i++) {
            JSONObject data = JSONReader.getJSONObject(cartData, i);

            int packageId = JSONReader.getInt(data, "id");
            if (packageId < 1) {
                continue;
            }
            pkgCodeMap.put(packageId, KioskOrderConfig.PackageCodeData.parse(data));
        }

        for (DBCartModel cart : cartItems) {
            if (cart == null) {
                continue;
            }
            KioskOrderConfig.PackageCodeData pkgCode = pkgCodeMap.get(cart.package_id);
            if (pkgCode == null) {
                continue;
            }

            cart.code = pkgCode.note;
            cart.validCode = pkgCode.code;
        }
    }

    /**
     * Checks each shown row against the freshly loaded maps and returns false at the first
     * difference. Differences are: product missing, package missing or disabled, changed unit
     * price, quantity outside the derived range, quantity above a non-negative stock, or an
     * invalid code when codes are on. An empty list passes. Example: quantity 4 against stock 3
     * fails; against stock -1 the stock check is skipped.
     */
    public boolean isUpdatedPackages(boolean showErrorMsg) {
        if (cartItemsUI == null || cartItemsUI.isEmpty()) {
            return true;
        }

        for (DBCartModel cart : cartItemsUI) {
            if (cart == null) {
                continue;
            }

            DBProductModel product = productsMap.get(cart.product_id);
            if (product == null) {

                if (showErrorMsg) {
                    baseActivity.toast(R.string.err_cart_modified);
                }

                return false;
            }

            DBPackageModel pkg = packageMap.get(cart.package_id);

            if (pkg == null || !pkg.getConfig().enable ||
                    cart.price != pkg.price ||
                    cart.quantity < pkg.derived_min_quantity || cart.quantity > pkg.derived_max_quantity) {

                if (showErrorMsg) {
                    baseActivity.toast(R.string.err_cart_modified);
                }

                return false;
            }

            if (pkg.derived_stock_quantity >= 0 && cart.quantity > pkg.derived_stock_quantity) {

                if (showErrorMsg) {
                    baseActivity.toast(R.string.err_cart_modified);
                }

                return false;
            }

            if (catalogConfig.order.packageCode && !cart.validCode) {
                // invalid code
                if (showErrorMsg) {
                    baseActivity.toast(R.string.err_cart_modified);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Identifies this page as the cart to the floating button and tag item logic.
     */
    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.CART;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.CART);
    }

    /**
     * Row quantity editing is enabled on this screen.
     */
    @Override
    public boolean isAllowEdit() {
        return true;
    }
}
