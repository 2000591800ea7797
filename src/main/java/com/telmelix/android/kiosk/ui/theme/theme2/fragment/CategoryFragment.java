/*
 * Shows a category's content screen by handing all the work to a ContentViewHelper. The helper is
 * created once in loadFromStorage with the host callback and full-screen flag, then given theme
 * colors and the catalog data. Each later view step, lifecycle event and user interaction is
 * forwarded to it. The screen counts as valid only when the helper has loaded a model.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

import android.os.Bundle;
import android.view.View;

import com.telmelix.android.kiosk.R;

public class CategoryFragment extends ContentFragment {
    private static final String CATEGORY_ID = "category_id";

    private int categoryId;
    private ContentViewHelper contentViewHelper;

    public static CategoryFragment newInstance(int catalogId, int categoryId, boolean isFullScreen) {
        Bundle args = new Bundle();
        args.putInt(CATALOG_ID, catalogId);
        args.putInt(CATEGORY_ID, categoryId);
        args.putBoolean(IS_FULL_SCREEN, isFullScreen);
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(args);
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
        // The helper is reused across reloads and only its data is refreshed.
        if(contentViewHelper == null) {
            contentViewHelper = new ContentViewHelper(baseActivity, mContext, getChildFragmentManager(), isFullScreen, true, callback);
        }
        // Colors are set before loading. They come from the host callback when present, otherwise
        // from the catalog theme.
        contentViewHelper.setThemeColor(getThemeBGColor(), getThemeTextColor(), getScreenColor());
        contentViewHelper.loadFromStorage(catalog, catalogConfig, catalogId, categoryId, 0, true);
    }

    @Override
    public boolean isValidFragment() {
        return super.isValidFragment() && contentViewHelper.model != null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme2_content;
    }

    @Override
    public void findView(View view) {
        contentViewHelper.findView(view);
    }

    @Override
    public void configView() {
        super.configView();
        // The screen color is applied to the root view before the helper configures its own views.
        view.setBackgroundColor(getScreenColor());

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
        // Banners are populated before videos on each UI update.
        contentViewHelper.populateBanners();
        contentViewHelper.populateVideos();
    }

    @Override
    public void init() {

    }

    @Override
    public void onStart() {
        super.onStart();
        contentViewHelper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        contentViewHelper.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        contentViewHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        contentViewHelper.onPause();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        contentViewHelper.onUserInteraction();
    }

    @Override
    public void freeMemory() {
        super.freeMemory();
        contentViewHelper.freeMemory();
    }
}
