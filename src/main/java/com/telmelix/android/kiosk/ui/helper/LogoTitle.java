/*
 * Drives a row showing a logo, a title and an optional trailing icon. findView binds the root
 * LinearLayout and its children. configView colours the row, loads the logo, sets the title and
 * always ends with the icon hidden. The logo is either a drawable resource tinted with the text
 * colour or a DBImageModel loaded at the view's measured size, with a default drawable when the
 * model is null. findView must be called before any other method.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class LogoTitle {
    private LinearLayout llLogoTitle;
    private FrameLayout flLogo;
    private ImageView ivLogo, ivIcon;
    private TextView tvTitle;

    public void findView(View view) {
        // The view passed in must itself be the LinearLayout root, or this cast throws.
        llLogoTitle = (LinearLayout) view;
        flLogo = llLogoTitle.findViewById(R.id.layout_logo);
        ivLogo = flLogo.findViewById(R.id.logo);
        tvTitle = llLogoTitle.findViewById(R.id.title);
        ivIcon = llLogoTitle.findViewById(R.id.icon);
    }

    /**
     * Shortcut for the model-image path at SMALL size.
     */
    public void configView(Context context, DBImageModel logo, String title, int bgColor, int textColor) {
        configView(context, false, 0, logo, VirtuboxImageSize.SMALL, title, bgColor, textColor);
    }

    public void configView(Context context, boolean isResource, int drawableId, DBImageModel logo, String title, int bgColor, int textColor) {
        configView(context, isResource, drawableId, logo, VirtuboxImageSize.SMALL, title, bgColor, textColor);
    }

    /**
     * When isResource is true, drawableId is shown and logo and imageSize are ignored.
     */
    public void configView(final Context context, boolean isResource, int drawableId, final DBImageModel logo, final VirtuboxImageSize imageSize, String title, int bgColor, int textColor) {
        llLogoTitle.setBackgroundColor(bgColor);

        if (isResource) {
            ivLogo.setImageResource(drawableId);
            ivLogo.setColorFilter(textColor);
        } else {
            // A transparent filter replaces any tint left by an earlier resource-based call, so
            // the loaded image keeps its own colours.
            ivLogo.setColorFilter(ContextCompat.getColor(context, android.R.color.transparent));
            if (logo == null) {
                ivLogo.setImageResource(R.drawable.vp_default);
            } else {
                // The image is requested only once the view's target size is known, so it loads at
                // that width and height.
                ImageViewSizeUtils.getViewSize(ivLogo, ImageViewSizeUtils.ImageViewType.TAG_BOTTOM_ITEM_ICON, new ImageViewSizeUtils.Callback() {
                    @Override
                    public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                        ImageUtils.setImage(context, ivLogo, logo, imageSize, null, viewSize.targetWidth, viewSize.targetHeight);
                    }
                });
            }
        }
        tvTitle.setTextColor(textColor);
        ViewUtils.setText(tvTitle, title);

        // The icon is reset on every configure, so showIcon must be called after configView.
        hideIcon();
    }

    public void showIcon(int drawableResId, int colorFilter) {
        ivIcon.setVisibility(View.VISIBLE);
        ivIcon.setColorFilter(colorFilter);
        ivIcon.setImageResource(drawableResId);
    }

    public void hideIcon() {
        ivIcon.setVisibility(View.GONE);
    }

    /**
     * The listener is set on the whole row, not only on the logo or title.
     */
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
