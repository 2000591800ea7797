package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;

/**
 * A square whose side is ratioX times the incoming width; the ratio defaults to 1.0.
 */
public class SquareWLayout extends RelativeLayout {

    private float ratioX = 1.0F;

    public SquareWLayout(Context context) {
        this(context, null);
    }

    public SquareWLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareWLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareWLayout, defStyle, defStyle);
        ratioX = a.getFloat(R.styleable.SquareWLayout_square_ratio_x, 1.0F);
        a.recycle();
    }

    // Both dimensions are derived from the width spec.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: width 200 gives exactly 200 by 200. AT_MOST specs are negative ints, so they
        // fail the > 0 test and pass through unchanged.
        int spec = widthMeasureSpec > 0 ? MeasureSpec.makeMeasureSpec(Math.round(ratioX * MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.EXACTLY) : widthMeasureSpec;
        super.onMeasure(spec, spec);
    }
}
