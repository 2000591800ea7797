/*
 * Shows one category of a catalog, adding a category id argument to the base catalog id. After the
 * base storage load, it hands the catalog, root category and ids to a ContentViewHelper created
 * once, applies that category's color theme and loads a header through KioskHeaderHelper. Each
 * later lifecycle step (findView, configView, setListener, updateUI, freeMemory) calls the
 * parent's step and then delegates to the helpers. The screen is valid only when both the catalog
 * and the helper's model loaded.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.ui.helper.KioskHeaderHelper;

public class CategoryFragment extends ContentFragment {

    // Static Field
    private final static String CATEGORY_ID = "category_id";

    // Instance Field
    private int categoryId;

    // Helper Object
    private ContentViewHelper contentViewHelper;
    private KioskHeaderHelper kioskHeaderHelper = new KioskHeaderHelper();

    public static CategoryFragment newInstance(int catalogId, int categoryId) {
        // Defaults to the non-sub-content form.
        return newInstance(catalogId, categoryId, false);
    }

    public static CategoryFragment newInstance(int catalogId, int categoryId, boolean subContent) {
        Bundle args = new Bundle();

        args.putInt(CATALOG_ID, catalogId);
        args.putInt(CATEGORY_ID, categoryId);
        args.putBoolean("sub_content", subContent);

        CategoryFragment categoryFragment = new CategoryFragment();
        categoryFragment.setArguments(args);
        // Sets catalogId and categoryId on the instance right away; onCreate reads the same bundle
        // again and gets the same values.
        categoryFragment.readArguments(args);

        return categoryFragment;
    }

    // --------------------------- Override -------------------------------------------------------
    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        // Becomes 0 when the key is absent.
        categoryId = bundle.getInt(CATEGORY_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        if (contentViewHelper == null) {
            // Built here rather than at the field because it needs baseActivity and mContext,
            // which setContext fills before onCreate calls this; reused if loading runs again.
            contentViewHelper = new ContentViewHelper(this, baseActivity, mContext, getChildFragmentManager(), AnalyticsConstants.PAGE.CATEGORY, true, callback, this);
        }
        contentViewHelper.loadFromStorage(catalog, root_category, catalogId, categoryId, 0, true);
        // Uses the category resolved by the helper, so it must follow the helper's load.
        setColorTheme(contentViewHelper.category);

        // Load Category Header.
        loadCategoryHeaderAndHideIfSubContent(kioskHeaderHelper, contentViewHelper.categoryConfig);
    }

    @Override
    public boolean isValidFragment() {
        // The helper exists once loadFromStorage has run; a null model skips configView and
        // updateUI.
        return super.isValidFragment() && contentViewHelper.model != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_category;
    }

    @Override
    public void findView(View view) {
        super.findView(view);

        // Stores the back layout and icon found in the header into the inherited flBack and
        // ivBack; the same callback goes to the content helper.
        KioskHeaderHelper.FindViewCallback callback = new KioskHeaderHelper.FindViewCallback() {
            @Override
            public void onFindBackLayout(RelativeLayout backCover, ImageView imgBack) {
                CategoryFragment.this.flBack = backCover;
                CategoryFragment.this.ivBack = imgBack;
            }
        };

        kioskHeaderHelper.findView(view, callback);
        contentViewHelper.findView(view.findViewById(R.id.layout_content), callback);
    }

    @Override
    public void configView() {
        super.configView();
        // Sets the screen color again now that the fragment is known to be valid.
        view.setBackgroundColor(getScreenColor());
        // The header uses the helper's category together with the resolved theme background and
        // text colors.
        kioskHeaderHelper.configView(mContext, catalog, contentViewHelper.category, getThemeBGColor(), getThemeTextColor());
        contentViewHelper.configView();
    }

    @Override
    public void setListener() {
        super.setListener();
        contentViewHelper.setListener();
    }

    @Override
    public void init() {/*No Action*/}

    @Override
    public void updateUI() {
        super.updateUI();
        // Fills the category's children only on a valid fragment, since updateUI is gated by
        // isValidFragment.
        contentViewHelper.populateCategorySubChilds();
    }

    @Override
    protected void freeMemory() {
        super.freeMemory();
        // Relies on the helper created during onCreate's storage load, which runs whenever
        // isFragmentAlive is true.
        contentViewHelper.freeMemory();
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.CATEGORY;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        // Tags this page as a category with its id.
        return new TagItemWrapper(UITagItemModel.TagItemType.CATEGORY, categoryId);
    }
}
