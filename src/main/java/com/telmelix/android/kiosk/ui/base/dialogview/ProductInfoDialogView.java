/*
 * Shows one product in a themed dialog: its logo and title, its banner images, an info button and,
 * when navigation applies, a take-me-there button. readArguments takes the product id.
 * loadFromStorage loads the kiosk's map entry, the product and its banners from the database and
 * prepares a BannerLayoutHelper. findView binds the views and hands the banner area to that
 * helper. configView wires the buttons to the two callbacks given to the constructor. updateUI
 * fills the banners, and dismiss stops the helper's disconnect timer.
 */
package com.telmelix.android.kiosk.ui.base.dialogview;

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
import com.telmelix.android.kiosk.ui.base.listener.ProductInfoCallback;
import com.telmelix.android.kiosk.ui.base.listener.TakeMeThereCallback;
import com.telmelix.android.kiosk.ui.helper.BannerLayoutHelper;
import com.telmelix.android.kiosk.ui.helper.LogoTitle;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class ProductInfoDialogView extends BaseDialogView {

    private static final String PRODUCT_ID = "productId";

    private BannerLayoutHelper bannerLayoutHelper;
    private ArrayList<DBImageModel> banners;

    private CardView cv;
    private TextView tvInfo, tvTakeMeThere;
    private LogoTitle logoTitle;

    private DBMapModel mapKiosk;
    private DBProductModel product;

    private int productId;
    private ProductInfoCallback productInfoCallback;
    private TakeMeThereCallback takeMeThereCallback;

    /**
     * Builds the arguments bundle. The product id is read back in readArguments under PRODUCT_ID;
     * the catalog id is stored under the literal key "catalogId".
     */
    public static Bundle getArguments(int catalogId, int productId) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalogId", catalogId);
        bundle.putInt(PRODUCT_ID, productId);
        return bundle;
    }

    /**
     * The callbacks are held in fields, not in the bundle. Either may be null, and configView and
     * its listeners check for that before use.
     */
    public static ProductInfoDialogView newInstance(ProductInfoCallback productInfoCallback, TakeMeThereCallback takeMeThereCallback) {
        return new ProductInfoDialogView(productInfoCallback, takeMeThereCallback);
    }

    public ProductInfoDialogView(ProductInfoCallback productInfoCallback, TakeMeThereCallback takeMeThereCallback) {
        this.productInfoCallback = productInfoCallback;
        this.takeMeThereCallback = takeMeThereCallback;
    }

    @Override
    public int getLayoutResId() {
        // The full-view horizontal theme takes precedence. Any other theme, or a null kioskTheme,
        // falls back to the vertical or horizontal layout.
        if(kioskTheme != null) {
            KioskTheme theme = KioskTheme.getByCode(kioskTheme.getThemeCode());
            switch (theme) {
                case FULL_VIEW_HORIZONTAL:
                    return R.layout.theme6_product_info;
            }
        }

        if(isVerticalTheme()) {
            return R.layout.theme9_product_info;
        }else {
            return R.layout.theme10_product_info;
        }
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // Created here because findView calls into logoTitle, so onCreate must run before the view
        // is bound.
        logoTitle = new LogoTitle();
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        productId = arguments.getInt(PRODUCT_ID);
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();
        // Looks up the kiosk's own map entry by its configured point id. When the entry is null,
        // the take-me-there button is hidden.
        mapKiosk = DatabaseClient.getMapByPointId(mContext, SettingHelper.getKioskMapPointId(mContext));
        product = DatabaseClient.getProduct(mContext, productId);
        banners = DatabaseClient.getProductBanners(mContext, productId);

        // The helper is built once and then reused; later loads only pass it the new catalog,
        // product and banners through setValues. mContext must be a BaseActivity for these casts
        // to succeed.
        if (bannerLayoutHelper == null) {
            bannerLayoutHelper = new BannerLayoutHelper((BaseActivity) mContext, getChildFragmentManager(), catalog, product, banners,true);
        }else {
            bannerLayoutHelper.setValues((BaseActivity) mContext, catalog, product, banners,true);
        }

        // In this dialog, banners can be zoomed, do not react to clicks and show no logo.
        bannerLayoutHelper.setAllowZoom(true);
        bannerLayoutHelper.setAllowClick(false);
        bannerLayoutHelper.setAddLogo(false);
    }

    @Override
    protected boolean isValidDialogView() {
        // A missing product makes the dialog invalid; configView dereferences product without its
        // own check.
        return super.isValidDialogView() && product != null;
    }

    @Override
    protected void findView(View v) {
        super.findView(v);
        cv = v.findViewById(R.id.card_view);
        logoTitle.findView(v.findViewById(R.id.layout_logo_title));
        tvInfo = v.findViewById(R.id.info);
        tvTakeMeThere = v.findViewById(R.id.take_me_there);
        // bannerLayoutHelper is created in loadFromStorage, so loadFromStorage has to run before
        // findView.
        bannerLayoutHelper.findView(v.findViewById(R.id.banner_layout));
    }



    @Override
    protected void configView() {
        super.configView();

        int bgColor = getThemeBGColor();
        int colorText = getThemeTextColor();

        int screenColor = getScreenColor();
        cv.setCardBackgroundColor(screenColor);

        // The product's logo wins over the catalog's. With both present the product logo is used,
        // with only the catalog's that one is used, and with neither logoTitle gets null. catalog
        // must be non-null here.
        DBImageModel logo = null;
        if (catalog.hasLogo()) {
            logo = catalog.logo();
        }
        if (product.hasLogo()) {
            logo = product.logo();
        }
        logoTitle.configView(mContext, logo, product.title, bgColor,colorText);

        ViewUtils.setThemeProperty(tvInfo, LocalizeStringUtils.getString(mContext, R.string.txt_info), bgColor, colorText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productInfoCallback != null) {
                    productInfoCallback.selectProduct(product);
                }
            }
        });

        // The button is hidden if any of these holds: there is no kiosk map entry, the point id is
        // 0 or less, there is no callback, or the callback declines this point. For example, a
        // product with map_point_id 0 never shows the button.
        if (mapKiosk == null || product.map_point_id <= 0 || takeMeThereCallback == null || !takeMeThereCallback.showTakeMeThere(product.map_point_id)) {
            tvTakeMeThere.setVisibility(View.GONE);
        } else {
            tvTakeMeThere.setVisibility(View.VISIBLE);
            ViewUtils.setThemeProperty(tvTakeMeThere, LocalizeStringUtils.getString(mContext, R.string.txt_take_me_there), bgColor, colorText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (takeMeThereCallback != null) {
                        // Navigates to the product by id, with 0 for both middle arguments and the
                        // product's point as the only target.
                        takeMeThereCallback.showNavigation(product.id, 0, 0, new int[]{product.map_point_id});
                    }
                }
            });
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
        // The timer is stopped after the base dismissal. resetBanner accepts a null helper.
        super.dismiss();
        resetBanner(bannerLayoutHelper);
    }

    private void resetBanner(BannerLayoutHelper bannerLayoutHelper) {
        if (bannerLayoutHelper != null) {
            bannerLayoutHelper.stopDisconnectTimer();
        }
    }
}
