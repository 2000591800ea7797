package com.telmelix.android.kiosk.ui.transformer;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    /**
     * Default animation time for transformers that don't override it. The flip transformers return
     * 2400 instead.
     */
    public int getAnimationTime() {
        return 1600;
    }
}
