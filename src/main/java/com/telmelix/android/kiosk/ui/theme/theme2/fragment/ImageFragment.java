/*
 * Shows a product's images in a swipeable pager that opens at a given index, or shows a not-found
 * message when the product has no images. loadFromStorage fills images, and configView hands that
 * list to an ImageAdapter. With two or more images, configView also builds one thumbnail tab per
 * image and selects the starting tab after a short delay. setListener resets zoom when the page
 * changes and hands the back button to the host callback.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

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
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class ImageFragment extends ContentFragment {
    private static final String PRODUCT_ID = "product_id";
    private static final String PRODUCT_IMAGE_POSITION = "image_position";

    private int productId;
    /**
     * Index of the image to open first; used both for the pager's current item and for the delayed
     * tab selection.
     */
    private int position;

    private RelativeLayout flBack;
    private ImageView ivBack;
    private RelativeLayout rlContent;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView tvEmptyMsg;

    private DBProductModel product;
    /**
     * Created here and cleared rather than replaced, so it is never null in this class.
     */
    private ArrayList<DBImageModel> images = new ArrayList<>();

    public static ImageFragment newInstance(int catalogId, int productId, int position, boolean isFullScreen) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(PRODUCT_ID, productId);
        args.putInt(PRODUCT_IMAGE_POSITION, position);
        args.putBoolean("isFullScreen", isFullScreen);

        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);

        // getInt without a default returns 0 for a missing key, so the product id is 0 and the
        // pager opens at the first image.
        productId = args.getInt(PRODUCT_ID);
        position = args.getInt(PRODUCT_IMAGE_POSITION);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        product = DatabaseClient.getProduct(mContext, productId);
        // Cleared before refilling so that a second load does not duplicate images.
        images.clear();

        ArrayList<DBImageModel> imageModels = DatabaseClient.getProductImages(mContext, productId);
        if (imageModels != null && !imageModels.isEmpty()) {
            images.addAll(imageModels);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme2_images;
    }

    @Override
    public boolean isValidFragment() {
        // Only the product is required; an empty image list is valid and configView shows the
        // empty message for it.
        return super.isValidFragment() && product != null;
    }

    @Override
    public void findView(View v) {
        flBack = v.findViewById(R.id.back_layout);
        ivBack = v.findViewById(R.id.back);

        rlContent = v.findViewById(R.id.content_layout);
        viewPager = v.findViewById(R.id.view_pager);
        tabLayout = v.findViewById(R.id.tab_layout);

        tvEmptyMsg = v.findViewById(R.id.empty_msg);
    }

    @Override
    public void configView() {
        super.configView();

        // Set Background Color
        ViewUtils.setColorFilterOnDrawable(flBack.getBackground(), getThemeBGColor());
        // The back icon is tinted with the theme text colour, over a background tinted with the
        // theme background colour.
        ivBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        ivBack.setColorFilter(getThemeTextColor());

        int countImages;

        if (images != null && !images.isEmpty()) {
            rlContent.setVisibility(View.VISIBLE);
            tvEmptyMsg.setVisibility(View.GONE);

            countImages = images.size();

            // The adapter is created only once; later calls to configView keep the existing
            // adapter and its list.
            if (viewPager.getAdapter() == null) {
                ImageAdapter imageAdapter = new ImageAdapter(getChildFragmentManager(), catalogId, images);
                viewPager.setAdapter(imageAdapter);
            }

            viewPager.setCurrentItem(position);

            // A single image needs no tabs; with two or more, the tabs are linked to the pager and
            // each gets a thumbnail view.
            if (countImages < 2) {
                tabLayout.setVisibility(View.GONE);
            } else {
                // The loop below calls getTabAt(i) for every image, so it relies on this call
                // having created one tab per image.
                tabLayout.setupWithViewPager(viewPager, true);
                tabLayout.setSelectedTabIndicatorColor(getThemeBGColor());

                LayoutInflater inflater = LayoutInflater.from(mContext);
                View customTab;
                ImageView imageView;
                for (int i = 0; i < countImages; i++) {

                    // Each tab gets its own inflated view showing that image at DEFAULT size.
                    customTab = inflater.inflate(R.layout.layout_tab_image_view, null, false);
                    imageView = customTab.findViewById(R.id.image_view);
                    imageView.setTag(1);

                    ImageUtils.setImage(mContext, imageView, images.get(i), VirtuboxImageSize.DEFAULT);

                    tabLayout.getTabAt(i).setCustomView(customTab);
                }

                tabLayout.setVisibility(View.VISIBLE);

                // Selects the starting tab 200 ms later on the main looper; the null check skips
                // selection when position is not a valid tab.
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
        } else {
            rlContent.setVisibility(View.GONE);
            tvEmptyMsg.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_images_not_found));
        }

    }

    @Override
    public void setListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This position is the newly selected page, not the field; if the adapter's
                // fragment there is an ImageZoomFragment, its zoom is reset.
                if (viewPager != null) {
                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter instanceof ImageAdapter) {
                        Fragment fragment = ((ImageAdapter) adapter).getItem(position);
                        if (fragment != null && fragment instanceof ImageZoomFragment) {
                            ((ImageZoomFragment) fragment).reset();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        flBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Removal is left to the host through callback, and nothing happens if no callback
                // is set.
                if (callback != null) {
                    callback.removeAddedFragment();
                }
            }
        });
    }

    @Override
    public void init() {

    }
}
