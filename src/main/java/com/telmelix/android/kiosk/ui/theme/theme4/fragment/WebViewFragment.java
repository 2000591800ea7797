/*
 * Shows one stored resource's web page (or a PDF, when its type slug is "pdf") under a themed
 * title bar with a back control. newInstance packs the ids and the back flag into the arguments,
 * and readArguments copies them to fields. loadFromStorage looks up the product, resource and
 * resource type, and isValidFragment accepts the screen only when both product and resource were
 * found. findView needs the webViewHelper created in init, and configView relies on a found
 * resource. The back control first walks the web history, and only after that, if the back flag is
 * set, asks the host callback to remove this fragment.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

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
    /**
     * Keys shared by newInstance and readArguments; the catalog id is stored under a literal key
     * instead and is not read by this class's own code.
     */
    private static final String RESOURCE_ID = "resource_id";
    private static final String IS_SHOW_BACK_BTN = "is_show_back_btn";
    private static final String PRODUCT_ID = "product_id";
    private DBProductModel product;
    private DBResourceModel resource;
    private DBResourceTypeModel resourceType;
    private LinearLayout llLogoTitle;
    private SquareHLayout shlBack;
    private ImageView ivBack;
    private TextView tvTitle;
    private WebViewHelper webViewHelper;
    private int productId;
    private int resourceId;
    /**
     * When true, the back control is always visible and, once no web history is left, closes the
     * fragment; when false, it appears only while the page can go back.
     */
    private boolean showBack;

    public static WebViewFragment newInstance(int catalogId, int productId, int resourceId, boolean showBackBtn) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(PRODUCT_ID, productId);
        bundle.putInt(RESOURCE_ID, resourceId);
        bundle.putBoolean(IS_SHOW_BACK_BTN, showBackBtn);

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
        // Either lookup may yield null, and isValidFragment then rejects the screen; a missing
        // resource type only turns off PDF handling.
        product = DatabaseClient.getProduct(mContext, productId);
        resource = DatabaseClient.getResource(mContext, resourceId);
        if (resource != null) {
            resourceType = DatabaseClient.getResourceType(mContext, resource.resource_type_id);
        }
    }

    @Override
    public void init() {
        webViewHelper = new WebViewHelper();
    }

    @Override
    public boolean isValidFragment() {
        return super.isValidFragment() && product != null && resource != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme4_web;
    }

    @Override
    public void findView(View view) {
        llLogoTitle = view.findViewById(R.id.layout_logo_title);

        shlBack = llLogoTitle.findViewById(R.id.layout_back);
        ivBack = llLogoTitle.findViewById(R.id.back);

        tvTitle = llLogoTitle.findViewById(R.id.title);
        webViewHelper.findView(view.findViewById(R.id.layout_web));
    }

    @Override
    public void configView() {
        super.configView();

        view.setBackgroundColor(getScreenColor());

        llLogoTitle.setBackgroundColor(getThemeBGColor());

        ivBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        ivBack.setColorFilter(getThemeTextColor());

        checkBackBtnVisibility();

        tvTitle.setText(resource.title);
        tvTitle.setTextColor(getThemeTextColor());

        // The PDF flag is true only when a type was found and its slug is "pdf"; putting the
        // literal first also copes with a null slug. Each title change from the page replaces the
        // resource title and rechecks the back control, so the control appears once the user has
        // navigated inside the page.
        webViewHelper.configView(baseActivity, getThemeBGColor(), resource.url, resourceType != null && "pdf".equals(resourceType.slug), new WebViewHelper.Callback() {
            @Override
            public void onTitleChange(String title) {
                tvTitle.setText(title);
                checkBackBtnVisibility();
            }

            @Override
            public boolean isNoCache() {
                return DBResourceModel.isNoCache(resource);
            }
        });
    }

    private void checkBackBtnVisibility() {
        // Hidden only when pressing it would do nothing: closing is not allowed and there is no
        // history. For example, with showBack false, following one link makes canGoBack true, and
        // the next title change shows the control.
        if (!showBack && !webViewHelper.canGoBack()) {
            shlBack.setVisibility(View.GONE);
        } else {
            shlBack.setVisibility(View.VISIBLE);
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
                } else if (showBack) {
                    if (callback != null) {
                        callback.removeAddedFragment();
                    }
                }
            }
        });
    }

}
