/*
 * Shows one product as a card with its logo and title, a zoomable banner carousel, an Info button
 * and, when navigation is possible, a Take me there button. The host activity supplies both button
 * callbacks through onAttach. The product, its banners and the kiosk's map are read in
 * loadFromStorage, and the view steps then wire them up. Dismissing the dialog stops the banner
 * helper's timer.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.helper.BannerLayoutHelper;
import com.telmelix.android.kiosk.ui.theme.theme9.helper.LogoTitle;
import com.telmelix.android.kiosk.ui.theme.theme9.listener.ProductInfoCallback;
import com.telmelix.android.kiosk.ui.theme.theme9.listener.TakeMeThereCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class ProductInfoDialog extends BaseDialogFragment {
  private static final String PRODUCT_ID = "productId";

  private int productId;
  private DBProductModel product;
  private DBMapModel mapKiosk;

  private ArrayList<DBImageModel> banners;
  private BannerLayoutHelper bannerLayoutHelper;

  private CardView cv;
  private LogoTitle logoTitle;
  private TextView tvInfo, tvTakeMeThere;
  private TakeMeThereCallback takeMeThereCallback;
  /**
   * Both callbacks stay null when the host does not implement the interface, and every use checks
   * for that.
   */
  private ProductInfoCallback productInfoCallback;

  @NonNull
  public static ProductInfoDialog newInstance(int catalogId,
                                              int productId) {
    Bundle args = new Bundle();
    args.putInt("catalogId", catalogId);
    args.putInt(PRODUCT_ID, productId);

    ProductInfoDialog fragment = new ProductInfoDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (context instanceof ProductInfoCallback) {
      productInfoCallback = (ProductInfoCallback) context;
    }
    if (context instanceof TakeMeThereCallback) {
      takeMeThereCallback = (TakeMeThereCallback) context;
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.theme9_product_info;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    logoTitle = new LogoTitle();
  }

  @CallSuper
  protected void readArguments(@NonNull Bundle arguments) {
    super.readArguments(arguments);
    productId = arguments.getInt(PRODUCT_ID);
  }

  @CallSuper
  protected void loadFromStorage() {
    super.loadFromStorage();
    // mapKiosk is non-null only when a map holds the kiosk's configured point; configView requires
    // it before offering navigation.
    mapKiosk = DatabaseClient.getMapByPointId(mContext, SettingHelper.getKioskMapPointId(mContext));
    product = DatabaseClient.getProduct(mContext, productId);
    banners = DatabaseClient.getProductBanners(mContext, productId);

    // The helper is built once and kept across reloads, even when product is null; a null product
    // makes isValidFragment return false. Zoom is on, while clicking and logo insertion are off
    // for this card.
    if (bannerLayoutHelper == null) {
      bannerLayoutHelper = new BannerLayoutHelper((BaseActivity) mContext, getChildFragmentManager(), catalog, product, banners, false);
      bannerLayoutHelper.setAllowZoom(true);
      bannerLayoutHelper.setAllowClick(false);
      bannerLayoutHelper.setAddLogo(false);
    }
  }

  @Override
  protected boolean isValidFragment() {
    return super.isValidFragment() && product != null;
  }

  @CallSuper
  protected void findView(@NonNull View view) {
    super.findView(view);
    cv = view.findViewById(R.id.card_view);

    logoTitle.findView(view.findViewById(R.id.layout_logo_title));

    tvInfo = view.findViewById(R.id.info);
    tvTakeMeThere = view.findViewById(R.id.take_me_there);

    // Depends on loadFromStorage having created the helper before the views are looked up.
    bannerLayoutHelper.findView(view.findViewById(R.id.banner_layout));
  }

  @CallSuper
  protected void configView() {
    super.configView();
    int bgColor = getThemeBGColor();
    int textColor = getThemeTextColor();

    int screenColor = getScreenColor();
    cv.setCardBackgroundColor(screenColor);

    // The logo falls back from the product's own logo to the catalog's, then to null: a product
    // without a logo in a catalog that has one shows the catalog logo.
    DBImageModel catalogLogo = catalog.hasLogo() ? catalog.logo() : null;
    DBImageModel productLogo = product.hasLogo() ? product.logo() : catalogLogo;
    logoTitle.configView(mContext, productLogo, product.title, bgColor, textColor);

    ViewUtils.setThemeProperty(tvInfo, LocalizeStringUtils.getString(mContext, R.string.txt_info), bgColor, textColor, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (productInfoCallback != null) {
          productInfoCallback.selectProduct(product);
        }
      }
    });

    // Take me there needs four conditions: a map for the kiosk point, a product point id above
    // zero, a host callback, and the host's agreement for that point. If any check fails, the
    // button is hidden.
    if (mapKiosk != null && product.map_point_id > 0 && takeMeThereCallback != null && takeMeThereCallback.showTakeMeThere(product.map_point_id)) {
      tvTakeMeThere.setVisibility(View.VISIBLE);
      ViewUtils.setThemeProperty(tvTakeMeThere, LocalizeStringUtils.getString(mContext, R.string.txt_take_me_there), bgColor, textColor, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (takeMeThereCallback != null) {
            // The product's point is passed as the only destination in the array.
            takeMeThereCallback.showNavigation(product.id, 0, 0, new int[]{product.map_point_id});
          }
        }
      });
    } else {
      tvTakeMeThere.setVisibility(View.GONE);
    }
  }

  @Override
  protected void updateUI() {
    super.updateUI();
    populateBanners();
  }

  protected void populateBanners() {
    bannerLayoutHelper.updateUI();
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Stops the banner helper's disconnect timer; resetBanner tolerates a helper that was never
    // created.
    resetBanner(bannerLayoutHelper);
  }

  private void resetBanner(@Nullable BannerLayoutHelper bannerLayoutHelper) {
    if (bannerLayoutHelper != null) {
      bannerLayoutHelper.stopDisconnectTimer();
    }
  }

}
