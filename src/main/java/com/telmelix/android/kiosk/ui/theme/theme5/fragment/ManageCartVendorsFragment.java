/*
 * Shows the catalog's cart grouped by catalog vendor. loadFromStorage reads the cart rows,
 * optionally narrowed to one product, and buckets them by catalog_vendor_id. It keeps, as the
 * adapter's list, only the vendors that have rows. CatalogVendorCartAdapter calls back into this
 * fragment through ManageCartVendorsCallback for product, package, image and amount lookups, all
 * served from maps filled during that load. The adapter keeps the same list and map instances, so
 * every reload clears and refills them in place instead of replacing them. onFragmentResume
 * reloads the data and then reconfigures the views.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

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
    /**
     * Argument key for an optional product filter; -1 (the default when absent) or any value not
     * above zero means the whole cart is shown.
     */
    public static final String PRODUCT_ID = "product_id";

    /**
     * Lookup maps keyed by id, holding only entries for packages and products that appear in the
     * loaded cart rows; the callback getters read from them.
     */
    private final HashMap<Integer, DBProductModel> productsMap = new HashMap<>();
    private final HashMap<Integer, DBPackageModel> packageMap = new HashMap<>();
    private final HashMap<Integer, DBCatalogFileModel> mapCatalogFiles = new HashMap<>();
    private DBAssetImage assetBg;
    private DBCurrencyModel currency;
    private ArrayList<DBCartModel> cartItems;
    private RecyclerView rv;
    private TextView tvEmptyMsg;
    private LayoutGifAndImage layoutBgGifAndImage;
    /**
     * Vendors that own at least one loaded cart row, in catalogVendors order; this exact instance
     * is the adapter's data, so it must be mutated, never reassigned.
     */
    private final List<DBCatalogVendorModel> listVendors = new ArrayList<>();
    /**
     * Cart rows grouped by catalog_vendor_id; also shared with the adapter.
     */
    private final Map<Integer, List<DBCartModel>> mapVendorCartItems = new HashMap<>();
    /**
     * All vendors of the catalog with the catalog's default vendor appended last.
     */
    private final ArrayList<DBCatalogVendorModel> catalogVendors = new ArrayList<>();

    private boolean isScanning;
    private boolean rfidScanner;
    private boolean barcodeScanner;
    private int productId;

    /**
     * Copies only the product id and the two scanner flags from the incoming bundle, which must be
     * non-null; a missing product id becomes -1 and missing flags become false.
     */
    public static ManageCartVendorsFragment newInstance(int catalogId, Bundle bundle) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("catalog_id", catalogId);
        mBundle.putInt(PRODUCT_ID, bundle.getInt(PRODUCT_ID, -1));
        mBundle.putBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name, bundle.getBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name));
        mBundle.putBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name, bundle.getBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name));

        ManageCartVendorsFragment fragment = new ManageCartVendorsFragment();
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_manage_vendors;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // Same -1 default as newInstance, so a bundle built elsewhere without the key still means
        // no product filter.
        productId = bundle.getInt(PRODUCT_ID, -1);
        rfidScanner = bundle.getBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name);
        barcodeScanner = bundle.getBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name);
    }

    @Override
    public void init() {
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        assetBg = DatabaseClient.getKioskCartBG(mContext, catalogId);
        currency = DatabaseClient.getCurrency(mContext, catalogId);

        // A product id is applied only if the cart actually holds rows for it; otherwise, for
        // example productId 0 or a product no longer in the cart, the full catalog cart is loaded.
        if (productId > 0 && !DatabaseClient.isEmptyCart(mContext, catalogId, productId)) {
            cartItems = DatabaseClient.getCarts(mContext, catalogId, productId);
        } else {
            cartItems = DatabaseClient.getCarts(mContext, catalogId);
        }

        catalogVendors.clear();
        final ArrayList<DBCatalogVendorModel> vendors = DatabaseClient.getCatalogVendors(mContext, catalogId);
        if (vendors != null && !vendors.isEmpty()) {
            catalogVendors.addAll(vendors);
        }
        // Appending the default vendor lets rows carrying its id find a matching vendor; without
        // it those rows would be grouped but never listed.
        catalogVendors.add(DBCatalogVendorModel.getDefaultCatalogVendor(catalog));

        packageMap.clear();
        mapCatalogFiles.clear();
        productsMap.clear();

        // Cleared even when the cart turns out empty, so a reload after the last item is gone
        // leaves listVendors empty and the empty message shows.
        listVendors.clear();
        mapVendorCartItems.clear();

        if (cartItems != null && !cartItems.isEmpty()) {
            int catalog_vendor_id;
            int key;

            ArrayList<Integer> packageIds = new ArrayList<>();
            ArrayList<Integer> productIds = new ArrayList<>();
            for (DBCartModel cart : cartItems) {
                // Null rows are skipped and contribute neither ids nor a group.
                if (cart == null) continue;
                // Ids are collected per row, so duplicates are passed on to the map queries as
                // they are.
                packageIds.add(cart.package_id);
                productIds.add(cart.product_id);

                catalog_vendor_id = cart.catalog_vendor_id;
                key = catalog_vendor_id;
                // Example: rows with vendor ids 3, 3 and 7 produce {3: [row1, row2], 7: [row3]}.
                List<DBCartModel> list = mapVendorCartItems.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    mapVendorCartItems.put(key, list);
                }
                list.add(cart);
            }

            // listVendors is used as data for main adapter
            for (DBCatalogVendorModel catalogVendor : catalogVendors) {
                // Vendors with no rows are left out. Rows whose vendor id matches no listed vendor
                // stay in the map but get no entry in listVendors, so they are not displayed.
                if (mapVendorCartItems.containsKey(catalogVendor.id)) {
                    listVendors.add(catalogVendor);
                }
            }

            // A null or empty result leaves packageMap empty; getPackage then returns null and
            // setImage falls back to the default drawable.
            HashMap<Integer, DBPackageModel> packages = DatabaseClient.getPackagesMap(mContext, catalogId, packageIds);
            if (packages != null && !packages.isEmpty()) {
                packageMap.putAll(packages);
            }
            HashMap<Integer, DBProductModel> products = DatabaseClient.getProductsMap(mContext, catalogId, productIds);
            if (products != null && !products.isEmpty()) {
                productsMap.putAll(products);
            }

            // Keyed by catalog file id; setImage looks a package's logo up here by
            // logo_catalog_file_id.
            HashMap<Integer, DBCatalogFileModel> catalogFiles = DatabaseClient.getCatalogFilesMapByPackageIds(mContext, catalogId, packageIds);
            if (catalogFiles != null && !catalogFiles.isEmpty()) {
                mapCatalogFiles.putAll(catalogFiles);
            }
        }
    }

    @Override
    public void findView(View rootView) {
        super.findView(rootView);
        layoutBgGifAndImage = new LayoutGifAndImage(rootView.findViewById(R.id.layout_bg_img_gif));
        rv = rootView.findViewById(R.id.recycler_view);
        tvEmptyMsg = rootView.findViewById(R.id.empty_msg);

        // Dimension resources are in pixels as floats and are rounded to whole pixels for
        // BoxSpace.
        int space4 = Math.round(rootView.getResources().getDimension(R.dimen.space_4));
        int space8 = Math.round(rootView.getResources().getDimension(R.dimen.space_8));

        ViewUtils.applyMarginAndPadding(rv, new BoxSpace(space4), new BoxSpace(space4));
        ViewUtils.applyMarginAndPadding(tvEmptyMsg, new BoxSpace(space4), new BoxSpace(space8, space4));
    }

    @Override
    public void configView() {
        super.configView();
        getThemeBGColor();
        getThemeTextColor();
        getScreenColor();

        // The background layout is shown only when the asset has an image and is hidden otherwise,
        // so a removed background does not linger after a reload.
        if (assetBg != null && assetBg.hasImage()) {
            layoutBgGifAndImage.setVisibility(View.VISIBLE);
            layoutBgGifAndImage.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageUtils.setGifAndImage(mContext, assetBg.getImage(), VirtuboxImageSize.ORIGINAL,
                    new ImageUtils.SimpleGifViewCallback() {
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

        // Only the first configView creates the adapter. Later calls, from onFragmentResume after
        // a reload, just notify, because the adapter already holds the refilled listVendors and
        // mapVendorCartItems instances.
        if (rv.getAdapter() == null) {
            CatalogVendorCartAdapter adapter = new CatalogVendorCartAdapter(mContext, listVendors, mapVendorCartItems, this);
            rv.setAdapter(adapter);
            LinearLayoutManager manager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            rv.setLayoutManager(manager);

            // Runs checkErrorMsg after every notifyDataSetChanged, for example after a vendor is
            // removed, so the empty message appears once the last vendor is gone.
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

        // Called directly as well, since creating and setting the adapter does not fire onChanged.
        checkErrorMsg();
    }

    /**
     * Shows either the list or the empty message, chosen only by whether listVendors is empty and
     * not by the cart rows themselves.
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
    public void setImage(ImageView imageView, DBCartModel cart, int displayWidth, int displayHeight) {
        // A null cart or an unknown package both get the default drawable instead of a catalog
        // image.
        if (cart == null) {
            imageView.setImageResource(R.drawable.vp_default);
            return;
        }
        DBPackageModel pckModel = getPackage(cart.package_id);
        if (pckModel == null) {
            imageView.setImageResource(R.drawable.vp_default);
        } else {
            // logo may be null when the package's logo file was not loaded; it is passed on to
            // ImageUtils as is.
            DBCatalogFileModel logo = mapCatalogFiles.get(pckModel.logo_catalog_file_id);
            ImageUtils.setImage(mContext, imageView, catalog, getProduct(cart.product_id), logo, displayWidth, displayHeight);
        }
    }

    @Override
    public DBProductModel getProduct(int product_id) {
        return productsMap.get(product_id);
    }

    @Override
    public DBPackageModel getPackage(int package_id) {
        return packageMap.get(package_id);
    }

    @Override
    public String getAmount(double amount, boolean showCurrency) {
        // The currency position flag is always true here; only showCurrency varies with the
        // caller.
        boolean prefix = true;
        return StringUtils.getAmount(currency, amount, prefix, showCurrency);
    }

    @Override
    public void showCart(DBCatalogVendorModel catalogVendor, List<DBCartModel> carts) {
        // Forwards the current product filter and scanner flags together with the chosen vendor's
        // id, so the next screen can narrow the cart the same way.
        Bundle bundle = new Bundle();
        bundle.putInt(PRODUCT_ID, productId);
        bundle.putInt("catalog_vendor_id", catalogVendor.id);
        bundle.putBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name, rfidScanner);
        bundle.putBoolean(KioskConfig.IntegrationType.BARCODE_SCANNER.name, barcodeScanner);

        callback.showCart(bundle);
    }

    @Override
    public void removeCartByCatalogVendor(DBCatalogVendorModel catalogVendor) {
        LocalizeStringUtils.StringParamData paramData = new LocalizeStringUtils.StringParamData();
        paramData.add(LocalizeStringUtils.StringParam.CATALOG_VENDOR_TITLE, catalogVendor.title);
        String message = LocalizeStringUtils.getString(mContext, R.string.msg_clear_cart_items, paramData);

        // Only the Yes button gets a listener; Cancel receives null, so cancelling removes
        // nothing.
        AppAlertDialogs.showAlertMessageDialog(baseActivity.dialogContextWrapper, getAlertDialogWidth(), getAlertDialogHeight(),
                LocalizeStringUtils.getString(mContext, R.string.txt_remove),
                message,
                LocalizeStringUtils.getString(mContext, R.string.txt_cancel),
                LocalizeStringUtils.getString(mContext, R.string.txt_yes), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CART_REMOVE_ALL,
                        AnalyticsConstants.PAGE.CART, AnalyticsConstants.TRIGGER.LIST));
                // The list and the screen are updated before the database delete.
                // mapVendorCartItems still holds the vendor's rows until the next loadFromStorage.
                // The notify also triggers the observer that toggles the empty message.
                listVendors.remove(catalogVendor);
                RecyclerView.Adapter adapter = rv.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Deletes every cart row in this catalog that belongs to the vendor, not only the
                // rows shown under a product filter.
                DatabaseClient.removeCart(mContext, catalogId, catalogVendor.id, DatabaseClient.RemoveCartIdType.CATALOG_VENDOR_ID);
            }
        });
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        loadFromStorage();
        if (isValidFragment()) {
            configView();
            updateUI();
        }
    }
}
