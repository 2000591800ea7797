/*
 * Shows a product's images in a swipeable pager that starts at a given image, with a row of
 * thumbnail tabs when there are two or more images. loadFromStorage copies the product's images
 * into images. configView either shows a not-found message or wires the adapter, the start page
 * and the tabs. setListener resets the zoom of the page fragment that becomes selected.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.ImageAdapter;
import com.telmelix.android.kiosk.ui.base.fragment.ImageZoomFragment;

import java.util.ArrayList;

/**
 * class use for show product images
 */

public class ImageFragment extends ContentFragment {

    private static final String PRODUCT_ID = "product_id";
    /**
     * Key for the index of the image to open first.
     */
    private static final String PRODUCT_IMAGE_POSITION = "image_position";

    private RelativeLayout rlContent;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView tvEmptyMsg;

    private int productId;
    /**
     * Start index read from the arguments and later used by the delayed tab selection; swipes do
     * not update it.
     */
    private int position;
    private DBProductModel product;
    /**
     * Never null; cleared and refilled on each load so repeat loads do not duplicate images.
     */
    private ArrayList<DBImageModel> images = new ArrayList<>();

    public static ImageFragment newInstance(int catalogId, int productId, int position) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(PRODUCT_ID, productId);
        args.putInt(PRODUCT_IMAGE_POSITION, position);

        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        // Bundle.getInt without a default gives 0 for a missing key, so the first image is the
        // fallback start.
        productId = args.getInt(PRODUCT_ID);
        position = args.getInt(PRODUCT_IMAGE_POSITION);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        product = DatabaseClient.getProduct(mContext, productId);
        images.clear();
        // A null or empty result leaves images empty, which configView turns into the not-found
        // message.
        ArrayList<DBImageModel> dbImages = DatabaseClient.getProductImages(mContext, productId);
        if (dbImages != null && !dbImages.isEmpty()) {
            images.addAll(dbImages);
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme1_image;
    }

    @Override
    public boolean isValidFragment() {
        // A product without images still counts as valid; the empty case is handled in configView.
        return super.isValidFragment() && (product != null);
    }

    @Override
    public void findView(View v) {
        super.findView(v);
        rlContent = (RelativeLayout) v.findViewById(R.id.content_layout);
        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        tvEmptyMsg = (TextView) v.findViewById(R.id.empty_msg);
    }

    @Override
    public void configView() {
        super.configView();

        if (images != null && !images.isEmpty()) {
            rlContent.setVisibility(View.VISIBLE);
            tvEmptyMsg.setVisibility(View.GONE);
        } else {
            rlContent.setVisibility(View.GONE);
            tvEmptyMsg.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_images_not_found));
            // Returns before touching the pager or tabs, so they stay unset when there are no
            // images.
            return;
        }
        final int size = images.size();
        final ImageAdapter adapter;
        // An adapter is built only the first time; a later configView keeps the pager's existing
        // adapter.
        if (viewPager.getAdapter() == null) {
            adapter = new ImageAdapter(getChildFragmentManager(), catalogId, images);
            viewPager.setAdapter(adapter);
        }
        viewPager.setCurrentItem(position);

        // Only the one-image case reaches here, because the empty case already returned; a single
        // image gets no tab row.
        if (size < 2) {
            tabLayout.setVisibility(View.GONE);
        } else {
            // Tabs are created from the pager's pages, and each is then given a custom view
            // holding the thumbnail of the image at the same index.
            tabLayout.setupWithViewPager(viewPager, true);
            tabLayout.setSelectedTabIndicatorColor(getThemeBGColor());

            LayoutInflater inflater = LayoutInflater.from(mContext);
            for (int i = 0; i < size; i++) {
                View tab = inflater.inflate(R.layout.layout_tab_image_view, null, false);
                ImageView iv = (ImageView) tab.findViewById(R.id.image_view);
                iv.setTag(1);
                // Each thumbnail is loaded at the DEFAULT image size.
                ImageUtils.setImage(mContext, iv, images.get(i), VirtuboxImageSize.DEFAULT);
                tabLayout.getTabAt(i).setCustomView(tab);
            }

            tabLayout.setVisibility(View.VISIBLE);

            // Selects the tab for the start position after 200 ms on the main thread. The null
            // check skips the selection when there is no tab at that index. For example, position
            // 3 with 5 images selects the fourth tab.
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    TabLayout.Tab tab = tabLayout.getTabAt(position);
                    if (tab != null) {
                        tab.select();
                    }
                }
            }, 200);
        }

    }

    @Override
    public void setListener() {
        super.setListener();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position parameter hides the field of the same name; here it is the page
                // just selected. An ImageZoomFragment returned for that page has reset called on
                // it.
                if (viewPager != null) {
                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter instanceof ImageAdapter) {
                        ImageAdapter imageAdapter = (ImageAdapter) adapter;
                        Fragment fragment = imageAdapter.getItem(position);
                        if (fragment != null && fragment instanceof ImageZoomFragment) {
                            ImageZoomFragment imageZoomFragment = (ImageZoomFragment) fragment;
                            imageZoomFragment.reset();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void setLogoTitle() {
        // Returns without calling the callback unless the callback, catalog and product are
        // loaded.
        if (callback == null || catalog == null || product == null) return;

        DBImageModel logo = catalog.hasLogo() ? catalog.logo() : null;
        // The product logo takes precedence over the catalog logo; the title is the product's.
        logo = product.hasLogo() ? product.logo() : logo;
        final String title = product.title;

        callback.setLogoTitle(logo, title, getThemeBGColor(), getThemeTextColor());
    }

    @Override
    public void init() {
    }
}
