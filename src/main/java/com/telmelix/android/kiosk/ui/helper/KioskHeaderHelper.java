/*
 * Binds and styles a kiosk screen's header row, which holds a logo, a title, a back button and a
 * print button. A header mode config must be stored through one of the loadFromStorage overloads
 * before findView runs. findView uses that mode to pick the default or the transparent header
 * layout, looks up the child views inside it and applies dimension-based margins and padding.
 * configView then colors the row and fills in either a plain title or a logo and title taken from
 * a catalog, product or category. Every view field is null until findView has run, so the setters
 * depend on it too.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.CategoryConfig;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.KioskHeaderMode;
import com.telmelix.android.kiosk.model.ui.KioskHeaderModeConfig;
import com.telmelix.android.kiosk.model.ui.ProductConfig;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class KioskHeaderHelper {

    /**
     * Header row in use. After findView in TRANSPARENT mode it points at the transparent layout,
     * otherwise at the default one. Every later view lookup and the background color go through
     * it.
     */
    private LinearLayout llLogoTitle;

    private RelativeLayout rlContentLogo;
    private ImageView ivContentLogo;
    private TextView tvContentTitle;

    private RelativeLayout flBack;
    private ImageView ivBack;

    private FrameLayout flPrint;
    private ImageView ivPrint;
    /**
     * Set by loadFromStorage and read by findView to choose the layout and by setColor. When it is
     * null, findView leaves the XML visibility untouched and setColor paints the background with
     * color3.
     */
    private KioskHeaderModeConfig kioskHeaderModeConfig;

    public KioskHeaderHelper() {
    }

    /**
     * Every other overload ends here. The value is stored as given, so a null header config clears
     * any earlier mode.
     */
    public void loadFromStorage(KioskHeaderModeConfig kioskHeaderModeConfig) {
        this.kioskHeaderModeConfig = kioskHeaderModeConfig;
    }

    /**
     * Parses the product's raw config together with the catalog config into a ProductConfig and
     * stores its kiosk header settings. A null product leaves the stored mode unchanged.
     */
    public void loadFromStorage(Context context, CatalogConfig catalogConfig, DBProductModel productModel) {
        if (productModel != null) {
            ProductConfig productConfig = ProductConfig.parse(context, catalogConfig, productModel.config);
            loadFromStorage(productConfig);
        }
    }

    /**
     * A null config keeps the previous mode. Otherwise kiosk.header is stored even if it is itself
     * null.
     */
    public void loadFromStorage(ProductConfig productConfig) {
        if (productConfig != null) {
            loadFromStorage(productConfig.kiosk.header);
        }
    }

    /**
     * Same as the product overload, but reads the category's kiosk header settings.
     */
    public void loadFromStorage(CategoryConfig categoryConfig) {
        if (categoryConfig != null) {
            loadFromStorage(categoryConfig.kiosk.header);
        }
    }

    /**
     * Resolves space_4 and space_8 to whole pixels once and uses them for all spacing below. With
     * no mode config, or a config without a mode, neither layout's visibility is touched and the
     * default layout is used.
     */
    public void findView(View parentView, FindViewCallback findViewCallback) {
        int MarginLeftSpaceRound = Math.round(parentView.getResources().getDimension(R.dimen.space_4));
        int paddingSpaceRound = Math.round(parentView.getResources().getDimension(R.dimen.space_8));

        llLogoTitle = parentView.findViewById(R.id.layout_logo_title);
        LinearLayout llLogoTitleTransparent = parentView.findViewById(R.id.layout_logo_title_transparent);
        if (kioskHeaderModeConfig != null && kioskHeaderModeConfig.kioskHeaderMode != null) {
            switch (kioskHeaderModeConfig.kioskHeaderMode) {
                case TRANSPARENT:
                    llLogoTitle.setVisibility(View.GONE);
                    llLogoTitleTransparent.setVisibility(View.VISIBLE);
                    // From here on the transparent layout is the header. The logo, title, back and
                    // print views are looked up inside it, and setColor paints it transparent.
                    llLogoTitle = llLogoTitleTransparent;
                    break;
                // HIDE keeps the default layout as the lookup root, so the setters still act on
                // views that are hidden.
                case HIDE:
                    llLogoTitle.setVisibility(View.GONE);
                    llLogoTitleTransparent.setVisibility(View.GONE);
                    break;
                case DISPLAY:
                    llLogoTitle.setVisibility(View.VISIBLE);
                    llLogoTitleTransparent.setVisibility(View.GONE);
                    break;
            }
        }

        ViewUtils.applyPadding(llLogoTitle, new BoxSpace(MarginLeftSpaceRound));

        // rlContentLogo is the container toggled by setLogoVisibility. The ivContentLogo inside it
        // is toggled separately by changeContentLogoAndTitle.
        rlContentLogo = llLogoTitle.findViewById(R.id.layout_logo);
        ivContentLogo = rlContentLogo.findViewById(R.id.logo);
        tvContentTitle = llLogoTitle.findViewById(R.id.title);

        ViewUtils.applyMargin(rlContentLogo, new BoxSpace(MarginLeftSpaceRound));
        ViewUtils.applyMargin(tvContentTitle, new BoxSpace(paddingSpaceRound, MarginLeftSpaceRound));

        flBack = llLogoTitle.findViewById(R.id.back_layout);
        ivBack = llLogoTitle.findViewById(R.id.back);

        // Vertical themes get a two-value back margin and keep the icon's own padding. Other
        // themes get a four-value margin plus space_8 padding on the icon.
        if (parentView != null && SettingHelper.isThemeVerticalSupported(parentView.getContext())) {
            ViewUtils.applyMargin(flBack, new BoxSpace(MarginLeftSpaceRound, 0));
        } else {
            ViewUtils.applyMargin(flBack, new BoxSpace(MarginLeftSpaceRound, 0, 0, 0));
            ViewUtils.applyPadding(ivBack, new BoxSpace(paddingSpaceRound));
        }


        flPrint = llLogoTitle.findViewById(R.id.layout_print);
        ivPrint = flPrint.findViewById(R.id.iv_print);

        ViewUtils.applyMargin(flPrint, new BoxSpace(MarginLeftSpaceRound, 0, 0, 0));
        ViewUtils.applyPadding(ivPrint, new BoxSpace(paddingSpaceRound));

        // Runs after the back views have their spacing, so the caller receives them already laid
        // out. A null callback is allowed.
        if (findViewCallback != null) {
            findViewCallback.onFindBackLayout(flBack, ivBack);
        }
    }

    /**
     * Title-only variant: it hides the whole logo container and shows the given text.
     */
    public void configView(String title, int color3, int color2) {
        setColor(color3, color2);
        setLogoVisibility(View.GONE);
        setTitle(title);
    }

    /**
     * Logo variant: it shows the container, and changeContentLogoAndTitle then decides whether the
     * image inside it is shown.
     */
    public void configView(Context context, DBCatalogModel catalogModel, ExpandableGridModel gridModel, int color3, int color2) {
        setColor(color3, color2);
        setLogoVisibility(View.VISIBLE);
        changeContentLogoAndTitle(context, catalogModel, gridModel);
    }

    private void setColor(int color3, int color2) {
        // Only TRANSPARENT overrides color3. HIDE, DISPLAY and a missing config all use it. The
        // title color is always color2.
        if (kioskHeaderModeConfig != null && kioskHeaderModeConfig.kioskHeaderMode == KioskHeaderMode.TRANSPARENT) {
            llLogoTitle.setBackgroundColor(Color.TRANSPARENT);
        } else {
            llLogoTitle.setBackgroundColor(color3);
        }

        tvContentTitle.setTextColor(color2);
    }

    /**
     * Picks the image by precedence: the item's favicon, then the item's logo, then the catalog's
     * logo. A product with both a favicon and a logo shows the favicon. A product with no favicon
     * shows its own logo, and with neither it shows the catalog logo. Any grid model that is
     * neither a product nor a category keeps the catalog logo and gets an empty title.
     */
    private void changeContentLogoAndTitle(Context context, DBCatalogModel catalogModel, ExpandableGridModel expandableGridModel) {
        DBImageModel expandableGridModelLogo = catalogModel.hasLogo() ? catalogModel.logo() : null;
        DBImageModel expandableGridModelFavicon = null;
        String expandableGridModelTitle = "";

        if (expandableGridModel instanceof DBProductModel) {
            DBProductModel productModel = (DBProductModel) expandableGridModel;
            expandableGridModelLogo = productModel.hasLogo() ? productModel.logo() : expandableGridModelLogo;
            expandableGridModelFavicon = productModel.getFavicon();
            expandableGridModelTitle = productModel.title;
        } else if (expandableGridModel instanceof DBCategoryModel) {
            DBCategoryModel categoryModel = (DBCategoryModel) expandableGridModel;
            expandableGridModelLogo = categoryModel.hasLogo() ? categoryModel.logo() : expandableGridModelLogo;
            expandableGridModelFavicon = categoryModel.getFavicon();
            expandableGridModelTitle = categoryModel.getTitle(catalogModel);
        }

        if (expandableGridModelFavicon != null || expandableGridModelLogo != null) {
            ivContentLogo.setVisibility(View.VISIBLE);
            final DBImageModel imageLogo = expandableGridModelFavicon != null ? expandableGridModelFavicon : expandableGridModelLogo;
            // A favicon is requested with no VirtuboxImageSize, a logo with SMALL.
            final VirtuboxImageSize imageSize = expandableGridModelFavicon != null ? null : VirtuboxImageSize.SMALL;
            // The image is set inside the callback, once the view's target size is known, so
            // loading can finish after this method returns.
            ImageViewSizeUtils.getViewSize(ivContentLogo, ImageViewSizeUtils.ImageViewType.TAG_BOTTOM_ITEM_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize size) {
                    ImageUtils.setImage(context, ivContentLogo, imageLogo, imageSize, null, size.targetWidth, size.targetHeight);
                }
            });
        } else {
            // With no image at all the icon is removed from the layout. Its container keeps the
            // visibility that configView gave it.
            ivContentLogo.setVisibility(View.GONE);
        }

        setTitle(expandableGridModelTitle);
    }

    public void setTitle(String title) {
        tvContentTitle.setText(title);
    }

    public void setLogoVisibility(int visibility) {
        rlContentLogo.setVisibility(visibility);
    }

    public void setPrintVisibility(int visibility) {
        flPrint.setVisibility(visibility);
    }

    public void setOnPrintClickListener(View.OnClickListener onClickListener) {
        flPrint.setOnClickListener(onClickListener);
    }

    /**
     * The tint is applied only when the icon is displayed. Hiding leaves the earlier color filter
     * on the icon.
     */
    public void setPrintIconProperties(boolean display, int color) {
        if (display) {
            flPrint.setVisibility(View.VISIBLE);
            ivPrint.setColorFilter(color);
        } else {
            flPrint.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the back layout and its icon at the end of findView.
     */
    public interface FindViewCallback {
        void onFindBackLayout(RelativeLayout flThemeActionBack, ImageView ivBack);
    }
}
