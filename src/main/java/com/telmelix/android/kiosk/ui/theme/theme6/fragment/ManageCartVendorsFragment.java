/*
 * Shows the kiosk cart grouped by catalog vendor, one row per vendor that has cart items, and lets
 * the user open or clear a vendor's cart. loadFromStorage reads the cart rows, groups them by
 * catalog_vendor_id, keeps the vendors that own at least one group, and caches the packages,
 * products and catalog files those rows reference. configView binds listVendors and
 * mapVendorCartItems to a CatalogVendorCartAdapter, which calls back here for images, prices and
 * actions. onFragmentResume runs load and then configure again. The shared collections are final
 * and are cleared and refilled in place rather than replaced.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCatalogVendorModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.CatalogVendorCartAdapter;
import com.telmelix.android.kiosk.ui.base.listener.ManageCartVendorsCallback;
import com.telmelix.android.kiosk.ui.dialog.AppAlertDialogs;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.GifView;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageCartVendorsFragment extends ContentFragment implements ManageCartVendorsCallback {
    public static final String PRODUCT_ID = "product_id";
    /**
     * Lookup caches keyed by id, filled only from ids found in the current cart rows. A missed
     * lookup returns null, so callers of getProduct and getPackage must handle null.
     */
    private final HashMap<Integer, DBProductModel> productsMap = new HashMap<>();
    private final HashMap<Integer, DBPackageModel> packageMap = new HashMap<>();
    private final HashMap<Integer, DBCatalogFileModel> mapCatalogFiles = new HashMap<>();
    private final List<DBCatalogVendorModel> listVendors = new ArrayList<>();
    /**
     * Catalog vendor id mapped to that vendor's cart rows. Every key comes from a non-null cart
     * row, and every list holds at least one row.
     */
    private final Map<Integer, List<DBCartModel>> mapVendorCartItems = new HashMap<>();
    /**
     * All stored vendors of the catalog with the default vendor appended last. listVendors is the
     * subset of these that has cart rows, kept in this order.
     */
    private final ArrayList<DBCatalogVendorModel> catalogVendors = new ArrayList<>();
    private LayoutGifAndImage layoutBgGifAndImage;
    private RecyclerView rv;
    private TextView tvEmptyMsg;
    private int productId;
    private boolean rfidScanner, barcodeScanner;
    private boolean isScanning;
    private ArrayList<DBCartModel> cartItems;
    private DBAssetImage assetBg;
    private DBCurrencyModel currency;

    /**
     * The caller's arguments must be non-null because they are read directly. A missing product id
     * becomes -1 and missing scanner flags become false.
     */
    public static ManageCartVendorsFragment newInstance(
            int catalogId,
            Bundle arguments) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(PRODUCT_ID, arguments.getInt(PRODUCT_ID, -1));
        bundle.putBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name, arguments.getBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name));
        bundle.putBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name, arguments.getBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name));
        ManageCartVendorsFragment fragment = new ManageCartVendorsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void init() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_manage_vendors;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // -1 when absent; loadFromStorage treats any value of 0 or less as "no product filter".
        productId = bundle.getInt(PRODUCT_ID, -1);
        rfidScanner = bundle.getBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name);
        barcodeScanner = bundle.getBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        assetBg = DatabaseClient.getKioskCartBG(mContext, catalogId);
        currency = DatabaseClient.getCurrency(mContext, catalogId);
        // With productId 7 and cart rows for product 7, only those rows load. If product 7 has no
        // rows, the whole catalog cart loads instead, so the screen is never empty just because of
        // the filter.
        if (productId > 0 && !DatabaseClient.isEmptyCart(mContext, catalogId, productId)) {
            cartItems = DatabaseClient.getCarts(mContext, catalogId, productId);
        } else {
            cartItems = DatabaseClient.getCarts(mContext, catalogId);
        }

        catalogVendors.clear();
        ArrayList<DBCatalogVendorModel> catalogVendorModels = DatabaseClient.getCatalogVendors(mContext, catalogId);
        if (catalogVendorModels != null && !catalogVendorModels.isEmpty()) {
            catalogVendors.addAll(catalogVendorModels);
        }
        // Added whether or not stored vendors exist, so the default vendor is always a candidate
        // row and always sorts last.
        catalogVendors.add(DBCatalogVendorModel.getDefaultCatalogVendor(catalog));

        // Every cache is cleared before refilling so repeated loads on resume leave no stale
        // entries. If the cart is empty they all stay empty, and checkErrorMsg then shows the
        // empty message.
        packageMap.clear();
        mapCatalogFiles.clear();
        productsMap.clear();
        listVendors.clear();
        mapVendorCartItems.clear();
        if (cartItems != null && !cartItems.isEmpty()) {
            ArrayList<Integer> packageIds = new ArrayList<>();
            ArrayList<Integer> productIds = new ArrayList<>();
            for (DBCartModel model : cartItems) {
                if (model == null) {
                    continue;
                }
                // Ids may repeat when several rows share a package or product; the lists go to the
                // bulk queries as collected.
                packageIds.add(model.package_id);
                productIds.add(model.product_id);

                int catalogVendorId = model.catalog_vendor_id;
                // Grouping example: rows with vendor ids 3, 5, 3 give {3: [row1, row3], 5:
                // [row2]}.
                List<DBCartModel> cartModels = mapVendorCartItems.get(catalogVendorId);
                if (cartModels == null) {
                    cartModels = new ArrayList<>();
                    mapVendorCartItems.put(catalogVendorId, cartModels);
                }

                cartModels.add(model);
            }

            // A vendor appears only if it owns a group. Rows whose vendor id matches no vendor
            // stay in the map but get no visible row.
            for (DBCatalogVendorModel catalogVendor : catalogVendors) {
                if (mapVendorCartItems.containsKey(catalogVendor.id)) {
                    listVendors.add(catalogVendor);
                }
            }

            // A null or empty result leaves that cache empty. setImage then falls back to the
            // default drawable for packages it cannot find.
            HashMap<Integer, DBPackageModel> cartPackageMap = DatabaseClient.getPackagesMap(mContext, catalogId, packageIds);
            if (cartPackageMap != null && !cartPackageMap.isEmpty()) {
                packageMap.putAll(cartPackageMap);
            }

            HashMap<Integer, DBProductModel> cartProductMap = DatabaseClient.getProductsMap(mContext, catalogId, productIds);
            if (cartProductMap != null && !cartProductMap.isEmpty()) {
                productsMap.putAll(cartProductMap);
            }

            HashMap<Integer, DBCatalogFileModel> packageCatalogFiles = DatabaseClient.getCatalogFilesMapByPackageIds(mContext, catalogId, packageIds);
            if (packageCatalogFiles != null && !packageCatalogFiles.isEmpty()) {
                mapCatalogFiles.putAll(packageCatalogFiles);
            }
        }
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        layoutBgGifAndImage = new LayoutGifAndImage(view.findViewById(R.id.layout_bg_img_gif));
        rv = view.findViewById(R.id.recycler_view);
        tvEmptyMsg = view.findViewById(R.id.empty_msg);

        // Dimension resources are floats in pixels; they are rounded to whole pixels for the
        // spacing boxes.
        int space4 = Math.round(view.getResources().getDimension(R.dimen.space_4));
        int space8 = Math.round(view.getResources().getDimension(R.dimen.space_8));
        ViewUtils.applyMarginAndPadding(rv, new BoxSpace(space4), new BoxSpace(space4));
        ViewUtils.applyMarginAndPadding(tvEmptyMsg, new BoxSpace(space4), new BoxSpace(space8, space4));
    }

    @Override
    public void configView() {
        super.configView();
        getThemeBGColor();
        getThemeTextColor();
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

        // The first call creates the adapter, the layout manager and the observer. Later calls,
        // such as after resume, only notify, so the observer is registered once.
        if (rv.getAdapter() == null) {
            CatalogVendorCartAdapter adapter = new CatalogVendorCartAdapter(
                    mContext,
                    listVendors,
                    mapVendorCartItems,
                    this);
            rv.setAdapter(adapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            rv.setLayoutManager(layoutManager);

            // Only onChanged is overridden, and notifyDataSetChanged triggers it. After a resume
            // reload or a vendor removal, the empty message is re-evaluated.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    checkErrorMsg();
                }
            });
        } else {
            rv.getAdapter().notifyDataSetChanged();
        }

        tvEmptyMsg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.vp_white));
        tvEmptyMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_no_item_in_cart));
        checkErrorMsg();
    }

    /**
     * Either the list or the empty message is visible, never both, decided solely by whether any
     * vendor has cart rows.
     */
    private void checkErrorMsg() {
        if (listVendors.isEmpty()) {
            rv.setVisibility(View.GONE);
            tvEmptyMsg.setVisibility(View.VISIBLE);
        } else {
            rv.setVisibility(View.VISIBLE);
            tvEmptyMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
    }

    @Override
    public void updateUI() {
        super.updateUI();
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.CART;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.CART);
    }

    @Override
    public void setImage(ImageView imageView, DBCartModel model, int width, int height) {
        // Uses the placeholder when there is no row or its package is not cached. Otherwise the
        // image is resolved from the package's logo file and the product, either of which may be
        // null.
        if (model == null) {
            imageView.setImageResource(R.drawable.vp_default);
        } else {
            DBPackageModel packageModel = getPackage(model.package_id);
            if (packageModel == null) {
                imageView.setImageResource(R.drawable.vp_default);
            } else {
                // The catalog file map was filled by package ids, and the package's logo file id
                // is the key here.
                DBCatalogFileModel catalogFileModel = mapCatalogFiles.get(packageModel.logo_catalog_file_id);
                DBProductModel productModel = getProduct(model.product_id);
                ImageUtils.setImage(mContext, imageView, catalog, productModel, catalogFileModel, width, height);
            }
        }
    }

    @Override
    public DBProductModel getProduct(int productId) {
        return productsMap.get(productId);
    }

    @Override
    public DBPackageModel getPackage(int packageId) {
        return packageMap.get(packageId);
    }

    @Override
    public String getAmount(double amount, boolean invisibleForNoTickets) {
        // Formats with the catalog currency loaded in loadFromStorage; the flag decides whether
        // amounts with no tickets are hidden.
        return StringUtils.getAmount(currency, amount, true, invisibleForNoTickets);
    }

    @Override
    public void showCart(DBCatalogVendorModel catalogVendorModel, List<DBCartModel> cartItems) {
        Bundle bundle = new Bundle();
        // The product filter and scanner flags are forwarded unchanged, and the vendor id scopes
        // the opened cart to the chosen row.
        bundle.putInt(PRODUCT_ID, productId);
        bundle.putInt("catalog_vendor_id", catalogVendorModel.id);
        bundle.putBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name, rfidScanner);
        bundle.putBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name, barcodeScanner);
        callback.showCart(bundle);
    }

    @Override
    public void removeCartByCatalogVendor(DBCatalogVendorModel catalogVendor) {
        LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
        paramData.add(LocalizeStringUtils.StringParam.CATALOG_VENDOR_TITLE, catalogVendor.title);
        String message = LocalizeStringUtils.getString(mContext, R.string.msg_clear_cart_items, paramData);

        // Only the confirm button has a listener; cancel passes null and changes nothing.
        AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper, getAlertDialogWidth(), getAlertDialogHeight(), LocalizeStringUtils.getString(mContext, R.string.txt_remove), message, LocalizeStringUtils.getString(mContext, R.string.txt_cancel), LocalizeStringUtils.getString(mContext, R.string.txt_yes), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART_REMOVE_ALL, AnalyticsConstants.PAGE.CART, AnalyticsConstants.TRIGGER.LIST));
                // The row is removed from the list first so the notify triggers onChanged and
                // checkErrorMsg. The vendor's database cart rows are deleted after that.
                // mapVendorCartItems keeps that vendor's rows until the next load.
                listVendors.remove(catalogVendor);
                RecyclerView.Adapter adapter = rv.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                DatabaseClient.removeCart(mContext, catalogId, catalogVendor.id, DatabaseClient.RemoveCartIdType.CATALOG_VENDOR_ID);
            }
        });
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Data is reloaded on every resume, but views are reconfigured only while the fragment is
        // still valid.
        loadFromStorage();
        if (isValidFragment()) {
            configView();
            updateUI();
        }
    }
}
