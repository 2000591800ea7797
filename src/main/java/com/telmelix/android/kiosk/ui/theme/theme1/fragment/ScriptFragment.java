/*
 * Shows a product's script in a WebView. loadFromStorage fetches the product and the script by id.
 * findView wraps the layout's WebView in a ScriptHelper, and configView hands that helper the
 * catalog id, the product id, the theme color and the script. configView depends on findView
 * having created scriptHelper first.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.helper.ScriptHelper;

public class ScriptFragment extends ContentFragment {

    /**
     * These keys are camelCase, unlike the snake_case keys the sibling fragments use, so only this
     * class's readArguments reads them back.
     */
    private static final String PRODUCT_ID = "productId";
    private static final String SCRIPT_ID = "scriptId";
    private int productId;
    private int scriptId;
    private DBProductModel product;
    private DBScriptModel script;
    private ScriptHelper scriptHelper;

    public static ScriptFragment newInstance(int catalogId, int productId, int scriptId) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(PRODUCT_ID, productId);
        args.putInt(SCRIPT_ID, scriptId);

        ScriptFragment fragment = new ScriptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        // Missing keys give 0, since getInt is called without a default.
        productId = args.getInt(PRODUCT_ID);
        scriptId = args.getInt(SCRIPT_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        product = DatabaseClient.getProduct(mContext, productId);
        script = DatabaseClient.getScript(mContext, scriptId);
    }

    @Override
    public boolean isValidFragment() {
        // Both the product and the script must load for the fragment to be valid.
        return super.isValidFragment() && (product != null && script != null);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme1_script;
    }

    @Override
    public void findView(View v) {
        super.findView(v);
        WebView webView = (WebView) v.findViewById(R.id.web_view);
        // The helper keeps the WebView found here and does the actual script display.
        scriptHelper = new ScriptHelper(webView);
    }

    @Override
    public void configView() {
        super.configView();
        view.setBackgroundColor(getScreenColor());

        // Passes the script together with the catalog id, the product id and the theme background
        // color.
        scriptHelper.configView(mContext, catalogId, productId, getThemeBGColor(), script);
    }

    @Override
    public void setLogoTitle() {
        if (callback == null || catalog == null || product == null) return;

        DBImageModel logo = catalog.hasLogo() ? catalog.logo() : null;
        logo = product.hasLogo() ? product.logo() : logo;
        // The title comes from the script, not the product, while the logo rules match the other
        // fragments.
        final String title = script.title;

        callback.setLogoTitle(logo, title, getThemeBGColor(), getThemeTextColor());
    }

    @Override
    public void init() {
    }
}
