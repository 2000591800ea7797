/*
 * A checkbox whose text size, as resolved from XML attributes or the theme, is passed once through
 * ScaleFactorUtils when the view is constructed.
 */
package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;

public class CustomCheckbox extends AppCompatCheckBox {
    public CustomCheckbox(Context context) {
        super(context);
        init(context);
    }

    public CustomCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // getTextSize returns pixels, so the size handed on is already in pixels.
        ScaleFactorUtils.setTextSize(context, this, getTextSize());
    }
}
