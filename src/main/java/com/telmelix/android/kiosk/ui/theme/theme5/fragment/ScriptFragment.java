/*
 * Shows one stored script belonging to a product in a web layout, under a themed header. The
 * factory methods put the ids and display flags into the argument bundle and read them back at
 * once, so productId and scriptId are set on the returned instance. loadFromStorage looks up the
 * product and script by id and applies the product's colours and header, and isValidFragment fails
 * if either lookup found nothing. configView passes the script to a ScriptHelper that owns the web
 * view. Resume and pause events are forwarded to that helper, and freeMemory destroys it.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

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

    /**
     * Created with the fragment rather than in init, so it is ready for loadFromStorage and
     * findView.
     */
    private KioskHeaderHelper mKioskHeaderHelper = new KioskHeaderHelper();
    private int productId;
    private int scriptId;

    private DBProductModel product;
    private DBScriptModel script;
    private ScriptHelper mHelper;

    /**
     * Shorthand for a page that is neither sub content nor on a transparent background.
     */
    public static ScriptFragment newInstance(int catalogId, int productId, int scriptId) {
        return newInstance(catalogId, productId, scriptId, false);
    }

    /**
     * @param isSubContent true if this fragment is used to show sub content
     */
    public static ScriptFragment newInstance(int catalogId, int productId, int scriptId, boolean isSubContent) {
        return newInstance(catalogId, productId, scriptId, isSubContent, false);
    }

    /**
     * readArguments is called right after setArguments so the ids are filled in on the returned
     * instance without waiting for a lifecycle call.
     */
    public static ScriptFragment newInstance(int catalogId, int productId, int scriptId, boolean isSubContent, boolean isBackgroundTransparent) {
        Bundle mArgs = new Bundle();
        mArgs.putInt("catalog_id", catalogId);
        mArgs.putInt(PRODUCT_ID, productId);
        mArgs.putInt(SCRIPT_ID, scriptId);
        mArgs.putBoolean("sub_content", isSubContent);
        mArgs.putBoolean("is_background_transparent", isBackgroundTransparent);

        ScriptFragment mFragment = new ScriptFragment();
        mFragment.setArguments(mArgs);
        mFragment.readArguments(mArgs);
        return mFragment;
    }

    @Override
    public void readArguments(Bundle mArgs) {
        super.readArguments(mArgs);
        productId = mArgs.getInt(PRODUCT_ID);
        scriptId = mArgs.getInt(SCRIPT_ID);
    }

    @Override
    public void loadFromStorage() {
        // The product is loaded first because the colour theme and header both come from it. A
        // missing script does not stop these steps; isValidFragment reports it afterwards.
        super.loadFromStorage();
        this.product = DatabaseClient.getProduct(mContext, productId);
        setColorTheme(product);
        loadProductHeaderAndHideIfSubContent(mKioskHeaderHelper, product);
        this.script = DatabaseClient.getScript(mContext, scriptId);
    }

    @Override
    public void init() {
        // findView calls mHelper.findView, so init must run before findView or that call fails on
        // a null helper.
        this.mHelper = new ScriptHelper();
    }

    @Override
    public boolean isValidFragment() {
        // The page is usable only when both the product and the script were found by id.
        return super.isValidFragment()
                && product != null
                && script != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme5_web;
    }

    @Override
    public void findView(View mView) {
        super.findView(mView);
        // The header helper hands back its back-button layout and icon, which are stored in the
        // inherited flBack and ivBack fields.
        mKioskHeaderHelper.findView(mView, new KioskHeaderHelper.FindViewCallback() {
            @Override
            public void onFindBackLayout(RelativeLayout v, ImageView iv) {
                flBack = v;
                ivBack = iv;
            }
        });
        mHelper.findView(mView.findViewById(R.id.layout_web));
    }

    @Override
    public void configView() {
        super.configView();

        if (isBackgroundTransparent) {
            view.setBackgroundColor(Color.TRANSPARENT);

        } else {
            view.setBackgroundColor(getScreenColor());
        }

        // script.title is read without a null check, so this relies on the script having loaded,
        // which isValidFragment requires.
        mKioskHeaderHelper.configView(script.title, getThemeBGColor(), getThemeTextColor());
        mHelper.configView(mContext, catalogId, productId, getThemeBGColor(), script);

        // This runs after the helper's configView so that its web view is set up. The web view
        // paints its own background, so it is cleared as well as the root view.
        if (isBackgroundTransparent) {
            this.mHelper.webView.setBackgroundColor(Color.TRANSPARENT);
        }

        if (product != null) {
            showOverlay(product);
        }
    }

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
     * onResume and onFragmentResume both use this. mHelper is null before init and after
     * freeMemory, so the check skips those cases.
     */
    private void resume() {
        if (mHelper != null) {
            mHelper.onResume();
        }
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
        if (mHelper != null) {
            mHelper.onPause();
        }
    }

    @Override
    protected void freeMemory() {
        // The helper is destroyed with the context, then the reference is dropped so that later
        // pause or resume calls do nothing.
        super.freeMemory();
        if (this.mHelper != null) {
            this.mHelper.onDestroy(mContext);
        }
        this.mHelper = null;
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.PRODUCT;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.PRODUCT, this.productId, ProductMode.SCRIPT.mode);
    }
}
