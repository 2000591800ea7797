/*
 * Shows a product's script inside the theme6 web layout, with a kiosk header above it. newInstance
 * stores the catalog, product and script ids plus the sub-content and transparent-background
 * flags. loadFromStorage fetches the product and script. The ScriptHelper created in init binds to
 * the web area in findView, is configured with the script in configView, follows pause and resume,
 * and is destroyed in freeMemory. init must run before findView, because findView calls the helper
 * that init creates.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.ProductMode;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.helper.KioskHeaderHelper;
import com.telmelix.android.kiosk.ui.helper.ScriptHelper;

public class ScriptFragment extends ContentFragment {
    private static final String PRODUCT_ID = "productId";
    private static final String SCRIPT_ID = "scriptId";

    private int productId;
    private int scriptId;

    private DBProductModel product;
    private DBScriptModel script;

    private KioskHeaderHelper kioskHeaderHelper = new KioskHeaderHelper();
    private ScriptHelper scriptHelper;

    public static ScriptFragment newInstance(int catalogId, int productId, int scriptId) {
        return newInstance(catalogId, productId, scriptId, false);
    }

    public static ScriptFragment newInstance(int catalogId, int productId, int scriptId, boolean isSubContent) {
        return newInstance(catalogId, productId, scriptId, isSubContent, false);
    }

    /**
     * Both shorter overloads end here, passing false for each flag they omit. readArguments is
     * also called directly, so the id fields are filled before any lifecycle callback.
     */
    public static ScriptFragment newInstance(int catalogId, int productId, int scriptId, boolean isSubContent, boolean isBackgroundTransparent) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(PRODUCT_ID, productId);
        args.putInt(SCRIPT_ID, scriptId);
        args.putBoolean("sub_content", isSubContent);
        args.putBoolean("is_background_transparent", isBackgroundTransparent);

        ScriptFragment fragment = new ScriptFragment();
        fragment.setArguments(args);
        fragment.readArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        productId = args.getInt(PRODUCT_ID);
        scriptId = args.getInt(SCRIPT_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Get product
        product = DatabaseClient.getProduct(mContext, productId);
        setColorTheme(product);

        // The header is loaded before the script query, so it reflects the product even when the
        // script id matches no record.
        loadProductHeaderAndHideIfSubContent(kioskHeaderHelper, product);

        script = DatabaseClient.getScript(mContext, scriptId);
    }

    @Override
    public void init() {
        scriptHelper = new ScriptHelper();
    }

    @Override
    public boolean isValidFragment() {
        // Both records must have been found. configView relies on a found script, since it reads
        // script.title directly.
        boolean valid = super.isValidFragment() && product != null && script != null;
        return valid;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_web;
    }

    @Override
    public void findView(View rootView) {
        super.findView(rootView);

        // The callback hands the header's back layout and icon to the inherited flBack and ivBack
        // fields, so those fields point at the header's controls.
        kioskHeaderHelper.findView(rootView, new KioskHeaderHelper.FindViewCallback() {
            @Override
            public void onFindBackLayout(RelativeLayout flBack, ImageView ivBack) {
                ScriptFragment.this.flBack = flBack;
                ScriptFragment.this.ivBack = ivBack;
            }
        });

        scriptHelper.findView(rootView.findViewById(R.id.layout_web));
    }

    @Override
    public void configView() {
        super.configView();

        // In transparent mode both the root view and the helper's web view get a transparent
        // background, the web view only after the helper is configured. Otherwise the root takes
        // the screen color and the web view keeps whatever the helper set.
        if (isBackgroundTransparent)
            view.setBackgroundColor(Color.TRANSPARENT);
        else
            view.setBackgroundColor(getScreenColor());

        kioskHeaderHelper.configView(script.title, getThemeBGColor(), getThemeTextColor());
        scriptHelper.configView(mContext, catalogId, productId, getThemeBGColor(), script);

        if (isBackgroundTransparent)
            scriptHelper.webView.setBackgroundColor(Color.TRANSPARENT);

        if (product != null)
            showOverlay(product);
    }

    /**
     * The platform onResume and the inherited onFragmentResume both forward to the same helper
     * call, and pause is handled the same way.
     */
    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resume();
    }

    /**
     * The null check makes this a no-op before init and after freeMemory has dropped the helper.
     */
    private void resume() {
        if (scriptHelper != null)
            scriptHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        pause();
    }

    private void pause() {
        if (scriptHelper != null)
            scriptHelper.onPause();
    }

    @Override
    protected void freeMemory() {
        // Destroying the helper and then clearing the field means later pause and resume calls
        // skip it. A second freeMemory call does nothing more to the helper.
        super.freeMemory();

        if (scriptHelper != null)
            scriptHelper.onDestroy(mContext);

        scriptHelper = null;
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.PRODUCT;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        // Identifies this page as a product tag in script mode, keyed by productId.
        return new TagItemWrapper(UITagItemModel.TagItemType.PRODUCT, productId, ProductMode.SCRIPT.mode);
    }
}
