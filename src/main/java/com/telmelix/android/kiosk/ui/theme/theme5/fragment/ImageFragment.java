/*
 * Shows a product's images in a swipeable ViewPager, with a row of thumbnail tabs when there are
 * two or more. loadFromStorage fetches the product and its images; configView builds the pager and
 * tabs from that list, or shows a not-found message when it is empty. setListener resets zoom on
 * each newly selected page. The position argument picks the image shown first, in both the pager
 * and the tab row.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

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
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.ProductMode;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.ImageAdapter;
import com.telmelix.android.kiosk.ui.base.fragment.ImageZoomFragment;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.ScaleFactorSizeLayout;

import java.util.ArrayList;

public class ImageFragment extends ContentFragment {
    private static final String PRODUCT_ID = "product_id";
    private static final String PRODUCT_IMAGE_POSITION = "image_position";

    // ui component
    private RelativeLayout rlContent;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView tvEmptyMsg;

    // data
    private ArrayList<DBImageModel> images = new ArrayList<>();
    private int productId;
    private DBProductModel product;
    /**
     * Index of the image to open first, from the argument bundle.
     */
    private int position;

    /**
     * readArguments is called right away as well, so productId and position are set on the new
     * instance before it is attached.
     */
    public static ImageFragment newInstance(int catalogId, int productId, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt(PRODUCT_ID, productId);
        bundle.putInt(PRODUCT_IMAGE_POSITION, position);
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(bundle);
        fragment.readArguments(bundle);
        return fragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        productId = bundle.getInt(PRODUCT_ID);
        position = bundle.getInt(PRODUCT_IMAGE_POSITION);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        product = DatabaseClient.getProduct(mContext, productId);
        // Images are cleared first so a reload does not add them twice; a null or empty query
        // result leaves the list empty.
        images.clear();
        ArrayList<DBImageModel> tempImages = DatabaseClient.getProductImages(mContext, productId);
        if (tempImages != null && !tempImages.isEmpty()) {
            images.addAll(tempImages);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme5_image;
    }

    @Override
    public boolean isValidFragment() {
        // The fragment is valid only if the product record was found.
        return super.isValidFragment() && product != null;
    }

    @Override
    public void findView(View rootView) {
        super.findView(rootView);
        rlContent = rootView.findViewById(R.id.content_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
        ScaleFactorSizeLayout tabLayoutParent = rootView.findViewById(R.id.tab_layout_parent);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        tvEmptyMsg = rootView.findViewById(R.id.empty_msg);

        // Dimension values are rounded to whole pixels because the indicator height and the
        // margins take ints.
        int indicatorSize = Math.round(getResources().getDimension(R.dimen.space_3));
        int space8 = Math.round(getResources().getDimension(R.dimen.space_8));
        int space16 = Math.round(getResources().getDimension(R.dimen.space_16));

        tabLayout.setSelectedTabIndicatorHeight(indicatorSize);

        // The tab row gets space_16 as the fourth BoxSpace value, and the empty message gets the
        // single-value space_8 box.
        ViewUtils.applyMargin(tabLayoutParent, new BoxSpace(0, 0, 0, space16));
        ViewUtils.applyMargin(tvEmptyMsg, new BoxSpace(space8));
    }

    @Override
    public void configView() {
        super.configView();
        // With no images, the pager area is hidden and only the localized not-found text is shown.
        if (images == null || images.isEmpty()) {
            rlContent.setVisibility(View.GONE);
            tvEmptyMsg.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_images_not_found));
            return;
        }

        rlContent.setVisibility(View.VISIBLE);
        tvEmptyMsg.setVisibility(View.GONE);
        final int count = images.size();
        // The adapter is created only once, so a repeated configView keeps the existing pages and
        // just moves to position.
        if (viewPager.getAdapter() == null) {
            ImageAdapter imageAdapter = new ImageAdapter(getChildFragmentManager(), catalogId, images);
            viewPager.setAdapter(imageAdapter);
        }
        viewPager.setCurrentItem(position);

        // A single image needs no tab row, so a count of 1 hides the tabs and stops here.
        if (count < 2) {
            tabLayout.setVisibility(View.GONE);
            return;
        }

        // Tabs are created from the adapter's pages, and autoRefresh true keeps them in step with
        // it; the indicator takes the theme colour.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setSelectedTabIndicatorColor(getThemeBGColor());

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Each tab gets a custom view showing a thumbnail of the matching image at DEFAULT size.
        for (int i = 0; i < count; i++) {
            View view = layoutInflater.inflate(R.layout.layout_tab_image_view, null, false);
            ImageView imageView = view.findViewById(R.id.image_view);
            imageView.setTag(1);
            ImageUtils.setImage(mContext, imageView, images.get(i), VirtuboxImageSize.DEFAULT);
            tabLayout.getTabAt(i).setCustomView(view);
        }

        tabLayout.setVisibility(View.VISIBLE);

        // enforce to show selected tab
        new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                TabLayout.Tab tabAt = tabLayout.getTabAt(position);
                if (tabAt != null) {
                    tabAt.select();
                }
            }
        }, 200);
    }

    @Override
    public void setListener() {
        super.setListener();
        // reset image view when we move to another page
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Asks the adapter for the fragment at the new index and resets it if it is an
            // ImageZoomFragment, so the newly selected image starts unzoomed.
            @Override
            public void onPageSelected(int i) {
                if (viewPager != null) {
                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter instanceof ImageAdapter) {
                        Fragment item = ((ImageAdapter) adapter).getItem(i);
                        if (item != null && item instanceof ImageZoomFragment) {
                            ((ImageZoomFragment) item).reset();
                        }
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.PRODUCT;
    }

    /**
     * Tags this content as a product shown in images mode.
     */
    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.PRODUCT, productId, ProductMode.IMAGES.mode);
    }

    @Override
    public void init() {

    }
}
