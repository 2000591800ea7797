/*
 * Base for screens built around one product, read from the product_id argument. loadFromStorage
 * loads the product and its banners and picks a background image. The first banner wins over the
 * product logo, which wins over the catalog logo. configView colors the logo-and-title bar, shows
 * the product or catalog logo, and sets the product title. The bar's child views are optional, and
 * each setter skips any that the layout lacks.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public abstract class BaseProductModeFragment extends BaseBackgroundImageFragment {
    protected static final String PRODUCT_ID = "product_id";
    protected int productId;
    protected DBProductModel product;
    protected ArrayList<DBImageModel> banners;

    private LinearLayout llLogoTitle;
    private RelativeLayout rlLogo;
    private ImageView ivLogo;
    private TextView tvTitle;

    protected DBImageModel backgroundImage;

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);

        // Bundle.getInt returns 0 when the key is absent.
        productId = args.getInt(PRODUCT_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        product = DatabaseClient.getProduct(mContext, productId);

        // On a missing product or catalog, banners and backgroundImage stay null and the load
        // stops there. isValidFragment then reports false when the product is the missing one.
        if (product == null || catalog == null) {
            return;
        }

        banners = DatabaseClient.getProductBanners(mContext, productId);
        // Each assignment overrides the one before it. With catalog and product logos but no
        // banners, the product logo is used; with any banner, banners.get(0) is used.
        backgroundImage = catalog.hasLogo() ? catalog.logo() : null;
        backgroundImage = product.hasLogo() ? product.logo() : backgroundImage;
        if(banners != null && !banners.isEmpty()) {
            backgroundImage = banners.get(0);
        }
    }

    @Override
    public boolean isValidFragment() {
        return super.isValidFragment() && product != null;
    }

    /**
     * The layout may have no logo-title block; the three child views then stay null and the
     * setters below skip them.
     */
    public void findView(View view) {
        super.findView(view);

        llLogoTitle = view.findViewById(R.id.layout_logo_title);
        if(llLogoTitle!=null) {
            rlLogo = llLogoTitle.findViewById(R.id.layout_logo);
            ivLogo = llLogoTitle.findViewById(R.id.logo);
            tvTitle = llLogoTitle.findViewById(R.id.title);
        }
    }

    @Override
    public void configView() {
        super.configView();

        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();

        if(llLogoTitle!=null) {
            llLogoTitle.setBackgroundColor(bgColor);
        }

        // The logo ignores banners: the product logo is used if present, otherwise the catalog
        // logo, otherwise the default drawable. configView reads catalog and product without null
        // checks, so both must be loaded by then.
        if(ivLogo!=null) {
            DBImageModel image = null;
            if(catalog.hasLogo()) {
                image = catalog.logo();
            }
            if(product.hasLogo()) {
                image = product.logo();
            }

            if(image==null) {
                ivLogo.setImageResource(R.drawable.vp_default);
            } else {
                ImageUtils.setImage(mContext, ivLogo, image, VirtuboxImageSize.MEDIUM);
            }
        }
        if(tvTitle!=null) {
            tvTitle.setTextColor(textColor);
        }

        setTitle(product.title);
        // The logo block is always shown on product screens.
        setLogoVisibility(true);
    }

    @Override
    protected DBImageModel getBackgroundImage() {
        return backgroundImage;
    }

    public void setTitle(String title) {
        if(tvTitle!=null) {
            ViewUtils.setText(tvTitle, title);
        }
    }

    public void setLogoVisibility(boolean visible) {
        if(rlLogo!=null) {
            rlLogo.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }
}
