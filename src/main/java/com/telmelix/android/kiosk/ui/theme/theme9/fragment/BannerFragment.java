/*
 * Shows a banner carousel for either a category or a product over a blurred background taken from
 * the first banner. loadFromStorage picks the images through a chain of fallbacks and hands them
 * to one reusable BannerLayoutHelper. The helper's view binding, updates, timers and
 * user-interaction forwarding follow the fragment's lifecycle calls, and freeMemory empties the
 * helper's values when the fragment is destroyed.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.helper.BannerLayoutHelper;

import java.util.ArrayList;

public class BannerFragment extends BaseBackgroundImageFragment {
  private static final String ID = "id";
  private static final String IS_CATEGORY = "is_category";

  private int id;
  private boolean isCategory;

  protected ArrayList<DBImageModel> banners = new ArrayList<>();
  private ExpandableGridModel model;

  private BannerLayoutHelper bannerLHContent;
  private DBImageModel backgroundImage;

  private boolean isFromAsset;

  @NonNull
  public static BannerFragment newInstance(int catalogId,
                                           int id,
                                           boolean isCategory) {
    BannerFragment fragment = new BannerFragment();

    Bundle args = new Bundle();
    args.putInt(CATALOG_ID, catalogId);
    args.putInt(ID, id);
    args.putBoolean(IS_CATEGORY, isCategory);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.theme9_layout_banner;
  }

  @Override
  public void readArguments(@NonNull Bundle arguments) {
    super.readArguments(arguments);
    id = arguments.getInt(ID);
    // A missing flag is treated as a category.
    isCategory = arguments.getBoolean(IS_CATEGORY, true);
  }

  @Override
  public void loadFromStorage() {
    super.loadFromStorage();
    banners.clear();

    // isFromAsset is reset on each load and becomes true only when kiosk home-banner assets
    // actually filled the list; updateUI then passes the list to the helper explicitly.
    isFromAsset = false;
    if (isCategory) {
      DBCategoryModel category = DatabaseClient.getCategory(mContext, id);
      model = category;

      ArrayList<DBImageModel> assetBanners = new ArrayList<>();

      // Example: three asset entries, one of them null, give two images, so isFromAsset becomes
      // true and category banners are never fetched.
      if (category != null && getKioskCategoryId() == category.id) { //if home category -> get asset
        ArrayList<DBAssetImage> kioskHomeBannerImages = DatabaseClient.getKioskHomeBannerImages(mContext, catalogId);
        if (kioskHomeBannerImages != null && !kioskHomeBannerImages.isEmpty()) {
          for (DBAssetImage assetImage : kioskHomeBannerImages) {
            if (assetImage == null) {
              continue;
            }
            assetBanners.add(assetImage.getImage());
          }
        }
      }

      if (assetBanners != null && !assetBanners.isEmpty()) {
        addIntoBanners(assetBanners);
        isFromAsset = !banners.isEmpty();
      }

      // For a category, the fallback order is home assets, then category banners, then the
      // category logo as a single image.
      if (banners.isEmpty()) {
        ArrayList<DBImageModel> arrayList = DatabaseClient.getCategoryBanners(mContext, id);
        addIntoBanners(arrayList);
      }

      if (banners.isEmpty() && category != null && category.hasLogo()) {
        banners.add(category.logo());
      }
    } else {
      DBProductModel product = DatabaseClient.getProduct(mContext, id);
      model = product;

      // A product combines its banners and then its images; its logo is used only if both are
      // empty.
      addIntoBanners(DatabaseClient.getProductBanners(mContext, id));
      addIntoBanners(DatabaseClient.getProductImages(mContext, id));

      if (banners.isEmpty() && product != null && product.hasLogo()) {
        banners.add(product.logo());
      }
    }

    // The catalog logo is the last resort for either kind; if it is also missing, the list stays
    // empty and this load sets no background image.
    if (banners.isEmpty() && catalog != null && catalog.hasLogo()) {
      banners.add(catalog.logo());
    }

    if (banners != null && !banners.isEmpty()) {
      backgroundImage = banners.get(0);
    }

    // Created once with the first load's values; every load, including the first, then pushes the
    // current values through setValues.
    if (bannerLHContent == null) {
      bannerLHContent = new BannerLayoutHelper(baseActivity, getChildFragmentManager(), catalog, model, banners, false);
      bannerLHContent.setAllowZoom(true);
      bannerLHContent.setAllowClick(false);
      bannerLHContent.setAddLogo(false);
    }

    bannerLHContent.setValues(baseActivity, catalog, model, banners, true);
  }

  private void addIntoBanners(@Nullable ArrayList<DBImageModel> arrayList) {
    if (arrayList != null && !arrayList.isEmpty()) {
      banners.addAll(arrayList);
    }
  }

  @Override
  public boolean isValidFragment() {
    // model is null when the category or product id has no record, which rejects the fragment and
    // skips view setup.
    return super.isValidFragment() && model != null;
  }

  @Override
  public void findView(@NonNull View view) {
    super.findView(view);
    bannerLHContent.findView(view.findViewById(R.id.layout_content_banner));
  }

  @Override
  public void updateUI() {
    super.updateUI();
    if (isFromAsset) {
      bannerLHContent.updateUI(banners);
    } else {
      bannerLHContent.updateUI();
    }
  }

  @Override
  public void onUserInteraction() {
    super.onUserInteraction();
    if (bannerLHContent != null) {
      bannerLHContent.onUserInteraction();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (bannerLHContent != null) {
      bannerLHContent.onResume();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (bannerLHContent != null) {
      // Pausing calls the helper's onStop, paired with onResume above.
      bannerLHContent.onStop();
    }
  }

  @Override
  public void freeMemory() {
    super.freeMemory();
    if (bannerLHContent != null) {
      bannerLHContent.stopDisconnectTimer();
      // Clears the helper's model and banners after stopping its timer; freeMemory runs from
      // BaseFragment.onDestroy.
      bannerLHContent.setValues(baseActivity, catalog, null, null, false);
    }
  }

  @Nullable
  @Override
  protected DBImageModel getBackgroundImage() {
    return backgroundImage;
  }
}
