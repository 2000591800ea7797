/*
 * Shows one stored resource in a web view inside a product-mode fragment. newInstance puts the
 * catalog, product and resource ids into the argument bundle, and readArguments reads the resource
 * id back. loadFromStorage then fetches the resource and its type from the database, and
 * isValidFragment rejects the fragment when no resource was found. findView and configView then
 * hand the layout and the resource's URL to a WebViewHelper. configView reads resource.title with
 * no null check, so it must only run after a resource was loaded.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

import android.os.Bundle;
import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBResourceTypeModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.helper.WebViewHelper;

public class WebViewFragment extends BaseProductModeFragment {
    /**
     * Argument key shared by newInstance and readArguments; the two must stay in step.
     */
    private static final String RESOURCE_ID = "resource_id";
    private int resourceId;
    private DBResourceModel resource;
    private DBResourceTypeModel resourceType;
    private WebViewHelper webViewHelper;

    public static WebViewFragment newInstance(int catalogId, int productId, int resourceId) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt("product_id", productId);
        args.putInt(RESOURCE_ID, resourceId);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the helper exists before findView and configView use it.
        webViewHelper = new WebViewHelper();
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // Bundle.getInt returns 0 when the key is absent.
        resourceId = bundle.getInt(RESOURCE_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        resource = DatabaseClient.getResource(mContext, resourceId);
        if (resource != null) {
            // The type is only looked up for a found resource and may stay null, which configView
            // tolerates.
            resourceType = DatabaseClient.getResourceType(mContext, resource.resource_type_id);
        }
    }

    @Override
    public boolean isValidFragment() {
        // A missing resource marks the fragment invalid on top of the base checks.
        return super.isValidFragment() && resource != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme9_web;
    }

    @Override
    public void findView(View savedInstanceView) {
        super.findView(savedInstanceView);
        webViewHelper.findView(savedInstanceView.findViewById(R.id.layout_web));
    }

    @Override
    public void configView() {
        super.configView();
        setTitle(resource.title);
        // The PDF flag is true only when the type exists and its slug is exactly "pdf"; a null
        // type or a slug of "PDF" gives false.
        webViewHelper.configView(baseActivity, getThemeBGColor(), resource.url, resourceType != null && "pdf".equals(resourceType.slug), new WebViewHelper.Callback() {
            @Override
            public void onTitleChange(String title) {
                setTitle(title);
                // The logo shows only while the web view has no history to go back to.
                setLogoVisibility(!webViewHelper.canGoBack());
            }

            @Override
            public boolean isNoCache() {
                // Evaluated on each call, from the resource loaded for this fragment.
                return DBResourceModel.isNoCache(resource);
            }
        });
    }

    @Override
    protected void handleBack() {
        // Back first steps through web history. Once that is empty, the base class handles back
        // only when isShowBack is true; otherwise the press is ignored.
        if(webViewHelper.canGoBack()) {
            webViewHelper.goBack();
        } else if(isShowBack()) {
            super.handleBack();
        }
    }
}
