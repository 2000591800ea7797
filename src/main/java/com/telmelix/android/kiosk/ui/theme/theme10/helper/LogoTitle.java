/*
 * Fills in a header bar made of a logo, a title and an optional icon. findView must be given the
 * LinearLayout that holds these views and must run before any other method. configView sets the
 * background, logo and title, and it hides the icon every time it runs. A caller that wants the
 * icon therefore calls showIcon after configView.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.helper;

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

    public void findView(View view) {
        // The cast throws if the given view is not a LinearLayout.
        llLogoTitle = (LinearLayout)view;

        flLogo = llLogoTitle.findViewById(R.id.layout_logo);
        ivLogo = flLogo.findViewById(R.id.logo);
        tvTitle = llLogoTitle.findViewById(R.id.title);

        ivIcon = llLogoTitle.findViewById(R.id.icon);
    }

    public void configView(
            Context context,
            final DBImageModel logo,
            String title,
            int bgColor,
            int color
    ) {
        // Uses the stored-image path: the source flag is false and the resource id 0 is never
        // read.
        configView(context, false, 0, logo, title, bgColor, color);
    }

    public void configView(
            final Context context,
            boolean isLogoSource,
            int logoSource,
            final DBImageModel logo,
            String title,
            int bgColor,
            int color
    ) {
        llLogoTitle.setBackgroundColor(bgColor);

        if (isLogoSource) {
            // The drawable-resource logo is tinted with the same colour as the title.
            ivLogo.setImageResource(logoSource);
            ivLogo.setColorFilter(color);
        } else {
            // A zero colour is set here so that a tint left by an earlier call on the
            // drawable-resource path does not carry over to the stored image.
            ivLogo.setColorFilter(0);
            if (logo == null) {
                ivLogo.setImageResource(R.drawable.vp_default);
            } else {
                // The logo size is found through a callback, and only then is the image loaded at
                // that width and height. The image can therefore appear after configView has
                // already returned.
                ImageViewSizeUtils.getViewSize(ivLogo,
                        ImageViewSizeUtils.ImageViewType.TAG_BOTTOM_ITEM_ICON,
                        new ImageViewSizeUtils.Callback() {
                            @Override
                            public void onComplete(ImageViewSizeUtils.ViewSize size) {
                                ImageUtils.setImage(context, ivLogo, logo, VirtuboxImageSize.SMALL, null, size.targetWidth, size.targetHeight);
                            }
                        });

            }
        }

        tvTitle.setTextColor(color);
        ViewUtils.setText(tvTitle, title);

        // Any icon from a previous showIcon call is cleared, so showIcon has to be called again
        // after every configView.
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
