package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class CustomTabLayout extends TabLayout {
    public CustomTabLayout(Context context) {
        super(context);
        init(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Scales the requested tab max width by the app scale factor.
     */
    private void init(Context context, AttributeSet attrs) {
        // This relies on TabLayout's private field name. If the field or access is missing, the
        // error is only printed and the width stays unscaled. Other runtime exceptions are not
        // caught.
        try {
            final Field maxWidthField = TabLayout.class.getDeclaredField("requestedTabMaxWidth");
            maxWidthField.setAccessible(true);
            final int maxWidth = maxWidthField.getInt(this);

            final Field accessFlagsField = Field.class.getDeclaredField("accessFlags");
            // This is a private field in Field. We need to set it as accessible as well
            accessFlagsField.setAccessible(true);

            // Remove the final flag
            accessFlagsField.setInt(maxWidthField, maxWidthField.getModifiers() & ~Modifier.FINAL);

            int scaledWidth = Math.round(ScaleFactorUtils.getSize(context, 0, maxWidth));
            maxWidthField.setInt(this, scaledWidth);

            // Restore the "final" flag so we don't end up hurting anyone else
            accessFlagsField.setInt(maxWidthField, maxWidthField.getModifiers() | Modifier.FINAL);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
