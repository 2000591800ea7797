package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;

/**
 * A square whose side is ratioY times the incoming height; the ratio defaults to 1.0.
 */
public class SquareHLayout extends RelativeLayout {

    private float ratioY = 1.0F;

    public SquareHLayout(Context context) {
        this(context, null);
    }

    public SquareHLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareHLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareHLayout, defStyle, defStyle);
        ratioY = a.getFloat(R.styleable.SquareHLayout_square_ratio_y, 1.0F);
        a.recycle();
    }

    // Both dimensions are derived from the height spec.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: height 96 gives exactly 96 by 96. AT_MOST specs are negative ints, so they fail
        // the > 0 test and pass through unchanged.
        int spec = heightMeasureSpec > 0 ? MeasureSpec.makeMeasureSpec(Math.round(ratioY * MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(spec, spec);
    }
}
