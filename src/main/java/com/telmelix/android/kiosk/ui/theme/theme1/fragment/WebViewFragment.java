/*
 * Shows one product resource as a web page or PDF through WebViewHelper and keeps the screen
 * header in step with the page. loadFromStorage reads the product, the resource and, when the
 * resource exists, its type; isValidFragment rejects the fragment if the product or resource is
 * missing. configView hands the URL to the helper, whose callback updates title as pages load, and
 * the back key walks the web history before leaving the fragment. While there is history to go
 * back to, the header shows the title with no logo.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBResourceTypeModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.helper.WebViewHelper;

public class WebViewFragment extends ContentFragment {

    private static final String PRODUCT_ID = "product_id";
    private static final String RESOURCE_ID = "resource_id";

    private int productId;
    private int resourceId;
    private DBProductModel product;
    private DBResourceModel resource;
    private DBResourceTypeModel resourceType;

    private WebViewHelper webViewHelper;
    private String title;


    public static WebViewFragment newInstance(int catId, int productId, int resourceId) {

        Bundle args = new Bundle();
        args.putInt("catalog_id", catId);
        args.putInt(PRODUCT_ID, productId);
        args.putInt(RESOURCE_ID, resourceId);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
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
        this.product = DatabaseClient.getProduct(mContext, productId);
        resource = DatabaseClient.getResource(mContext, resourceId);
        if (resource != null) {
            // resourceType may stay null; configView then passes false for the PDF flag and the
            // resource is shown as a web page.
            resourceType = DatabaseClient.getResourceType(mContext, resource.resource_type_id);
        }
    }


    @Override
    public void init() {
        this.webViewHelper = new WebViewHelper();
    }

    @Override
    public boolean isValidFragment() {
        return super.isValidFragment() && product != null && resource != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme1_web;
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        webViewHelper.findView(view.findViewById(R.id.layout_web));
    }

    @Override
    public void configView() {
        super.configView();
        view.setBackgroundColor(getScreenColor());
        // The resource title is shown until the page reports its own title through onTitleChange.
        this.title = resource.title;
        webViewHelper.configView(baseActivity, getThemeBGColor(), resource.url, resourceType != null && "pdf".equals(resourceType.slug),
                new WebViewHelper.Callback() {
                    @Override
                    public void onTitleChange(String title) {
                        WebViewFragment.this.title = title;
                        WebViewFragment.this.setLogoTitle();
                    }

                    @Override
                    public boolean isNoCache() {
                        // Checked against the resource loaded by loadFromStorage.
                        return DBResourceModel.isNoCache(WebViewFragment.this.resource);
                    }
                });
    }

    @Override
    public boolean handleBack() {
        if (webViewHelper.canGoBack()) {
            webViewHelper.goBack();
            // Going back may empty the history, so the header is rebuilt and the logo can return.
            setLogoTitle();
            return true;
        }
        return super.handleBack();
    }

    @Override
    public void setLogoTitle() {
        if (callback == null || catalog == null || product == null)
            return;

        DBImageModel logo = null;

        // Logos appear only on the first page; when both exist, the product logo wins over the
        // catalog logo.
        if (!canGoBack()) {
            if (catalog.hasLogo())
                logo = catalog.logo();

            if (product.hasLogo())
                logo = product.logo();
        }

        // A null or empty title is sent as an empty string.
        callback.setLogoTitle(logo, TextUtils.isEmpty(title) ? "" : title, getThemeBGColor(), getThemeTextColor());
    }

    @Override
    public boolean canGoBack() {
        return webViewHelper.canGoBack();
    }
}
