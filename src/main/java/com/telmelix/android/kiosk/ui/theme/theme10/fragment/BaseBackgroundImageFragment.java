/*
 * Wraps a subclass's layout inside a shared background layout made of a blurred image, a dark
 * overlay and a card in the screen colour. Subclasses supply the image through getBackgroundImage,
 * and tapping the overlay runs handleBack.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;

public abstract class BaseBackgroundImageFragment extends ContentFragment {

    protected ImageView ivBanner;
    protected  View vBlurColor;

    protected  CardView cv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass layout is inflated into the container and added to it, so findView on the
        // returned root finds views from both layouts.
        View v = inflater.inflate(R.layout.theme10_layout_theme_background, container, false);

        RelativeLayout container_ = (RelativeLayout) v.findViewById(R.id.container);
        View view = inflater.inflate(getLayoutResId(), container_, false);
        if (view != null) {
            container_.addView(view);
        }

        return v;
    }

    @Override
    public void findView(View v) {
        super.findView(v);

        ivBanner = (ImageView) v.findViewById(R.id.iv_banner);
        vBlurColor = v.findViewById(R.id.v_blur_color);
        cv = (CardView) v.findViewById(R.id.card_view);
    }



    @Override
    public void configView() {
        super.configView();

        int screenColor = getScreenColor();

        DBImageModel image = getBackgroundImage();
        // With no image the banner view is hidden, and only the overlay colour shows.
        if (image == null) {
            ivBanner.setVisibility(View.GONE);
        } else {
            ivBanner.setVisibility(View.VISIBLE);
            ImageUtils.setBlurImage(mContext, ivBanner, image, VirtuboxImageSize.MEDIUM);
        }
        vBlurColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.vp_black_transparent));

        cv.setCardBackgroundColor(screenColor);
    }

    @Override
    public void setListener() {
        super.setListener();

        // The click is set in setListener, which BaseFragment calls after configView.
        vBlurColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    /**
     * Called from configView, after loading has finished. A null result hides the image view.
     */
    protected abstract DBImageModel getBackgroundImage();
}
