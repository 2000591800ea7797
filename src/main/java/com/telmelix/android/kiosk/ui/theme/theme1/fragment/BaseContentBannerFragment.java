/*
 * Base for content fragments that show a banner: it creates one BannerLayoutHelper after storage
 * loads and passes resume, pause, user interaction and destroy on to it. Subclasses supply the
 * model and images through the protected field, and can turn off helper creation by overriding
 * hasBanner.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.fragment;

import com.telmelix.android.kiosk.ui.helper.BannerLayoutHelper;

public abstract class BaseContentBannerFragment extends ContentFragment {

    protected BannerLayoutHelper bannerLayoutHelper;

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // The helper is created only once and starts with no model or images. If hasBanner returns
        // false it stays null, and every null-checked callback below is then skipped.
        if (bannerLayoutHelper == null && hasBanner()) {
            bannerLayoutHelper = new BannerLayoutHelper(baseActivity, getChildFragmentManager(), catalog, null, null, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.onStop();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.onUserInteraction();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bannerLayoutHelper != null) {
            // Clears the helper's model and images on destroy by passing nulls through setValues.
            bannerLayoutHelper.setValues(baseActivity, catalog, null, null, false);
        }
    }

    /**
     * Subclasses override this to return false when they have no banner area.
     */
    protected boolean hasBanner(){
        return true;
    }
}
