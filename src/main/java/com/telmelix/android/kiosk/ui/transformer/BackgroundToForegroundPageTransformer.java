/*
 * Scales and shifts ViewPager pages so that a page arriving from the right grows from nothing to
 * full size, while pages on the left keep full size.
 */
package com.telmelix.android.kiosk.ui.transformer;

import android.view.View;

@SuppressWarnings("unused")
public class BackgroundToForegroundPageTransformer extends BasePageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float pageHeight = page.getHeight();
        float pageWidth = page.getWidth();
        // Left pages keep scale 1. On the right the scale is |1 - position| capped at 1, so
        // position 0.5 gives 0.5.
        float scaleFactor = Math.min(position < 0 ? 1F : Math.abs(1.0F - position), 1F);
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
        page.setPivotX(pageWidth * 0.5F);
        page.setPivotY(pageHeight * 0.5F);
        // A left page at position -0.5 with width 1000 moves -500. A right page at 0.5 moves back
        // a quarter, to -125.
        page.setTranslationX(position < 0 ? pageWidth * position : -pageWidth * position * 0.25F);

    }
}
