/*
 * Drives a round icon view. findView looks up the icon layout, the image and the optional badge
 * views; configView tints the background and icon and resets the badge; setBadgeCount shows or
 * hides a red count bubble. findView must run before any other method, since the rest read the
 * views it stores. The badge reacts only when the helper was built with hasBadge true, both badge
 * views exist and the icon layout is visible at that moment.
 */
package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class CircleIconHelper {

    private RelativeLayout rlIcon;
    private ImageView ivIcon;
    private ViewGroup lBadge;
    private AppCompatTextView tvBadge;

    /**
     * Fixed at construction; when false, setBadgeCount never shows or changes the badge views.
     */
    private final boolean hasBadge;

    public CircleIconHelper() {
        this(false);
    }

    public CircleIconHelper(boolean hasBadge) {
        this.hasBadge = hasBadge;
    }

    public void findView(View view) {
        rlIcon = view.findViewById(R.id.icon_layout);
        ivIcon = view.findViewById(R.id.icon);

        //badge layout
        lBadge = view.findViewById(R.id.badge_layout);
        tvBadge = view.findViewById(R.id.badge);

        // Badge views are optional in the layout, so the padding of 3dp on the sides and 1.5dp on
        // top and bottom is applied only when the badge layout exists.
        if (lBadge != null) {
            int paddingHorizontal = Math.round(ViewUtils.getDpToPx(lBadge.getContext(), 3f));
            int paddingVertical = Math.round(ViewUtils.getDpToPx(lBadge.getContext(), 1.5f));
            ViewUtils.applyPadding(lBadge, new BoxSpace(paddingHorizontal, paddingVertical));
        }
    }

    public void configView(Context context, int resImage, int bgColor, int fgColor) {
        //setup bg color
        Drawable bgDrawable = rlIcon.getBackground();
        // bgColor goes onto the layout's current background drawable, not onto a new one.
        ViewUtils.setColorFilterOnDrawable(bgDrawable, bgColor);

        //set icon
        ivIcon.setImageResource(resImage);
        ivIcon.setColorFilter(fgColor);

        configViewBadgeCount();
    }

    public void configViewBadgeCount() {
        //configuration badge color
        if (lBadge != null && tvBadge != null) {
            ViewUtils.setThemeColor(lBadge, Color.RED, Color.WHITE);
            tvBadge.setTextColor(Color.WHITE);

            //set default visibility to false
            setBadgeCount(0);
        }
    }

    public void setBadgeCount(int total) {
        setBadgeCount(total, 0);
    }

    public void setBadgeCount(int total, float size) {
        //check if not has badge, return
        if (lBadge == null || tvBadge == null || !hasBadge || rlIcon.getVisibility() != View.VISIBLE) {
            return;
        }

        //if total less than 1, set this view to gone
        if (total < 1) {
            lBadge.setVisibility(View.GONE);
            return;
        }

        //use scale factor if size is more than 0
        if (size > 0) {
            ScaleFactorUtils.setTextSize(tvBadge.getContext(), tvBadge, size);
        }

        //show badge layout and set count
        String totalString = String.valueOf(total);
        lBadge.setVisibility(View.VISIBLE);
        tvBadge.setText(totalString);
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    public void setListener(View.OnClickListener clickListener) {
        rlIcon.setOnClickListener(clickListener);
    }

    public void setBackground(Drawable drawable) {
        rlIcon.setBackground(drawable);
    }

    public void hide() {
        rlIcon.setVisibility(View.GONE);
    }

    public void show() {
        rlIcon.setVisibility(View.VISIBLE);
    }
}
