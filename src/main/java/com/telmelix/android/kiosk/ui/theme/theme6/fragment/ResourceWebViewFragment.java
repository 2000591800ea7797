/*
 * Shows one stored resource of a product in the inherited web view. newInstance packs the catalog,
 * product and resource ids into the arguments and reads them at once. loadFromStorage turns those
 * ids into product, resource and resource type records and sets the inherited url and title. The
 * remaining overrides answer the base class's questions about validity, caching, printing and PDF
 * handling from those records. Most of them tolerate a missing resource, but isValidFragment
 * reports the page as invalid when the product or resource was not found.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.os.Bundle;
import android.view.View;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBResourceTypeModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.ProductMode;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

public class ResourceWebViewFragment extends WebViewFragment {
    private static final String PRODUCT_ID = "product_id";
    private static final String RESOURCE_ID = "resource_id";

    private int productId;
    private int resourceId;

    private DBProductModel product;
    private DBResourceModel resource;
    private DBResourceTypeModel resourceType;

    public static ResourceWebViewFragment newInstance(int catalogId, int productId, int resourceId) {
        return newInstance(catalogId, productId, resourceId, false);
    }

    /**
     * Besides storing the bundle, this calls readArguments directly, so productId and resourceId
     * are filled as soon as the instance is built.
     */
    public static ResourceWebViewFragment newInstance(int catalogId, int productId, int resourceId, boolean isSubContent) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(PRODUCT_ID, productId);
        args.putInt(RESOURCE_ID, resourceId);
        args.putBoolean("sub_content", isSubContent);

        ResourceWebViewFragment fragment = new ResourceWebViewFragment();
        fragment.setArguments(args);
        fragment.readArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        productId = args.getInt(PRODUCT_ID);
        resourceId = args.getInt(RESOURCE_ID);
    }

    @Override
    public void loadFromStorage() {
        // The product sets the color theme and header before the resource is looked up. When the
        // resource id matches nothing, resourceType, url and title are left unchanged and
        // isValidFragment returns false.
        super.loadFromStorage();

        // Get product
        product = DatabaseClient.getProduct(mContext, productId);
        setColorTheme(product);

        loadProductHeaderAndHideIfSubContent(kioskHeaderHelper, product);

        resource = DatabaseClient.getResource(mContext, resourceId);

        if (resource != null) {
            resourceType = DatabaseClient.getResourceType(mContext, resource.resource_type_id);

            url = resource.getDynamicUrl(kioskConfig);
            title = resource.title;
        }
    }

    @Override
    public boolean isValidFragment() {
        return super.isValidFragment() && product != null && resource != null;
    }

    @Override
    public void configView() {
        super.configView();

        if (product != null)
            showOverlay(product);
    }

    /**
     * True only when the resource's type slug is "pdf" in any letter case; a missing type record
     * gives false.
     */
    @Override
    protected boolean isDriveSupportedFile() {
        return resourceType != null && "pdf".equalsIgnoreCase(resourceType.slug);
    }

    /**
     * The callback is asked about the fixed AppConstants.PRINTER_MODE, while the resource is asked
     * about the mode passed in. All three conditions must hold.
     */
    @Override
    protected boolean isPrintable(String printerMode) {
        return callback.isPrintable(AppConstants.PRINTER_MODE) && resource != null && resource.isPrintable(printerMode);
    }

    @Override
    protected boolean isNoCache() {
        return DBResourceModel.isNoCache(resource);
    }

    @Override
    public void setListener() {
        super.setListener();

        // The print action is wired only when a resource was loaded, and it prints through the web
        // view helper with the fragment's callback.
        if (resource != null)
            kioskHeaderHelper.setOnPrintClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webViewHelper.print(mContext, callback);
                }
            });
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.PRODUCT;
    }

    /**
     * Identifies this page as a product tag in resource mode, keyed by productId.
     */
    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.PRODUCT, productId, ProductMode.RESOURCE.mode);
    }
}
