/*
 * Shows one category of a catalog by handing nearly all the work to a ContentViewHelper.
 * loadFromStorage creates the helper and loads the category's content into it. Every later view
 * step and lifecycle callback is passed on to the helper after the superclass has run. The helper
 * only exists after loadFromStorage, so that call must come before findView, configView,
 * setListener, updateUI and isValidFragment.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

import android.os.Bundle;
import android.view.View;

import com.telmelix.android.kiosk.R;

public class CategoryFragment extends ContentFragment {

    private static final String CATEGORY_ID = "category_id";

    private ContentViewHelper contentViewHelper;

    private int categoryId;

    /**
     * Stores the catalog id under the literal key catalog_id and the category id under
     * CATEGORY_ID. readArguments reads the category id back after the superclass has read its own
     * arguments.
     */
    public static CategoryFragment newInstance(int catalogId, int categoryId) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(CATEGORY_ID, categoryId);

        CategoryFragment categoryFragment = new CategoryFragment();
        categoryFragment.setArguments(bundle);

        return categoryFragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        this.categoryId = bundle.getInt(CATEGORY_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // The helper is built once and then reused, so a later load only refreshes the colours and
        // content of the same helper.
        if (this.contentViewHelper == null) {
            this.contentViewHelper = new ContentViewHelper(baseActivity, mContext, getChildFragmentManager(), true, this.callback);
        }
        this.contentViewHelper.setThemeColor(this.getThemeBGColor(), this.getThemeTextColor(), this.getScreenColor());
        this.contentViewHelper.loadFromStorage(this.catalog, this.catalogConfig, this.catalogId, this.categoryId, 0, true);
    }

    @Override
    public boolean isValidFragment() {
        // Also requires the helper to hold a model after loading, so this depends on
        // loadFromStorage having created the helper.
        return super.isValidFragment() && this.contentViewHelper.model != null;
    }

    @Override
    public void init() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme4_fragment_content;
    }

    @Override
    public void findView(View v) {
        this.contentViewHelper.findView(v.findViewById(R.id.layout_content));
    }

    @Override
    public void configView() {
        super.configView();
        this.view.setBackgroundColor(this.getScreenColor());
        this.contentViewHelper.configView();
    }

    @Override
    public void setListener() {
        super.setListener();
        this.contentViewHelper.setListener();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Runs after ContentFragment.updateUI, so banners and videos are filled after the host's
        // completion notice has been handed to ViewUtils.runOnUiThread.
        this.contentViewHelper.populateBanners();
        this.contentViewHelper.populateVideos();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.contentViewHelper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.contentViewHelper.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.contentViewHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.contentViewHelper.onPause();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        this.contentViewHelper.onUserInteraction();
    }

    @Override
    public void freeMemory() {
        super.freeMemory();
        this.contentViewHelper.freeMemory();
    }
}
