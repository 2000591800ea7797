/*
 * Lays out its children inside a box sized only from the incoming width spec. Two ratios, read
 * from XML attributes or set in code, scale that width into the final width and height.
 */
package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;

public class RectWLayout extends RelativeLayout {

    /**
     * Both ratios default to 1, which gives a square as wide as the width spec.
     */
    private float ratioX = 1.0F, ratioY = 1.0F;

    public RectWLayout(Context context) {
        this(context, null);
    }
    public RectWLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public RectWLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectWLayout, defStyle, defStyle);
        ratioX = a.getFloat(R.styleable.RectWLayout_rect_w_ratio_x, 1.0F);
        ratioY = a.getFloat(R.styleable.RectWLayout_rect_w_ratio_y, 1.0F);
        a.recycle();
    }

    /**
     * The new ratio is used from the next measure pass on.
     */
    public void setRatioX(float ratioX) {
        this.ratioX = ratioX;
    }

    public void setRatioY(float ratioY) {
        this.ratioY = ratioY;
    }

    // Both dimensions are derived from the width spec.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only positive specs are rescaled. Those are EXACTLY specs, or UNSPECIFIED with a nonzero
        // size, because the AT_MOST mode bit makes the int negative. Any other spec is passed on
        // unchanged for both dimensions. Example: a width of 400 exactly with ratioX 1 and ratioY
        // 0.5 gives children an exact 400 by 200 box.
        super.onMeasure(
                widthMeasureSpec > 0 ? MeasureSpec.makeMeasureSpec(Math.round(ratioX * MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.EXACTLY) : widthMeasureSpec,
                widthMeasureSpec > 0 ? MeasureSpec.makeMeasureSpec(Math.round(ratioY * MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.EXACTLY) : widthMeasureSpec
        );
    }
}
