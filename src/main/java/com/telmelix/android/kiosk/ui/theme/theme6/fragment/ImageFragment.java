/*
 * Shows a product's images in a swipeable ViewPager that opens at the image index passed in. A
 * strip of thumbnail tabs appears below it when there are two or more images, and a localized
 * message when there are none. loadFromStorage fills images from the database before configView
 * builds the adapter; whenever a page is selected, its ImageZoomFragment has reset() called.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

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
  /**
   * Bundle key for the index of the image to open first.
   */
  private static final String PRODUCT_IMAGE_POSITION = "image_position";

  private int productId;
  private DBProductModel product;

  private RelativeLayout rlContent;
  private ViewPager viewPager;
  private TabLayout tabLayout;
  private TextView tvEmptyMsg;

  private ArrayList<DBImageModel> images = new ArrayList<>();
  /**
   * Not range-checked here; ViewPager clamps setCurrentItem to the adapter's page range.
   */
  private int position;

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

    images.clear();
    ArrayList<DBImageModel> temp = DatabaseClient.getProductImages(mContext, productId);
    if (temp != null && !temp.isEmpty()) {
      images.addAll(temp);
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.theme6_image;
  }

  @Override
  public boolean isValidFragment() {
    return super.isValidFragment() && product != null;
  }

  @Override
  public void findView(View rootView) {
    super.findView(rootView);

    rlContent = rootView.findViewById(R.id.content_layout);
    viewPager = rootView.findViewById(R.id.view_pager);
    ScaleFactorSizeLayout tabParent = rootView.findViewById(R.id.tab_layout_parent);
    tabLayout = rootView.findViewById(R.id.tab_layout);
    tvEmptyMsg = rootView.findViewById(R.id.empty_msg);

    // Resource dimensions are converted to whole pixels for the tab indicator and the margins.
    int selectedTabHeight = Math.round(getResources().getDimension(R.dimen.space_3));
    int emptyMsgMargin = Math.round(getResources().getDimension(R.dimen.space_8));
    int tabBottomMargin = Math.round(getResources().getDimension(R.dimen.space_16));

    tabLayout.setSelectedTabIndicatorHeight(selectedTabHeight);
    ViewUtils.applyMargin(tabParent, new BoxSpace(0, 0, 0, tabBottomMargin));
    ViewUtils.applyMargin(tvEmptyMsg, new BoxSpace(emptyMsgMargin));
  }

  @Override
  public void configView() {
    super.configView();

    if (images != null && !images.isEmpty()) {
      rlContent.setVisibility(View.VISIBLE);
      tvEmptyMsg.setVisibility(View.GONE);

      int imagesCount = images.size();

      // The adapter is created only once, so a repeated configView keeps the existing adapter and
      // its pages and just moves to position.
      if (viewPager.getAdapter() == null) {
        ImageAdapter adapter = new ImageAdapter(getChildFragmentManager(), catalogId, images);
        viewPager.setAdapter(adapter);
      }

      viewPager.setCurrentItem(position);

      // A single image needs no navigation, so the tab strip is hidden.
      if (imagesCount < 2) {
        tabLayout.setVisibility(View.GONE);
      } else {
        // The tabs are built from the adapter's pages; the loop below expects them to match images
        // one to one, since getTabAt(i) is used without a null check.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setSelectedTabIndicatorColor(getThemeBGColor());

        // Each tab shows a thumbnail of its image
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < imagesCount; i++) {
          View customTab = inflater.inflate(R.layout.layout_tab_image_view, null, false);
          ImageView imageView = customTab.findViewById(R.id.image_view);
          imageView.setTag(1);
          ImageUtils.setImage(mContext, imageView, images.get(i), VirtuboxImageSize.DEFAULT);

          tabLayout.getTabAt(i).setCustomView(customTab);
        }

        tabLayout.setVisibility(View.VISIBLE);
        // The tab is selected again after 200 ms, once the tabs exist; getTabAt returns null for
        // an index outside the tabs, hence the check.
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
    } else {
      rlContent.setVisibility(View.GONE);
      tvEmptyMsg.setVisibility(View.VISIBLE);
      tvEmptyMsg.setText(LocalizeStringUtils.getString(mContext, R.string.msg_images_not_found));
    }
  }

  @Override
  public void setListener() {
    super.setListener();

    // Only page selection is handled; scroll progress and state changes are ignored.
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {
      }

      @Override
      public void onPageSelected(int i) {
        if (viewPager != null) {
          PagerAdapter adapter = viewPager.getAdapter();
          if (adapter instanceof ImageAdapter) {
            // The adapter's fragment for the selected index is looked up, and reset() is called
            // only when it is an ImageZoomFragment.
            Fragment fragment = ((ImageAdapter) adapter).getItem(i);
            if (fragment != null) {
              if (fragment instanceof ImageZoomFragment) {
                ((ImageZoomFragment) fragment).reset();
              }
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

  @Override
  public TagItemWrapper getTagItemWrapper() {
    // Tags this screen as a product shown in image mode.
    return new TagItemWrapper(UITagItemModel.TagItemType.PRODUCT, productId, ProductMode.IMAGES.mode);
  }

  @Override
  public void init() {
  }
}
