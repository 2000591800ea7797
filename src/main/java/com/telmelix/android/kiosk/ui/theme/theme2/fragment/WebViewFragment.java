/*
 * Shows a product resource's URL in a web view under a themed title bar with a back button.
 * readArguments stores the ids and flag, and loadFromStorage loads the product, the resource and,
 * when the resource exists, its type. isValidFragment requires both the product and the resource.
 * init creates the WebViewHelper, which findView then binds to the web layout. configView colours
 * the views and passes the URL, a PDF flag and a callback to the helper; the callback updates the
 * title and the back button whenever the page title changes. The back button steps back through
 * web history first and removes the fragment only when showBack allows it.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBResourceTypeModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.helper.WebViewHelper;
import com.telmelix.android.kiosk.ui.view.SquareHLayout;

public class WebViewFragment extends ContentFragment {

    private static final String PRODUCT_ID = "product_id";
    private static final String RESOURCE_ID = "resource_id";
    private static final String IS_SHOW_BACK_BTN = "is_show_back_btn";

    private DBProductModel product;
    private DBResourceModel resource;
    /**
     * Stays null when the resource is missing or its type is not found; configView then treats the
     * resource as not a PDF.
     */
    private DBResourceTypeModel resourceType;

    private LinearLayout llLogoTitle;
    private SquareHLayout shlBack;
    private TextView tvTitle;
    private ImageView ivBack;

    private WebViewHelper webViewHelper;
    private int productId;
    private int resourceId;
    /**
     * Keeps the back button visible even with no web history, and lets a click close the fragment.
     */
    private boolean showBack;

    public static WebViewFragment newInstance(int catalogId, int productId, int resourceId, boolean isFullScreen, boolean isShowBackBtn) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(PRODUCT_ID, productId);
        bundle.putInt(RESOURCE_ID, resourceId);
        bundle.putBoolean("isFullScreen", isFullScreen);
        bundle.putBoolean(IS_SHOW_BACK_BTN, isShowBackBtn);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        productId = bundle.getInt(PRODUCT_ID);
        resourceId = bundle.getInt(RESOURCE_ID);
        showBack = bundle.getBoolean(IS_SHOW_BACK_BTN);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        product = DatabaseClient.getProduct(mContext, productId);
        resource = DatabaseClient.getResource(mContext, resourceId);
        if (resource != null) {
            resourceType = DatabaseClient.getResourceType(mContext, resource.resource_type_id);
        }
    }

    @Override
    public void init() {
        // findView calls webViewHelper.findView, so the helper must already exist by the time the
        // views are looked up.
        webViewHelper = new WebViewHelper();
    }

    @Override
    public boolean isValidFragment() {
        // configView reads resource.title and resource.url with no null check, so it depends on
        // this guard.
        return super.isValidFragment() && product != null && resource != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme2_web;
    }

    @Override
    public void findView(View view) {
        llLogoTitle = view.findViewById(R.id.layout_logo_title);
        // The back container, icon and title are looked up inside the title bar, not in the whole
        // fragment view.
        shlBack = llLogoTitle.findViewById(R.id.layout_back);
        ivBack = llLogoTitle.findViewById(R.id.back);
        tvTitle = llLogoTitle.findViewById(R.id.title);

        View web = view.findViewById(R.id.layout_web);
        webViewHelper.findView(web);
    }

    @Override
    public void configView() {
        super.configView();

        view.setBackgroundColor(getScreenColor());

        llLogoTitle.setBackgroundColor(getThemeBGColor());
        ivBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        ivBack.setColorFilter(getThemeTextColor());
        // Checked now and again on every title change, because web history grows as pages load.
        checkBackBtnVisibility();
        tvTitle.setText(resource.title);
        tvTitle.setTextColor(getThemeTextColor());

        // The PDF flag is true only when the type slug is exactly "pdf"; a null type or any other
        // slug gives false.
        webViewHelper.configView(baseActivity, getThemeBGColor(), resource.url, resourceType != null && "pdf".equals(resourceType.slug), new WebViewHelper.Callback() {

            @Override
            public void onTitleChange(String title) {
                // The page's own title replaces the resource title set above.
                tvTitle.setText(title);
                checkBackBtnVisibility();
            }

            @Override
            public boolean isNoCache() {
                return DBResourceModel.isNoCache(resource);
            }
        });
    }

    /**
     * For example, with showBack false the button is hidden on the first page, and it appears
     * after a link is followed and the title callback runs.
     */
    private void checkBackBtnVisibility() {
        if (showBack || webViewHelper.canGoBack()) {
            shlBack.setVisibility(View.VISIBLE);
        } else {
            shlBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        super.setListener();

        shlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webViewHelper.canGoBack()) {
                    webViewHelper.goBack();
                } else if (showBack && callback != null) {
                    callback.removeAddedFragment();
                }
            }
        });
    }
}
