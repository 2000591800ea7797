/*
 * Base type for the page transformers, pairing ViewPager.PageTransformer with an animation time
 * that subclasses may override with their own value.
 */
package com.telmelix.android.kiosk.ui.transformer;

import androidx.viewpager.widget.ViewPager;

import com.telmelix.android.kiosk.misc.config.AppConstants;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    public int getAnimationTime() {
        return AppConstants.VIEW_PAGER_DEFAULT_ANIMATION_SPEED;
    }
}
