/*
 * Base for product screens: reads a product id from the arguments, loads that product and its
 * banners, and picks a background image. It also fills an optional logo and title header.
 * loadFromStorage returns early when the product or catalog is missing, and isValidFragment then
 * fails on the missing product. configView reads product and catalog without null checks.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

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

    private TextView tvTitle;
    private RelativeLayout rlLogo;
    private ImageView ivLogo;
    private LinearLayout llLogoTitle;

    protected static final String PRODUCT_ID = "product_id";

    protected DBImageModel backgroundImage;
    protected int productId;
    protected DBProductModel product;
    protected ArrayList<DBImageModel> banners;

    @Override
    public void readArguments(Bundle arg) {
        super.readArguments(arg);
        // Bundle.getInt yields 0 when the key is absent.
        productId = arg.getInt(PRODUCT_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        product = DatabaseClient.getProduct(mContext, productId);
        // On this early return, banners and backgroundImage stay null.
        if (product == null || catalog == null) {
            return;
        }

        banners = DatabaseClient.getProductBanners(mContext, productId);

        // Priority is first banner, then product logo, then catalog logo. With no banners and no
        // product logo but a catalog logo, the catalog logo is used.
        backgroundImage = catalog.hasLogo() ? catalog.logo() : null;
        backgroundImage = product.hasLogo() ? product.logo() : backgroundImage;

        if (banners != null && !banners.isEmpty()) {
            backgroundImage = banners.get(0);
        }
    }

    @Override
    public boolean isValidFragment() {
        return super.isValidFragment() && product != null;
    }

    @Override
    public void findView(View v) {
        super.findView(v);
        llLogoTitle = v.findViewById(R.id.layout_logo_title);
        // The header is optional in the layout, so every header view may be null and each use is
        // guarded.
        if(llLogoTitle != null) {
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

        if(llLogoTitle != null) {
            llLogoTitle.setBackgroundColor(bgColor);
        }

        if (ivLogo != null) {
            DBImageModel logo = null;
            // Product logo beats catalog logo, and the default drawable shows when neither exists;
            // unlike the background, banners are not considered.
            logo = catalog.hasLogo() ? catalog.logo() : logo;
            logo = product.hasLogo() ? product.logo() : logo;
            if (logo == null) {
                ivLogo.setImageResource(R.drawable.vp_default);
            } else {
                ImageUtils.setImage(mContext, ivLogo, logo, VirtuboxImageSize.MEDIUM);
            }
        }

        if(tvTitle != null) {
            tvTitle.setTextColor(textColor);
        }

        setTitle(product.title);
        setLogoVisibility(true);
    }

    @Override
    protected DBImageModel getBackgroundImage() {
        return backgroundImage;
    }

    public void setTitle(String title) {
        if(tvTitle != null) {
            ViewUtils.setText(tvTitle, title);
        }
    }

    public void setLogoVisibility(boolean isVisible) {
        if(rlLogo != null) {
            rlLogo.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
