/*
 * Shows the images of one product in a swipeable pager with a thumbnail tab strip, opening at a
 * given image index. loadFromStorage fills the images list. configView shows either an empty
 * message or the pager and tabs, and selects the start position. setListener resets the zoom
 * fragment of each newly selected page and closes the screen through the back button.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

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

    public ImageFragment() {
    }

    private static final String PRODUCT_ID = "product_id";
    private static final String PRODUCT_IMAGE_POSITION = "image_position";

    /**
     * position is the image index to open at; configView applies it to the pager and, after a
     * delay, to the tab strip.
     */
    public static ImageFragment newInstance(int catalogId, int productId, int position) {
        Bundle arguments = new Bundle();
        arguments.putInt("catalog_id", catalogId);
        arguments.putInt(PRODUCT_ID, productId);
        arguments.putInt(PRODUCT_IMAGE_POSITION, position);

        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * No set-up is needed, since all state comes from the arguments and from storage.
     */
    @Override
    public void init() {
    }

    private int productId, position;

    private DBProductModel product;
    /**
     * Created once and refilled in place by loadFromStorage, so it is never null, and this same
     * list object is what the pager adapter receives.
     */
    private ArrayList<DBImageModel> images = new ArrayList<>();

    private RelativeLayout flBack, rlContent;
    private ImageView ivBack;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView tvEmptyMsg;

    // Life Cycle Methods

    @Override
    public int getLayoutResId() {
        return R.layout.theme4_image;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        // Absent keys read as 0, which opens the first image.
        productId = bundle.getInt(PRODUCT_ID);
        position = bundle.getInt(PRODUCT_IMAGE_POSITION);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        product = DatabaseClient.getProduct(mContext, productId);

        // Cleared before refilling so a reload does not duplicate images. A null or empty result
        // leaves the list empty, which configView shows as the empty-state message.
        images.clear();
        ArrayList<DBImageModel> resImages = DatabaseClient.getProductImages(mContext, productId);
        if (resImages != null && !resImages.isEmpty()) {
            images.addAll(resImages);
        }
    }

    @Override
    public boolean isValidFragment() {
        // Only the product is required; an empty image list is still valid and gets the
        // empty-state message.
        return super.isValidFragment() && (product != null);
    }

    @Override
    public void findView(View currentView) {
        flBack = currentView.findViewById(R.id.back_layout);
        ivBack = currentView.findViewById(R.id.back);

        rlContent = currentView.findViewById(R.id.content_layout);
        viewPager = currentView.findViewById(R.id.view_pager);
        tabLayout = currentView.findViewById(R.id.tab_layout);
        tvEmptyMsg = currentView.findViewById(R.id.empty_msg);
    }

    @Override
    public void configView() {
        super.configView();

        // The back button's background drawable is tinted with the theme background color and its
        // arrow icon with the theme text color.
        ViewUtils.setColorFilterOnDrawable(flBack.getBackground(), getThemeBGColor());
        ivBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        ivBack.setColorFilter(getThemeTextColor());

        if (images == null || images.isEmpty()) {
            rlContent.setVisibility(View.GONE);
            tvEmptyMsg.setVisibility(View.VISIBLE);

            tvEmptyMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_images_not_found));
        } else {
            rlContent.setVisibility(View.VISIBLE);
            tvEmptyMsg.setVisibility(View.GONE);

            int size = images.size();

            // The adapter is created only the first time, so a repeated configView keeps the
            // existing adapter instead of building a new one.
            if (viewPager.getAdapter() == null) {
                ImageAdapter adapter = new ImageAdapter(getChildFragmentManager(), catalogId, images);
                viewPager.setAdapter(adapter);
            }

            viewPager.setCurrentItem(position);

            // With a single image the tab strip is hidden, since there is nothing to switch to.
            if (size < 2) {
                tabLayout.setVisibility(View.GONE);
            } else {
                // setupWithViewPager creates the tabs from the pager's adapter, and the loop then
                // puts a thumbnail of image i into tab i.
                tabLayout.setupWithViewPager(viewPager, true);
                tabLayout.setSelectedTabIndicatorColor(getThemeBGColor());

                LayoutInflater inflater = LayoutInflater.from(mContext);
                for (int i = 0; i < size; i++) {
                    View view = inflater.inflate(R.layout.layout_tab_image_view, null, false);

                    ImageView imageView = view.findViewById(R.id.image_view);
                    imageView.setTag(1);

                    ImageUtils.setImage(mContext, imageView, images.get(i), VirtuboxImageSize.DEFAULT);
                    tabLayout.getTabAt(i).setCustomView(view);
                }

                tabLayout.setVisibility(View.VISIBLE);


                // The start tab is selected again 200 ms later on the main looper. A null tab, for
                // a position beyond the tab count, is skipped.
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
    }

    @Override
    public void setListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // When a page is selected, the fragment that the adapter returns for that index
                // has reset() called if it is an ImageZoomFragment.
                if (viewPager != null) {
                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter instanceof ImageAdapter) {
                        Fragment adapterItem = ((ImageAdapter) adapter).getItem(i);
                        if (adapterItem != null && adapterItem instanceof ImageZoomFragment) {
                            ((ImageZoomFragment) adapterItem).reset();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Back removes this fragment through the callback; with no callback set, the tap does
        // nothing.
        flBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.removeAddedFragment();
                }
            }
        });
    }

}
