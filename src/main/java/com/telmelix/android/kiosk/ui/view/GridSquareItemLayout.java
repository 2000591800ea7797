package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A grid cell that is always square: its height follows its measured width.
 */
public class GridSquareItemLayout extends RelativeLayout {

    public GridSquareItemLayout(Context context) {
        super(context);
    }

    public GridSquareItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridSquareItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both sides, so a cell 180 wide is 180 high.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
