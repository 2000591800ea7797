/*
 * Fills a header bar made of a logo, a title and an optional icon. findView must run first: it
 * caches the child views that every other method uses. configView paints the background, picks the
 * logo source, sets the title's colour and text, and always hides the icon. showIcon has to be
 * called after configView for the icon to stay visible, while hide and show toggle the whole bar.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.helper;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class LogoTitle {
    private LinearLayout llLogoTitle;
    private FrameLayout flLogo;
    private ImageView ivLogo;
    private TextView tvTitle;
    private ImageView ivIcon;

    /**
     * The root must be a LinearLayout or the cast throws; the logo image is looked up inside its
     * frame.
     */
    public void findView(View logoTitleView) {
        llLogoTitle = (LinearLayout) logoTitleView;
        flLogo = llLogoTitle.findViewById(R.id.layout_logo);
        ivLogo = flLogo.findViewById(R.id.logo);
        tvTitle = llLogoTitle.findViewById(R.id.title);
        ivIcon = llLogoTitle.findViewById(R.id.icon);
    }

    public void configView(final Context context, final DBImageModel logo, String title, int bgColor, int textColor) {
        // Passes defaultLogo as false, so the logoResource of 0 is never used.
        configView(context,false, 0, logo, title, bgColor, textColor);
    }

    public void configView(final Context context, boolean defaultLogo, int logoResource, final DBImageModel logo, String title, int bgColor, int textColor) {
        llLogoTitle.setBackgroundColor(bgColor);

        if(defaultLogo) {
            // The built-in logo is tinted with the text colour so it matches the title.
            ivLogo.setImageResource(logoResource);
            ivLogo.setColorFilter(textColor);
        } else {
            // A fully transparent tint, so a colour left by an earlier default-logo call no longer
            // shows on a loaded image.
            ivLogo.setColorFilter(0);

            if(logo == null) {
                // A placeholder drawable is used when no logo model is given.
                ivLogo.setImageResource(R.drawable.vp_default);
            } else {
                // The image is requested only once the view size is known, so it loads at the
                // measured target width and height; loading happens later, in the callback.
                ImageViewSizeUtils.getViewSize(ivLogo, ImageViewSizeUtils.ImageViewType.TAG_BOTTOM_ITEM_ICON, new ImageViewSizeUtils.Callback() {
                    @Override
                    public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                        ImageUtils.setImage(context, ivLogo, logo, VirtuboxImageSize.SMALL, null, viewSize.targetWidth, viewSize.targetHeight);
                    }
                });
            }
        }

        tvTitle.setTextColor(textColor);
        ViewUtils.setText(tvTitle, title);
        // The icon is reset to hidden on every configure; call showIcon afterwards to show it.
        hideIcon();
    }

    public void showIcon(int icon, int color) {
        ivIcon.setVisibility(View.VISIBLE);
        ivIcon.setColorFilter(color);
        ivIcon.setImageResource(icon);
    }

    public void hideIcon() {
        ivIcon.setVisibility(View.GONE);
    }

    public void setListener(View.OnClickListener listener) {
        llLogoTitle.setOnClickListener(listener);
    }

    public void hide() {
        llLogoTitle.setVisibility(View.GONE);
    }

    public void show() {
        llLogoTitle.setVisibility(View.VISIBLE);
    }
}
