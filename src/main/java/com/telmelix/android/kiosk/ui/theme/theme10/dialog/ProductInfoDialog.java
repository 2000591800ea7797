/*
 * Shows one product in a dialog with its logo and title, a banner gallery, an Info button and,
 * when navigation is possible, a Take me there button. newInstance stores the ids, and
 * loadFromStorage fetches the product, its banners and the map holding the kiosk's point.
 * findView, configView and updateUI then bind that data to the layout. Button presses go to the
 * host activity through ProductInfoCallback and TakeMeThereCallback, and dismiss stops the banner
 * timer.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
import com.telmelix.android.kiosk.ui.theme.theme10.helper.LogoTitle;
import com.telmelix.android.kiosk.ui.theme.theme10.listener.ProductInfoCallback;
import com.telmelix.android.kiosk.ui.theme.theme10.listener.TakeMeThereCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class ProductInfoDialog extends BaseDialogFragment {
    private static final String PRODUCT_ID = "productId";
    private int productId;
    private DBProductModel product;
    private ArrayList<DBImageModel> banners;


    private CardView cv;
    private TextView tvInfo, tvTakeMeThere;
    private BannerLayoutHelper bannerLayoutHelper;
    private LogoTitle logoTitle;
    private TakeMeThereCallback takeMeThereCallback;
    private ProductInfoCallback productInfoCallback;

    private DBMapModel mapKiosk;

    public static ProductInfoDialog newInstance(int catalogId, int productId) {
        Bundle args = new Bundle();
        args.putInt("catalogId", catalogId);
        args.putInt(PRODUCT_ID, productId);
        ProductInfoDialog fragment = new ProductInfoDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each callback is kept only if the host context implements it. Otherwise it stays null,
        // the Info button does nothing and the Take me there button is hidden.
        if (context instanceof ProductInfoCallback) {
            this.productInfoCallback = (ProductInfoCallback) context;
        }
        if (context instanceof TakeMeThereCallback) {
            this.takeMeThereCallback = (TakeMeThereCallback) context;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.theme10_product_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because findView and configView call into it without a null check.
        this.logoTitle = new LogoTitle();
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);

        productId = args.getInt(PRODUCT_ID);
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();

        // This is null when no map holds the kiosk's configured point, and configView then hides
        // Take me there.
        mapKiosk = DatabaseClient.getMapByPointId(mContext, SettingHelper.getKioskMapPointId(mContext));
        product = DatabaseClient.getProduct(mContext, productId);

        banners = DatabaseClient.getProductBanners(mContext, productId);

        // The helper is built only once, with the product and banners of the first load, and the
        // cast requires the host context to be a BaseActivity. findView uses the helper without a
        // null check, so this must have run before the view is bound.
        if (bannerLayoutHelper == null) {
            bannerLayoutHelper = new BannerLayoutHelper((BaseActivity) mContext, getChildFragmentManager(), catalog, product, banners, false);
            bannerLayoutHelper.setAllowZoom(true);
            bannerLayoutHelper.setAllowClick(false);
            bannerLayoutHelper.setAddLogo(false);
        }
    }

    @Override
    protected boolean isValidFragment() {
        // configView dereferences product, so a missing product keeps the view from being bound.
        return super.isValidFragment() && product != null;
    }

    @Override
    protected void findView(final View view) {
        super.findView(view);

        cv = view.findViewById(R.id.card_view);
        logoTitle.findView(view.findViewById(R.id.layout_logo_title));
        tvInfo = view.findViewById(R.id.info);
        tvTakeMeThere = view.findViewById(R.id.take_me_there);
        bannerLayoutHelper.findView(view.findViewById(R.id.banner_layout));
    }

    @Override
    protected void configView() {
        super.configView();

        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();
        int screenColor = getScreenColor();

        cv.setCardBackgroundColor(screenColor);

        DBImageModel logo = catalog.hasLogo()? catalog.logo(): null;
        // The product logo wins over the catalog logo, and with neither, null is passed. For
        // example, a catalog with a logo and a product without one shows the catalog logo.
        logo = product.hasLogo()? product.logo() : logo;

        logoTitle.configView(mContext, logo, product.title, bgColor, textColor);

        ViewUtils.setThemeProperty(tvInfo, LocalizeStringUtils.getString(mContext, R.string.txt_info), bgColor, textColor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productInfoCallback != null) {
                    productInfoCallback.selectProduct(product);
                }
            }
        });

        // All four conditions must hold: a kiosk map exists, the product has a positive point id,
        // the host handles navigation, and the host agrees to show the button for this point.
        if (mapKiosk != null && product.map_point_id > 0 && takeMeThereCallback != null && takeMeThereCallback.showTakeMeThere(product.map_point_id)) {
            tvTakeMeThere.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvTakeMeThere, LocalizeStringUtils.getString(mContext, R.string.txt_take_me_there), bgColor, textColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (takeMeThereCallback != null) {
                        // Navigation receives the product id, two zeros and a one-element array
                        // holding the product's map point.
                        takeMeThereCallback.showNavigation(product.id, 0,0, new int[] {product.map_point_id});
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

        // The banner timer is stopped after the dialog is dismissed. The helper is null until
        // loadFromStorage has run, hence the null check in resetBanner.
        resetBanner(bannerLayoutHelper);
    }

    private void resetBanner(BannerLayoutHelper bannerView) {
        if (bannerView != null) {
            bannerView.stopDisconnectTimer();
        }
    }
}
