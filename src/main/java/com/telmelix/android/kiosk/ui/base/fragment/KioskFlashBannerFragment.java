/*
 * Flash-banner page that shows a list of banner images through a BannerLayoutHelper and turns a
 * banner click into opening a category or a product. newInstance stores a catalog id under a
 * literal key, plus the banners, a target id and a mode name; readArgs reads the last three after
 * the superclass. initAfterLoadFromStorage builds the helper once, with zoom, click and logo off
 * and the image scale taken from kioskConfig. findView and configView use the helper, so
 * initAfterLoadFromStorage must run before them. Resume, pause and destroy are passed on to the
 * helper.
 */
package com.telmelix.android.kiosk.ui.base.fragment;

import android.os.Bundle;
import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.ui.base.activity.BaseKioskFlashBannerActivity;
import com.telmelix.android.kiosk.ui.base.listener.BannerCallback;
import com.telmelix.android.kiosk.ui.helper.BannerLayoutHelper;

import java.util.ArrayList;

public class KioskFlashBannerFragment extends BaseKioskFlashFragment implements BannerCallback {
    protected static final String IMAGES = "images";
    protected static final String ID = "id";
    protected static final String MODE = "mode";

    /**
     * Null until initAfterLoadFromStorage and again after onDestroy; subclasses adjust it after
     * the parent has built it.
     */
    protected BannerLayoutHelper bannerLayoutHelper;

    private ArrayList<DBImageModel> banners;
    private int id;
    private BaseKioskFlashBannerActivity.Mode mode;

    public static KioskFlashBannerFragment newInstance(int catalogId, ArrayList<DBImageModel> banners, int id, BaseKioskFlashBannerActivity.Mode mode) {
        Bundle args = new Bundle();
        args.putInt("catalogId", catalogId);
        args.putParcelableArrayList(IMAGES, banners);
        args.putInt(ID, id);
        args.putString(MODE, mode.mode);

        KioskFlashBannerFragment fragment = new KioskFlashBannerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void readArgs(Bundle args) {
        super.readArgs(args);

        banners = args.getParcelableArrayList(IMAGES);
        id = args.getInt(ID);
        mode = BaseKioskFlashBannerActivity.Mode.getByMode(args.getString(MODE));
    }

    @Override
    protected void initAfterLoadFromStorage() {
        // Repeated calls keep the existing helper and its settings instead of building a new one.
        if (bannerLayoutHelper == null) {
            bannerLayoutHelper = new BannerLayoutHelper(baseActivity, getChildFragmentManager(), catalog, null, null, false, false);
            bannerLayoutHelper.setImageScale(kioskConfig.flash_banner.image_scale);
            bannerLayoutHelper.setAllowZoom(false);
            bannerLayoutHelper.setAllowClick(false);
            bannerLayoutHelper.setAddLogo(false);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.theme2_kiosk_flash_banner;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);

        bannerLayoutHelper.findView(view.findViewById(R.id.layout_content_banner));
    }

    @Override
    protected void configView() {
        super.configView();

        // The banners are given to the helper with setValues before updateUI draws them.
        bannerLayoutHelper.setValues(baseActivity, catalog, null, banners, true);
        bannerLayoutHelper.updateUI(banners);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(bannerLayoutHelper!=null) {
            bannerLayoutHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(bannerLayoutHelper!=null) {
            // Pausing the fragment stops the helper through its onStop.
            bannerLayoutHelper.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(bannerLayoutHelper!=null) {
            bannerLayoutHelper.stopDisconnectTimer();
            // The helper's values are reset with a null banner list before the reference is
            // dropped.
            bannerLayoutHelper.setValues(baseActivity, catalog, null, null, false);
        }

        bannerLayoutHelper = null;
    }

    @Override
    public void onBannerClick(int position) {
        if(callback!=null) {
            // The click position is ignored, and the stored id and mode choose the target. Any
            // mode other than the two listed does nothing.
            switch (mode) {
                case BANNER_TO_CATEGORY:
                    callback.openCategory(id);
                    break;
                case BANNER_TO_PRODUCT:
                    callback.openProduct(id);
                    break;
            }
        }
    }
}
