/*
 * Shows a stored web or PDF resource inside the product screen, using the resource id passed in
 * the arguments. newInstance packs the ids into a Bundle, readArguments reads the resource id
 * back, and loadFromStorage looks up the resource and its type from the database. configView then
 * hands the URL to a WebViewHelper, which is created in onCreate so it exists before findView and
 * configView use it. The back key first steps back through the page history and only then falls
 * back to the normal back handling.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

import android.os.Bundle;
import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBResourceTypeModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.helper.WebViewHelper;

public class WebViewFragment extends BaseProductModeFragment {

    private static final String RESOURCE_ID = "resource_id";

    private int resourceId;
    private DBResourceModel resource;
    private DBResourceTypeModel resourceType;

    private WebViewHelper webViewHelper;

    public static WebViewFragment newInstance(
            int catalogId, int productId, int resourceId
    ){

        Bundle args = new Bundle();

        // The catalog and product ids go under literal keys that this class never reads; only
        // RESOURCE_ID is read back, in readArguments.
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
        webViewHelper = new WebViewHelper();
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        // getInt returns 0 when the key is missing, so a fragment built without newInstance looks
        // up resource id 0.
        resourceId = bundle.getInt(RESOURCE_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        resource = DatabaseClient.getResource(mContext, resourceId);
        if (resource != null) {
            // The type is only looked up once a resource was found; otherwise resourceType stays
            // null and configView treats the resource as not a PDF.
            resourceType = DatabaseClient.getResourceType(mContext, resource.resource_type_id);
        }
    }

    @Override
    public boolean isValidFragment() {
        // A missing resource makes the fragment invalid, which matters because configView reads
        // resource.title and resource.url without a null check.
        return super.isValidFragment()
                && resource != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme10_web;
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        webViewHelper.findView(view.findViewById(R.id.layout_web));
    }

    @Override
    public void configView() {
        super.configView();

        setTitle(resource.title);

        webViewHelper.configView(
                baseActivity,
                getThemeBGColor(),
                resource.url,
                resourceType != null
                        && "pdf".equals(resourceType.slug),
                new WebViewHelper.Callback() {
                    @Override
                    public void onTitleChange(String title) {
                        setTitle(title);
                        // The logo is hidden while there is page history to go back to. For
                        // example, after following one link canGoBack is true and the logo
                        // disappears; back on the first page it shows again.
                        setLogoVisibility(!webViewHelper.canGoBack());
                    }

                    @Override
                    public boolean isNoCache() {
                        return DBResourceModel.isNoCache(resource);
                    }
                }
        );
    }

    @Override
    protected void handleBack() {
        if (webViewHelper.canGoBack()) {
            webViewHelper.goBack();
        } else {
            // With no page history and isShowBack false, the back press is swallowed and nothing
            // happens.
            if (isShowBack()) {
                super.handleBack();
            }
        }
    }
}
