package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;

/**
 * Keeps the aspect ratio ratioX:ratioY (1:1 by default): the largest such rectangle that fits the
 * incoming width and height. When only one side is known, the other follows from it.
 */
public class RectLayout extends RelativeLayout {

    private float ratioX = 1.0F, ratioY = 1.0F;

    public RectLayout(Context context) {
        this(context, null);
    }

    public RectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectLayout, defStyle, defStyle);
        ratioX = a.getFloat(R.styleable.RectLayout_rect_ratio_x, 1.0F);
        ratioY = a.getFloat(R.styleable.RectLayout_rect_ratio_y, 1.0F);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean hasWidth = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0;
        boolean hasHeight = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > 0;
        if (ratioX <= 0 || ratioY <= 0 || (!hasWidth && !hasHeight)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Example: 3:4 inside 900 by 800 gives 600 by 800.
        int newWidth = width;
        int newHeight = Math.round(width * ratioY / ratioX);
        if (!hasWidth || (hasHeight && newHeight > height)) {
            newHeight = height;
            newWidth = Math.round(height * ratioX / ratioY);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
    }
}
