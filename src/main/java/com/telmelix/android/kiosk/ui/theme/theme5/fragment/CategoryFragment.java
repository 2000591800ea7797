/*
 * Shows one category page. loadFromStorage builds a ContentViewHelper once, loads the category
 * into it, and then applies the category's colours and the header. findView, configView,
 * setListener, updateUI and freeMemory each hand on to that helper, with the header helper set up
 * first where it takes part. The page is valid only when the helper found a model.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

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

    private static final String CATEGORY_ID = "category_id";
    private int categoryId;
    private ContentViewHelper contentViewHelper;
    private KioskHeaderHelper kioskHeaderHelper = new KioskHeaderHelper();

    /**
     * Defaults to a page that is not sub-content.
     */
    public static CategoryFragment newInstance(int catalogId, int categoryId) {
        return newInstance(catalogId, categoryId, false);
    }

    /**
     * The arguments are read at once and again by BaseFragment.onCreate, with the same result.
     */
    public static CategoryFragment newInstance(int catalogId, int categoryId, boolean isSubContent) {
        Bundle args = new Bundle();
        args.putInt(CATALOG_ID, catalogId);
        args.putInt(CATEGORY_ID, categoryId);
        args.putBoolean("sub_content", isSubContent);
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(args);
        fragment.readArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        categoryId = args.getInt(CATEGORY_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        // The helper is built once, so a repeated loadFromStorage reloads data into the same
        // helper.
        if (contentViewHelper == null)
            contentViewHelper = new ContentViewHelper(this, baseActivity, mContext, getChildFragmentManager(), AnalyticsConstants.PAGE.CATEGORY, true, callback, this);
        contentViewHelper.loadFromStorage(catalog, root_category, catalogId, categoryId, 0, true);

        // Uses the category the helper has just loaded, so it must come after the helper's
        // loadFromStorage.
        setColorTheme(contentViewHelper.category);

        // Needs the categoryConfig that the helper's load has just parsed.
        loadCategoryHeaderAndHideIfSubContent(kioskHeaderHelper,contentViewHelper.categoryConfig);
    }

    @Override
    public boolean isValidFragment() {
        // The helper exists after onCreate; a null model skips configView and updateUI.
        return super.isValidFragment() && contentViewHelper.model != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme5_category;
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        // Stores the back header layout and icon in the inherited flBack and ivBack fields. The
        // same callback goes to the header helper and to the content helper, so either can report
        // them.
        KioskHeaderHelper.FindViewCallback callback = new KioskHeaderHelper.FindViewCallback() {
            @Override
            public void onFindBackLayout(RelativeLayout layout_back_header, ImageView iv_back) {
                CategoryFragment.this.flBack = layout_back_header;
                CategoryFragment.this.ivBack = iv_back;
            }
        };

        kioskHeaderHelper.findView(view, callback);

        contentViewHelper.findView(view.findViewById(R.id.layout_content), callback);
    }

    @Override
    public void configView() {
        super.configView();
        // Sets the screen colour again after super.configView, so this colour is the one that
        // stays.
        view.setBackgroundColor(getScreenColor());
        kioskHeaderHelper.configView(mContext, catalog, contentViewHelper.category, getThemeBGColor(), getThemeTextColor());
        contentViewHelper.configView();
    }

    @Override
    public void setListener() {
        super.setListener();
        contentViewHelper.setListener();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Fills the page with the category's children through the helper, once the views are
        // configured.
        contentViewHelper.populateCategorySubChilds();
    }

    @Override
    protected void freeMemory() {
        super.freeMemory();
        // Reached from BaseFragment.onDestroy; the helper frees its own resources.
        contentViewHelper.freeMemory();
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        // Always CATEGORY, whereas BannerFragment decides from its model.
        return FloatingButtonPageType.CATEGORY;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        // Tags the page with the category id from the arguments.
        return new TagItemWrapper(UITagItemModel.TagItemType.CATEGORY, categoryId);
    }

    @Override
    public void init() {

    }
}
