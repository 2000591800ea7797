package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;

/**
 * Width and height are ratioX and ratioY times the incoming height; both ratios default to 1.0,
 * giving a square.
 */
public class RectHLayout extends RelativeLayout {

    private float ratioX = 1.0F, ratioY = 1.0F;

    public RectHLayout(Context context) {
        this(context, null);
    }

    public RectHLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectHLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectHLayout, defStyle, defStyle);
        ratioX = a.getFloat(R.styleable.RectHLayout_rect_h_ratio_x, 1.0F);
        ratioY = a.getFloat(R.styleable.RectHLayout_rect_h_ratio_y, 1.0F);
        a.recycle();
    }

    /**
     * A new ratio takes effect at the next layout, which is requested here.
     */
    public void setRatioX(float ratioX) {
        this.ratioX = ratioX;
        requestLayout();
    }

    public void setRatioY(float ratioY) {
        this.ratioY = ratioY;
        requestLayout();
    }

    // Both dimensions are derived from the height spec.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: ratioX 0.5625 and height 800 give exactly 450 by 800. AT_MOST specs are
        // negative ints, so they fail the > 0 test and pass through unchanged.
        super.onMeasure(
                heightMeasureSpec > 0 ? MeasureSpec.makeMeasureSpec(Math.round(ratioX * MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY) : heightMeasureSpec,
                heightMeasureSpec > 0 ? MeasureSpec.makeMeasureSpec(Math.round(ratioY * MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY) : heightMeasureSpec
        );
    }
}
