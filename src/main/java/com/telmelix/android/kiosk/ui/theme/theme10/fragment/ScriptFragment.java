/*
 * Shows one stored script for a product inside a WebView. The script id is read from the arguments
 * alongside the catalog and product ids. loadFromStorage loads the script, and isValidFragment
 * reports false when it is missing. findView wraps the WebView in ScriptHelper, and configView
 * sets the script title and passes the ids, background color and script to that helper.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.helper.ScriptHelper;

public class ScriptFragment extends BaseProductModeFragment {
    /**
     * Argument key for the script id; the catalog and product ids use the literal keys
     * "catalog_id" and "product_id".
     */
    private static final String SCRIPT_ID = "scriptId";

    private int scriptId;
    private DBScriptModel script;

    private ScriptHelper scriptHelper;

    public static ScriptFragment newInstance(int catalogId, int productId, int scriptId) {

        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt("product_id", productId);
        args.putInt(SCRIPT_ID, scriptId);

        ScriptFragment fragment = new ScriptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);

        scriptId = args.getInt(SCRIPT_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        script = DatabaseClient.getScript(mContext, scriptId);
    }

    @Override
    public boolean isValidFragment() {
        // The script is looked up by id in loadFromStorage, so a missing row makes the fragment
        // invalid even when the base checks pass.
        return super.isValidFragment() && script != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme10_script;
    }

    @Override
    public void findView(View parent) {
        super.findView(parent);

        scriptHelper = new ScriptHelper((WebView) parent.findViewById(R.id.web_view));
    }

    @Override
    public void configView() {
        super.configView();

        setTitle(script.title);
        // The helper receives the catalog and product ids with the script, so the content it
        // builds can refer to both.
        scriptHelper.configView(mContext, catalogId, productId, getThemeBGColor(), script);
    }
}
