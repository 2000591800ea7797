/*
 * LinearLayout that resizes itself by the app's scale factors on whichever axes the XML flags
 * enable, then lets LinearLayout measure and lay out the children in the rescaled space. The
 * factors are looked up on every measure pass.
 */
package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;

public class ScaleFactorSizeLinearLayout extends LinearLayout {

    /**
     * These flags are set from the ScaleFactorSizeLinearLayout styleable, default to false, and
     * are final.
     */
    private final boolean applyInW, applyInH;

    public ScaleFactorSizeLinearLayout(Context context) {
        this(context, null);
    }

    public ScaleFactorSizeLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleFactorSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleFactorSizeLinearLayout, defStyle, defStyle);
        applyInW = a.getBoolean(R.styleable.ScaleFactorSizeLinearLayout_apply_in_w, false);
        applyInH = a.getBoolean(R.styleable.ScaleFactorSizeLinearLayout_apply_in_h, false);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A scaled axis becomes EXACTLY, so weights and match_parent children fill the rescaled
        // size. Example: a width of 300 with factor 2 gives an exact 600. Unscaled or non-positive
        // specs pass through untouched.
        super.onMeasure(
                applyInW && widthMeasureSpec > 0 ? MeasureSpec.makeMeasureSpec(Math.round(ScaleFactorUtils.getScaleFactorX(getContext()) * MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.EXACTLY) : widthMeasureSpec,
                applyInH && heightMeasureSpec > 0 ? MeasureSpec.makeMeasureSpec(Math.round(ScaleFactorUtils.getScaleFactorY(getContext()) * MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY) : heightMeasureSpec
        );
    }
}
