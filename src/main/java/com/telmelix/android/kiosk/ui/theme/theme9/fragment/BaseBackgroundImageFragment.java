/*
 * Wraps each subclass layout in a shared background layout: a blurred copy of the subclass's
 * chosen image, a dark translucent overlay and a card in the screen colour. Tapping the overlay
 * calls handleBack.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;

public abstract class BaseBackgroundImageFragment extends ContentFragment {
  protected ImageView ivBanner;
  protected View vBlurColor;
  protected CardView cv;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.theme9_layout_theme_background, container, false);
    RelativeLayout layoutParent = view.findViewById(R.id.container);
    // Inflated against the container so its layout params suit a RelativeLayout, but not attached
    // by the inflater; it is added explicitly below.
    View inflate = inflater.inflate(getLayoutResId(), layoutParent, false);
    if (inflate != null) {
      layoutParent.addView(inflate);
    }
    return view;
  }

  @CallSuper
  public void findView(@NonNull View view) {
    super.findView(view);
    this.ivBanner = view.findViewById(R.id.iv_banner);
    this.vBlurColor = view.findViewById(R.id.v_blur_color);
    this.cv = view.findViewById(R.id.card_view);
  }

  @CallSuper
  public void configView() {
    super.configView();
    int screenColor = getScreenColor();

    // Read here, after loadFromStorage has run in onCreate, so subclasses can set the image there;
    // a null image hides the banner view.
    DBImageModel bgImage = getBackgroundImage();
    if (bgImage == null) {
      this.ivBanner.setVisibility(View.GONE);
    } else {
      this.ivBanner.setVisibility(View.VISIBLE);
      ImageUtils.setBlurImage(mContext, this.ivBanner, bgImage, VirtuboxImageSize.MEDIUM);
    }
    this.vBlurColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.vp_black_transparent));
    this.cv.setCardBackgroundColor(screenColor);
  }

  @CallSuper
  public void setListener() {
    super.setListener();
    this.vBlurColor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handleBack();
      }
    });
  }

  /**
   * Returning null hides the blurred background.
   */
  @Nullable
  protected abstract DBImageModel getBackgroundImage();

}
