/*
 * Serves banner pages as fragments: a GIF found in local storage becomes a BannerGifFragment, and
 * anything else becomes a BannerImageFragment carrying the zoom, click and scale settings. The
 * page count and looping are passed to the base pager adapter. Zoom queries go through the base
 * class's getCurrentFragment and take effect only on image fragments.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.ui.UIBannersModel;
import com.telmelix.android.kiosk.ui.base.fragment.BannerGifFragment;
import com.telmelix.android.kiosk.ui.base.fragment.BannerImageFragment;
import com.telmelix.android.kiosk.ui.view.LayoutPagerAdapterNew;

public class BannerAdapterNew extends LayoutPagerAdapterNew implements AnalyticsConstants {

    private final boolean isAllowZoom;
    private final boolean isAllowClick;
    private final String imageScale;
    private UIBannersModel uiBanners;
    private ViewGroup container;

    public BannerAdapterNew(FragmentManager fm,
                            UIBannersModel uiBanners,
                            boolean isAllowZoom,
                            boolean isAllowClick,
                            String imageScale,
                            boolean isLooping) {
        // The page count is 0 when either the model or its image list is null.
        super(fm, uiBanners == null ? 0 : uiBanners.images == null ? 0 : uiBanners.images.size(), isLooping);
        this.uiBanners = uiBanners;
        this.isAllowZoom = isAllowZoom;
        this.isAllowClick = isAllowClick;
        this.imageScale = imageScale;
    }

    @Override
    protected Fragment getFragment(int position) {
        final DBImageModel imageData = uiBanners.images.get(position);

        // A GIF that is not yet stored falls through to the image fragment; a null size passes
        // null as the expected size.
        if (ImageUtils.isGifImage(imageData) && ImageUtils.isInStorage(uiBanners.context, imageData, imageData.size == null ? null : imageData.size.size)) {
            return BannerGifFragment.newInstance(position, imageData);
        } else {
            return BannerImageFragment.newInstance(position, imageData, isAllowZoom, isAllowClick, imageScale);
        }
    }

    public void resetImageZoom(int position) {
        // No effect when no fragment is found for the position or it is a GIF fragment.
        Fragment fragment = getCurrentFragment(position);
        if (fragment != null && fragment instanceof BannerImageFragment) {
            ((BannerImageFragment) fragment).resetImageZoom();
        }
    }

    public boolean isZoomed(int position) {
        Fragment fragment = getCurrentFragment(position);
        if (fragment != null && fragment instanceof BannerImageFragment) {
            return ((BannerImageFragment) fragment).isZoomed();
        }
        // Also false for GIF pages, which have no zoom.
        return false;
    }
}
