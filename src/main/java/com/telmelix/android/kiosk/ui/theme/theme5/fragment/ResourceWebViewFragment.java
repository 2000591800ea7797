/*
 * Shows one product resource in the web view inherited from WebViewFragment, using the product for
 * the theme colors and header. loadFromStorage fetches the product, the resource and its type, and
 * hands the resource's URL and title to the parent before the view is built. The page is valid
 * only when both product and resource exist, and the overrides answer the parent's questions about
 * PDF handling, printing and caching from the resource and its type.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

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

    /**
     * Shortcut for a resource page that is not shown as sub-content.
     */
    public static ResourceWebViewFragment newInstance(int catalogId, int productId, int resId) {
        return newInstance(catalogId, productId, resId, false);
    }

    public static ResourceWebViewFragment newInstance(int catalogId, int productId, int resId, boolean subContent) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(PRODUCT_ID, productId);
        bundle.putInt(RESOURCE_ID, resId);
        bundle.putBoolean("sub_content", subContent);

        ResourceWebViewFragment frag = new ResourceWebViewFragment();
        frag.setArguments(bundle);
        // Reading the arguments immediately sets productId and resourceId before the framework
        // attaches the fragment.
        frag.readArguments(bundle);
        return frag;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        this.productId = bundle.getInt(PRODUCT_ID);
        this.resourceId = bundle.getInt(RESOURCE_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        product = DatabaseClient.getProduct(mContext, this.productId);
        setColorTheme(product);
        loadProductHeaderAndHideIfSubContent(kioskHeaderHelper, product);

        resource = DatabaseClient.getResource(mContext, resourceId);
        if (resource != null) {
            resourceType = DatabaseClient.getResourceType(mContext, resource.resource_type_id);
            // The URL is built from the resource using the kiosk configuration; url and title are
            // fields the parent displays.
            url = resource.getDynamicUrl(kioskConfig);
            title = resource.title;
        }
    }

    @Override
    public boolean isValidFragment() {
        // Without a product or resource the page is invalid, which covers missing database rows
        // for either id.
        return super.isValidFragment() && product != null && resource != null;
    }

    @Override
    public void configView() {
        super.configView();

        if (product != null) {
            showOverlay(product);
        }
    }

    @Override
    protected boolean isDriveSupportedFile() {
        // Only a resource type whose slug is pdf, in any letter case, counts as a drive-supported
        // file.
        return resourceType != null && "pdf".equalsIgnoreCase(resourceType.slug);
    }

    @Override
    protected boolean isPrintable(String url) {
        // Printing needs the printer mode enabled through the callback, an existing resource, and
        // the resource's own check on the given URL.
        return callback.isPrintable(AppConstants.PRINTER_MODE) && resource != null && resource.isPrintable(url);
    }

    @Override
    protected boolean isNoCache() {
        // The resource may be null here; the static check receives it as it is.
        return DBResourceModel.isNoCache(this.resource);

    }

    @Override
    public void setListener() {
        super.setListener();

        // The print click is wired only when a resource was loaded, and it prints the current web
        // view content.
        if (resource != null) {
            kioskHeaderHelper.setOnPrintClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webViewHelper.print(mContext, callback);
                }
            });
        }
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.PRODUCT;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        // The tag uses the product id, not the resource id, in resource mode.
        return new TagItemWrapper(UITagItemModel.TagItemType.PRODUCT, productId, ProductMode.RESOURCE.mode);
    }
}
