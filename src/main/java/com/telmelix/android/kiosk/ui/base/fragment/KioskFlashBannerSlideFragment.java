/*
 * Flash-banner page that adds smooth scrolling and hides the page indicator on top of the parent's
 * banner setup. Its newInstance writes the same argument keys as the parent's, so the inherited
 * readArgs reads them unchanged.
 */
package com.telmelix.android.kiosk.ui.base.fragment;

import android.os.Bundle;

import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.ui.base.activity.BaseKioskFlashBannerActivity;

import java.util.ArrayList;

public class KioskFlashBannerSlideFragment extends KioskFlashBannerFragment {

    public static KioskFlashBannerSlideFragment newInstance(int catalogId, ArrayList<DBImageModel> banners, int id, BaseKioskFlashBannerActivity.Mode mode) {
        Bundle args = new Bundle();
        args.putInt("catalogId", catalogId);
        args.putParcelableArrayList(IMAGES, banners);
        args.putInt(ID, id);
        args.putString(MODE, mode.mode);

        KioskFlashBannerSlideFragment fragment = new KioskFlashBannerSlideFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void initAfterLoadFromStorage() {
        // The parent runs first so the helper exists. The two settings below are then applied on
        // every call, after the parent's one-time configuration.
        super.initAfterLoadFromStorage();

        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.setSmoothScroll(true);
            bannerLayoutHelper.setHideIndicator(true);
        }
    }
}
