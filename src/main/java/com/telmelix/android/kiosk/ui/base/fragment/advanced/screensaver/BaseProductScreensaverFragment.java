/*
 * Supplies theme colours for screen saver pages tied to a product. readArgs reads the product id,
 * and loadFromStorage loads that product from the database and keeps its colour theme. Each theme
 * getter returns the product's colour when that colour is valid, and otherwise returns the host
 * activity's colour. configView paints the root view with the resolved content background colour,
 * so the product theme applies only if loadFromStorage ran before it.
 */
package com.telmelix.android.kiosk.ui.base.fragment.advanced.screensaver;

import android.os.Bundle;

import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.model.db.BasePageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ColorTheme;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;

public abstract class BaseProductScreensaverFragment extends BaseAdvancedScreenSaverFragment implements IThemeColorCallback {

    /**
     * Also written by ImageFragment.newInstance; readArgs reads it with getInt, which gives 0 when
     * the key is absent.
     */
    protected static final String PRODUCT_ID = "product_id";

    protected int productId;
    protected DBProductModel product;
    /**
     * Null when the product was not found or no theme was set, in which case every getter falls
     * back to the activity.
     */
    private ColorTheme colorTheme;

    @Override
    protected void readArgs(Bundle bundle) {
        super.readArgs(bundle);

        productId = bundle.getInt(PRODUCT_ID);
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();
        product = DatabaseClient.getProduct(mContext, productId);
        if (product != null) {
            setColorTheme(product);
        }
    }

    @Override
    protected void configView() {
        super.configView();
        view.setBackgroundColor(getContentBGColor());
    }

    /**
     * A null page leaves the current theme unchanged.
     */
    public void setColorTheme(BasePageModel page) {
        if (page != null) {
            setColorTheme(page.getTheme());
        }
    }

    private void setColorTheme(ColorTheme colorTheme) {
        this.colorTheme = colorTheme;
    }


    /**
     * Each colour is checked on its own, so a theme with only a valid bg gives the product
     * background and the activity's other colours.
     */
    @Override
    public int getThemeBGColor() {
        if (colorTheme != null && ColorUtils.isValidColor(colorTheme.bg)) {
            return ColorUtils.getBgColor(mContext, colorTheme.bg);
        }

        return baseActivity.getThemeBGColor();
    }

    @Override
    public int getThemeTextColor() {
        if (colorTheme != null && ColorUtils.isValidColor(colorTheme.text)) {
            return ColorUtils.getTextColor(mContext, colorTheme.text);
        }

        return baseActivity.getThemeTextColor();
    }

    @Override
    public int getScreenColor() {
        if (colorTheme != null && ColorUtils.isValidColor(colorTheme.screen)) {
            return ColorUtils.getScreenColor(mContext, colorTheme.screen);
        }

        return baseActivity.getScreenColor();
    }

    @Override
    public int getHeadingColor() {
        if (colorTheme != null && ColorUtils.isValidColor(colorTheme.heading)) {
            return ColorUtils.getHeadingColor(mContext, colorTheme.heading);
        }

        return baseActivity.getHeadingColor();
    }

    @Override
    public int getContentColor() {
        if (colorTheme != null && ColorUtils.isValidColor(colorTheme.content)) {
            return ColorUtils.getContentColor(mContext, colorTheme.content);
        }

        return baseActivity.getContentColor();
    }

    @Override
    public int getContentBGColor() {
        if (colorTheme != null && ColorUtils.isValidColor(colorTheme.content_bg)) {
            // The content background also takes its opacity from the theme, unlike the other
            // colours.
            return ColorUtils.getContentBgColor(mContext, colorTheme.content_bg, colorTheme.content_bg_opacity);
        }

        return baseActivity.getContentBGColor();
    }
}
