/*
 * A radio button whose text size, as resolved from XML attributes or the theme, is run once
 * through ScaleFactorUtils in every constructor.
 */
package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;

public class CustomRadioButton extends AppCompatRadioButton {
    public CustomRadioButton(Context context) {
        super(context);
        init(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The size from getTextSize is in pixels, and it is read after the superclass constructor
        // has applied the attributes.
        ScaleFactorUtils.setTextSize(context, this, getTextSize());
    }
}
